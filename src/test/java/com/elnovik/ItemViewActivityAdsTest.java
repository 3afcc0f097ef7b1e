/*
 * Checks the article screen's ads. On open the screen tracks a view event, places ads in the
 * article and comments slots, and gets one ad from each of its native ad managers. After a
 * remove-ads purchase the slots empty and the managers supply none. setUp stores one cluster
 * holding item 7001, clears the tracked events and opens the screen by that id. It then waits
 * until the page shows.
 */
package com.elnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.elnovik.database.ClusterDBAdapter;
import com.elnovik.model.Clusters;
import com.elnovik.model.RelatedItems;
import com.elnovik.viewadapters.v2.ads.NativeAdsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import co.ab180.airbridge.Airbridge;

@RunWith(RobolectricTestRunner.class)
public class ItemViewActivityAdsTest {

    private ItemViewActivity activity;

    @Before
    public void setUp() throws Exception {
        FeedTestSupport.reset();
        Clusters cluster = new Clusters();
        cluster.clusterID = 77;
        cluster.setSelectedTopicName("news");
        cluster.relatedItems = new ArrayList<>();
        RelatedItems item = new RelatedItems();
        item.itemID = 7001;
        item.title = "Bridge reopens after repairs";
        item.uri = "http://news.example/7001";
        cluster.relatedItems.add(item);
        // The item must be in the database before the screen opens, since the intent carries only
        // its id.
        ClusterDBAdapter.getInstance(RuntimeEnvironment.getApplication()).storeClusters(Collections.singletonList(cluster), "news");
        // Clearing after the store and before the open makes index 0 in the first test the
        // screen's own event.
        Airbridge.getTrackedEvents().clear();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemViewActivity.class)
                .putExtra("bundle_key_id", new long[]{7001});
        activity = Robolectric.buildActivity(ItemViewActivity.class, intent).setup().get();
        // Until the page shows, the remove-ads check has answered too
        UiTestUtil.waitFor(() -> activity.getVisibleItem() != null);
    }

    @Test
    public void articleScreen_tracksTheView_showsThePageAds_andEachAdSlotGetsAnAd() throws Exception {
        assertEquals("article_detail_view", Airbridge.getTrackedEvents().get(0).category);
        // Two means one ad in the item_ad container and one in comments_ad. Three managers are
        // expected, one more than the page's two slots.
        UiTestUtil.waitFor(() -> pageAds() == 2);
        assertEquals(3, activity.getManagers().size());
        for (NativeAdsManager manager : activity.getManagers()) {
            assertEquals(1, fill(manager));
        }
    }

    @Test
    public void removeAdsPaid_clearsTheSlotsAndStopsFills() throws Exception {
        UiTestUtil.waitFor(() -> pageAds() == 2);
        // Response code 0 is Play Billing's OK code. The purchase JSON names only the remove_ads
        // product and has an empty signature.
        activity.adsRemovalHelper.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(),
                Collections.singletonList(new Purchase("{\"productId\":\"remove_ads\"}", "")));

        assertFalse(activity.adsRemovalHelper.showAds());
        assertEquals(0, pageAds());
        for (NativeAdsManager manager : activity.getManagers()) {
            assertEquals(0, fill(manager));
        }
    }

    /** The ads shown in the article's and the comments' places on the page. */
    private int pageAds() {
        ViewGroup page = (ViewGroup) activity.getCurrentFragment().getView();
        return ((ViewGroup) page.findViewById(R.id.item_ad)).getChildCount()
                + ((ViewGroup) page.findViewById(R.id.comments_ad)).getChildCount();
    }

    /**
     * Counts the ads a manager hands to a throwaway consumer. The one-element array lets the
     * anonymous class change the count, and clearAds resets it, so a clear after placements reads
     * as zero.
     */
    private static int fill(NativeAdsManager manager) throws Exception {
        final int[] placed = {0};
        manager.fillConsumer(new NativeAdsManager.AdConsumer() {
            @Override
            public boolean addAd(MaxNativeAdView adView, MaxAd ad) {
                placed[0]++;
                return true;
            }

            @Override
            public void clearAds() {
                placed[0] = 0;
            }
        });
        UiTestUtil.waitFor(() -> true);
        return placed[0];
    }
}
