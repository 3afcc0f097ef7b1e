// Stand-in for AppLovin MAX (not the real SDK): loads native ads for one ad unit into the default
// template. A load is filled on the main looper.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.impl.mediation.LocalAd;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;

public class MaxNativeAdLoader {
    private static final String TAG = "MaxNativeAdLoader";

    private final String adUnitId;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxNativeAdListener listener;
    private boolean destroyed;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Log.d(TAG, "loadAd " + adUnitId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A destroyed loader delivers nothing
                if (destroyed || listener == null) {
                    return;
                }
                LocalAd ad = new LocalAd(MaxAdFormat.NATIVE, adUnitId);
                listener.onNativeAdLoaded(new MaxNativeAdView(ad, context), ad);
            }
        });
    }

    public void destroy(MaxAd ad) {
        Log.d(TAG, "destroy " + ad);
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
