package com.elnovik.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.elnovik.social.CommentsManager;
import com.elnovik.social.SmartLockHelper;
import com.google.android.gms.auth.api.credentials.Credential;

/**
 * Signs in to comments with the saved credential the user picked, with no screen of its own; given
 * none, with the one Smart Lock answers (its request blocks, so it runs here, off the main thread;
 * a chooser it opens answers through SocialManager.onActivityResult).
 */
public class SilentLoginTask extends AsyncTask<Credential, Void, Void> {

    private final Activity activity;
    private final CommentsManager commentsManager;

    public SilentLoginTask(Activity activity) {
        this.activity = activity;
        commentsManager = CommentsManager.getInstance(activity);
    }

    @Override
    protected Void doInBackground(Credential... credentials) {
        commentsManager.loginSilently(credentials.length > 0 ? credentials[0] : SmartLockHelper.request(activity));
        return null;
    }
}
