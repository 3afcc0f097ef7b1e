package com.elnovik;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnovik.data.DataManager;
import com.elnovik.database.ClusterDBAdapter;
import com.elnovik.database.EngagementsDBAdapter;
import com.elnovik.database.ItemMetaDataDbAdapter;
import com.elnovik.database.RelatedItemDBAdapter;
import com.elnovik.database.TopicDBAdapter;
import com.elnovik.locale.AppLocale;
import com.elnovik.locale.LocaleManager;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app against the backend stand-in, and drops the process-wide state a test left.
 */
public final class FeedTestSupport {

    private FeedTestSupport() {
    }

    public static void reset() throws Exception {
        // Each test has a new application and database file
        for (Class<?> adapter : new Class<?>[]{ClusterDBAdapter.class, RelatedItemDBAdapter.class,
                ItemMetaDataDbAdapter.class, TopicDBAdapter.class, EngagementsDBAdapter.class}) {
            Field instance = adapter.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        LocaleManager.getInstance().setCurrentLocale(new AppLocale("en", LocaleManager.MAIN_SUBSYSTEM, ""));
        DataManager.getInstance().clear();
        AppUpdateManager.setStoreState(UpdateAvailability.UPDATE_NOT_AVAILABLE, InstallStatus.UNKNOWN);
        BackendServer.start(8765);
    }

    public static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Runs the main looper, letting background tasks post back, until the condition holds.
     */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the screen");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Whether a shown TextView under root reads text.
     */
    public static boolean showsText(View root, CharSequence text) {
        if (root instanceof TextView && root.isShown() && text.toString().equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
