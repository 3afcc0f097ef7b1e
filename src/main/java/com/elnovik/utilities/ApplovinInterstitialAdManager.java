/*
 * Loads and shows one interstitial ad at a time through the AppLovin MAX SDK and reports each step
 * to Firebase Analytics, tagging events with the user action that triggered the ad.
 * createAndShowAd records the action, then createInterstitialAd replaces any held ad, makes this
 * object its listener and starts a load; onAdLoaded calls showAd, so a successful load leads
 * straight to display. Ads being removed, a load failure, a display failure and the ad closing
 * each call the optional AdListener's onAdHidden so the caller can continue. Paid revenue also
 * goes to Airbridge as an ad impression.
 */
package com.elnovik.utilities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import co.ab180.airbridge.Airbridge;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.elnovik.extras.ElnoVikApplication;

import java.util.HashMap;
import java.util.List;

public class ApplovinInterstitialAdManager implements MaxAdListener {
    /**
     * The current ad, destroyed and replaced on each createInterstitialAd call. showAd reads it
     * without a null check, so createInterstitialAd must run first.
     */
    private MaxInterstitialAd interstitialAd;
    /**
     * Counts load failures since the last successful load; onAdLoaded resets it to zero.
     */
    private int retryAttempt;
    /**
     * Every event this manager logs reads this field, including revenue events fired later. It
     * therefore holds the most recent setUserAction value, not the value active when the ad was
     * created.
     */
    private String userAction;
    private Activity activity;
    private ApplovinInterstitialAdManager.AdListener adListener;
    private Context context;
    public FirebaseAnalytics mFirebaseAnalytics;

    public ApplovinInterstitialAdManager(Context context) {

        // Keeps the application context rather than the one passed in; Firebase is still obtained
        // from the passed context.
        this.context = context.getApplicationContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }


    /**
     * The context passed here, not the stored application context, is given to the new ad and used
     * by its revenue callback.
     */
    public void createAndShowAd(String userAction, Context context) {

        setUserAction(userAction);
        createInterstitialAd(ElnoVikApplication.getappLovinAdUnitID(), context);

    }

    public void setAdListener(ApplovinInterstitialAdManager.AdListener listener) {
        this.adListener = listener;
    }

    public void createInterstitialAd(final String adUnitId, final Context context) {
        // Each call destroys and replaces the held ad. Callbacks from the new ad reach this manager
        // through setListener.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new MaxInterstitialAd(adUnitId, context);
        interstitialAd.setListener(this);
        //firebase event
        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                // Each paid impression is logged twice. Firebase gets the standard ad impression
                // event with the revenue as its value in USD. Airbridge gets the same revenue
                // nested under an appLovin partner map that also carries the country code from the
                // SDK configuration.
                double revenue = ad.getRevenue();
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                Bundle params = new Bundle();
                params.putString("ad_platform", "appLovin");
                params.putString("ad_source", ad.getNetworkName());
                params.putString("ad_format", ad.getFormat().getLabel());
                params.putString("ad_unit_name", ad.getAdUnitId());
                params.putDouble("value", revenue);
                // ad_unit_id is the ID captured from the createInterstitialAd call that built this
                // listener, while ad_unit_name is the ID the SDK reports for the ad itself.
                params.putString("ad_unit_id", adUnitId);
                params.putString("ad_type", "INTER");
                params.putString("user_action", userAction);
                params.putString("currency", "USD");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);

                // The country code is read into a local before the map is built, so the nested
                // anonymous map can capture it as an effectively final variable.
                String countryCode = AppLovinSdk.getInstance(context).getConfiguration().getCountryCode();

