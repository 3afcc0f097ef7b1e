// Stand-in for Firebase Crashlytics (not the real SDK): recorded exceptions are kept in memory and
// written to the log; nothing is uploaded.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private final List<Throwable> recordedExceptions = Collections.synchronizedList(new ArrayList<Throwable>());

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "recordException", throwable);
        recordedExceptions.add(throwable);
    }

    /** The exceptions recorded so far, oldest first (stand-in record). */
    public List<Throwable> getRecordedExceptions() {
        return recordedExceptions;
    }
}
