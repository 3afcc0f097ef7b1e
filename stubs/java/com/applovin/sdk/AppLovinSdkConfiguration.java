// Stand-in for AppLovin MAX (not the real SDK): the configuration. The real SDK learns the country
// from its servers; here it is the device locale's country.
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
