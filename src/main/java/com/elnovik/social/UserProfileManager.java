package com.elnovik.social;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.elnovik.R;
import com.elnovik.database.EngagementsDBAdapter;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.EngagementMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * The user profile: engagements seen, and the colour and app icon each edition (subsystem) shows on
 * badges.
 */
public class UserProfileManager {

    private static UserProfileManager mInstance;

    private final Context context;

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
}
