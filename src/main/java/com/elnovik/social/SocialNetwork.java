package com.elnovik.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * One social login SDK. Login outcomes go to SocialManager, which fans them out to its listeners.
 */
public abstract class SocialNetwork {

    /**
     * "Facebook" or "Google": SocialManager and the avatar loaders match these names exactly.
     */
    public abstract String getNetworkName();

    public abstract boolean isLoggedIn();

    public abstract void login(Activity activity);

    public abstract void logout(Context context);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The signed-in user's id on the network, empty when nobody is signed in.
     */
    public abstract String getUserId();

    /**
     * The signed-in user's name on the network, sent to the comments server on login.
     */
    public abstract String getDisplayName();

    public abstract String getAvatarURL(String networkUserId);
}
