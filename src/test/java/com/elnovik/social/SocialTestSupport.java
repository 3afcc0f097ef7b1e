/*
 * Serves as a CommentsManager listener that stores each login's users, each auto-login flag and
 * each error. It also gives tests a fresh credential and a way to sign both networks out. Tests
 * read the lists directly, which is why they are package-visible.
 */
package com.elnovik.social;

import android.content.Context;

import com.elnovik.model.LoginIdentity;
import com.google.android.gms.auth.api.credentials.Credential;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Records what CommentsManager tells its listeners, and signs the process-wide social state out
 * after a test.
 */
public class SocialTestSupport extends CommentsManager.BaseCommentListener {
    final List<ArrayList<LoginIdentity>> logins = new ArrayList<>();
    final List<Boolean> autoLogins = new ArrayList<>();
    final List<Object[]> errors = new ArrayList<>();

    @Override
    public void onLogin(boolean newUser, boolean autoLogin, ArrayList<LoginIdentity> users) {
        logins.add(users);
        autoLogins.add(autoLogin);
    }

    @Override
    public void onError(int errorType, Object... args) {
        // Puts the error type first, then the arguments: onError(2, "x") is stored as [2, "x"].
        Object[] error = new Object[args.length + 1];
        error[0] = errorType;
        System.arraycopy(args, 0, error, 1, args.length);
        errors.add(error);
    }

    /** A saved Facebook credential of a user no other test uses. */
    public static Credential newCredential() {
        // A random id on each call, so no two tests share a user; the display name uses its first
        // four characters.
        String id = UUID.randomUUID().toString();
        return new Credential.Builder(id + "@example.com").setName("Reader " + id.substring(0, 4))
                .setPassword(SmartLockHelper.getFinalId(id, id + "@example.com"))
                .setAccountType(SmartLockHelper.LOGIN_IDENTITY_FACEBOOK).build();
    }

    /**
     * Uses the exact network names that logout matches; a lowercase name would not sign anything
     * out.
     */
    static void signOutNetworks(Context context) {
        SocialManager.getInstance().logout(context, "Facebook");
        SocialManager.getInstance().logout(context, "Google");
    }
}
