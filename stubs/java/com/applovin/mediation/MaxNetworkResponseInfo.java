// Stand-in for AppLovin MAX (not the real SDK): one network's answer within a waterfall.
package com.applovin.mediation;

public interface MaxNetworkResponseInfo {
    MaxError getError();
}
