// Stand-in for AppLovin MAX (not the real SDK): an interstitial for one ad unit. A load is filled on
// the main looper; a show tells the listener the ad was displayed, pays its revenue, and closes it
// at once, as there is no full-screen ad to look at here.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.impl.mediation.LocalAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxInterstitialAd {
    private static final String TAG = "MaxInterstitialAd";

    private final String adUnitId;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private LocalAd loadedAd;
    private boolean loading;

    public MaxInterstitialAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void loadAd() {
        // One request at a time; a loaded ad is kept until shown
        if (loading || loadedAd != null) {
            return;
        }
        loading = true;
        Log.d(TAG, "loadAd " + adUnitId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loadedAd = new LocalAd(MaxAdFormat.INTERSTITIAL, adUnitId);
                if (listener != null) {
                    listener.onAdLoaded(loadedAd);
                }
            }
        });
    }

    public void showAd() {
        final LocalAd ad = loadedAd;
        if (ad == null) {
            Log.w(TAG, "showAd called before an ad was loaded");
            return;
        }
        // An ad is shown once
        loadedAd = null;
        Log.d(TAG, "showAd " + ad);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdDisplayed(ad);
                }
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
                if (listener != null) {
                    listener.onAdHidden(ad);
                }
            }
        });
    }

    public void destroy() {
        // A destroyed ad answers nothing more
        handler.removeCallbacksAndMessages(null);
        listener = null;
        revenueListener = null;
        loadedAd = null;
        loading = false;
    }
}
