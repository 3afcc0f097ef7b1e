package com.elnovik.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.elnovik.social.CommentsManager;
import com.google.android.gms.auth.api.credentials.Credential;

/**
 * Signs in to comments with the saved credential the user picked, with no screen of its own.
 */
public class SilentLoginTask extends AsyncTask<Credential, Void, Void> {

    private final CommentsManager commentsManager;

    public SilentLoginTask(Activity activity) {
        // Taken here, on the main thread, so the task keeps no reference to the activity
        commentsManager = CommentsManager.getInstance(activity);
    }

    @Override
    protected Void doInBackground(Credential... credentials) {
        commentsManager.loginSilently(credentials[0]);
        return null;
    }
}
