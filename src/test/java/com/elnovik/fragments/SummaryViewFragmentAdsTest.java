package com.elnovik.fragments;

import static org.junit.Assert.assertEquals;

import com.elnovik.FeedTestSupport;
import com.elnovik.MainActivity;
import com.elnovik.R;
import com.elnovik.utilities.AdsRemovalHelperTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SummaryViewFragmentAdsTest {

    @Before
    public void setUp() throws Exception {
        FeedTestSupport.reset();
    }

    private static SummaryViewFragment scrolledFeed() throws Exception {
        MainActivity activity = FeedTestSupport.launch().get();
        FeedTestSupport.runUntil(() -> feed(activity) != null && feed(activity).adapter.getClusters().size() == 10);
        SummaryViewFragment feed = feed(activity);
        // The first downward scroll that shows a row past the fifth asks for an ad
        feed.recyclerView.scrollBy(0, 1000);
        return feed;
    }

    private static SummaryViewFragment feed(MainActivity activity) {
        return (SummaryViewFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.all_news));
    }

    @Test
    public void scrollingTheFeed_placesANativeAd() throws Exception {
        SummaryViewFragment feed = scrolledFeed();
        FeedTestSupport.runUntil(() -> feed.adapter.getAdViewCount() == 1);
    }

    @Test
    public void removedAds_leaveTheFeedWithoutAds() throws Exception {
        AdsRemovalHelperTest.payForRemoveAds(RuntimeEnvironment.getApplication());
        SummaryViewFragment feed = scrolledFeed();
        FeedTestSupport.runUntil(() -> true);
        assertEquals(0, feed.adapter.getAdViewCount());
    }
}
