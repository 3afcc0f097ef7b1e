/*
 * Keeps one shared instance that holds the Facebook and Google network objects and a list of
 * listeners for login, logout and error events. The protected onLoggedIn, onLoggedOut and onError
 * methods pass each event on to the listeners. onActivityResult routes results by request code: 10
 * carries the credential picked in the chooser started by SmartLockHelper.request, 9 carries the
 * user's answer to the prompt from SmartLockHelper.saveCredential, and every other code goes to
 * both network objects.
 */
package com.elnovik.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.auth.api.credentials.Credential;
import com.elnovik.tasks.SilentLoginTask;
import com.elnovik.utilities.LogUtils;

import java.util.ArrayList;

/**
 * SocialManager
 */
public class SocialManager {

    // CLASS

    private static SocialManager mInstance;
    private static final String TAG = SocialManager.class.getSimpleName();

    public interface SocialListener {
        /**
         * onLoggedIn
         */
        void onLoggedIn(SocialNetwork network);

        /**
         * onLoggedOut
         */
        void onLoggedOut(SocialNetwork network);

        void onError(SocialNetwork network);
    }

    // DATA

    private ArrayList<SocialListener> socialListeners;
    private FacebookSocial facebookSocial;
    private GoogleSocial googleSocial;

    // CTOR

    /**
     * getInstance
     */
    public static SocialManager getInstance() {
         // Created on the first call; later calls return the same object, so listeners and network
         // objects are shared across callers.
         if (mInstance == null) {
             mInstance = new SocialManager();
         }
         return mInstance;
    }

    /**
     * SocialManager
     */
    private SocialManager() {
        this.socialListeners = new ArrayList<>();
        this.facebookSocial = new FacebookSocial();
        this.googleSocial = new GoogleSocial();
    }

    // ACCESSORS

    public boolean isGoogleLoggedIn() {
        return this.googleSocial.isLoggedIn();
    }

    /**
     * Compares the name with each network's NETWORK_NAME; an unknown or null name returns null.
     */
    public SocialNetwork getSocialWithNetworkName(String networkName) {
        SocialNetwork socialNetwork = null;
        if (FacebookSocial.NETWORK_NAME.equals(networkName)) {
            socialNetwork = getFacebookSocial();
        }
        else if (GoogleSocial.NETWORK_NAME.equals(networkName)) {
            socialNetwork = getGoogleSocial();
        }
        return socialNetwork;
    }

    public void logout(Context context, String networkName) {
        SocialNetwork socialNetwork = getSocialWithNetworkName(networkName);
        // A name that matches no network is ignored without notice.
        if (null != socialNetwork) socialNetwork.logout(context);
    }

    protected void onLoggedIn(SocialNetwork network) {
        LogUtils.LOGI(TAG, String.format("Logged in to %1$s", network.getNetworkName()));
        // Walks the list backwards by index, newest listener first, so a listener that removes
        // itself during its callback does not make the loop skip another listener or throw.
        int i = socialListeners.size();
        while (--i >= 0) {
            socialListeners.get(i).onLoggedIn(network);
        }
    }

    protected void onLoggedOut(SocialNetwork network) {
        LogUtils.LOGI(TAG, String.format("Logged out from %1$s", network.getNetworkName()));
        int i = socialListeners.size();
        while (--i >= 0) {
            socialListeners.get(i).onLoggedOut(network);
        }
    }

    protected void onError(SocialNetwork network) {
        LogUtils.LOGI(TAG, String.format("onError %1$s", network.getNetworkName()));
        // Unlike the two methods above, this uses a for-each loop, oldest listener first, so a
        // listener that adds or removes listeners inside onError causes
        // ConcurrentModificationException.
        for (SocialListener listener : this.socialListeners) {
            listener.onError(network);
        }
    }

    /**
     * Duplicates are allowed, so a listener added twice is called twice for each event.
     */
    public synchronized void addSocialListener(SocialListener listener) {
        LogUtils.LOGI(TAG, "Adding listener " + listener);
        this.socialListeners.add(listener);
    }

    /**
     * Removes only the first matching entry, so a listener added twice still gets events after one
     * removal.
     */
    public synchronized void removeSocialListener(SocialListener listener) {
        LogUtils.LOGI(TAG, "Removing listener " + listener);
        this.socialListeners.remove(listener);
    }

    public boolean isFacebookLoggedIn() {
        return this.facebookSocial.isLoggedIn();
    }

    public FacebookSocial getFacebookSocial() {
        return facebookSocial;
    }

    public GoogleSocial getGoogleSocial() {
        return googleSocial;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // This check stands apart from the code-9 branch below, so a code-10 result is also passed
        // on to both network objects afterwards.
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                // The extra is read only when the chooser returned RESULT_OK, and the credential
                // is then passed to SilentLoginTask on the shared thread pool, off the main
                // thread.
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                // credential ready to use
                new SilentLoginTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, credential);

            } else {
                // user does not select credential
                CommentsManager.getInstance(activity).loginSilently(null);
            }
        }

        // dispatch event to smart lock helper
        if (requestCode == 9) {
            // Google Play services smartlock save result
            if (resultCode == Activity.RESULT_OK) {
                // Completes the save that saveCredential left at PENDING_RESULT.
                SmartLockHelper.dispatchEvent(SmartLockHelper.ACTION_SAVE, SmartLockHelper.STATE_FINISH_OK);
                LogUtils.LOGI(TAG, "SmartLock - SAVE OK");
            } else {

                // Any result other than OK, including a dismissed prompt, is reported as USER_SKIP
                // and not as an error.
                SmartLockHelper.dispatchEvent(SmartLockHelper.ACTION_SAVE, SmartLockHelper.STATE_USER_SKIP);

                LogUtils.LOGI(TAG, "SmartLock - SAVE FAILED");
            }
        } else {
            // it's for social media
            SocialManager.getInstance().getFacebookSocial().onActivityResult(requestCode, resultCode, data);
            // Both network objects receive the result, whichever one started the request.
            SocialManager.getInstance().getGoogleSocial().onActivityResult(requestCode, resultCode, data);
        }
    }
}
