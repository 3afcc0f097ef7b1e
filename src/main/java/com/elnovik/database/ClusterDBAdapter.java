/*
 * Reads and writes Clusters, their RelatedItems and their Images through the ORMLite DAOs of
 * OrmDatabaseHelper. getInstance records the application context that the methods later pass to
 * TopicDBAdapter, RelatedItemDBAdapter and ItemMetaDataDbAdapter. storeClusters inserts or updates
 * clusters and items, using row ids from the existing-id maps, then adds images for newly created
 * items in a second batch. Topic reads exclude blocked topics both in the query and again by
 * filed-under topic. clearDatabase prunes rows not tied to read-later content. Most SQLExceptions
 * are printed and often reported to Crashlytics, and the method then returns null, an empty result
 * or partial work.
 */
package com.elnovik.database;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.model.Clusters;
import com.elnovik.model.Images;
import com.elnovik.model.RelatedItems;
import com.elnovik.utilities.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

public class ClusterDBAdapter {

    /**
     * context is set only by getInstance, and helper is replaced by every constructor call.
     * Methods that use context need getInstance to have run at least once.
     */
    private static ClusterDBAdapter instance = null;
    private static Context context;
    private static OrmDatabaseHelper helper;

    /**
     * Only the first call's context is used. Later calls return the existing instance and ignore
     * their argument.
     */
    public static ClusterDBAdapter getInstance(Context context) {
        if (instance == null) {
            ClusterDBAdapter.context = context.getApplicationContext();
            instance = new ClusterDBAdapter(context.getApplicationContext());
        }
        return instance;
    }

    public ClusterDBAdapter(Context context) {
        helper = new OrmDatabaseHelper(context);
    }

    private OrmDatabaseHelper getHelper() {
        return helper;
    }

