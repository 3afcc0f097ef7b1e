/*
 * Stores per-item metadata rows holding read and read-later flags, an active tag and a locale, and
 * keeps two in-memory caches that map a cluster id or an item id to a two-element array of read
 * and read-later flags. The caches are built lazily from every row by generateMap and are then
 * kept current only by addReadItem; other writes update the database alone. Most lookups also
 * match the language code that LocaleManager currently reports. Read-later lists turn stored item
 * ids into RelatedItems through RelatedItemDBAdapter, using the static context that getInstance
 * records.
 */
package com.elnovik.database;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.ItemMetadata;
import com.elnovik.model.RelatedItems;
import com.elnovik.model.Tag;
import com.elnovik.utilities.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ItemMetaDataDbAdapter {
    private static ItemMetaDataDbAdapter instance;
    private static OrmDatabaseHelper helper;

    /**
     * Cache keyed by cluster id; each value is {isRead, isReadLater}.
     */
    private HashMap<Long, boolean[]> readClusterMap;
    /**
     * Cache keyed by item id, with the same {isRead, isReadLater} layout.
     */
    private HashMap<Long, boolean[]> readItemsMap;
    /**
     * Set only by getInstance, so the read-later methods that pass it to RelatedItemDBAdapter
     * depend on getInstance having run first.
     */
    private static Context context;

    public static ItemMetaDataDbAdapter getInstance(Context context) {
        if (instance == null) {
            ItemMetaDataDbAdapter.context = context.getApplicationContext();
            instance = new ItemMetaDataDbAdapter(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Like the other adapter, this assigns the static helper, so constructing another instance
     * swaps the helper for all of them.
     */
    public ItemMetaDataDbAdapter(Context context) {
        helper = new OrmDatabaseHelper(context);
    }

    private OrmDatabaseHelper getHelper() {
        return helper;
    }

    /**
     * When no row exists for the cluster, item and current locale, the given object is inserted
     * whole; otherwise only the flag selected by isReadLater is copied onto the first stored row.
     * For example, stored read=true and readLater=false, called with readLater=true and
     * isReadLater=true, becomes read=true and readLater=true.
     */
    public void addReadItem(ItemMetadata readItem, boolean isReadLater) {

        ItemMetadata storedItem = readItem;
        try {
            // The lookup catches its own errors and returns null, which sends control into the
            // insert branch.
            List<ItemMetadata> storedRows = getReadItemByClusterAndItemId(readItem.getClusterID(), readItem.getItemId());
            if (storedRows == null || storedRows.isEmpty()) {
                getHelper().getItemMetadataDao().create(readItem);
            } else {
                if (isReadLater)
                    storedRows.get(0).setReadLater(readItem.isReadLater());
                else
                    storedRows.get(0).setRead(readItem.isRead());
                updateMetadata(storedRows.get(0));
                // The cache below is filled from this stored row, not from the argument.
                storedItem = storedRows.get(0);
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // The caches are built from the database before the new entry is added, so an uncached
        // adapter still ends up holding every row.
        if (readItemsMap == null || readClusterMap == null) {
            generateMap();
        }

        // Items without a cluster (clusterID 0) update only the item cache.
        if (readItem.clusterID != 0) {
            readClusterMap.put(readItem.getClusterID(), new boolean[]{storedItem.isRead(), storedItem.isReadLater()});
        }
        // Both cached flags come from the row as stored, so the flag left alone keeps its stored
        // value.
        readItemsMap.put(readItem.getItemId(), new boolean[]{storedItem.isRead(), storedItem.isReadLater()});
    }

    /**
     * A null tag clears the stored active tag. When the item has no row in the current locale, a
     * new row is created holding only the item id, tag name and locale, with the other fields at
     * their defaults.
     */
    public void setTag(Tag tag, long itemId) {
        try {
            List<ItemMetadata> storedRows = getReadItemByItemId(itemId);

            LogUtils.LOGI("TagsManager", "Setting - " + tag + " for itemId = " + itemId);

            if (storedRows != null && !storedRows.isEmpty()) {
                ItemMetadata updatedMetadata = storedRows.get(0);
                updatedMetadata.setActiveTag(tag != null ? tag.getName() : null);
                updateMetadata(updatedMetadata);
            } else {
                ItemMetadata metadata = new ItemMetadata();
                metadata.itemId = itemId;
                metadata.activeTag = tag != null ? tag.getName() : null;
                metadata.locale = getCurrentLocale();
                getHelper().getItemMetadataDao().create(metadata);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private List<ItemMetadata> getReadItemByItemId(long itemId) {
        List<ItemMetadata> storedRows = null;
        Dao<ItemMetadata, Integer> metaDataDao;
        try {
            metaDataDao = getHelper().getItemMetadataDao();
            QueryBuilder<ItemMetadata, Integer> builder = metaDataDao.queryBuilder();
            // Matches on both item id and current locale, so a row saved under another language is
            // not found and setTag would create a second row.
            builder.where().eq("itemId", itemId)
                    .and()
                    .eq("locale", getCurrentLocale());
            storedRows = metaDataDao.query(builder.prepare());
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return storedRows;
    }

    /**
     * Sets isReadLater on every row of the cluster in any locale, with one UPDATE statement.
     */
    private void updateReadLaterWithClusterId(long clusterId, boolean isReadLater) {
        Dao<ItemMetadata, Integer> metaDataDao;
        UpdateBuilder<ItemMetadata, Integer> updateBuilder = getHelper().getItemMetadataDao().updateBuilder();
        Where<ItemMetadata, Integer> where = updateBuilder.where();
        try {
            where.eq("clusterID", clusterId);
            updateBuilder.updateColumnValue("isReadLater", isReadLater);
            metaDataDao = getHelper().getItemMetadataDao();
            metaDataDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateMetadata(ItemMetadata metadata) {
        Dao<ItemMetadata, Integer> metaDataDao;
        try {
            metaDataDao = getHelper().getItemMetadataDao();
            metaDataDao.update(metadata);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns null rather than an empty list when the query fails.
     */
    public List<ItemMetadata> getReadItemByClusterAndItemId(long clusterId, long itemID) {
        List<ItemMetadata> storedRows = null;
        Dao<ItemMetadata, Integer> metaDataDao;
        try {
            metaDataDao = getHelper().getItemMetadataDao();
            QueryBuilder<ItemMetadata, Integer> builder = metaDataDao.queryBuilder();
            builder.where().eq("clusterID", clusterId).and().
                    eq("itemId", itemID)
                    .and()
                    .eq("locale", getCurrentLocale());
            storedRows = metaDataDao.query(builder.prepare());

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return storedRows;
    }

    /**
     * Unlike the item lookups, this one does not filter by locale.
     */
    public List<ItemMetadata> getReadItemByCluster(long clusterId) {
        List<ItemMetadata> storedRows = null;
        Dao<ItemMetadata, Integer> metaDataDao;
        try {
            metaDataDao = getHelper().getItemMetadataDao();
            QueryBuilder<ItemMetadata, Integer> builder = metaDataDao.queryBuilder();
            builder.where().eq("clusterID", clusterId);
            storedRows = metaDataDao.query(builder.prepare());

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return storedRows;
    }

    public void deleteReadItem(ItemMetadata metadata) {
        Dao<ItemMetadata, Integer> metaDataDao;
        try {
            metaDataDao = getHelper().getItemMetadataDao();
            metaDataDao.delete(metadata);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Deletes only the rows of this cluster that are marked read-later; read-only rows of the
     * cluster remain.
     */
    public void deleteReadItemByClusterId(long clusterId) {
        Dao<ItemMetadata, Integer> metaDataDao;
        try {
            DeleteBuilder<ItemMetadata, Integer> deleteBuilder = getHelper().getItemMetadataDao().
                    deleteBuilder();
            Where<ItemMetadata, Integer> where = deleteBuilder.where();
            where.eq("clusterID", clusterId);
            where.and().eq("isReadLater", true);
            metaDataDao = getHelper().getItemMetadataDao();
            metaDataDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Reloads the object's fields from the row with the same id.
     */
    public void refreshReadItem(ItemMetadata metadata) {
        Dao<ItemMetadata, Integer> metaDataDao;
        try {
            metaDataDao = getHelper().getItemMetadataDao();
            metaDataDao.refresh(metadata);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns rows from all locales, or null if the query fails.
     */
    public List<ItemMetadata> getAllReadNews() {
        List<ItemMetadata> metadataList = null;
        Dao<ItemMetadata, Integer> metaDataDao;
        try {
            metaDataDao = getHelper().getItemMetadataDao();
            metadataList = metaDataDao.queryForAll();
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return metadataList;
    }


    /**
     * Both maps are replaced, not merged. When several rows share a cluster or item id, the row
     * that comes last in the result overwrites the earlier ones, and rows with clusterID 0 are
     * cached under key 0.
     */
    public void generateMap() {
        readClusterMap = new HashMap<>();
        readItemsMap = new HashMap<>();
        List<ItemMetadata> metadataList = getAllReadNews();
        if (metadataList != null && !metadataList.isEmpty()) {
            for (ItemMetadata metadata : metadataList) {
                readClusterMap.put(metadata.getClusterID(), new boolean[]{metadata.isRead(), metadata.isReadLater()});
                readItemsMap.put(metadata.getItemId(), new boolean[]{metadata.isRead(), metadata.isReadLater()});
            }
        }
    }

    public HashMap<Long, boolean[]> getReadClusterMap() {
        if (readClusterMap == null)
            generateMap();
        return readClusterMap;
    }

    public HashMap<Long, boolean[]> getReadItemMap() {
        if (readItemsMap == null) {
            generateMap();
        }
        return readItemsMap;
    }

    public List<RelatedItems> getReadLaterItems() {
        List<RelatedItems> relatedItems = new ArrayList<>();
        List<ItemMetadata> metadataList = null;
        Dao<ItemMetadata, Integer> metaDataDao;
        try {
            metaDataDao = getHelper().getItemMetadataDao();
            QueryBuilder<ItemMetadata, Integer> builder = getHelper().getItemMetadataDao().queryBuilder();
            // Only itemId is selected, so the returned objects carry no other populated fields.
            builder.selectColumns("itemId").where().eq("isReadLater", true)
                    .and()
                    .eq("locale", getCurrentLocale());
            metadataList = metaDataDao.query(builder.prepare());

            for (ItemMetadata metadata : metadataList) {
                // The long item id is narrowed to int for this lookup; ids with no matching
                // RelatedItems are skipped.
                RelatedItems item = RelatedItemDBAdapter.getInstance(context).getRelatedItemsWithServerId((int) metadata.itemId);
                if (item != null) {
                    relatedItems.add(item);
                }
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return relatedItems;
    }

    /**
     * One id is returned per matching row, so an item stored more than once in a locale appears
     * more than once.
     */
    public List<Long> getReadLaterItemsIds() {
        List<Long> ids = new ArrayList<>();
        List<ItemMetadata> result = null;
        Dao<ItemMetadata, Integer> metaDataDao;

        try {
            metaDataDao = getHelper().getItemMetadataDao();
            QueryBuilder<ItemMetadata, Integer> builder = getHelper().getItemMetadataDao().queryBuilder();
            builder.selectColumns("itemId")
                    .where()
                    .eq("isReadLater", true)
                    .and()
                    .eq("locale", getCurrentLocale());
            result = metaDataDao.query(builder.prepare());

            for (ItemMetadata resultItem : result) {
                ids.add(resultItem.itemId);
            }

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return ids;
    }


    public List<Long> getReadLaterClusterIds() {
        List<Long> ids = new ArrayList<>();
        List<ItemMetadata> result = null;
        Dao<ItemMetadata, Integer> metaDataDao;

        try {
            metaDataDao = getHelper().getItemMetadataDao();
            QueryBuilder<ItemMetadata, Integer> builder = getHelper().getItemMetadataDao().queryBuilder();
            // A cluster with several read-later items yields its id once per row, and rows without
            // a cluster add 0.
            builder.selectColumns("clusterID").where().eq("isReadLater", true)
                    .and()
                    .eq("locale", getCurrentLocale());
            result = metaDataDao.query(builder.prepare());

            for (ItemMetadata resultItem : result) {
                ids.add(resultItem.clusterID);
            }

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * Falls back to an empty string when the language code is null or empty, so rows written then
     * match only while the language stays unset.
     */
    private String getCurrentLocale() {
        String localeString = "";
        String langCode = LocaleManager.getInstance().getCurrentLocale().getLang();
        if (!TextUtils.isEmpty(langCode)) {
            localeString = langCode;
        }
        return localeString;
    }

    /**
     * The update has no where clause, so every row in the table gets this locale.
     */
    public void initReadNewsLocale(String locale) {
        try {
            UpdateBuilder<ItemMetadata, Integer> updateBuilder = getHelper().getItemMetadataDao().updateBuilder();
            updateBuilder.updateColumnValue("locale", locale);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same as getReadLaterItems but across all locales.
     */
    public List<RelatedItems> getAllReadLaterItems() {
        List<RelatedItems> relatedItems = new ArrayList<>();
        List<ItemMetadata> metadataList = null;
        Dao<ItemMetadata, Integer> metaDataDao;
        try {
            metaDataDao = getHelper().getItemMetadataDao();
            QueryBuilder<ItemMetadata, Integer> builder = getHelper().getItemMetadataDao().queryBuilder();
            builder.selectColumns("itemId")
                    .where()
                    .eq("isReadLater", true);
            metadataList = metaDataDao.query(builder.prepare());

            for (ItemMetadata metadata : metadataList) {
                RelatedItems item = RelatedItemDBAdapter.getInstance(context).getRelatedItemsWithServerId((int) metadata.itemId);
                if (item != null) {
                    relatedItems.add(item);
                }
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return relatedItems;
    }

    /**
     * Rebuilt from scratch on every getVotedTags call; the field holds only the latest result.
     */
    private LongSparseArray<String> votedTags;

    public LongSparseArray<String> getVotedTags() {
        votedTags = new LongSparseArray<>();
        try {
            Dao<ItemMetadata, Integer> dao = getHelper().getItemMetadataDao();
            QueryBuilder<ItemMetadata, Integer> builder = dao.queryBuilder();
            // Selects rows in any locale; when an item has several tagged rows, the last one in
            // the result wins.
            builder.where().isNotNull("activeTag");

            List<ItemMetadata> metadataList = dao.query(builder.prepare());

            for (ItemMetadata metadata : metadataList) {
                votedTags.put(metadata.itemId, metadata.activeTag);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return votedTags;
    }

    /**
     * Clearing first means any item absent from the list ends up with no tag, and a null list
     * clears them all. If the clearing update throws, no tags from the list are applied.
     */
    public void setVotedTags(List<Tag> tags) {
        try {
            UpdateBuilder<ItemMetadata, Integer> updateBuilder = getHelper().getItemMetadataDao().updateBuilder();
            SelectArg selectArg = new SelectArg();
            // A SelectArg holding null binds SQL NULL as the new column value.
            selectArg.setValue(null);
            updateBuilder.updateColumnValue("activeTag", selectArg);
            updateBuilder.update();

            if (tags != null) {
                for (Tag tag : tags) {
                    // Each tag names its own item, and setTag writes to the row for the current
                    // locale, creating one if needed.
                    setTag(tag, tag.getItemId());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
