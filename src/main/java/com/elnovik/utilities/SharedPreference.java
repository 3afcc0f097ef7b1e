package com.elnovik.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app-wide default preferences file
 */
public class SharedPreference {
    private static final String TAG = "SharedPreference";

    private static Context sContext;

    /**
     * Binds the preferences to the application context. Called from the application's onCreate;
     * anything that may run before it can call it too (same application, same file).
     */
    public static synchronized void init(Context context) {
        // The application context, so no activity is kept alive by this static field
        Context appContext = context.getApplicationContext();
        sContext = appContext != null ? appContext : context;
        LogUtils.LOGD(TAG, "preferences ready");
    }

    private static SharedPreferences prefs() {
        if (sContext == null) {
            throw new IllegalStateException("SharedPreference.init(Context) was not called");
        }
        return sContext.getSharedPreferences(sContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static boolean readBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void writeBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static long readLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void writeLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static int readInteger(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void writeInteger(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static String readString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void writeString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
