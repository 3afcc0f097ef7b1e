/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (not the real SDK): holds this install's push
 * token. The first getToken() makes a random token, as a first start does; a token delivered to the service
 * (action NEW_TOKEN) replaces it, so getToken() then answers the token onNewToken got.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private String token;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return Tasks.forResult(token);
    }

    synchronized void setToken(String token) {
        this.token = token;
    }
}
