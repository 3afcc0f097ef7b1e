/*
 * Tests the cluster store against a real ORM database under Robolectric. Each test resets shared
 * state, takes the ClusterDBAdapter singleton and stores clusters built by the cluster helper. It
 * then reads them back through the adapter, and sometimes through the related-item, topic and
 * item-metadata adapters or a raw image DAO count. Together the tests cover round trips,
 * re-storing without duplicates, filtering by blocked topics, lookups by id, the read flag, and
 * which rows survive clearDatabase.
 */
package com.elnovik.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elnovik.FeedTestSupport;
import com.elnovik.model.Clusters;
import com.elnovik.model.ItemMetadata;
import com.elnovik.model.RelatedItems;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClusterDBAdapterTest {

    private Context context;
    private ClusterDBAdapter db;

    @Before
    public void setUp() throws Exception {
        FeedTestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        db = ClusterDBAdapter.getInstance(context);
    }

    /**
     * Builds a cluster filed under its own topic with the selected topic "news", holding one
     * related item per id; package-private so other tests in the package can reuse it.
     */
    static Clusters cluster(long clusterId, String topic, long... itemIds) {
        Clusters c = new Clusters();
        c.clusterID = clusterId;
        c.topicName = topic;
        c.setSelectedTopicName("news");
        // The single filedUnder entry is parsed from JSON, with the topic under the key _1, so by
        // default filedUnder names the same topic as topicName.
        c.filedUnder = new ArrayList<>(Collections.singletonList(new Gson().fromJson("{\"_1\": \"" + topic + "\"}", Clusters.FileUnder.class)));
        c.relatedItems = new ArrayList<>();
        for (long itemId : itemIds) {
            RelatedItems item = new RelatedItems();
            item.itemID = itemId;
            // Each item gets two image names derived from its id, e.g. item 11 gives
            // a11_640_480.jpg then b11_320_240.jpg; the image-row counts below are twice the
            // number of stored items.
            item.moreImageNames = Arrays.asList("a" + itemId + "_640_480.jpg", "b" + itemId + "_320_240.jpg");
            c.relatedItems.add(item);
        }
        return c;
    }

    /**
     * Projects clusters to their ids in list order, so assertions also check the order the adapter
     * returns.
     */
    private static List<Long> ids(List<Clusters> clusters) {
        List<Long> ids = new ArrayList<>();
        for (Clusters c : clusters) {
            ids.add(c.clusterID);
        }
        return ids;
    }

    /**
     * Counts every row in the images table through a separate helper, letting tests detect
     * duplicated image rows that the adapter's reads would not show.
     */
    private long imageRows() throws Exception {
        return new OrmDatabaseHelper(context).getImagesDao().countOf();
    }

    @Test
    public void storedClustersAreReadBackWithItemsAndImages() {
        db.storeClusters(Arrays.asList(cluster(1, "World", 11, 12), cluster(2, "Sports", 21)), "news");

        List<Clusters> stored = db.getAllClustersByTopic("news", true);
        // Clusters come back in stored order, and each item's image names keep their original
        // order.
        assertEquals(Arrays.asList(1L, 2L), ids(stored));
        assertEquals(Arrays.asList("a11_640_480.jpg", "b11_320_240.jpg"),
                stored.get(0).getRelatedItems().get(0).getMoreImageNames());
        assertTrue(db.isClustersAvailable("news"));
        // Availability is per selected tab: only "news" was stored, so "mytopics" has none.
        assertFalse(db.isClustersAvailable("mytopics"));
    }

    @Test
    public void storingAgainUpdatesRowsWithoutCopies() throws Exception {
        db.storeClusters(Collections.singletonList(cluster(1, "World", 11)), "news");
        Clusters again = cluster(1, "World", 11, 12);
        again.relatedItems.get(0).title = "Renamed";
        // Same cluster id again, now with a second item and a changed title on item 11.
        db.storeClusters(Collections.singletonList(again), "news");

        List<Clusters> stored = db.getAllClustersByTopic("news", true);
        assertEquals(1, stored.size());
        assertEquals(2, stored.get(0).getRelatedItems().size());
        assertEquals("Renamed", RelatedItemDBAdapter.getInstance(context).getRelatedItemsWithServerId(11).getTitle());
        // Cluster 1 is kept as one row, its item 11 is updated in place, and item 12 is added.
        // Items 11 and 12 with two images each give 4 image rows, not 6.
        assertEquals(4, imageRows());
    }

    @Test
    public void blockedTopicsAreLeftOutUnlessAsked() {
        // Cluster 4's topic is blocked, though it is filed under another one
        Clusters filedElsewhere = cluster(4, "Sports", 41);
        // Borrows the filedUnder list of a throwaway cluster, so cluster 4 is filed under Local
        // while its topicName stays Sports.
        filedElsewhere.filedUnder = cluster(0, "Local").filedUnder;
        db.storeClusters(Arrays.asList(cluster(1, "World", 11), cluster(2, "Sports", 21), cluster(3, "Science", 31),
                filedElsewhere), "news");
        TopicDBAdapter topics = TopicDBAdapter.getInstance(context);
        // Sports and Science are stored as not followed and World as followed; with blocked topics
        // excluded only cluster 1 (World) remains, yet asking for blocked topics returns all four.
        topics.updateOrCreate("Sports", false, 1);
        topics.updateOrCreate("Science", false, 4);
        topics.updateOrCreate("World", true, 0);

        assertEquals(Collections.singletonList(1L), ids(db.getAllClustersByTopic("news", false)));
        assertEquals(4, db.getAllClustersByTopic("news", true).size());
    }

    @Test
    public void lookupsByIdsAndMarkingRead() {
        db.storeClusters(Arrays.asList(cluster(1, "World", 11), cluster(2, "Sports", 21)), "news");
        Clusters otherTab = cluster(1, "World");
        // The same cluster id stored for a second tab, giving two rows for cluster 1.
        otherTab.setSelectedTopicName("World");
        db.addCluster(otherTab);

        // Id lookup returns every row: cluster 1 under news and World, plus cluster 2, is 3.
        assertEquals(3, db.getClustersByIds(Arrays.asList(1L, 2L)).size());
        // This variant takes string ids and returns one cluster per id; for cluster 1 the asserted
        // row is the "news" one.
        List<Clusters> unique = db.getClustersByIdsWithBlockedTopics(Arrays.asList("1", "2"));
        assertEquals(Arrays.asList(1L, 2L), ids(unique));
        assertEquals("news", unique.get(0).selectedTopicName);

        // Marking cluster 1 read must flag both of its rows and leave cluster 2 unread, as the
        // loop checks over all three rows.
        db.updateCluster(1L);
        for (Clusters c : db.getClustersByIds(Arrays.asList(1L, 2L))) {
            assertEquals(c.clusterID == 1, c.isClusterRead);
        }
    }

    @Test
    public void clearDatabaseKeepsReadLaterItemsAndDropsTheClusters() throws Exception {
        db.storeClusters(Arrays.asList(cluster(1, "World", 11, 12), cluster(2, "Sports", 21)), "news");
        // Marks item 11 of cluster 1 to be read later before the clear.
        ItemMetaDataDbAdapter.getInstance(context).addReadItem(new ItemMetadata(1, 11, false, true), true);

        db.clearDatabase();

        RelatedItemDBAdapter items = RelatedItemDBAdapter.getInstance(context);
        // Items 11 and 12 of cluster 1 survive while item 21 of cluster 2 is dropped; their four
        // images stay, but no cluster rows remain for either id.
        assertNotNull(items.getRelatedItemsWithServerId(11));
        assertNotNull(items.getRelatedItemsWithServerId(12));
        assertNull(items.getRelatedItemsWithServerId(21));
        assertEquals(4, imageRows());
        assertTrue(db.getClustersByIds(Arrays.asList(1L, 2L)).isEmpty());
    }
}
