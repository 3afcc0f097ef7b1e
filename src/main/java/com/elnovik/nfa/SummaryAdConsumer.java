package com.elnovik.nfa;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.elnovik.utilities.LogUtils;
import com.elnovik.viewadapters.v2.ClustersAdapter;
import com.elnovik.viewadapters.v2.ads.NativeAdsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Places native ads in the news feed of one tab and perspective: the first after
 * FIRST_AD_AFTER clusters, then one every AD_SPACING clusters, and only while the tab is visible.
 */
public class SummaryAdConsumer implements NativeAdsManager.AdConsumer {
    private static final String TAG = "SummaryAdConsumer";

    // Below the top stories and the grow card that follows the third cluster
    private static final int FIRST_AD_AFTER = 4;
    private static final int AD_SPACING = 6;

    private Activity activity;
    private NativeAdsManager adsManager;
    private final int perspective;
    private ClustersAdapter adapter;
    private final List<MaxAd> placedAds = new ArrayList<>();
    private boolean isVisible;

    public SummaryAdConsumer(Activity activity, NativeAdsManager adsManager, int perspective) {
        this.activity = activity;
        this.adsManager = adsManager;
        this.perspective = perspective;
    }

    public void setAdapter(ClustersAdapter adapter) {
        this.adapter = adapter;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    @Override
    public boolean addAd(MaxNativeAdView adView, MaxAd ad) {
        // A hidden or closed tab leaves the ad to the visible one
        if (!isVisible || adapter == null || activity == null) {
            return false;
        }
        // Counted in the list, as a refresh empties it of ads too
        int afterClusters = FIRST_AD_AFTER + adapter.getAdViewCount() * AD_SPACING;
        // Too few clusters yet; the ad waits for the next fill
        if (!adapter.addAdView(adView, afterClusters)) {
            return false;
        }
        placedAds.add(ad);
        LogUtils.LOGD(TAG, "Ad placed after cluster " + afterClusters + " in perspective " + perspective);
        return true;
    }

    @Override
    public void clearAds() {
        if (adapter != null) {
            adapter.removeAdViews();
        }
        for (MaxAd ad : placedAds) {
            if (adsManager != null) {
                adsManager.destroyAd(ad);
            }
        }
        placedAds.clear();
    }

    public void onPause() {
        // Template ad views need no pausing; placed ads stay in the list
    }

    public void onDestroy() {
        clearAds();
        adapter = null;
        adsManager = null;
        activity = null;
    }
}
