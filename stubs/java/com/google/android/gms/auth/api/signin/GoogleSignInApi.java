// Stand-in for Google sign-in (not the real SDK): there are no Google accounts here, so sign-in uses the device's
// one local account (made on first use, kept for the process). Like the service, it needs a network connection
// (NETWORK_ERROR without one).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Random;

public class GoogleSignInApi {

    private static final String LOCAL_ACCOUNT_NAME = "Local user";

    private String localAccountId;

    private synchronized String localAccountId() {
        if (localAccountId == null) {
            // Google account ids are 21 digits
            Random random = new Random();
            StringBuilder id = new StringBuilder("1");
            while (id.length() < 21) {
                id.append(random.nextInt(10));
            }
            localAccountId = id.toString();
        }
        return localAccountId;
    }

    public PendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        if (!isOnline(client.getContext())) {
            return new PendingResult<>(new GoogleSignInResult(null, new Status(CommonStatusCodes.NETWORK_ERROR)));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(localAccountId(), LOCAL_ACCOUNT_NAME);
        return new PendingResult<>(new GoogleSignInResult(account, new Status(CommonStatusCodes.SUCCESS)));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
