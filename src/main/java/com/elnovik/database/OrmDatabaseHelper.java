/*
 * Creates and upgrades the app's SQLite database through ORMLite and hands out one cached DAO per
 * model class. onCreate creates a table for each class in TABLES. onUpgrade drops those same
 * tables and then runs onCreate again. Each DAO getter builds its DAO through dao() on the first
 * call and returns that same object afterwards. Any SQLException from creating tables, dropping
 * tables or building a DAO is logged and rethrown as an IllegalStateException.
 */
package com.elnovik.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnovik.model.Clusters;
import com.elnovik.model.CommentMetadata;
import com.elnovik.model.EngagementMetadata;
import com.elnovik.model.Images;
import com.elnovik.model.ItemMetadata;
import com.elnovik.model.RelatedItems;
import com.elnovik.model.Source;
import com.elnovik.model.Topic;
import com.elnovik.utilities.LogUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Opens the app's database and creates every table the adapters use. The DAO getters throw no
 * checked exception, since the adapters call some of them outside their try blocks.
 */
public class OrmDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "OrmDatabaseHelper";
    private static final String DATABASE_NAME = "elnovik.db";
    /**
     * Raising this number makes OrmLiteSqliteOpenHelper call onUpgrade on databases already
     * installed, which removes every stored row of every class in TABLES.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Both create and drop walk this array in order. A model class missing from it gets no table
     * from this helper.
     */
    private static final Class<?>[] TABLES = {Clusters.class, RelatedItems.class, Images.class,
            CommentMetadata.class, EngagementMetadata.class, ItemMetadata.class, Source.class, Topic.class};

    /**
     * Each of these stays null until its getter is first called. The synchronized getters guard
     * every read and write of these fields.
     */
    private Dao<Clusters, Integer> clustersDao;
    private Dao<RelatedItems, Integer> relatedItemsDao;
    private Dao<Images, Integer> imagesDao;
    private Dao<CommentMetadata, Integer> commentMetadataDao;
    private Dao<EngagementMetadata, Integer> engagementMetadataDao;
    private Dao<ItemMetadata, Integer> itemMetadataDao;
    private Dao<Source, Integer> sourceDao;
    private Dao<Topic, Integer> topicDao;

    public OrmDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // A table that already exists is left as it is instead of failing the loop.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            LogUtils.LOGE(TAG, "Cannot create the tables", e);
            // onCreate cannot throw the checked SQLException, so the failure is rethrown
            // unchecked. Opening the database then fails rather than going on without its tables.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The stored rows are a cache of the server's data, so an upgrade starts the tables anew.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true argument ignores drop errors, so a table that was never created does
                // not stop the others from being dropped.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            LogUtils.LOGE(TAG, "Cannot drop the tables", e);
            throw new IllegalStateException(e);
        }
        // Runs only after every drop has succeeded, and rebuilds the same TABLES list empty.
        onCreate(database, connectionSource);
    }

    /**
     * getDao comes from OrmLiteSqliteOpenHelper. Its checked SQLException is turned into an
     * IllegalStateException here, so none of the getters below declares one.
     */
    private <T> Dao<T, Integer> dao(Class<T> table) {
        try {
            return getDao(table);
        } catch (SQLException e) {
            LogUtils.LOGE(TAG, "Cannot make the DAO of " + table.getSimpleName(), e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * The same lazy pattern is repeated in every getter below. Because the method is synchronized,
     * two threads arriving at once still share one DAO.
     */
    public synchronized Dao<Clusters, Integer> getClustersDao() {
        if (clustersDao == null) {
            clustersDao = dao(Clusters.class);
        }
        return clustersDao;
    }

    public synchronized Dao<RelatedItems, Integer> getRelatedItemsDao() {
        if (relatedItemsDao == null) {
            relatedItemsDao = dao(RelatedItems.class);
        }
        return relatedItemsDao;
    }

    public synchronized Dao<Images, Integer> getImagesDao() {
        if (imagesDao == null) {
            imagesDao = dao(Images.class);
        }
        return imagesDao;
    }

    public synchronized Dao<CommentMetadata, Integer> getCommentMetadataDao() {
        if (commentMetadataDao == null) {
            commentMetadataDao = dao(CommentMetadata.class);
        }
        return commentMetadataDao;
    }

    public synchronized Dao<EngagementMetadata, Integer> getEngagementMetadataDao() {
        if (engagementMetadataDao == null) {
            engagementMetadataDao = dao(EngagementMetadata.class);
        }
        return engagementMetadataDao;
    }

    public synchronized Dao<ItemMetadata, Integer> getItemMetadataDao() {
        if (itemMetadataDao == null) {
            itemMetadataDao = dao(ItemMetadata.class);
        }
        return itemMetadataDao;
    }

    public synchronized Dao<Source, Integer> getSourceDao() {
        if (sourceDao == null) {
            sourceDao = dao(Source.class);
        }
        return sourceDao;
    }

    public synchronized Dao<Topic, Integer> getTopicDao() {
        if (topicDao == null) {
            topicDao = dao(Topic.class);
        }
        return topicDao;
    }
}
