package com.elnovik.grow.massiveinvite;

import android.content.Context;

import com.elnovik.locale.LocaleManager;
import com.elnovik.utilities.SharedPreference;

/**
 * The invite-friends challenge: friends who installed through the user's invites are counted (the
 * server reports them by push), and the challenge ends when the server says it is won.
 */
public class MassiveInviteManager {

    private static final String KEY_INSTALLS = "massive_invite_installs";
    private static final String KEY_WON = "massive_invite_won";

    private static MassiveInviteManager instance;

    private MassiveInviteManager() {
    }

    public static synchronized MassiveInviteManager getInstance(Context context) {
        if (instance == null) {
            instance = new MassiveInviteManager();
        }
        return instance;
    }

    // The challenge runs in the main edition only
    public static boolean isSupported() {
        return !LocaleManager.getInstance().isForeignLanguage();
    }

    public boolean isChallengeGoing() {
        return !hasWonChallenge();
    }

    public boolean hasWonChallenge() {
        return SharedPreference.readBoolean(KEY_WON, false);
    }

    public int getInstallsObtained() {
        return SharedPreference.readInteger(KEY_INSTALLS, 0);
    }

    /**
     * Records what a challenge push said: the installs so far, and whether that won it.
     */
    public void onChallengeUpdate(int installsObtained, boolean won) {
        SharedPreference.writeInteger(KEY_INSTALLS, installsObtained);
        if (won) {
            SharedPreference.writeBoolean(KEY_WON, true);
        }
    }
}
