package com.elnovik.share;

import android.content.Context;
import android.content.Intent;

import com.elnovik.R;
import com.elnovik.grow.AnalyticsManager;
import com.elnovik.grow.EventParameter;

/**
 * Builds the intent that shares an article: its text and link, through the system chooser.
 */
public class ShareLogic {

    private final Context context;
    private final String url;
    private final String text;
    private final long itemId;

    public ShareLogic(Context context, String url, String text, long itemId) {
        this.context = context;
        this.url = url;
        this.text = text;
        this.itemId = itemId;
    }

    /**
     * @param outsideApp true when the chooser is started from outside an activity (a notification
     *                   action), which needs a new task
     * @param params     analytics parameters of the share; with none, nothing is logged
     */
    public Intent getShareItemIntent(boolean outsideApp, EventParameter... params) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, text);
        share.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);

        Intent chooser = Intent.createChooser(share, context.getString(R.string.action_share));
        if (outsideApp) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (params.length > 0) {
            AnalyticsManager.log("Item shared " + itemId, params);
        }
        return chooser;
    }
}
