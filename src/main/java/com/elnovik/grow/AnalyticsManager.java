package com.elnovik.grow;

import com.elnovik.utilities.LogUtils;

import java.util.Arrays;

/**
 * Where the app reports what users do. There is no analytics service here, so events go to the
 * log under the ANALYTICS tag.
 */
public class AnalyticsManager {

    private static final String TAG = "ANALYTICS";

    private AnalyticsManager() {
    }

    public static void log(String event, EventParameter... params) {
        LogUtils.LOGI(TAG, event + " " + Arrays.toString(params));
    }

    /**
     * For events that happen while the user is not in the app (a push arriving).
     */
    public static void logOutOfSession(String event, EventParameter... params) {
        LogUtils.LOGI(TAG, "(out of session) " + event + " " + Arrays.toString(params));
    }
}
