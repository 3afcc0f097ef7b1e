/*
 * Resets process-wide singletons between Robolectric tests, then starts the local backend, so each
 * test begins with empty databases, an English locale, a cleared data manager and a store that
 * reports no update. Call reset before a test stores data or opens a screen. launch then builds
 * the feed's main screen on top of that state.
 */
package com.elnovik;

import com.elnovik.data.DataManager;
import com.elnovik.database.ClusterDBAdapter;
import com.elnovik.database.CommentDBAdapter;
import com.elnovik.database.EngagementsDBAdapter;
import com.elnovik.database.ItemMetaDataDbAdapter;
import com.elnovik.database.RelatedItemDBAdapter;
import com.elnovik.database.SourceDBAdapter;
import com.elnovik.database.TopicDBAdapter;
import com.elnovik.locale.AppLocale;
import com.elnovik.locale.LocaleManager;
import com.elnovik.social.CommentsManager;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import backend.BackendServer;

/**
 * Starts the app against the backend stand-in, and drops the process-wide state a test left.
 */
public final class FeedTestSupport {

    private FeedTestSupport() {
    }

    /**
     * Reflection nulls the private static instance field of seven database adapters and of the
     * comments manager. getDeclaredField throws if a class has no field of that name, and that
     * fails the test's setup.
     */
    public static void reset() throws Exception {
        // Each test has a new application and database file
        for (Class<?> adapter : new Class<?>[]{ClusterDBAdapter.class, RelatedItemDBAdapter.class,
                ItemMetaDataDbAdapter.class, TopicDBAdapter.class, SourceDBAdapter.class, CommentDBAdapter.class,
                EngagementsDBAdapter.class}) {
            Field instance = adapter.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Screens that earlier tests left started still listen to the comments manager
        Field comments = CommentsManager.class.getDeclaredField("mInstance");
        comments.setAccessible(true);
        comments.set(null, null);
        LocaleManager.getInstance().setCurrentLocale(new AppLocale("en", LocaleManager.MAIN_SUBSYSTEM, ""));
        DataManager.getInstance().clear();
        // The store reports no update available and an unknown install status for every test.
        AppUpdateManager.setStoreState(UpdateAvailability.UPDATE_NOT_AVAILABLE, InstallStatus.UNKNOWN);
        BackendServer.start(8765);
    }

    /**
     * setup drives the activity through create, start and resume and makes it visible, so the
     * returned controller holds a shown screen.
     */
    public static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }
}
