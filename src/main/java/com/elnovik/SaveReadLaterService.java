package com.elnovik;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elnovik.database.ItemMetaDataDbAdapter;
import com.elnovik.database.RelatedItemDBAdapter;
import com.elnovik.model.ItemMetadata;
import com.elnovik.model.RelatedItems;
import com.elnovik.utilities.LogUtils;

import java.util.Collections;

/**
 * The "read later" action of an article notification: saves the article the extras name to read
 * later, on a worker thread, and takes the notification away.
 */
public class SaveReadLaterService extends IntentService {
    private static final String TAG = "SaveReadLaterService";

    public SaveReadLaterService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        long itemID = intent.getLongExtra("itemID", 0);
        LogUtils.LOGI(TAG, "Saving item " + itemID + " to read later");

        // The read-later list shows stored items only, so an article the feed never stored is
        // kept from what the notification knows of it.
        RelatedItemDBAdapter relatedItemDBAdapter = RelatedItemDBAdapter.getInstance(this);
        if (relatedItemDBAdapter.getRelatedItemsWithServerId((int) itemID) == null) {
            RelatedItems item = new RelatedItems();
            item.itemID = itemID;
            item.title = intent.getStringExtra("title");
            item.uri = intent.getStringExtra("uri");
            item.thumbnailUrl = intent.getStringExtra("imageURL");
            item.publicationDate = intent.getLongExtra("when", 0);
            relatedItemDBAdapter.storeRelatedItems(Collections.singletonList(item), null);
        }

        // A notification does not tell the cluster, so the row is stored under cluster 0
        ItemMetaDataDbAdapter.getInstance(this).addReadItem(new ItemMetadata(0, itemID, false, true), true);

        // The article notification was posted under the item ID cut to int
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel((int) itemID);
    }
}
