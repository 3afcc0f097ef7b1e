package com.elnovik.utilities;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log, so every class logs with its own TAG the same way.
 */
public class LogUtils {

    // Prefix of the tags used by the in-app update prompt
    public static final String TAG_UPDATE_PROMPT = "UpdatePrompt_";

    private LogUtils() {
    }

    public static void LOGD(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void LOGI(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void LOGW(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void LOGE(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    // Info with a format string; no args means the format is logged as it is
    public static void LOGIP(String tag, String format, Object... args) {
        Log.i(tag, args == null || args.length == 0 ? format : String.format(format, args));
    }
}
