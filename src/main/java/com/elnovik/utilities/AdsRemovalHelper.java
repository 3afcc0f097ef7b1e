package com.elnovik.utilities;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * The remove-ads purchase check. Each helper asks Play once for the purchases of the account; ads
 * are shown unless the remove-ads product is among them. The last answer is kept in the
 * preferences, so a screen can decide at once (canShowAdsCached) while a new check runs.
 */
public class AdsRemovalHelper implements PurchasesUpdatedListener {
    private static final String TAG = "AdsRemovalHelper";

    /** Play product id of the one-time purchase that removes ads. */
    public static final String SKU_REMOVE_ADS = "remove_ads";
    private static final String PREF_ADS_REMOVED = "ads_removed";

    /**
     * Told on the main thread each time an answer from Play has been stored.
     */
    public interface AdsStateListener {
        void onAdsStateChecked();
    }

    private final BillingClient billingClient;
    private final AdsStateListener listener;

    public AdsRemovalHelper(Context context, AdsStateListener listener) {
        this.listener = listener;
        billingClient = BillingClient.newBuilder(context.getApplicationContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                } else {
                    // Without Play the last stored answer stays in force
                    LogUtils.LOGW(TAG, "Billing setup failed: " + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtils.LOGW(TAG, "Billing service disconnected");
            }
        });
    }

    /**
     * The answer of the last check, without asking Play. Ads show until a check finds the
     * purchase.
     */
    public static boolean canShowAdsCached() {
        return !SharedPreference.readBoolean(PREF_ADS_REMOVED, false);
    }

    public boolean showAds() {
        return canShowAdsCached();
    }

    private void queryPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The full list of the account, so a refunded purchase brings the ads back
                    storeAdsRemoved(containsRemoveAds(purchases));
                } else {
                    LogUtils.LOGW(TAG, "Purchases query failed: " + billingResult.getResponseCode());
                }
                // One check per helper
                billingClient.endConnection();
            }
        });
    }

    /**
     * Play reports purchases made or completed (a pending one paid) while connected.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only new purchases are listed here, so the absence of the product changes nothing
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null && containsRemoveAds(purchases)) {
            storeAdsRemoved(true);
        }
    }

    private static boolean containsRemoveAds(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // A pending purchase is not paid yet
            if (purchase.getSkus().contains(SKU_REMOVE_ADS)
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return true;
            }
        }
        return false;
    }

    private void storeAdsRemoved(boolean adsRemoved) {
        LogUtils.LOGD(TAG, "Ads removed: " + adsRemoved);
        SharedPreference.writeBoolean(PREF_ADS_REMOVED, adsRemoved);
        if (listener != null) {
            listener.onAdsStateChecked();
        }
    }
}
