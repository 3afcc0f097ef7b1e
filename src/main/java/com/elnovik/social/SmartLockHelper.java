/*
 * Wraps the Google Play services Credentials API to save, fetch and delete stored sign-in
 * credentials and to turn off automatic sign-in, and it reports the progress of a save to
 * registered listeners. Save, delete and disable each build a fresh client with getClient,
 * register a connection callback that makes the call once connected, and then connect; each result
 * callback disconnects its client. request instead connects and waits synchronously, so it blocks
 * its caller. Save outcomes go through dispatchEvent as ACTION_SAVE plus a STATE_ constant to the
 * static listener list, which SocialManager also feeds when the user answers a save prompt.
 */
package com.elnovik.social;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.elnovik.utilities.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SmartLockHelper {

    /**
     * Joins a social id and an email into one string in getFinalId and splits that string back
     * apart in splitIds.
     */
    public static final String DELIMETER = "::";
    public static final int ACTION_SAVE = 1;
    private static final String TAG = SmartLockHelper.class.getName();
    /**
     * Base identity string; the Google, Facebook and Twitter identities each add a path suffix to
     * it, and request asks only for the Google and Facebook ones.
     */
    public static final String LOGIN_IDENTITY_ELNOVIK = "https://newsreader.example";
    public static final String LOGIN_IDENTITY_GOOGLE = LOGIN_IDENTITY_ELNOVIK + "/google";
    public static final String LOGIN_IDENTITY_FACEBOOK = LOGIN_IDENTITY_ELNOVIK + "/facebook";
    public static final String LOGIN_IDENTITY_TWITTER = LOGIN_IDENTITY_ELNOVIK + "/twitter";
    /**
     * Save states sent to listeners: FINISH_OK on success, PENDING_RESULT while the system prompt
     * is showing, SKIP for null input, USER_SKIP when the prompt returns anything but OK,
     * FINISH_ERROR_NO_MSG on cancellation, and FINISH_ERROR for other failures.
     */
    public static final int STATE_FINISH_OK = 10;
    public static final int STATE_FINISH_ERROR = 11;
    public static final int STATE_PENDING_RESULT = 12;
    public static final int STATE_SKIP = 13;
    public static final int STATE_USER_SKIP = 14;
    public static final int STATE_FINISH_ERROR_NO_MSG = 15;
    /**
     * Static, so it outlives any activity; a listener keeps receiving events, and stays
     * referenced, until removeListener is called for it.
     */
    private static List<SmartLockListener> listeners = new ArrayList<>();

    /**
     * Holds only static members, so the private constructor keeps the class from being
     * instantiated.
     */
    private SmartLockHelper() {
    }

    /**
     * Stores a SmartLock credential
     */
    @SuppressWarnings("all")
    public static void saveCredential(final Activity activity, final Credential credential) {
        // The outer try only covers setup and connect; failures after connecting arrive through
        // the callbacks instead.
        try {
            if (credential == null || activity == null) {
                LogUtils.LOGW(TAG, "SmartLock skipping saveCredential activity || credential are null");
                // A skipped save still sends a terminal state, so a listener waiting for one is
                // not left without an answer.
                dispatchEvent(ACTION_SAVE, STATE_SKIP);
                return;
            }
            final GoogleApiClient client = getClient(activity);
            // Callbacks are registered before connect so that onConnected cannot be missed on the
            // new client.
            client.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    // Runs once the client connects; the save result then decides which state
                    // reaches the listeners.
                    Auth.CredentialsApi.save(client, credential).setResultCallback(new ResultCallback<Result>() {
                        @Override
                        public void onResult(Result result) {
                            final Status status = result.getStatus();
                            if (status.isSuccess()) {
                                dispatchEvent(ACTION_SAVE, STATE_FINISH_OK);

                                Log.d(TAG, "SmartLock SAVE: OK");
                            } else {
                                // Try to resolve the save request. This will prompt the user if the credential is new.
                                if (status.hasResolution()) {
                                    try {
                                        // PENDING_RESULT goes out before the prompt starts; the
                                        // final OK or USER_SKIP comes later from
                                        // SocialManager.onActivityResult.
                                        dispatchEvent(ACTION_SAVE, STATE_PENDING_RESULT);
                                        // The user's decision arrives in onActivityResult with request code 9
                                        status.startResolutionForResult(activity, 9);
                                    } catch (IntentSender.SendIntentException e) {
                                        // Could not resolve the request, so the pending save ends
                                        Log.e(TAG, "SmartLock STATUS: Failed to send resolution.", e);
                                        dispatchEvent(ACTION_SAVE, STATE_FINISH_ERROR);
                                    }
                                } else {
                                    // Request has no resolution
                                    if (status.getStatusCode() == CommonStatusCodes.CANCELED) {
                                        // CANCELED maps to STATE_FINISH_ERROR_NO_MSG. Every
                                        // other failure without a resolution maps to
                                        // STATE_FINISH_ERROR.
                                        dispatchEvent(ACTION_SAVE, STATE_FINISH_ERROR_NO_MSG);
                                    } else {
                                        dispatchEvent(ACTION_SAVE, STATE_FINISH_ERROR);
                                    }

                                    Log.e(TAG, "SmartLock STATUS: failed!");
                                }
                            }

                            // Disconnects on every outcome, including after the prompt is
                            // launched, because the prompt's answer comes back through the
                            // activity and not through this client.
                            client.disconnect();
                        }
                    });
                }

                @Override
                public void onConnectionSuspended(int i) {
                    // Only logs; no save state is sent to listeners from here.
                    Log.e(TAG, "SmartLock STATUS: failed cant connect to client!");
                }
            });

            client.connect();

        } catch (Exception e) {
            // Setup failures are only logged, and no state reaches listeners on this path.
            Log.w(TAG, "SmartLock Could not execute saveCredential");
        }
    }

    /**
     * Delete credentials
     */
    public static void deleteCredential(Context context, final Credential credential) {
        // Unlike saveCredential, a null input here only logs and notifies no listener.
        if (credential == null || context == null) {
            LogUtils.LOGW(TAG, "SmartLock skipping deleteCredential context || credential are null");
            return;
        }

        try {
            final GoogleApiClient client = getClient(context);

            client.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {

                    // The outcome is only logged, so callers get no notice of success or failure.
                    Auth.CredentialsApi.delete(client, credential).setResultCallback(new ResultCallback<Result>() {
                        @Override
                        public void onResult(Result result) {
                            if (result.getStatus().isSuccess()) {
                                Log.d(TAG, "SmartLock DELETE: OK");

                            } else {
                                Log.e(TAG, "SmartLock STATUS: failed!");
                            }

                            client.disconnect();
                        }
                    });
                }

                @Override
                public void onConnectionSuspended(int i) {
                    Log.e(TAG, "SmartLock STATUS: failed cant connect to client!");
                }
            });

            client.connect();

        } catch (Exception e) {
            LogUtils.LOGW(TAG, String.format("Could not perform deleteCredential() : %1$s", e.getMessage()));
        }
    }


    @SuppressWarnings("all")
    public static Credential request(Activity activity) {
        // Builds its own client instead of using getClient so it can connect synchronously;
        // blockingConnect and await block the calling thread, so this must run off the main
        // thread.
        GoogleApiClient credentialsClient = new GoogleApiClient.Builder(activity)
                .addApi(Auth.CREDENTIALS_API)
                .build();
        credentialsClient.blockingConnect();

        // With password login off, only credentials of the Google and Facebook identity types are
        // requested.
        CredentialRequest credentialRequest = new CredentialRequest.Builder()
                .setPasswordLoginSupported(false)
                .setAccountTypes(LOGIN_IDENTITY_GOOGLE, LOGIN_IDENTITY_FACEBOOK)
                .build();

        LogUtils.LOGI(TAG, "SmartLock Requesting for existing credentials");
        CredentialRequestResult credentialsResult = Auth.CredentialsApi.request(credentialsClient, credentialRequest).await();
        // The result is in hand, so the client that fetched it is let go
        credentialsClient.disconnect();
        // Returns null in three cases: success with no credential, a failure that needs the user
        // to pick one (the choice then returns to onActivityResult with code 10), and any other
        // failure.
        if (credentialsResult.getStatus().isSuccess()) {
            Credential credential = credentialsResult.getCredential();
            if (credential != null) {
                LogUtils.LOGI(TAG, String.format("SmartLock Found existing credential %s", credential.getAccountType()));
                return credential;
            }

        } else {
            try {
                // Only RESOLUTION_REQUIRED launches the picker; other failures fall straight
                // through to null.
                if (credentialsResult.getStatus().getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                    // Prompt the user to choose a saved credential
                    credentialsResult.getStatus().startResolutionForResult(activity, 10);
                }
            } catch (IntentSender.SendIntentException intentSenderException) {
                LogUtils.LOGI(TAG, "SmartLock Failed to send Credentials intent.");
            }

            LogUtils.LOGI(TAG, "SmartLock Could not find existing credential");
        }

        return null;
    }

    public static void disableAutoSignIn(Context context) {

        if (context == null) {
            LogUtils.LOGW(TAG, "SmartLock skipping disableAutoSignIn activity == null");
            return;
        }

        try {
            // Follows the same connect-then-call pattern as deleteCredential, and the result is
            // only logged.
            final GoogleApiClient client = getClient(context);

            client.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {

                    Auth.CredentialsApi.disableAutoSignIn(client).setResultCallback(new ResultCallback<Result>() {
                        @Override
                        public void onResult(Result result) {
                            if (result.getStatus().isSuccess()) {
                                Log.d(TAG, "SmartLock disableAutoSignIn: OK");

                            } else {
                                Log.e(TAG, "SmartLock disableAutoSignIn: failed!");

                            }

                            client.disconnect();
                        }
                    });

                }

                @Override
                public void onConnectionSuspended(int i) {
                    Log.e(TAG, "SmartLock STATUS: failed cant connect to client!");
                }
            });

            client.connect();

        } catch (Exception e) {
            LogUtils.LOGW(TAG, String.format("Could not perform disableAutoSignIn() : %1$s", e.getMessage()));
        }
    }

    /**
     * Each call builds a new, unconnected client; the caller registers callbacks, connects, and
     * disconnects in its result handler.
     */
    private static GoogleApiClient getClient(Context context) {
        return new GoogleApiClient.Builder(context)
                .addApi(Auth.CREDENTIALS_API)
                .build();
    }

    /**
     * For example, getFinalId("42", "abc") returns "42::abc"; a null socialId or a null email
     * throws NullPointerException.
     */
    public static String getFinalId(String socialId, String email) {
        return socialId.concat(DELIMETER).concat(email);
    }

    /**
     * Reverses getFinalId: "42::abc" yields {"42", "abc"}. Null or empty input returns null. A
     * value without the delimiter gives a one-element array, trailing empty parts are dropped
     * ("42::" gives {"42"}), and a part that itself holds "::" is split again.
     */
    public static String[] splitIds(String pass) {
        try {

            if (!TextUtils.isEmpty(pass)) {
                return pass.split(DELIMETER);
            }
        } catch (Exception e) {
            // ignored, falls through to null
        }

        return null;
    }


    /**
     * Receives an action such as ACTION_SAVE together with one of the STATE_ constants.
     */
    public interface SmartLockListener {
        void onStateChanged(int action, int state);
    }

    public static void addListener(SmartLockListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(SmartLockListener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls listeners in the order they were added, on the caller's thread; a listener must not
     * add or remove listeners inside onStateChanged, or the for-each iterator throws
     * ConcurrentModificationException.
     */
    public static void dispatchEvent(int action, int state) {
        for (SmartLockListener listener : listeners) {
            listener.onStateChanged(action, state);
        }
    }
}
