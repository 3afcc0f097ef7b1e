package com.elnovik.utilities;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.model.RelatedItems;

import static com.elnovik.utilities.LogUtils.LOGW;

public class AppIndexUtils {
    /**
     * Item web URIs are this base with the item id appended as the last path segment, for example
     * item 42 ends in "/item/42". The app name is read once, when the class loads.
     */
    private static Uri BASE_URL = Uri.parse(String.format("http://go.sample.example/%1$s/item", ElnoVikApplication.getAppName()));

    /**
     * Reports the start of a view of the given item to the App Indexing API.
     * After indexing, call {@link #indexEnd(GoogleApiClient, RelatedItems)}.
     *
     * @param item
     *         {@link com.elnovik.model.RelatedItems} the user has viewed
     */
    public static void indexStart(GoogleApiClient client, RelatedItems item) {
        // Nothing is sent unless the item and client exist and the client is connected; otherwise
        // only a warning is logged.
        if( item != null && client != null && client.isConnected()) {

            // The web URI and the app URI must name the same item id, and indexEnd must build an
            // identical Action so the view can be closed.
            Action viewAction = Action.newAction(
                    Action.TYPE_VIEW,
                    item.getTitle(),
                    BASE_URL.buildUpon().appendPath(String.valueOf(item.getItemID())).build(),
                    Uri.parse(String.format("android-app://%1$s/http/go.sample.example/%2$s/item/%3$d",client.getContext().getPackageName(),
                            ElnoVikApplication.getAppName(), item.getItemID()))
            );

            PendingResult<Status> result = AppIndex.AppIndexApi.start(client, viewAction);

            // await() blocks the calling thread until the API answers.
            if (result.await().isSuccess()) {
                Log.d("AppIndex", "App Indexing API: Indexed recipe " + item.getTitle() + " view successfully.");
            } else {
                Log.e("AppIndex", "App Indexing API: There was an error indexing the recipe view.");
            }
        } else
            LOGW("AppIndex", "Can not call indexStart");
    }

    /**
     * Reports the end of a view of the given item to the App Indexing API.
     * Should be paired with an earlier call to {@link #indexStart(GoogleApiClient, RelatedItems)}.
     *
     * @param item
     *         {@link com.elnovik.model.RelatedItems} the user has viewed
     */
    public static void indexEnd(GoogleApiClient client ,RelatedItems item) {
        if (item != null && client != null && client.isConnected()) {

        // Must match the Action built in indexStart, field for field, to end the same view.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                item.getTitle(),
                BASE_URL.buildUpon().appendPath(String.valueOf(item.getItemID())).build(),
                Uri.parse(String.format("android-app://%1$s/http/go.sample.example/%2$s/item/%3$d",client.getContext().getPackageName(),
                        ElnoVikApplication.getAppName(), item.getItemID()))
        );

        PendingResult<Status> result = AppIndex.AppIndexApi.end(client, viewAction);

        if (result.await().isSuccess()) {
            Log.d("AppIndex", "App Indexing API: Indexed recipe " + item.getTitle() + " view end successfully.");
        } else {
            Log.e("AppIndex", "App Indexing API: There was an error indexing the recipe view.");
        }
    } else
            LOGW("AppIndex", "Can not call indexEnd");
    }

    /**
     * Same URI as the web URI reported by indexStart and indexEnd for this id.
     */
    public static Uri getUri(long itemID) {
        return BASE_URL.buildUpon().appendPath(String.valueOf(itemID)).build();
    }
}