    public void addCluster(Clusters cluster) {
        try {
            getHelper().getClustersDao().create(cluster);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateCluster(Clusters clusters) {
        try {
            getHelper().getClustersDao().update(clusters);
            LogUtils.LOGI("DB total items", clusters.getId() + "has updated");
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sets isClusterRead to true with one UPDATE on every row with that clusterID, without loading
     * the rows.
     */
    public void updateCluster(long clusterId) {
        try {
            UpdateBuilder<Clusters, Integer> updateBuilder = getHelper().getClustersDao().updateBuilder();
            updateBuilder.updateColumnValue("isClusterRead", true);
            updateBuilder.where().eq("clusterID", clusterId);
            getHelper().getClustersDao().update(updateBuilder.prepare());
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void deleteCluster(Clusters clusters) {
        try {
            getHelper().getClustersDao().delete(clusters);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The topic is passed as a bound SelectArg rather than placed in the SQL text. Its value is
     * set before prepare(), so it is bound when the delete runs.
     */
    public void deleteClustersByTopic(long clusterId, String selectedTopic, int blockedFlag) {
        // Delete the cluster with the given id under the given topic
        try {
            SelectArg selectedTopicArg = new SelectArg();
            DeleteBuilder<Clusters, Integer> deleteBuilder = getHelper().getClustersDao().deleteBuilder();
            Where<Clusters, Integer> where = deleteBuilder.where();
            where.eq("selectedTopicName", selectedTopicArg).and().eq("clusterID", clusterId);
            selectedTopicArg.setValue(selectedTopic);
            getHelper().getClustersDao().delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public void refreshCluster(Clusters cluster) {
        try {
            getHelper().getClustersDao().refresh(cluster);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * queryForId looks up the table's row id, not the server clusterID.
     */
    public Clusters getClustersWithId(int clustersId) {
        try {
            return getHelper().getClustersDao().queryForId(clustersId);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * With includeBlocked true, only the topic filter applies, and blockedTopicList stays null, so
     * removeBlockedClusters returns the rows unchanged. Otherwise rows whose topicName is blocked
     * are dropped in SQL, and rows filed under a blocked topic are dropped afterwards. Example:
     * with "Sports" blocked, a "News" cluster filed under "Sports" passes the query but is removed
     * in the second step. Returns null if the query fails.
     */
    public List<Clusters> getAllClustersByTopic(String selectedTopic, boolean includeBlocked) {
        Dao<Clusters, Integer> clustersDao = getHelper().getClustersDao();
        QueryBuilder<Clusters, Integer> clustersQueryBuilder = clustersDao.queryBuilder();
        SelectArg selectedTopicSlot = new SelectArg();
        selectedTopicSlot.setValue(selectedTopic);
        List<Clusters> clusters = null;
        try {
            Where<Clusters, Integer> clustersWhere = clustersQueryBuilder.where();
            List<String> blockedTopicList = null;
            if (includeBlocked) {
                clustersWhere.eq("selectedTopicName", selectedTopicSlot);
            } else {
                blockedTopicList = TopicDBAdapter.getInstance(context).getBlockedTopicName();
                List<SelectArg> excludeBlockedTopicSlots = new ArrayList<>();
                for (String blockedTopic : blockedTopicList) {
                    excludeBlockedTopicSlots.add(new SelectArg(blockedTopic));
                }
                clustersWhere.eq("selectedTopicName", selectedTopicSlot).and().notIn("topicName", excludeBlockedTopicSlots);
            }
            clusters = clustersDao.query(clustersQueryBuilder.prepare());
            return removeBlockedClusters(clusters, blockedTopicList);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return clusters;
    }

    /**
     * clusters starts as an empty ArrayList, so a failed query returns an empty list rather than
     * null.
     */
    public List<Clusters> getClustersByIds(List<Long> clustersIds) {
        List<Clusters> clusters = new ArrayList<>();
        Dao<Clusters, Integer> clustersDao = getHelper().getClustersDao();
        QueryBuilder<Clusters, Integer> clustersQueryBuilder = clustersDao.queryBuilder();
        Where<Clusters, Integer> clustersWhere = clustersQueryBuilder.where();
        try {
            clustersWhere.in("clusterID", clustersIds);
            clusters = clustersWhere.query();
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return clusters;
    }

    /**
     * Removes entries in place through the iterator and returns the same list. If either argument
     * is null or empty, the list comes back unchanged.
     */
    private static List<Clusters> removeBlockedClusters(List<Clusters> clusters, List<String> blockedTopicList) {
        if (clusters != null && !clusters.isEmpty() && blockedTopicList != null && !blockedTopicList.isEmpty()) {
            Set<String> blockedTopicSet = new HashSet<>(blockedTopicList);
            for (ListIterator<Clusters> iterator = clusters.listIterator(); iterator.hasNext(); ) {
                Clusters cluster = iterator.next();
                if (isClusterBlocked(cluster, blockedTopicSet)) {
                    iterator.remove();
                }
            }
        }
        return clusters;
    }

    /**
     * Compares each filed-under entry's get_1() value against the set and stops at the first
     * match. A cluster with no filed-under entries is never blocked.
     */
    public static boolean isClusterBlocked(Clusters cluster, Set<String> blockedTopicSet) {

        if (blockedTopicSet == null || blockedTopicSet.isEmpty()) {
            return false;
        }
        List<Clusters.FileUnder> clusterFiledUnder = cluster.getFiledUnder();
        if (clusterFiledUnder == null || clusterFiledUnder.isEmpty()) {
            return false;
        }


        for (Clusters.FileUnder filedUnder : clusterFiledUnder) {
            if (blockedTopicSet.contains(filedUnder.get_1())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A TreeSet of clusterIDs keeps only the first row seen for each id, in query order. Example:
     * rows with ids 5, 7, 5 become 5, 7. A failed query returns an empty list.
     */
    public List<Clusters> getClustersByIdsWithBlockedTopics(List<String> clustersIds) {
        List<Clusters> clusters = new ArrayList<>();
        Dao<Clusters, Integer> clustersDao = getHelper().getClustersDao();
        QueryBuilder<Clusters, Integer> clustersQueryBuilder = clustersDao.queryBuilder();
        Where<Clusters, Integer> clustersWhere = clustersQueryBuilder.where();
        try {
            clustersWhere.in("clusterID", clustersIds);
            PreparedQuery<Clusters> preparedQuery = clustersQueryBuilder.prepare();
            clusters = clustersDao.query(preparedQuery);
            if (clusters.size() > 0) {
                // Drop duplicate clusters, keeping the first occurrence
                Set<Long> clustersIdSet = new TreeSet<>();
                for (ListIterator<Clusters> iterator = clusters.listIterator(); iterator.hasNext(); ) {
                    Clusters cluster = iterator.next();
                    if (!clustersIdSet.add(cluster.clusterID)) {
                        iterator.remove();
                    }
                }
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return clusters;
    }

    /**
     * Counts the rows for the topic instead of loading them. Any SQLException leaves the count at
     * 0, so the result is false.
     */
    public boolean isClustersAvailable(String selectedTopicName) {
        long totalCount = 0;
        try {
            Dao<Clusters, Integer> clustersDao = getHelper().getClustersDao();
            QueryBuilder<Clusters, Integer> clustersBuilder = clustersDao.queryBuilder();
            clustersBuilder.where().eq("selectedTopicName", selectedTopicName);
            clustersBuilder.setCountOf(true);
            PreparedQuery<Clusters> preparedStoreQuery = clustersBuilder.prepare();

            totalCount = clustersDao.countOf(preparedStoreQuery);

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return totalCount > 0;
    }

    /**
     * The existing-id maps and the read-state map are loaded once before the batches, so each
     * lookup inside the loop is a map hit, not a query. A cluster or item whose id is already
     * known is updated in its existing row. Anything else is created. Any exception is caught at
     * the end, so a failure in the first batch also skips the image batch.
     */
    public void storeClusters(final List<Clusters> clusters, final String selectedTopicName) {

        LogUtils.LOGI("TASK", " DB STORE");
        final List<RelatedItems> allRelatedItems = new ArrayList<>();
        final Map<Long, Integer> existingClusters = getExistingIds();
        final Map<Long, Integer> existingRelatedItems = RelatedItemDBAdapter.getInstance(context).getExistingIds();

        try {
            ItemMetaDataDbAdapter itemMetaDataDbAdapter = ItemMetaDataDbAdapter.getInstance(ElnoVikApplication.getinstance()
                    .getActivityContext());
            final HashMap<Long, boolean[]> readItem = itemMetaDataDbAdapter.getReadItemMap();
            LogUtils.LOGI("TASK", " COUNT " +
                    getHelper().getClustersDao().countOf());


            // callBatchTasks runs the whole loop as one ORMLite batch, so the inserts and updates
            // are not committed one statement at a time.
            getHelper().getClustersDao().callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (Clusters cluster : clusters) {

                        // Insert or update the cluster, then its related items; newly created
                        // items are collected so their images can be stored afterwards.
                        if (existingClusters.containsKey(cluster.getClusterID())) {

                            // Reusing the stored row id makes update() rewrite that row instead of
                            // adding a second row for the same clusterID.
                            cluster.setId(existingClusters.get(cluster.getClusterID()));
                            getHelper().getClustersDao().update(cluster);
                        } else {
                            getHelper().getClustersDao().create(cluster);
                        }

                        for (RelatedItems item : cluster.getRelatedItems()) {
                            // Setting the parent before create or update stores the item's foreign
                            // key to this cluster's row.
                            item.setClusters(cluster);
                            // Only index 0 of the stored flags is read, as the source-read state.
                            // An item with no metadata is reset to unread, so this flag always
                            // follows the metadata table.
                            if (readItem.containsKey(item.getItemID())) {
                                boolean[] state = readItem.get(item.getItemID());
                                item.setSourceRead(state[0]);
                            } else {
                                item.setSourceRead(false);
                            }
                            if (existingRelatedItems.containsKey(item.getItemID())) {
                                item.setId(existingRelatedItems.get(item.getItemID()));
                                getHelper().getRelatedItemsDao().update(item);
                            } else {
                                getHelper().getRelatedItemsDao().create(item);
                                // Only newly created items are collected, so updated items get no
                                // image rows in the next batch.
                                allRelatedItems.add(item);
                            }

                        }

                    }
                    return null;
                }
            });
            // Runs after the first batch so each new item already has its row id when its Images
            // rows reference it.
            getHelper().getClustersDao().callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    for (RelatedItems item : allRelatedItems) {

                        List<String> moreImageNames = item.getMoreImageNames();
                        if (moreImageNames != null) {
                            for (String image : moreImageNames) {
                                Images relatedImages = new Images();
                                relatedImages.setImage(image);
                                relatedImages.setRelatedItem(item);
                                getHelper().getImagesDao().create(relatedImages);
                            }

                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshClusters(final List<Clusters> clusters, final String selectedTopicName) {
        storeClusters(clusters, selectedTopicName);
    }


    /**
     * Deletes clusters not marked read later. Then deletes items outside the clusters from
     * getReadLaterClusterIds that are not read-later items. Last, deletes images not tied to
     * read-later items or to any item of their clusters. Timing is logged.
     */
    public void clearDatabase() {
        // The start time covers the whole method, including the read-later lookups before any
        // delete.
        long startTime = System.currentTimeMillis();
        List<RelatedItems> allReadLaterItems = ItemMetaDataDbAdapter.getInstance(context).getAllReadLaterItems();
        List<RelatedItems> readLaterClusterItems = new ArrayList<>();
        List<Long> allReadLaterItemIds = new ArrayList<>();
        // Collects the id of every read-later item and every item of each read-later item's
        // cluster. Images tied to either list are kept by the image delete below.
        for (RelatedItems item : allReadLaterItems) {
            allReadLaterItemIds.add(item.getItemID());
            Clusters clusters = item.clusters;
            if (clusters != null) {
                List<RelatedItems> items = clusters.getRelatedItems();
                if (items != null) {
                    readLaterClusterItems.addAll(items);
                }
            }
        }
        List<Clusters> readLaterClusters = getClustersByIds(ItemMetaDataDbAdapter.getInstance(context).getReadLaterClusterIds());
        DeleteBuilder<Clusters, Integer> clustersDeleteBuilder;
        DeleteBuilder<RelatedItems, Integer> itemsDeleteBuilder;
        DeleteBuilder<Images, Integer> imagesDeleteBuilder;

        try {
            clustersDeleteBuilder = getHelper().getClustersDao().deleteBuilder();
            // Removes every cluster not flagged read-later. The item and image deletes that follow
            // then prune rows outside the kept sets.
            clustersDeleteBuilder.where().eq("isReadLater", false);
            LogUtils.LOGI("TASK DB", "Total clusters deleted " + getHelper().getClustersDao().delete(clustersDeleteBuilder.prepare()));
            LogUtils.LOGI("TASK DB", "Total clusters left " + getHelper().getClustersDao().countOf());

            itemsDeleteBuilder = getHelper().getRelatedItemsDao().deleteBuilder();
            itemsDeleteBuilder.where().notIn("clusters_id", readLaterClusters)
                    .and().notIn("itemID", allReadLaterItemIds);
            LogUtils.LOGI("TASK DB", "Total items deleted " + getHelper().getRelatedItemsDao().delete(itemsDeleteBuilder.prepare()));
            LogUtils.LOGI("TASK DB", "Total items left " + getHelper().getRelatedItemsDao().countOf());

            imagesDeleteBuilder = getHelper().getImagesDao().deleteBuilder();
            imagesDeleteBuilder.where().notIn("relatedItems_id", readLaterClusterItems).and()
                    .notIn("relatedItems_id", allReadLaterItems);
            LogUtils.LOGI("TASK DB", "Total images deleted " + getHelper().getImagesDao().delete(imagesDeleteBuilder.prepare()));
            LogUtils.LOGI("TASK DB", "Total images left " + getHelper().getImagesDao().countOf());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        LogUtils.LOGI("TASK DB", "Total delete time " + (System.currentTimeMillis() - startTime));
    }

    public void updateRelatedItems(List<RelatedItems> relatedItems, Clusters cluster) {
        RelatedItemDBAdapter.getInstance(context).storeRelatedItems(relatedItems, cluster);
    }

    /**
     * Selects only clusterID and id, so the rows stay small, and maps each clusterID to its row
     * id. If two rows share a clusterID, the later one wins. A failed query gives an empty map, so
     * storeClusters would then create every cluster as new.
     */
    public Map<Long, Integer> getExistingIds() {

        Dao<Clusters, Integer> clustersDao = getHelper().getClustersDao();
        List<Clusters> clustersList = new ArrayList<>();
        try {
            QueryBuilder<Clusters, Integer> builder = clustersDao.queryBuilder();
            builder.selectColumns("clusterID", "id");
            clustersList = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Map<Long, Integer> existingIds = new HashMap<>();
        for (Clusters clusters : clustersList) {
            existingIds.put(clusters.getClusterID(), clusters.getId());
        }
        return existingIds;
    }
}
