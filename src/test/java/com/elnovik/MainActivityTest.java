/*
 * Launches the main feed screen and checks its tab navigation and its locale picker, with shared
 * test data reset before each test. Tabs are told apart through visible(), which finds a fragment
 * by its tab's title string and returns it only while it is shown. The perspectives view is
 * expected visible on the news tab and gone on the read-later and my-topics tabs. The locale test
 * picks an edition, then checks the new language, the broadcast sent for it and that a reopened
 * picker is removed by popFragment.
 */
package com.elnovik;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elnovik.fragments.MyTopicsFragment;
import com.elnovik.fragments.PickLocaleFragment;
import com.elnovik.fragments.SavedItemsFragment;
import com.elnovik.locale.LocaleManager;
import com.elnovik.utilities.FragmentHandler;
import com.elnovik.viewadapters.v2.ClustersAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // Resets shared test data so each launch starts from the same state.
        FeedTestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void launcherShowsTheNewsFeedAndTabsSwitch() throws Exception {
        // The launcher's activity, and the channel made at start
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel("channel_main"));

        MainActivity activity = FeedTestSupport.launch().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Waits until the adapter holds exactly 10 clusters; any other count keeps the wait going
        // until it times out. A known headline is checked only after that.
        UiTestUtil.waitFor(() -> ((ClustersAdapter) list.getAdapter()).getClusters().size() == 10);
        assertTrue(UiTestUtil.findText(list, "Harbour city opens its new flood barrier") != null);
        assertEquals(View.VISIBLE, activity.getPerspectivesView().getVisibility());

        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        // Switching tabs is asynchronous, so each check waits for the tab's fragment to be
        // visible. The news fragment then counts as absent, because visible() returns null for a
        // fragment that exists but is hidden.
        tabs.setSelectedItemId(R.id.tab_read_later);
        UiTestUtil.waitFor(() -> visible(activity, R.string.read_later) instanceof SavedItemsFragment);
        assertNull(visible(activity, R.string.all_news));
        assertEquals(View.GONE, activity.getPerspectivesView().getVisibility());

        // My topics holds its own feed; with no followed topic it shows the empty state
        tabs.setSelectedItemId(R.id.tab_my_topics);
        UiTestUtil.waitFor(() -> visible(activity, R.string.my_topics) instanceof MyTopicsFragment);
        UiTestUtil.waitFor(() -> UiTestUtil.findText(activity.findViewById(R.id.container),
                context.getString(R.string.empty_state_my_topics_title)) != null);
        assertEquals(View.GONE, activity.getPerspectivesView().getVisibility());

        // Back on news, its fragment shows again along with the perspectives view.
        tabs.setSelectedItemId(R.id.tab_news);
        UiTestUtil.waitFor(() -> visible(activity, R.string.all_news) != null);
        assertEquals(View.VISIBLE, activity.getPerspectivesView().getVisibility());
    }

    @Test
    public void localePickerOpensOverTheWindow() throws Exception {
        MainActivity activity = FeedTestSupport.launch().get();
        // The menu item opens the picker under the tag locale_frag. Its view's parent must be
        // window_container rather than the tab container.
        shadowOf(activity).clickMenuItem(R.id.action_pick_locale);
        UiTestUtil.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("locale_frag") != null);
        Fragment picker = activity.getSupportFragmentManager().findFragmentByTag("locale_frag");
        assertTrue(picker instanceof PickLocaleFragment);
        assertEquals(R.id.window_container, ((View) picker.getView().getParent()).getId());

        ListView editions = picker.getView().findViewById(R.id.locale_list);
        // Clicking the second edition closes the picker and makes he the current language. The
        // last broadcast must be event_language_changed, and the locale must have left the main
        // subsystem.
        shadowOf(editions).performItemClick(1);
        UiTestUtil.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("locale_frag") == null);
        assertEquals("he", LocaleManager.getInstance().getCurrentLocale().getLang());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("event_language_changed", sent.get(sent.size() - 1).getAction());
        assertFalse(LocaleManager.getInstance().getCurrentLocale().getSubsystem().equals(LocaleManager.MAIN_SUBSYSTEM));

        // Reopened, the picker is the fragment popFragment removes
        shadowOf(activity).clickMenuItem(R.id.action_pick_locale);
        UiTestUtil.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("locale_frag") != null);
        // The fragment reference is taken before the pop, since after removal the tag lookup would
        // no longer find it, and isAdded is checked on it instead.
        Fragment reopened = activity.getSupportFragmentManager().findFragmentByTag("locale_frag");
        new FragmentHandler(activity, R.id.container).popFragment();
        UiTestUtil.waitFor(() -> !reopened.isAdded());
    }

    /**
     * Looks up the fragment tagged with the tab's title text. It is returned only when it exists
     * and isVisible, so a hidden tab fragment counts as absent.
     */
    private static Fragment visible(MainActivity activity, int tabTitle) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(tabTitle));
        return fragment != null && fragment.isVisible() ? fragment : null;
    }
}
