// Stand-in for AppLovin MAX (not the real SDK): a load or display error; the waterfall is null when
// no mediated network was tried.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();

    MaxAdWaterfallInfo getWaterfall();
}
