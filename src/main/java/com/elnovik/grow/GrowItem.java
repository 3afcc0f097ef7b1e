package com.elnovik.grow;

import android.content.Context;

/**
 * A card the app puts into the news feed between clusters to grow its audience.
 */
public abstract class GrowItem {

    public abstract CharSequence getText(Context context);
}
