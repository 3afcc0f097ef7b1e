/*
 * Stores and looks up RelatedItems rows through ORMLite, matching each row by the server's itemID.
 * storeRelatedItems first reads the itemID-to-row-id map from getExistingIds. It then updates the
 * items that already have a row and creates the rest, each tied to the given cluster. Database
 * errors are logged and turned into an empty map, a skipped store or a null result; none of them
 * is thrown to the caller.
 */
package com.elnovik.database;

import android.content.Context;

import com.elnovik.model.Clusters;
import com.elnovik.model.RelatedItems;
import com.elnovik.utilities.LogUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * ORMLite access to the related items (the articles of a cluster).
 */
public class RelatedItemDBAdapter {

    private static final String TAG = "RelatedItemDBAdapter";

    private static RelatedItemDBAdapter instance;
    /**
     * This field is static and replaced by every constructor call, so all instances use the helper
     * made last.
     */
    private static OrmDatabaseHelper helper;

    public static RelatedItemDBAdapter getInstance(Context context) {
        if (instance == null) {
            // Uses the application context, so the singleton does not hold on to an activity.
            instance = new RelatedItemDBAdapter(context.getApplicationContext());
        }
        return instance;
    }

    public RelatedItemDBAdapter(Context context) {
        helper = new OrmDatabaseHelper(context);
    }

    private OrmDatabaseHelper getHelper() {
        return helper;
    }

    /**
     * Maps the server item id to the row id, like ClusterDBAdapter.getExistingIds. Empty on error.
     */
    public Map<Long, Integer> getExistingIds() {
        Map<Long, Integer> existingIds = new HashMap<>();
        try {
            QueryBuilder<RelatedItems, Integer> builder = getHelper().getRelatedItemsDao().queryBuilder();
            // Only these two columns are loaded, so the other fields of the returned objects stay
            // unset. That is enough to build the map.
            builder.selectColumns("itemID", "id");
            for (RelatedItems item : builder.query()) {
                // If two rows share an itemID, the row read later overwrites the earlier one in
                // the map.
                existingIds.put(item.getItemID(), item.getId());
            }
        } catch (SQLException e) {
            LogUtils.LOGE(TAG, "Cannot read the item ids", e);
        }
        return existingIds;
    }

    /**
     * Inserts the items under the cluster's row, or updates the rows already holding them.
     */
    public void storeRelatedItems(final List<RelatedItems> relatedItems, final Clusters cluster) {
        final Dao<RelatedItems, Integer> dao = getHelper().getRelatedItemsDao();
        // The map is read once, before the batch starts. Example: the map is {7→3} and the list
        // holds itemIDs 7 and 9. Item 7 gets id 3 and is updated; item 9 is created as a new row.
        // The same new itemID appearing twice in one list is created twice.
        final Map<Long, Integer> existingIds = getExistingIds();
        try {
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (RelatedItems item : relatedItems) {
                        // Every item, whether new or updated, is pointed at this cluster.
                        item.setClusters(cluster);
                        Integer rowId = existingIds.get(item.getItemID());
                        if (rowId != null) {
                            // Setting the row id is what makes update write to the existing row.
                            item.setId(rowId);
                            dao.update(item);
                        } else {
                            dao.create(item);
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            // A failure is only logged, so the caller cannot tell whether the items were stored.
            LogUtils.LOGE(TAG, "Cannot store the items", e);
        }
    }

    /**
     * The stored item with this server id, or null when there is none.
     */
    public RelatedItems getRelatedItemsWithServerId(long serverId) {
        try {
            List<RelatedItems> items = getHelper().getRelatedItemsDao().queryForEq("itemID", serverId);
            // If several rows carry this itemID, the first one the query returns is used.
            return items.isEmpty() ? null : items.get(0);
        } catch (SQLException e) {
            LogUtils.LOGE(TAG, "Cannot look up item " + serverId, e);
            return null;
        }
    }
}
