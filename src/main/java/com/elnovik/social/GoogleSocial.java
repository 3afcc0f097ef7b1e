/*
 * Wraps Google sign-in in the SocialNetwork contract, building a fresh GoogleApiClient for each
 * call. Login tries only a silent sign-in and keeps the returned account on success. Logout signs
 * out and clears the account. Both connect the client, disconnect it inside their result callback,
 * and then report to SocialManager. The user id and display name come from the stored account and
 * are empty until a sign-in succeeds.
 */
package com.elnovik.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnovik.utilities.LogUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * Google login through Google sign-in on a GoogleApiClient.
 */
public class GoogleSocial extends SocialNetwork {
    private static final String TAG = GoogleSocial.class.getSimpleName();
    public static final String NETWORK_NAME = "Google";

    /**
     * Set only by a successful login and cleared only by logout. Nothing restores it, so a new
     * instance reports signed out until login succeeds again.
     */
    private GoogleSignInAccount account;

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    public boolean isLoggedIn() {
        return account != null;
    }

    @Override
    public void login(Activity activity) {
        final GoogleApiClient client = getClient(activity);
        client.connect();
        Auth.GoogleSignInApi.silentSignIn(client).setResultCallback(new ResultCallback<GoogleSignInResult>() {
            @Override
            public void onResult(GoogleSignInResult result) {
                // The client serves this one request only, so it is disconnected before the result
                // is handled.
                client.disconnect();
                if (result.isSuccess()) {
                    account = result.getSignInAccount();
                    SocialManager.getInstance().onLoggedIn(GoogleSocial.this);
                } else {
                    LogUtils.LOGW(TAG, "Google sign-in failed: " + result.getStatus());
                    // A failed silent sign-in starts no interactive sign-in; SocialManager gets an
                    // error instead.
                    SocialManager.getInstance().onError(GoogleSocial.this);
                }
            }
        });
    }

    @Override
    public void logout(Context context) {
        final GoogleApiClient client = getClient(context);
        client.connect();
        Auth.GoogleSignInApi.signOut(client).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                client.disconnect();
                // The account is cleared whatever the sign-out status is, so a failed sign-out
                // still leaves this object signed out.
                account = null;
                SocialManager.getInstance().onLoggedOut(GoogleSocial.this);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sign-in here finishes without a screen of its own, so no activity result belongs to it
    }

    @Override
    public String getUserId() {
        return account != null ? account.getId() : "";
    }

    @Override
    public String getDisplayName() {
        return account != null ? account.getDisplayName() : "";
    }

    @Override
    public String getAvatarURL(String networkUserId) {
        // Google avatars are not addressable by user id; comments by Google users show the empty avatar
        return "";
    }

    private static GoogleApiClient getClient(Context context) {
        // DEFAULT_SIGN_IN asks for the user id and basic profile, which provide the id and display
        // name read from the account.
        return new GoogleApiClient.Builder(context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, GoogleSignInOptions.DEFAULT_SIGN_IN)
                .build();
    }
}
