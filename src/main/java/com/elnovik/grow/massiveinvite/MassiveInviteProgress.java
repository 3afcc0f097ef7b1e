/*
 * Feed card that copies the challenge state from MassiveInviteManager when it is built, so a later
 * push does not change its text. Once won it shows the completion text; otherwise the install
 * count and the app name fill the friend-installed string's two arguments.
 */
package com.elnovik.grow.massiveinvite;

import android.content.Context;

import com.elnovik.R;
import com.elnovik.grow.GrowItem;

/**
 * Feed card showing how many invited friends installed the app, or that the challenge is won.
 */
public class MassiveInviteProgress extends GrowItem {

    private final int installsObtained;
    private final boolean won;

    public MassiveInviteProgress(Context context) {
        MassiveInviteManager manager = MassiveInviteManager.getInstance(context);
        installsObtained = manager.getInstallsObtained();
        won = manager.hasWonChallenge();
    }

    @Override
    public CharSequence getText(Context context) {
        if (won) {
            return context.getString(R.string.notification_massive_invite_complete);
        }
        return context.getString(R.string.notification_massive_invite_friend_installed, installsObtained,
                context.getString(R.string.app_name));
    }
}
