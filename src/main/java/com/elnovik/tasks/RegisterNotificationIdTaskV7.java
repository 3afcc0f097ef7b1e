/*
 * Runs off the main thread: it blocks until Firebase Messaging hands back the current push token,
 * then posts it as a JSON object with one "token" field to the push/tokens path under the
 * configured API base URL. The result is whether the server answered with a 2xx status; a token
 * task that failed, an interrupted wait or a network error all yield false instead of throwing.
 */
package com.elnovik.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.elnovik.model.ElnovikConfig;
import com.elnovik.utilities.LogUtils;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Registers this install's current push token with the backend, so pushes reach the latest token.
 * The result is true when the backend kept it.
 */
public class RegisterNotificationIdTaskV7 extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "RegisterNotificationIdTaskV7";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Static, so every task instance shares one client and its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private final Context context;

    public RegisterNotificationIdTaskV7(Context context) {
        // The application context, so a task that outlives its screen does not keep the activity
        // alive.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Tasks.await blocks this background thread until the token task completes; a failed
            // token task comes out as ExecutionException and lands in the catch below.
            String token = Tasks.await(FirebaseMessaging.getInstance().getToken());
            JsonObject body = new JsonObject();
            body.addProperty("token", token);
            Request request = new Request.Builder()
                    .url(new ElnovikConfig(context).getApiBaseUrl() + "push/tokens")
                    .post(RequestBody.create(JSON, body.toString()))
                    .build();
            // Try-with-resources closes the response, which returns its connection to the shared
            // client; only the status code is used and the body is never read.
            try (Response response = client.newCall(request).execute()) {
                LogUtils.LOGI(TAG, "Push token registration answered " + response.code());
                return response.isSuccessful();
            }
        } catch (ExecutionException | InterruptedException | IOException e) {
            LogUtils.LOGW(TAG, "Could not register the push token: " + e);
            return false;
        }
    }
}
