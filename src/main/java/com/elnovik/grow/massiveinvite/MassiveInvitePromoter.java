/*
 * Feed card whose text is the invite string with the app name as its argument; it keeps no state,
 * so every instance reads the same.
 */
package com.elnovik.grow.massiveinvite;

import android.content.Context;

import com.elnovik.R;
import com.elnovik.grow.GrowItem;

/**
 * Feed card asking the user to invite friends.
 */
public class MassiveInvitePromoter extends GrowItem {

    public MassiveInvitePromoter() {
    }

    @Override
    public CharSequence getText(Context context) {
        return context.getString(R.string.massive_invite_promoter, context.getString(R.string.app_name));
    }
}
