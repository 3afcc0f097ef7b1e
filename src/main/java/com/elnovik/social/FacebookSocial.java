/*
 * Wraps Facebook login in the SocialNetwork contract. The constructor registers a callback with
 * the SDK's LoginManager, and login starts a read-permission login for the public profile. Success
 * and failure go to SocialManager, while a cancel is only logged. The user id and display name
 * come from the SDK's current access token and profile, and are empty when either is absent.
 */
package com.elnovik.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.utilities.LogUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

/**
 * Facebook login through the Facebook SDK's LoginManager.
 */
public class FacebookSocial extends SocialNetwork {
    private static final String TAG = FacebookSocial.class.getSimpleName();
    public static final String NETWORK_NAME = "Facebook";

    /**
     * The login callback only fires once the hosting activity passes its result through
     * onActivityResult into this manager.
     */
    private final CallbackManager callbackManager;

    public FacebookSocial() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                SocialManager.getInstance().onLoggedIn(FacebookSocial.this);
            }

            @Override
            public void onCancel() {
                // The user backed out: not an error, the login dialog stays as it was
                LogUtils.LOGI(TAG, "Facebook login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                LogUtils.LOGW(TAG, "Facebook login failed: " + error.getMessage());
                // SocialManager hears of the failure; the SDK's error message only reaches the
                // log.
                SocialManager.getInstance().onError(FacebookSocial.this);
            }
        });
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    public boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    @Override
    public void login(Activity activity) {
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    @Override
    public void logout(Context context) {
        LoginManager.getInstance().logOut();
        // SocialManager is told at once, because LoginManager.logOut runs synchronously with no
        // callback to wait for.
        SocialManager.getInstance().onLoggedOut(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getUserId() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null ? token.getUserId() : "";
    }

    @Override
    public String getDisplayName() {
        Profile profile = Profile.getCurrentProfile();
        return profile != null ? profile.getName() : "";
    }

    @Override
    public String getAvatarURL(String networkUserId) {
        // String.format puts the network user id into the configured pattern, so the pattern must
        // hold exactly one string placeholder.
        return String.format(ElnoVikApplication.getinstance().config.getFacebookAvatarUrl(), networkUserId);
    }
}
