package com.elnovik.model;

import android.content.Context;

import com.elnovik.R;

/**
 * The app's settings, bundled in its resources and read once at start.
 */
public class ElnovikConfig {

    private final String apiBaseUrl;
    private final String facebookAvatarUrl;
    private final AppConfig appConfig;

    public ElnovikConfig(Context context) {
        apiBaseUrl = context.getString(R.string.api_base_url);
        facebookAvatarUrl = context.getString(R.string.facebook_avatar_url);
        appConfig = new AppConfig(context.getString(R.string.image_base_path));
    }

    /**
     * Base address of the backend, ending in '/'.
     */
    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    /**
     * Address of a Facebook user's avatar, with the network user id for %1$s.
     */
    public String getFacebookAvatarUrl() {
        return facebookAvatarUrl;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public static class AppConfig {

        private final String imageBasePath;

        public AppConfig(String imageBasePath) {
            this.imageBasePath = imageBasePath;
        }

        // Path of the images under the locale's static content host
        public String getImageBasePath() {
            return imageBasePath;
        }
    }
}
