package com.elnovik.social;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.elnovik.R;
import com.elnovik.database.EngagementsDBAdapter;
import com.elnovik.features.soapbox.SoapboxManager;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.ElnovikConfig;
import com.elnovik.model.EngagementMetadata;
import com.elnovik.model.LoginIdentity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The user profile: engagements seen, the colour and app icon each edition (subsystem) shows on
 * badges, and a user's followers and followed users from the backend.
 */
public class UserProfileManager {

    private static UserProfileManager mInstance;

    private final Context context;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized UserProfileManager getInstance(Context context) {
        if (mInstance == null || mInstance.context != context.getApplicationContext()) {
            mInstance = new UserProfileManager(context.getApplicationContext());
        }
        return mInstance;
    }

    private UserProfileManager(Context context) {
        this.context = context;
    }

    /**
     * Profiles (badges, engagements) belong to the comments identity, so they go with comments.
     */
    public static boolean isSupported() {
        return CommentsManager.isEnabled();
    }

    public void markEngagementsAsSeen() {
        EngagementsDBAdapter adapter = EngagementsDBAdapter.getInstance(context);
        List<EngagementMetadata> unseen = new ArrayList<>();
        for (EngagementMetadata metadata : adapter.getAll()) {
            if (!metadata.isSeen()) {
                metadata.setSeen(true);
                unseen.add(metadata);
            }
        }
        adapter.updateOrInsertAll(unseen);
    }

    /**
     * This build has one edition, so every subsystem takes the app's primary colour.
     */
    public int getColorOfSystem(String subsystem) {
        return ContextCompat.getColor(context, R.color.primary);
    }

    /**
     * The app icon of the main edition; 0 (no badge icon) for editions this build doesn't have.
     */
    public int getAppIconResourceId(String subsystem) {
        return LocaleManager.MAIN_SUBSYSTEM.equals(subsystem) ? R.drawable.logo : 0;
    }

    /**
     * The users who follow this user, or with following those this user follows; answered on the
     * main thread.
     */
    public Single<List<LoginIdentity>> getFollowers(LoginIdentity user, boolean following) {
        String url = new ElnovikConfig(context).getApiBaseUrl() + "follows/"
                + (following ? "following" : "followers") + "?userName=" + Uri.encode(user.userName);
        return SoapboxManager.fromCallable(() -> {
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                Gson gson = new Gson();
                JsonObject answer = gson.fromJson(response.body().string(), JsonObject.class);
                return Arrays.asList(gson.fromJson(answer.get("users"), LoginIdentity[].class));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
