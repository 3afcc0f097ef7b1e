// Stand-in for AppLovin MAX (not the real SDK): told when an impression has been paid.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
