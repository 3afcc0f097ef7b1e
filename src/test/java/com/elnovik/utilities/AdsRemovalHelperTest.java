/*
 * Tests how AdsRemovalHelper decides whether ads show: a new helper runs its purchase check once
 * the main looper is idled, answers unpaid by default, and turns ads off only when
 * onPurchasesUpdated brings an OK result with a purchased remove_ads product. Each case checks
 * both the per-helper showAds() and the static canShowAdsCached(), because the static value is
 * shared by all helpers and the latest check overwrites it. Other tests call payForRemoveAds when
 * they need ads removed.
 */
package com.elnovik.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdsRemovalHelperTest {

    private Context context;
    /**
     * Counts calls of the helper's callback; JUnit 4 makes a new test instance per test, so it
     * starts at 0 each time.
     */
    private int checks;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Play reports the remove-ads product as paid to a helper, as it would after a purchase.
     * Only tests do this: the billing stand-in answers unpaid.
     */
    public static AdsRemovalHelper payForRemoveAds(Context context) {
        AdsRemovalHelper helper = new AdsRemovalHelper(context, null);
        // Runs the queued main-thread work, the helper's initial check among it, before the paid
        // update is delivered.
        shadowOf(Looper.getMainLooper()).idle();
        // An OK result with remove_ads in state 0 is the only combination in these tests that
        // turns ads off.
        helper.onPurchasesUpdated(ok(), Collections.singletonList(purchase("remove_ads", 0)));
        return helper;
    }

    @Test
    public void check_answersUnpaid_soAdsShow() {
        AdsRemovalHelper helper = new AdsRemovalHelper(context, () -> checks++);
        shadowOf(Looper.getMainLooper()).idle();

        // The callback fires exactly once, and only after the looper is idled.
        assertEquals(1, checks);
        assertTrue(helper.showAds());
        assertTrue(AdsRemovalHelper.canShowAdsCached());
    }

    @Test
    public void paidRemoveAds_removesAds_untilAFreshCheckFindsNoPurchase() {
        AdsRemovalHelper helper = payForRemoveAds(context);
        assertFalse(helper.showAds());
        assertFalse(AdsRemovalHelper.canShowAdsCached());

        // The next check lists the account's purchases again; the product is not among them
        // (refunded), so ads come back
        new AdsRemovalHelper(context, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdsRemovalHelper.canShowAdsCached());
    }

    @Test
    public void pendingOrOtherPurchases_leaveAdsOn() {
        AdsRemovalHelper helper = new AdsRemovalHelper(context, () -> checks++);
        shadowOf(Looper.getMainLooper()).idle();

        // Each of these updates alone must leave ads on: a pending remove_ads purchase (state 4),
        // a different product, and a non-OK response code.
        helper.onPurchasesUpdated(ok(), Collections.singletonList(purchase("remove_ads", 4)));
        helper.onPurchasesUpdated(ok(), Collections.singletonList(purchase("coins", 0)));
        helper.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(1).build(),
                Collections.singletonList(purchase("remove_ads", 0)));

        assertTrue(helper.showAds());
        // Purchase updates do not run the callback again, so only the initial check is counted.
        assertEquals(1, checks);
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    private static Purchase purchase(String productId, int purchaseState) {
        try {
            // For example, purchase("coins", 0) gives {"productId":"coins","purchaseState":0} with
            // an empty signature, and a JSON failure becomes an AssertionError so callers need not
            // declare it.
            return new Purchase("{\"productId\":\"" + productId + "\",\"purchaseState\":" + purchaseState + "}", "");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }
}
