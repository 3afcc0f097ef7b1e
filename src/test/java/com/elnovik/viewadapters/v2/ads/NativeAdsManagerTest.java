/*
 * Checks how NativeAdsManager places native ads into a ClustersAdapter through SummaryAdConsumer,
 * counting positions in adapter rows. The first ad goes after four clusters, and each later one
 * after six more, but only if that many clusters exist; otherwise the loaded ad is kept until a
 * later fill. An ad is placed only for a visible consumer: a hidden one's ad goes to the consumer
 * set active, and a paused manager holds its ad until resumed. Each fill idles the main looper so
 * the load and placement complete before the checks.
 */
package com.elnovik.viewadapters.v2.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elnovik.model.Clusters;
import com.elnovik.nfa.SummaryAdConsumer;
import com.elnovik.viewadapters.v2.ClustersAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsManagerTest {

    private Activity activity;
    private NativeAdsManager manager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new NativeAdsManager(activity, 1);
    }

    @Test
    public void feedAds_goAfterTheFourthClusterThenEverySixth_andOnlyWhenThereAreEnough() {
        ClustersAdapter adapter = adapterWith(11);
        SummaryAdConsumer consumer = visibleConsumer(adapter);

        fill(consumer);
        fill(consumer);
        // The third would go after cluster 16 of 11; it waits
        fill(consumer);

        // Trace: the first ad sits at row 4 after clusters 0–3, and the second at row 11 after six
        // more, so ten clusters lie before it.
        assertEquals(2, adapter.getAdViewCount());
        assertAdAt(adapter, 4);
        assertAdAt(adapter, 11);

        // The kept ad is placed once more clusters came
        adapter.addClusters(clusters(6));
        fill(consumer);
        // Adding six makes 17 clusters, so the third ad now has its sixteen clusters and is
        // placed.
        assertEquals(3, adapter.getAdViewCount());
    }

    @Test
    public void hiddenTab_getsNoAd_andTheLoadedAdGoesToTheActiveConsumer() {
        // This consumer is never made visible, so it receives no ad.
        SummaryAdConsumer hidden = new SummaryAdConsumer(activity, manager, 101);
        hidden.setAdapter(adapterWith(5));
        ClustersAdapter visibleAdapter = adapterWith(5);
        SummaryAdConsumer visible = visibleConsumer(visibleAdapter);

        manager.fillConsumer(hidden);
        manager.setActiveConsumer(visible);
        shadowOf(Looper.getMainLooper()).idle();

        // The ad loaded for the hidden consumer ends up in the visible adapter.
        assertEquals(1, visibleAdapter.getAdViewCount());
    }

    @Test
    public void pausedManager_keepsTheAdUntilResumed() {
        ClustersAdapter adapter = adapterWith(5);
        SummaryAdConsumer consumer = visibleConsumer(adapter);

        manager.onPause();
        fill(consumer);
        assertEquals(0, adapter.getAdViewCount());

        manager.onResume();
        // Resuming places the held ad at once, without idling the looper.
        assertEquals(1, adapter.getAdViewCount());
    }

    private void fill(SummaryAdConsumer consumer) {
        // Each fill loads one ad; idling lets it load and be placed before the counts are read.
        manager.fillConsumer(consumer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SummaryAdConsumer visibleConsumer(ClustersAdapter adapter) {
        SummaryAdConsumer consumer = new SummaryAdConsumer(activity, manager, 101);
        consumer.setAdapter(adapter);
        consumer.setVisible(true);
        return consumer;
    }

    private ClustersAdapter adapterWith(int count) {
        ClustersAdapter adapter = new ClustersAdapter(activity, 0, null);
        adapter.addClusters(clusters(count));
        return adapter;
    }

    private static List<Clusters> clusters(int count) {
        List<Clusters> clusters = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Empty clusters are enough, since only the count decides where ads go.
            clusters.add(new Clusters());
        }
        return clusters;
    }

    private static void assertAdAt(ClustersAdapter adapter, int position) {
        // 3 is the adapter's ad row type
        assertEquals(3, adapter.getItemViewType(position));
    }
}
