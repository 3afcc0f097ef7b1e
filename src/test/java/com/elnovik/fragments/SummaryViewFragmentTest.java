/*
 * Drives the main news feed fragment inside MainActivity under Robolectric, against a local
 * backend on port 8765. It covers paging, ads, pull-to-refresh timing, error and offline states,
 * topic feeds, restoring after recreation and the compact list mode. Each test resets shared state
 * through FeedTestSupport and launches the activity. It then waits with UiTestUtil.waitFor until
 * the feed found under the all_news tag holds the expected number of rows. Tests that stop the
 * backend rely on tearDown to start it again, so the next test finds it running.
 */
package com.elnovik.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import com.elnovik.FeedTestSupport;
import com.elnovik.UiTestUtil;
import com.elnovik.MainActivity;
import com.elnovik.R;
import com.elnovik.data.DataManager;
import com.elnovik.database.TopicDBAdapter;
import com.elnovik.model.Clusters;
import com.elnovik.utilities.SharedPreference;
import com.elnovik.utilities.UIUtils;
import com.elnovik.views.PerspectivesView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SummaryViewFragmentTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        FeedTestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Some tests stop the backend; starting it here leaves it up for whichever test runs next.
     */
    @After
    public void tearDown() throws Exception {
        BackendServer.start(8765);
    }

    /**
     * Looks the feed up by tag on every call, because recreation or a fragment swap puts a
     * different instance under the same tag; it gives null before the fragment is added.
     */
    private static SummaryViewFragment newsFeed(MainActivity activity) {
        return (SummaryViewFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.all_news));
    }

    /**
     * Waits until the feed exists and its adapter holds exactly rows clusters, then returns the
     * instance found at that moment.
     */
    private static SummaryViewFragment loaded(MainActivity activity, int rows) throws Exception {
        UiTestUtil.waitFor(() -> newsFeed(activity) != null && newsFeed(activity).adapter.getClusters().size() == rows);
        return newsFeed(activity);
    }

    private static void scrollToEnd(SummaryViewFragment feed) {
        // A distance far beyond any page height, so the list reaches its last row and asks for the
        // next page.
        feed.recyclerView.scrollBy(0, 100_000);
    }

    @Test
    public void firstPageThenPagesOf25UntilMaxResults() throws Exception {
        // Worked paging: the first page brings 10 rows and each further page adds 25, so 10 then
        // 35; the next page would make 60, but it stops at 40.
        SummaryViewFragment feed = loaded(FeedTestSupport.launch().get(), 10);
        assertEquals(1001, feed.adapter.getClusters().get(0).clusterID);

        scrollToEnd(feed);
        loaded(feed.activity, 35);
        scrollToEnd(feed);
        loaded(feed.activity, 40);
        // 40 is the backend's maxResults: the footer says all is loaded and scrolling asks no more,
        // which a stopped backend would answer with the error footer
        UiTestUtil.waitFor(() -> feed.adapter.getLoadingState() == 2);
        // Stopped here so that any further request would fail; a state that stays at 2 shows that
        // no request was made.
        BackendServer.stop();
        scrollToEnd(feed);
        // The sleep and the always-true wait give any request the scroll might start time to
        // finish before the state is read.
        Thread.sleep(500);
        UiTestUtil.waitFor(() -> true);
        assertEquals(2, feed.adapter.getLoadingState());
    }

    @Test
    public void scrollingTheFeedPlacesANativeAd() throws Exception {
        SummaryViewFragment feed = loaded(FeedTestSupport.launch().get(), 10);
        // The first downward scroll that shows a row past the fifth asks for an ad
        feed.recyclerView.scrollBy(0, 1000);
        // Exactly one ad view is expected after this single scroll.
        UiTestUtil.waitFor(() -> feed.adapter.getAdViewCount() == 1);
    }

    @Test
    public void pullToRefreshWaitsAMinuteUnlessNothingWasFetched() throws Exception {
        SummaryViewFragment feed = loaded(FeedTestSupport.launch().get(), 10);
        scrollToEnd(feed);
        loaded(feed.activity, 35);

        // Within a minute of the last fetch, a non-forced refresh leaves the 35 loaded rows in
        // place.
        feed.refresh(false);
        UiTestUtil.waitFor(() -> true);
        assertEquals(35, feed.adapter.getClusters().size());

        // A minute after the last refresh of this tab and perspective, the first page comes again
        SharedPreference.writeLong("SharePref_" + context.getString(R.string.all_news) + "101",
                System.currentTimeMillis() - 61_000);
        // The stored refresh time for this tab, keyed by the tab title joined with 101, is set 61
        // seconds back, one second past the minute, so this refresh replaces the 35 rows with the
        // first 10.
        feed.refresh(false);
        loaded(feed.activity, 10);
    }

    @Test
    public void backendErrorShowsErrorTextAndRefreshLoadsOnceItIsBack() throws Exception {
        // Stopped before launch so the first load fails and the empty view shows the timeout text.
        BackendServer.stop();
        MainActivity activity = FeedTestSupport.launch().get();
        UiTestUtil.waitFor(() -> newsFeed(activity).mEmpty.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.timeout_error), newsFeed(activity).mEmptyTextTitle.getText().toString());

        // Nothing was fetched, so a refresh within the minute still loads
        BackendServer.start(8765);
        // Refreshes once the backend is back; the test expects the list to be visible with 10
        // rows.
        newsFeed(activity).refresh(false);
        assertEquals(View.VISIBLE, loaded(activity, 10).recyclerView.getVisibility());
    }

    @Test
    public void offlineShowsToastAndErrorText() throws Exception {
        // With no active network reported, the launch is expected to show the check-connection
        // toast and the same timeout text as a backend failure.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = FeedTestSupport.launch().get();
        UiTestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.check_internet_connection_), ShadowToast.getTextOfLatestToast());
        assertEquals(context.getString(R.string.timeout_error), newsFeed(activity).mEmptyTextTitle.getText().toString());
    }

    @Test
    public void myTopicsEmptyStates() throws Exception {
        // A followed topic the backend has no news for
        TopicDBAdapter.getInstance(context).updateOrCreate("Gardening", true, 0);
        MainActivity activity = FeedTestSupport.launch().get();
        // Switches the bottom navigation to the My Topics tab, whose feed then shows the
        // no-results text instead of rows.
        activity.<com.google.android.material.bottomnavigation.BottomNavigationView>findViewById(R.id.bottom_navigation)
                .setSelectedItemId(R.id.tab_my_topics);
        UiTestUtil.waitFor(() -> UiTestUtil.findText(activity.findViewById(R.id.container),
                context.getString(R.string.no_results_my_topics)) != null);
    }

    @Test
    public void emptyBreakingPerspectiveFallsBackToTopStories() throws Exception {
        // Waits for the main feed's first page before the swap below, so the activity has finished
        // its first load.
        MainActivity activity = loaded(FeedTestSupport.launch().get(), 10).activity;
        // A feed of one topic with no breaking news, opened on the breaking perspective
        SummaryViewFragment culture = SummaryViewFragment.getInstance(PerspectivesView.PERSPECTIVE_BREAKING, "Culture");
        // Marks the new fragment as shown to the user before it is added.
        culture.setUserVisibleHint(true);
        // Replaces the main feed, using the all_news tag so that newsFeed finds the new fragment
        // in place of the main feed.
        activity.getSupportFragmentManager().beginTransaction().remove(newsFeed(activity))
                .add(R.id.container, culture, activity.getString(R.string.all_news)).commitNow();

        UiTestUtil.waitFor(() -> culture.adapter.getClusters().size() > 0);
        // The fragment switches itself to the top perspective, and the activity's perspectives bar
        // shows that perspective's title.
        assertEquals(PerspectivesView.PERSPECTIVE_TOP, culture.getSelectedPerspective());
        assertEquals(context.getString(R.string.perspective_top), activity.getPerspectivesView().getSelectedTitle());
        // Every row must come from the Culture topic, read from the first entry of its filed-under
        // list.
        for (Clusters cluster : culture.adapter.getClusters()) {
            assertEquals("Culture", cluster.getFiledUnder().get(0).get_1());
        }
    }

    @Test
    public void recreationKeepsTheClustersStoredOnStop() throws Exception {
        ActivityController<MainActivity> controller = FeedTestSupport.launch();
        loaded(controller.get(), 10);
        // The restored feed must not need the backend
        BackendServer.stop();
        controller.recreate();
        // DataManager still holds the 10 clusters under the tab title, an empty string and 101.
        assertEquals(10, DataManager.getInstance().getClusters(context.getString(R.string.all_news), "", 101).size());
        SummaryViewFragment feed = loaded(controller.get(), 10);
        // A hidden empty view means the restored rows were shown, not an error.
        assertEquals(View.GONE, feed.mEmpty.getVisibility());

        // Restored after the process was ended, with no clusters kept, the feed loads again
        BackendServer.start(8765);
        Bundle saved = new Bundle();
        // Mimics the process ending: the state goes into the bundle, the activity is destroyed,
        // and DataManager is cleared below so no clusters stay in memory.
        controller.pause().stop().saveInstanceState(saved).destroy();
        DataManager.getInstance().clear();
        // A fresh activity built from the saved bundle must fetch the first page again.
        loaded(Robolectric.buildActivity(MainActivity.class).setup(saved).get(), 10);
    }

    @Test
    public void listModeMenuItemSwitchesToTheCompactListOf15() throws Exception {
        MainActivity activity = FeedTestSupport.launch().get();
        SummaryViewFragment feed = loaded(activity, 10);
        // Choosing the list-mode menu item stores list mode 1.
        shadowOf(activity).clickMenuItem(R.id.list_mode);
        assertEquals(1, UIUtils.getListMode(context));
        // Runs pending main-thread work so the rows are rebound before their preview is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, feed.recyclerView.getChildAt(0).findViewById(R.id.cluster_preview).getVisibility());

        // A forced refresh in list mode loads 15 rows instead of 10.
        feed.refresh(true);
        loaded(activity, 15);
        // Waits for the rebuilt list to lay out a row before child 0 is read.
        UiTestUtil.waitFor(() -> feed.recyclerView.getChildCount() > 0);
        assertEquals(View.GONE, feed.recyclerView.getChildAt(0).findViewById(R.id.cluster_preview).getVisibility());
        assertTrue(feed.isVisible());
    }
}
