// Stand-in for AppLovin MAX (not the real SDK): the ad a stand-in load delivers. With no ad network
// reachable here, every request is filled by AppLovin's own network, at one flat price per
// impression, and each ad gets its own creative id.
package com.applovin.impl.mediation;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;

import java.util.concurrent.atomic.AtomicInteger;

public class LocalAd implements MaxAd {
    /** Revenue in USD for one impression; there is no auction here to set it. */
    public static final double FLAT_REVENUE = 0.002;
    private static final AtomicInteger creativeCounter = new AtomicInteger();

    private final MaxAdFormat format;
    private final String adUnitId;
    private final String creativeId;

    public LocalAd(MaxAdFormat format, String adUnitId) {
        this.format = format;
        this.adUnitId = adUnitId;
        this.creativeId = "creative-" + creativeCounter.incrementAndGet();
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getNetworkName() {
        return "AppLovin";
    }

    @Override
    public String getNetworkPlacement() {
        // AppLovin's own network serves the ad unit itself
        return adUnitId;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public String getPlacement() {
        // No custom placement is passed to showAd
        return null;
    }

    @Override
    public double getRevenue() {
        return FLAT_REVENUE;
    }

    @Override
    public String toString() {
        return "LocalAd{" + format.getLabel() + ", " + adUnitId + ", " + creativeId + "}";
    }
}
