/*
 * Checks the in-app update prompt that MainActivity shows once the feed has loaded. Before launch,
 * each test sets the store state that AppUpdateManager reports, then looks for a snackbar carrying
 * both the update-downloaded and the restart texts. One test stores today's day of month to show
 * that the check is skipped when it has already run today.
 */
package com.elnovik.fragments;

import android.content.Context;
import android.view.View;

import com.elnovik.FeedTestSupport;
import com.elnovik.UiTestUtil;
import com.elnovik.MainActivity;
import com.elnovik.R;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        FeedTestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Launches and waits until the main feed holds its first 10 clusters, so each assertion runs
     * after startup work has had its turn.
     */
    private MainActivity launchAndLoad() throws Exception {
        MainActivity activity = FeedTestSupport.launch().get();
        UiTestUtil.waitFor(() -> {
            SummaryViewFragment feed = (SummaryViewFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(activity.getString(R.string.all_news));
            return feed != null && feed.adapter.getClusters().size() == 10;
        });
        return activity;
    }

    /**
     * Both texts must be present; either one alone does not count as the restart snackbar.
     */
    private boolean showsRestartSnackbar(MainActivity activity) {
        View content = activity.findViewById(android.R.id.content);
        return UiTestUtil.findText(content, context.getString(R.string.update_downloaded)) != null
                && UiTestUtil.findText(content, context.getString(R.string.restart)) != null;
    }

    @Test
    public void noUpdateShowsNothing() throws Exception {
        assertFalse(showsRestartSnackbar(launchAndLoad()));
    }

    @Test
    public void availableUpdateRunsTheFlexibleFlowToTheRestartSnackbar() throws Exception {
        // An available update with nothing installed yet is expected to go through the flexible
        // flow and end in the snackbar.
        AppUpdateManager.setStoreState(UpdateAvailability.UPDATE_AVAILABLE, InstallStatus.UNKNOWN);
        MainActivity activity = launchAndLoad();
        UiTestUtil.waitFor(() -> showsRestartSnackbar(activity));
    }

    @Test
    public void downloadedUpdateFoundOnResumeShowsTheRestartSnackbar() throws Exception {
        // No update is offered, but one that is already downloaded still brings the snackbar.
        AppUpdateManager.setStoreState(UpdateAvailability.UPDATE_NOT_AVAILABLE, InstallStatus.DOWNLOADED);
        MainActivity activity = launchAndLoad();
        UiTestUtil.waitFor(() -> showsRestartSnackbar(activity));
    }

    @Test
    public void checkRunsOncePerDay() throws Exception {
        // Records today's day of month under "day" in the PREFS file, so the launch treats today's
        // check as done and shows nothing even though an update is available.
        context.getSharedPreferences("PREFS", 0).edit()
                .putInt("day", Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).commit();
        AppUpdateManager.setStoreState(UpdateAvailability.UPDATE_AVAILABLE, InstallStatus.UNKNOWN);
        assertFalse(showsRestartSnackbar(launchAndLoad()));
    }
}
