package com.elnovik;

import android.content.Intent;

import com.elnovik.database.ClusterDBAdapter;
import com.elnovik.model.Clusters;
import com.elnovik.model.RelatedItems;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Random;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ItemViewActivityTest {

    private long firstId;

    @Before
    public void setUp() throws Exception {
        FeedTestSupport.reset();
        // Ids no other test uses, as the backend keeps comments for the whole run
        firstId = 1_000_000 + new Random().nextInt(1_000_000) * 2L;
        Clusters cluster = new Clusters();
        cluster.clusterID = 42;
        cluster.setSelectedTopicName("news");
        cluster.relatedItems = new ArrayList<>();
        cluster.relatedItems.add(item(firstId, "Rain returns to the valley", "Valley Post"));
        cluster.relatedItems.add(item(firstId + 1, "Farmers welcome the rain", "Morning Sun"));
        ClusterDBAdapter.getInstance(RuntimeEnvironment.getApplication()).storeClusters(
                java.util.Collections.singletonList(cluster), "news");
    }

    private static RelatedItems item(long id, String title, String source) {
        RelatedItems item = new RelatedItems();
        item.itemID = id;
        item.title = title;
        item.associatedSource = source;
        item.uri = "http://news.example/" + id;
        item.previewText = "Preview of " + title;
        item.publicationDate = System.currentTimeMillis() - 3_600_000L * 2;
        return item;
    }

    @Test
    public void opensTheItemsTheIntentCarries() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemViewActivity.class)
                .putExtra("bundle_key_id", new long[]{firstId, firstId + 1});
        ItemViewActivity activity = Robolectric.buildActivity(ItemViewActivity.class, intent).setup().get();
        FeedTestSupport.runUntil(() -> activity.getVisibleItem() != null);
        assertTrue(FeedTestSupport.showsText(activity.getWindow().getDecorView(), "Rain returns to the valley"));
    }
}
