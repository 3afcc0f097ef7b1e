// Stand-in for the Facebook SDK LoginManager (not the real SDK): there is no Facebook app or web login here, so a
// login signs the device's one local account in (made on first use, kept for the process) and tells the
// registered callback at once. Like the real login it needs a network connection (onError without one).
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Random;
import java.util.UUID;

public class LoginManager {

    private static final String LOCAL_ACCOUNT_NAME = "Local user";

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;
    private String localAccountId;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (!isOnline(activity)) {
            callback.onError(new FacebookException("net::ERR_INTERNET_DISCONNECTED"));
            return;
        }
        if (localAccountId == null) {
            // Facebook user ids are 15 digits
            Random random = new Random();
            StringBuilder id = new StringBuilder("1");
            while (id.length() < 15) {
                id.append(random.nextInt(10));
            }
            localAccountId = id.toString();
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), localAccountId);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(localAccountId, LOCAL_ACCOUNT_NAME));
        callback.onSuccess(new LoginResult());
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
