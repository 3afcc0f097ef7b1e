// Stand-in for AppLovin MAX (not the real SDK): the rendered native ad template. With no advertiser
// here, it shows the "Ad" mark and the network and ad unit that served it.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;

public class MaxNativeAdView extends FrameLayout {

    MaxNativeAdView(MaxAd ad, Context context) {
        super(context);
        TextView text = new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText("Ad \u00b7 " + ad.getNetworkName() + " \u00b7 " + ad.getAdUnitId());
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