                // The double-brace HashMaps are anonymous subclasses filled inline. Airbridge
                // receives action, label, value, adPartners.appLovin and currency.
                Airbridge.trackEvent("airbridge.adImpression", new HashMap<String, Object>() {
                    {
                        put("action", ad.getNetworkName());
                        put("label", ad.getNetworkPlacement());
                        put("value", ad.getRevenue());
                        put("adPartners", new HashMap<String, Object>() {
                            {
                                put("appLovin", new HashMap<String, Object>() {
                                    {
                                        put("revenue", ad.getRevenue());
                                        put("country_code", countryCode);
                                        put("network_name", ad.getNetworkName());
                                        put("network_placement", ad.getNetworkPlacement());
                                        put("adunit_identifier", ad.getAdUnitId());
                                        put("creative_identifier", ad.getCreativeId());
                                        put("placement", ad.getPlacement());
                                    }
                                });
                            }
                        });
                        put("currency", "USD");
                    }
                });

            }
        });

        // If the fresh ad is not ready, a load starts and ad_request is logged; display then waits
        // for onAdLoaded.
        if (interstitialAd.isReady()) {
            showAd();
        } else {
            interstitialAd.loadAd();
            Bundle params = new Bundle();
            params.putString("ad_unit_id", ElnoVikApplication.getappLovinAdUnitID());
            params.putString("user_action", userAction);
            params.putString("ad_type", "INTER");
            mFirebaseAnalytics.logEvent("ad_request", params);
        }
    }


    public void showAd() {
        Log.d("ApplovinInterstitialAdManager", "Showing ad for action: " + userAction);
        // When ads are removed, nothing is shown and no event is logged; the listener is told at
        // once, so the caller resumes its action.
        if (AdsRemovalHelper.canShowAdsCached()) {

            // ad_show is logged as soon as a ready ad is asked to show; the separate ad_display
            // event comes later from onAdDisplayed.
            if (interstitialAd.isReady()) {
                Log.e("ApplovinInt showAd is ready", " ApplovinInt showAd is ready");
                interstitialAd.showAd();
                Bundle params = new Bundle();
                params.putString("ad_unit_id", ElnoVikApplication.getappLovinAdUnitID());
                params.putString("user_action", userAction);
                params.putString("ad_type", "INTER");
                mFirebaseAnalytics.logEvent("ad_show", params);
            } else {
                // When the ad is not ready, nothing is shown and this branch does not call the
                // listener; it only logs ad_not_ready.
                Bundle params = new Bundle();
                params.putString("ad_unit_id", ElnoVikApplication.getappLovinAdUnitID());
                params.putString("user_action", userAction);
                params.putString("ad_type", "INTER");
                mFirebaseAnalytics.logEvent("ad_not_ready", params);
            }
        } else if (adListener != null) {
            adListener.onAdHidden();
        }
    }

    public void setUserAction(String userAction) {
        this.userAction = userAction;
    }

    /**
     * Calls showAd before resetting the counter and logging ad_load. If ads are allowed, ad_show
     * is logged ahead of ad_load; if ads were removed, the listener is told instead.
     */
    @Override
    public void onAdLoaded(MaxAd ad) {
        // Interstitial ad is ready to be shown. interstitialAd.isReady() will now return 'true'
        showAd();
        // Reset retry attempt
        retryAttempt = 0;
        Log.e("ApplovinInt onAdLoaded", " ApplovinInt onAdLoaded");

        Bundle params = new Bundle();
        params.putString("ad_unit_id", ad.getAdUnitId());
        params.putString("ad_source", ad.getNetworkName());
        params.putString("ad_placement", ad.getNetworkPlacement());
        params.putString("user_action", userAction);
        params.putString("ad_type", ad.getFormat().getLabel().toString());
        mFirebaseAnalytics.logEvent("ad_load", params);
    }


    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {

        retryAttempt++;
        // With no waterfall, one ad_load_failed event is logged from the top-level error. With a
        // waterfall, one event is logged per network response, so an empty response list logs
        // nothing.
        if (error.getWaterfall() == null) {

            Bundle params = new Bundle();
            params.putString("ad_unit_id", ElnoVikApplication.getappLovinAdUnitID());
            params.putString("error_message", error.getMessage());
            params.putInt("error_code", error.getCode());
            params.putString("user_action", userAction);
            params.putString("ad_type", "INTER");
            mFirebaseAnalytics.logEvent("ad_load_failed", params);
        } else {
            final com.applovin.mediation.MaxAdWaterfallInfo waterfall = error.getWaterfall();
            // Waterfall name, test name and latency go to standard output only, not to analytics.
            System.out.println("Waterfall Name: " + waterfall.getName() + " and Test Name: " + waterfall.getTestName());

            final long waterfallLatency = waterfall.getLatencyMillis();
            System.out.println("Waterfall latency was: " + waterfallLatency + " milliseconds");

            final List<MaxNetworkResponseInfo> networkResponses = waterfall.getNetworkResponses();
            for (final MaxNetworkResponseInfo adResponse : networkResponses) {

                Bundle params = new Bundle();
                params.putString("ad_unit_id", ElnoVikApplication.getappLovinAdUnitID());
                // The source prefers the response's own waterfall name and falls back to the outer
                // waterfall's name when that is missing or empty. Each response's error must be
                // non-null here.
                params.putString("ad_source", (adResponse.getError().getWaterfall() != null
                        && !adResponse.getError().getWaterfall().getName().isEmpty() ? adResponse.getError().getWaterfall().getName() :
                        waterfall.getName()));
                params.putString("error_message", adResponse.getError().getMessage());
                params.putInt("error_code", adResponse.getError().getCode());
                params.putString("user_action", userAction);
                params.putString("ad_type", "INTER");
                mFirebaseAnalytics.logEvent("ad_load_failed", params);
            }


        }
        // No ad will be shown for this action, so the caller resumes it.
        if (adListener != null) {
            adListener.onAdHidden();
        }
    }

    /**
     * Mirrors onAdLoadFailed but logs ad_fail_to_display. It takes ad_unit_id from the failed ad
     * in the per-response case and leaves retryAttempt unchanged.
     */
    @Override
    public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
        if (error.getWaterfall() == null) {
            Bundle params = new Bundle();
            params.putString("ad_unit_id", ElnoVikApplication.getappLovinAdUnitID());
            params.putString("error_message", error.getMessage());
            params.putInt("error_code", error.getCode());
            params.putString("user_action", userAction);
            params.putString("ad_type", "INTER");
            mFirebaseAnalytics.logEvent("ad_fail_to_display", params);
        } else {
            final com.applovin.mediation.MaxAdWaterfallInfo waterfall = error.getWaterfall();
            System.out.println("Waterfall Name: " + waterfall.getName() + " and Test Name: " + waterfall.getTestName());

            final long waterfallLatency = waterfall.getLatencyMillis();
            System.out.println("Waterfall latency was: " + waterfallLatency + " milliseconds");

            final List<MaxNetworkResponseInfo> networkResponses = waterfall.getNetworkResponses();
            for (final MaxNetworkResponseInfo adResponse : networkResponses) {

                Bundle params = new Bundle();
                params.putString("ad_unit_id", maxAd.getAdUnitId());
                params.putString("ad_source", (adResponse.getError().getWaterfall() != null
                        && !adResponse.getError().getWaterfall().getName().isEmpty() ? adResponse.getError().getWaterfall().getName() :
                        waterfall.getName()));
                params.putString("error_message", adResponse.getError().getMessage());
                params.putInt("error_code", adResponse.getError().getCode());
                params.putString("user_action", userAction);
                params.putString("ad_type", "INTER");
                mFirebaseAnalytics.logEvent("ad_fail_to_display", params);
            }
        }
        // The listener hears of the failure just as it would of a closed ad, so the caller carries
        // on.
        if (adListener != null) {
            adListener.onAdHidden();
        }
    }

    /**
     * onAdDisplayed, onAdClicked and onAdHidden log the same five fields, taken from the ad itself
     * rather than from the configured unit ID.
     */
    @Override
    public void onAdDisplayed(MaxAd ad) {
        Bundle params = new Bundle();
        params.putString("ad_unit_id", ad.getAdUnitId());
        params.putString("ad_source", ad.getNetworkName());
        params.putString("ad_placement", ad.getNetworkPlacement());
        params.putString("user_action", userAction);
        params.putString("ad_type", ad.getFormat().getLabel().toString());
        mFirebaseAnalytics.logEvent("ad_display", params);
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        Bundle params = new Bundle();
        params.putString("ad_unit_id", ad.getAdUnitId());
        params.putString("ad_source", ad.getNetworkName());
        params.putString("ad_placement", ad.getNetworkPlacement());
        params.putString("user_action", userAction);
        params.putString("ad_type", ad.getFormat().getLabel().toString());
        mFirebaseAnalytics.logEvent("ad_clicked", params);
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Log.e("ApplovinInt onAdHidden", " ApplovinInt onAdLoaded");
        // Interstitial ad is hidden, notify the listener.
        if (adListener != null) {
            adListener.onAdHidden();
        }

        Bundle params = new Bundle();
        params.putString("ad_unit_id", ad.getAdUnitId());
        params.putString("ad_source", ad.getNetworkName());
        params.putString("ad_placement", ad.getNetworkPlacement());
        params.putString("user_action", userAction);
        params.putString("ad_type", ad.getFormat().getLabel().toString());
        mFirebaseAnalytics.logEvent("ad_hide", params);
    }

    /**
     * Single callback telling the caller that no interstitial remains on screen for the current
     * action, whether it closed, failed or was never shown.
     */
    public interface AdListener {

        void onAdHidden();
    }
}
