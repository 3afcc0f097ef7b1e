/*
 * Exercises the article screen over two stored articles of cluster 42. It checks which item shows
 * for intent ids, a start index or a deep link, and how up navigation behaves. It also checks that
 * viewed items are marked read, that reading on the web opens a browser or a custom tab, the order
 * of indexing log events, and that a notification's engagement is marked seen. Each test starts
 * from storeArticles, which resets shared state and stores both articles. open builds a screen and
 * waits until it shows an item, and swipeTo changes page and waits for the matching id.
 */
package com.elnovik;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.viewpager.widget.ViewPager;

import com.elnovik.database.ClusterDBAdapter;
import com.elnovik.database.EngagementsDBAdapter;
import com.elnovik.database.ItemMetaDataDbAdapter;
import com.elnovik.model.Clusters;
import com.elnovik.model.EngagementMetadata;
import com.elnovik.model.RelatedItems;
import com.elnovik.utilities.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ItemViewActivityTest {

    /**
     * The title is checked both on screen and inside the indexing log messages.
     */
    static final String FIRST_TITLE = "Rain returns to the valley";

    private Application app;
    /**
     * Set anew in each setUp; the second article's id is always firstId + 1.
     */
    private long firstId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        firstId = storeArticles();
    }

    /**
     * Stores cluster 42 with two articles and gives the first one's id; the ids are new to the
     * backend, which keeps its comments for the whole run.
     */
    static long storeArticles() throws Exception {
        FeedTestSupport.reset();
        // nextInt gives 0 to 999,999, which is doubled and offset. For example, 3 gives ids
        // 1,000,006 and 1,000,007. firstId is always even, so the pairs from two runs either
        // coincide or share no id.
        long firstId = 1_000_000 + new Random().nextInt(1_000_000) * 2L;
        Clusters cluster = new Clusters();
        cluster.clusterID = 42;
        cluster.setSelectedTopicName("news");
        cluster.relatedItems = new ArrayList<>(Arrays.asList(
                item(firstId, FIRST_TITLE, "Valley Post"), item(firstId + 1, "Farmers welcome the rain", "Morning Sun")));
        ClusterDBAdapter.getInstance(RuntimeEnvironment.getApplication())
                .storeClusters(Collections.singletonList(cluster), "news");
        return firstId;
    }

    private static RelatedItems item(long id, String title, String source) {
        RelatedItems item = new RelatedItems();
        item.itemID = id;
        item.title = title;
        item.associatedSource = source;
        // The URI ends with the id, which the readOnWeb tests compare against.
        item.uri = "http://news.example/" + id;
        item.previewText = "Preview of " + title;
        // Published two hours before now, since 7,200,000 ms is two hours.
        item.publicationDate = System.currentTimeMillis() - 7_200_000L;
        return item;
    }

    static ActivityController<ItemViewActivity> open(Intent intent) throws Exception {
        ActivityController<ItemViewActivity> controller = Robolectric.buildActivity(ItemViewActivity.class, intent).setup();
        // setup can return before an item shows, so callers get the controller only once
        // getVisibleItem is non-null.
        UiTestUtil.waitFor(() -> controller.get().getVisibleItem() != null);
        return controller;
    }

    private Intent byIds(long... ids) {
        return new Intent(app, ItemViewActivity.class).putExtra("bundle_key_id", ids);
    }

    private ItemViewActivity swipeTo(ItemViewActivity activity, int page) throws Exception {
        ((ViewPager) activity.findViewById(R.id.item_pager)).setCurrentItem(page);
        // Page n is expected to show id firstId + n, the order in which byIds passed the ids.
        UiTestUtil.waitFor(() -> activity.getVisibleItem().getItemID() == firstId + page);
        return activity;
    }

    @Test
    public void opensTheItemsTheIntentCarries() throws Exception {
        ItemViewActivity activity = open(byIds(firstId, firstId + 1)).get();

        assertEquals(firstId, activity.getVisibleItem().getItemID());
        assertTrue(UiTestUtil.findText(activity.getWindow().getDecorView(), FIRST_TITLE) != null);
        assertTrue(UiTestUtil.findText(activity.getWindow().getDecorView(), "Valley Post") != null);

        // Opened at the second item, the screen reports that page
        ItemViewActivity second = open(byIds(firstId, firstId + 1).putExtra("bundle_index", 1)).get();
        assertEquals(firstId + 1, second.getVisibleItem().getItemID());
        assertEquals(1, second.currentPagerIndex());
    }

    @Test
    public void aDeepLinkOpensTheIdOfItsLastSegmentOnly() throws Exception {
        Uri link = Uri.parse("http://go.sample.example/elnovik/item/" + (firstId + 1));
        // Only the final path segment is read as the item id.
        assertEquals(firstId + 1, open(new Intent(Intent.ACTION_VIEW, link)).get().getVisibleItem().getItemID());

        // A segment that is not a number leaves the ids the intent carries
        Intent notANumber = byIds(firstId).setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("http://go.sample.example/elnovik/item/latest"));
        assertEquals(firstId, open(notANumber).get().getVisibleItem().getItemID());
        // and with no ids besides, there is nothing to show
        Intent nothing = new Intent(Intent.ACTION_VIEW, Uri.parse("http://go.sample.example/elnovik/item/latest"));
        // The screen is already finishing after create alone, so the full setup is not run.
        assertTrue(Robolectric.buildActivity(ItemViewActivity.class, nothing).create().get().isFinishing());
    }

    @Test
    public void upFromADeepLinkRebuildsMainElseActsAsBack() throws Exception {
        MenuItem up = new RoboMenuItem(android.R.id.home);
        ItemViewActivity linked = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://go.sample.example/elnovik/item/" + firstId))).get();
        linked.onOptionsItemSelected(up);
        // From a deep link, up starts MainActivity instead of only closing the screen.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ItemViewActivity fromFeed = open(byIds(firstId)).get();
        // With the screen marked as not the task root, another screen lies below it. Up then
        // finishes it and starts nothing.
        shadowOf(fromFeed).setIsTaskRoot(false);
        fromFeed.onOptionsItemSelected(up);
        assertTrue(fromFeed.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void swipingMarksTheItemsRead() throws Exception {
        // The first item is viewed on open and the second after the swipe, and both must be marked
        // read under cluster 42.
        swipeTo(open(byIds(firstId, firstId + 1)).get(), 1);

        ItemMetaDataDbAdapter metadata = ItemMetaDataDbAdapter.getInstance(app);
        assertTrue(metadata.getReadItemByClusterAndItemId(42, firstId).get(0).isRead());
        assertTrue(metadata.getReadItemByClusterAndItemId(42, firstId + 1).get(0).isRead());
    }

    @Test
    public void readOnWebWithTheExternalBrowserAddsTheReferralForSun() throws Exception {
        // With this preference written, readOnWeb sends a plain ACTION_VIEW intent with the
        // article URI.
        SharedPreference.writeBoolean("externalBrowserEnabled", true);
        ItemViewActivity activity = open(byIds(firstId, firstId + 1)).get();

        activity.readOnWeb();
        Intent plain = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, plain.getAction());
        assertEquals("http://news.example/" + firstId, plain.getDataString());

        // The second article's source is Morning Sun, and its URL gains a slash and the referral
        // query. The first article, from Valley Post, keeps its URL unchanged.
        swipeTo(activity, 1).readOnWeb();
        assertEquals("http://news.example/" + (firstId + 1)
                        + "/?utm_source=examplenews&utm_medium=referral&utm_campaign=examplenews",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void readOnWebOtherwiseOpensACustomTab() throws Exception {
        ItemViewActivity activity = open(byIds(firstId)).get();
        activity.readOnWeb();

        Intent tab = shadowOf(app).getNextStartedActivity();
        assertEquals("http://news.example/" + firstId, tab.getDataString());
        // This test writes no browser preference. The started intent carries a custom tabs session
        // extra, and the article's read-item map entry holds true at index 0.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        assertTrue(ItemMetaDataDbAdapter.getInstance(app).getReadItemMap().get(firstId)[0]);
    }

    @Test
    public void indexStartAndEndEventsArePostedInOrder() throws Exception {
        // The log is cleared first so that only this test's AppIndex messages are counted.
        ShadowLog.clear();
        ActivityController<ItemViewActivity> controller = open(byIds(firstId, firstId + 1));
        swipeTo(controller.get(), 1);
        // Pausing and stopping should post the two end events after the two start events from
        // opening and swiping.
        controller.pause().stop();

        // The events run on the poster's own thread
        UiTestUtil.waitFor(() -> indexEvents().size() == 4);
        assertEquals(Arrays.asList(
                "Indexed recipe " + FIRST_TITLE + " view successfully.",
                "Indexed recipe Farmers welcome the rain view successfully.",
                "Indexed recipe " + FIRST_TITLE + " view end successfully.",
                "Indexed recipe Farmers welcome the rain view end successfully."), indexEvents());
    }

    /**
     * Collects the AppIndex-tagged messages in log order, with their fixed prefix stripped.
     */
    private static List<String> indexEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppIndex")) {
            events.add(item.msg.replace("App Indexing API: ", ""));
        }
        return events;
    }

    @Test
    public void theEngagementANotificationOpensIsMarkedSeen() throws Exception {
        EngagementsDBAdapter engagements = EngagementsDBAdapter.getInstance(app);
        // The two engagements share type, item and time and differ only in comment id, so the
        // screen must match on the comment id.
        engagements.insert(engagement(5));
        engagements.insert(engagement(6));

        // The extras name the type, the item, comment 5 and time 1000, which match only the first
        // stored engagement.
        open(byIds(firstId).putExtra("bundle_ug_type", "GOT-REPLIES-ON-COMMENT").putExtra("itemID", firstId)
                .putExtra("bundle_comment_id", 5L).putExtra("bundle_time", 1000L));

        List<EngagementMetadata> stored = engagements.getAll();
        // The assertions read getAll in insertion order: comment 5 first, comment 6 second.
        assertTrue(stored.get(0).isSeen());
        assertFalse(stored.get(1).isSeen());
    }

    private EngagementMetadata engagement(long commentId) {
        EngagementMetadata engagement = new EngagementMetadata();
        engagement.setType("GOT-REPLIES-ON-COMMENT");
        engagement.setItemId(firstId);
        engagement.setCommentId(commentId);
        // Time 1000 matches the bundle_time extra the test's intent carries.
        engagement.setTime(1000L);
        return engagement;
    }
}
