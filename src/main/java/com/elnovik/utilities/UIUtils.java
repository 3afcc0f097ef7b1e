package com.elnovik.utilities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class UIUtils {

    // Preference key of the feed's display mode: 0 cards, 1 compact list
    private static final String KEY_LIST_MODE = "list_mode";
    // Devices giving an app at least this many MB may load the large images
    private static final int HIGH_MEMORY_CLASS_MB = 128;

    private UIUtils() {
    }

    /**
     * Makes the toolbar the action bar, with the given title (0 keeps the app name) and an Up
     * arrow when asked.
     */
    public static void initToolbar(AppCompatActivity activity, Toolbar toolbar, int titleResId, boolean showUp) {
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            if (titleResId != 0) {
                actionBar.setTitle(titleResId);
            }
            actionBar.setDisplayHomeAsUpEnabled(showUp);
        }
    }

    public static boolean isHighMemoryClass(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && manager.getMemoryClass() >= HIGH_MEMORY_CLASS_MB;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getListMode(Context context) {
        return SharedPreference.readInteger(KEY_LIST_MODE, 0);
    }

    public static void setListMode(Context context, int listMode) {
        SharedPreference.writeInteger(KEY_LIST_MODE, listMode);
    }
}
