/*
 * Drives ApplovinInterstitialAdManager through loading, showing and failing, and checks what it
 * logs to Firebase Analytics and tracks with Airbridge, both read from static event lists. Setup
 * empties those lists before each test so event order starts clean, and installs a listener
 * counting hides; the count shows that a shown-then-hidden ad, removed ads, a failed load and a
 * failed display each resume the caller's action once. Failure tests build MaxError and waterfall
 * objects by hand to show that a waterfall yields one event per network response, each tagged with
 * a source name. The last test checks ApplovinIntAndNative picking ad unit ids and flags by
 * package name.
 */
package com.elnovik.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.applovin.impl.mediation.LocalAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.elnovik.extras.ElnoVikApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import co.ab180.airbridge.Airbridge;

@RunWith(RobolectricTestRunner.class)
public class ApplovinInterstitialAdManagerTest {

    private Context context;
    private ApplovinInterstitialAdManager manager;
    /**
     * Counts listener calls; each one stands for the caller's action being resumed.
     */
    private int hidden;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Both lists are static, so clearing them keeps earlier tests' events out of the order
        // checks.
        FirebaseAnalytics.getLoggedEvents().clear();
        Airbridge.getTrackedEvents().clear();
        manager = new ApplovinInterstitialAdManager(context);
        manager.setAdListener(() -> hidden++);
    }

    @Test
    public void createAndShowAd_loadsShowsAndReportsEachStage() {
        // The user action "open_article" is copied into the logged events.
        manager.createAndShowAd("open_article", context);
        shadowOf(Looper.getMainLooper()).idle();

        // The request and show are logged before the load completes, then display, impression and
        // hide follow once the main looper runs.
        assertEquals(Arrays.asList("ad_request", "ad_show", "ad_load", "ad_display", "ad_impression", "ad_hide"), eventNames());
        assertEquals(1, hidden);
        Bundle impression = event(FirebaseAnalytics.Event.AD_IMPRESSION);
        // A delta of 0 requires the ad's revenue to pass through unchanged.
        assertEquals(LocalAd.FLAT_REVENUE, impression.getDouble("value"), 0);
        assertEquals("open_article", impression.getString("user_action"));
        assertEquals(ElnoVikApplication.getappLovinAdUnitID(), impression.getString("ad_unit_id"));

        // The same revenue reaches Airbridge, with the detail under adPartners.appLovin
        Airbridge.TrackedEvent tracked = Airbridge.getTrackedEvents().get(0);
        assertEquals("airbridge.adImpression", tracked.category);
        assertEquals(LocalAd.FLAT_REVENUE, tracked.attributes.get("value"));
        Map<?, ?> appLovin = (Map<?, ?>) ((Map<?, ?>) tracked.attributes.get("adPartners")).get("appLovin");
        // The country code comes from the device's default locale.
        assertEquals(java.util.Locale.getDefault().getCountry(), appLovin.get("country_code"));
    }

    @Test
    public void showAd_afterTheAdWasShown_reportsNotReady() {
        manager.createAndShowAd("open_article", context);
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared so that only the second showAd call's events remain.
        FirebaseAnalytics.getLoggedEvents().clear();

        manager.showAd();

        // After the one loaded ad has been shown, a further showAd logs only ad_not_ready.
        assertEquals(Arrays.asList("ad_not_ready"), eventNames());
    }

    @Test
    public void createAndShowAd_withAdsRemoved_showsNothingAndResumesTheAction() {
        // Marks remove-ads paid through the helper state that the manager reads before requesting
        // an ad.
        AdsRemovalHelperTest.payForRemoveAds(context);
        manager.createAndShowAd("open_article", context);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(eventNames().contains("ad_show"));
        // No ad is shown, yet the listener runs once so the caller's action continues.
        assertEquals(1, hidden);
    }

    @Test
    public void onAdHidden_withoutListener_stillLogsTheHide() {
        ApplovinInterstitialAdManager noListener = new ApplovinInterstitialAdManager(context);
        // No listener was set, so this checks that logging the hide does not depend on one.
        noListener.onAdHidden(new LocalAd(MaxAdFormat.INTERSTITIAL, "unit"));
        assertEquals(Arrays.asList("ad_hide"), eventNames());
    }

    @Test
    public void loadFailure_logsOneEventWithoutWaterfall_andOnePerNetworkWithIt() {
        // Set directly, without createAndShowAd, and still copied into the failure event.
        manager.setUserAction("refresh");
        // A null waterfall yields exactly one event carrying the top-level code and message.
        manager.onAdLoadFailed("unit", error(204, "No fill", null));
        Bundle single = event("ad_load_failed");
        assertEquals(204, single.getInt("error_code"));
        assertEquals("No fill", single.getString("error_message"));
        assertEquals("refresh", single.getString("user_action"));
        FirebaseAnalytics.getLoggedEvents().clear();

        // A response whose own waterfall has no name, or that has none, is reported under the
        // outer waterfall's
        MaxAdWaterfallInfo outer = waterfall("Default", response(error(-1, "timeout", waterfall("Bidding"))),
                response(error(-5001, "no ad", waterfall(""))), response(error(-2, "network", null)));
        // Trace: three responses give three events, sourced "Bidding", then "Default" for the
        // empty name and "Default" for the missing waterfall; no event carries the outer code 204.
        manager.onAdLoadFailed("unit", error(204, "No fill", outer));

        assertEquals(Arrays.asList("ad_load_failed", "ad_load_failed", "ad_load_failed"), eventNames());
        assertEquals("Bidding", logged(0).getString("ad_source"));
        // Per-network events carry the response's own code, -1 here, not the outer 204.
        assertEquals(-1, logged(0).getInt("error_code"));
        assertEquals("Default", logged(1).getString("ad_source"));
        assertEquals("no ad", logged(1).getString("error_message"));
        assertEquals("Default", logged(2).getString("ad_source"));
        // Each failed load resumes the caller's action
        assertEquals(2, hidden);
    }

    @Test
    public void displayFailure_takesTheAdUnitFromTheAdOnlyPerNetwork() {
        LocalAd ad = new LocalAd(MaxAdFormat.INTERSTITIAL, "served-unit");
        manager.onAdDisplayFailed(ad, error(-23, "fullscreen ad already showing", null));
        // Without a waterfall the app's configured unit is logged, not the ad's "served-unit".
        assertEquals(ElnoVikApplication.getappLovinAdUnitID(), event("ad_fail_to_display").getString("ad_unit_id"));
        FirebaseAnalytics.getLoggedEvents().clear();

        manager.onAdDisplayFailed(ad, error(-23, "failed", waterfall("Default", response(error(-1, "x", waterfall("W"))),
                response(error(-2, "y", null)))));
        // event() returns the first match, which is the first network response's event.
        assertEquals("served-unit", event("ad_fail_to_display").getString("ad_unit_id"));
        assertEquals("W", event("ad_fail_to_display").getString("ad_source"));
        // The second response has no waterfall of its own, so it takes the outer name.
        assertEquals("Default", logged(1).getString("ad_source"));
        assertEquals(2, hidden);
    }

    @Test
    public void adUnitIdsAndFlags_followThePackageName() {
        // The test application's own package gets these ids and all three flags false.
        ApplovinIntAndNative unlisted = new ApplovinIntAndNative(context);
        assertEquals("APPLOVIN_INT_AD_UNIT_ID_02", unlisted.appsApplovinIntAdUnitId());
        assertEquals("APPLOVIN_NATIVE_AD_UNIT_ID_11", unlisted.appsApplovinNativeAdUnitId());
        assertEquals("APPLOVIN_MREC_AD_UNIT_ID_12", unlisted.applovinMRECAdUnitID());
        assertEquals("APPLOVIN_APP_OPEN_AD_UNIT_ID_01", unlisted.applovinAppOpenAdUnitId());
        assertFalse(unlisted.getTabHeaderChangeApps());
        assertFalse(unlisted.hideCommunityTab());
        assertFalse(unlisted.isApplovinIntAdsEnabled());

        ApplovinIntAndNative listed = new ApplovinIntAndNative(packageContext("com.sportfusion.loyal.usrugby"));
        assertEquals("APPLOVIN_NATIVE_AD_UNIT_ID_44", listed.appsApplovinNativeAdUnitId());
        assertTrue(listed.getTabHeaderChangeApps());
        assertFalse(listed.hideCommunityTab());
        // Different listed packages turn on different flags: this one hides the community tab, the
        // previous one changes tab headers.
        assertTrue(new ApplovinIntAndNative(packageContext("com.sportstream.premier.chelsea")).hideCommunityTab());
        assertEquals("APPLOVIN_INT_AD_UNIT_ID_01",
                new ApplovinIntAndNative(packageContext("com.briox.riversip.android.russia.russia11111333")).appsApplovinIntAdUnitId());
        assertTrue(new ApplovinIntAndNative(packageContext("com.briox.riversip.android.russia.russia1111")).isApplovinIntAdsEnabled());
    }

    private Context packageContext(final String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Installing the package lets the package manager answer for it; the wrapper reports the
        // name while delegating everything else to the application.
        shadowOf(context.getPackageManager()).installPackage(info);
        return new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        };
    }

    private static List<String> eventNames() {
        // Names come back in logging order, which the order assertions rely on.
        List<String> names = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.getLoggedEvents()) {
            names.add(event.name);
        }
        return names;
    }

    private static Bundle logged(int index) {
        return FirebaseAnalytics.getLoggedEvents().get(index).params;
    }

    private static Bundle event(String name) {
        // Returns the first event with that name; with no match indexOf gives -1 and the get fails
        // the test.
        return logged(eventNames().indexOf(name));
    }

    /**
     * The three values are fixed per error, letting each test nest waterfalls as deep as it needs.
     */
    private static MaxError error(final int code, final String message, final MaxAdWaterfallInfo waterfall) {
        return new MaxError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return message;
            }

            @Override
            public MaxAdWaterfallInfo getWaterfall() {
                return waterfall;
            }
        };
    }

    private static MaxNetworkResponseInfo response(final MaxError error) {
        // A network response here carries only its error, which is what the per-network events
        // read.
        return () -> error;
    }

    private static MaxAdWaterfallInfo waterfall(final String name, final MaxNetworkResponseInfo... responses) {
        // Only the name and responses vary per test; the test name is empty and latency fixed at
        // 120 ms.
        return new MaxAdWaterfallInfo() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getTestName() {
                return "";
            }

            @Override
            public long getLatencyMillis() {
                return 120;
            }

            @Override
            public List<MaxNetworkResponseInfo> getNetworkResponses() {
                return Arrays.asList(responses);
            }
        };
    }
}
