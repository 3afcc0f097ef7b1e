package com.elnovik.extras;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.elnovik.FCMMessagingService;
import com.elnovik.locale.AppLocale;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.ElnovikConfig;
import com.elnovik.utilities.ApplovinIntAndNative;
import com.elnovik.utilities.LogUtils;
import com.elnovik.utilities.SharedPreference;

import java.lang.ref.WeakReference;

public class ElnoVikApplication extends Application {

    private static final String TAG = "ElnoVikApplication";

    // Path segment of the app's web and app-index links
    private static final String APP_NAME = "elnovik";
    // Non-empty, so the summary list gets its native ad consumer
    private static final String DFP_NATIVE_UNIT_ID = "elnovik-summary-native";

    private static ElnoVikApplication instance;

    // Community entries carry a topic the user voted for
    public static boolean supportTopics = true;

    public ElnovikConfig config;

    // The activity in front, kept weakly so a finished activity can be collected
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private int startedActivities;

    public static ElnoVikApplication getinstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SharedPreference.init(this);
        config = new ElnovikConfig(this);
        // The backend serves the editions' images: its address is their static content host
        AppLocale locale = LocaleManager.getInstance().getCurrentLocale();
        String host = config.getApiBaseUrl().replaceAll("/$", "");
        LocaleManager.getInstance().setCurrentLocale(new AppLocale(locale.getLang(), locale.getSubsystem(), host));
        // Notifications on API 26 and later need the channel before the first one is posted
        FCMMessagingService.createNotificationChannel(this);
        registerActivityLifecycleCallbacks(new ActivityTracker());
        LogUtils.LOGI(TAG, "started, backend " + config.getApiBaseUrl());
    }

    /**
     * The activity in front, or the application when none is.
     */
    public Context getActivityContext() {
        Activity activity = currentActivity.get();
        return activity != null ? activity : this;
    }

    /**
     * True while at least one of the app's activities is started.
     */
    public boolean isInForeground() {
        return startedActivities > 0;
    }

    public static String getAppName() {
        return APP_NAME;
    }

    // The interstitial unit of the running package
    public static String getappLovinAdUnitID() {
        return ApplovinIntAndNative.getInstance(instance).appsApplovinIntAdUnitId();
    }

    public static String getDFPNativeUnitID() {
        return DFP_NATIVE_UNIT_ID;
    }

    // The Hebrew edition has its own wording for one and two hours or minutes
    public static boolean isHebrewApp() {
        return "he".equals(LocaleManager.getInstance().getCurrentLocale().getLang());
    }

    public static boolean isCropToTop() {
        return true;
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (currentActivity.get() == activity) {
                currentActivity.clear();
            }
        }
    }
}
