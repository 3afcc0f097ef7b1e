package com.elnovik.viewadapters.v2.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.elnovik.utilities.AdsRemovalHelper;
import com.elnovik.utilities.ApplovinIntAndNative;
import com.elnovik.utilities.LogUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Loads the native ads of one slot of a screen (1 the news feed, 2 comments, 3 the article, 4 the
 * full content) and hands them to the consumer that places them. One ad is kept ready ahead of the
 * next fill. Nothing is loaded or handed out while ads may not be shown.
 */
public class NativeAdsManager {
    private static final String TAG = "NativeAdsManager";

    /**
     * A screen that shows native ads exposes its managers, so its parts can reach them.
     */
    public interface INativeAdActivity {
        List<NativeAdsManager> getManagers();
    }

    /**
     * Places the ads a manager hands out.
     */
    public interface AdConsumer {
        /**
         * Returns false when the ad cannot be placed now; the manager then keeps it for the next
         * fill.
         */
        boolean addAd(MaxNativeAdView adView, MaxAd ad);

        void clearAds();
    }

    private final int slot;
    // Whether the first ad is loaded as soon as ads are allowed, rather than on the first fill
    private final boolean preload;
    private final LinkedList<ReadyAd> readyAds = new LinkedList<>();
    private Activity activity;
    private MaxNativeAdLoader adLoader;
    private AdConsumer activeConsumer;
    // The consumer that asked while no ad was ready; it gets the next one loaded
    private AdConsumer waitingConsumer;
    private boolean canShowAds;
    private boolean isLoading;
    private boolean isPaused;

    public NativeAdsManager(Activity activity, int slot) {
        this(activity, slot, true);
    }

    public NativeAdsManager(Activity activity, int slot, boolean preload) {
        this.activity = activity;
        this.slot = slot;
        this.preload = preload;
        // Until the screen is told otherwise, the last remove-ads answer decides
        canShowAds = AdsRemovalHelper.canShowAdsCached();
    }

    public void setCanShowAds(boolean canShowAds) {
        LogUtils.LOGD(TAG, "Slot " + slot + " can show ads: " + canShowAds);
        this.canShowAds = canShowAds;
        if (!canShowAds) {
            // Ads were removed: ready ads are dropped and placed ones taken off the screen
            destroyReadyAds();
            waitingConsumer = null;
            if (activeConsumer != null) {
                activeConsumer.clearAds();
            }
        } else if (preload && readyAds.isEmpty()) {
            loadAd();
        }
    }

    /**
     * Hands the consumer one ready ad, or has it wait for the next one loaded.
     */
    public void fillConsumer(AdConsumer consumer) {
        if (!canShowAds || consumer == null || activity == null) {
            return;
        }
        if (readyAds.isEmpty() || isPaused) {
            waitingConsumer = consumer;
            loadAd();
            return;
        }
        ReadyAd ready = readyAds.peek();
        if (consumer.addAd(ready.view, ready.ad)) {
            readyAds.poll();
        }
        if (readyAds.isEmpty()) {
            loadAd();
        }
    }

    /**
     * The consumer on screen; an ad loading for another consumer goes to this one instead.
     */
    public void setActiveConsumer(AdConsumer consumer) {
        activeConsumer = consumer;
        if (waitingConsumer != null) {
            waitingConsumer = consumer;
        }
    }

    /**
     * Ready ads were laid out for the old list mode, so they are replaced.
     */
    public void onListModeChanged() {
        destroyReadyAds();
        if (preload && canShowAds) {
            loadAd();
        }
    }

    /**
     * Called by a consumer for each ad it takes off the screen.
     */
    public void destroyAd(MaxAd ad) {
        if (adLoader != null) {
            adLoader.destroy(ad);
        }
    }

    public void onPause() {
        isPaused = true;
    }

    public void onResume() {
        isPaused = false;
        // An ad that arrived while paused goes to the consumer that waited for it
        if (waitingConsumer != null && !readyAds.isEmpty()) {
            AdConsumer consumer = waitingConsumer;
            waitingConsumer = null;
            fillConsumer(consumer);
        }
    }

    public void onDestroy() {
        destroyReadyAds();
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }
        activeConsumer = null;
        waitingConsumer = null;
        activity = null;
    }

    private void loadAd() {
        if (isLoading || activity == null || !canShowAds) {
            return;
        }
        if (adLoader == null) {
            String adUnitId = ApplovinIntAndNative.getInstance(activity.getApplicationContext()).appsApplovinNativeAdUnitId();
            adLoader = new MaxNativeAdLoader(adUnitId, activity);
            adLoader.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                    onAdLoaded(nativeAdView, ad);
                }

                @Override
                public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                    isLoading = false;
                    LogUtils.LOGW(TAG, "Slot " + slot + " load failed: " + error.getCode() + " " + error.getMessage());
                }
            });
        }
        isLoading = true;
        adLoader.loadAd();
    }

    private void onAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
        isLoading = false;
        // Ads removed while the ad was loading
        if (!canShowAds) {
            adLoader.destroy(ad);
            return;
        }
        LogUtils.LOGD(TAG, "Slot " + slot + " ad loaded: " + ad.getAdUnitId());
        readyAds.add(new ReadyAd(nativeAdView, ad));
        if (waitingConsumer != null && !isPaused) {
            AdConsumer consumer = waitingConsumer;
            waitingConsumer = null;
            fillConsumer(consumer);
        }
    }

    private void destroyReadyAds() {
        for (ReadyAd ready : readyAds) {
            destroyAd(ready.ad);
        }
        readyAds.clear();
    }

    private static class ReadyAd {
        final MaxNativeAdView view;
        final MaxAd ad;

        ReadyAd(MaxNativeAdView view, MaxAd ad) {
            this.view = view;
            this.ad = ad;
        }
    }
}
