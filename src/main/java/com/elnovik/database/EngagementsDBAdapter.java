/*
 * Persists engagement metadata rows through an ORMLite DAO obtained from a shared
 * OrmDatabaseHelper, reporting most SQL failures to Crashlytics and swallowing them. Callers go
 * through getInstance, which builds one adapter on the application context; every method then
 * reads the DAO from the static helper. Single-row insert, update and lookup by id are combined by
 * the upsert methods, and clearOldEntries prunes rows by their time column.
 */
package com.elnovik.database;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.elnovik.model.EngagementMetadata;
import com.elnovik.utilities.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EngagementsDBAdapter {
    /**
     * Static, so it is shared by every adapter instance; each constructor call replaces it with a
     * new helper.
     */
    private static OrmDatabaseHelper helper;
    private static EngagementsDBAdapter instance;

    /**
     * Lazily creates the single adapter on first call; later calls ignore the context argument.
     */
    public static EngagementsDBAdapter getInstance(Context context) {
        if (instance == null)
            instance = new EngagementsDBAdapter(context.getApplicationContext());

        return instance;
    }

    public EngagementsDBAdapter(Context context) {
        helper = new OrmDatabaseHelper(context.getApplicationContext());
    }

    private OrmDatabaseHelper getHelper() {
        return helper;
    }

    public void insert(EngagementMetadata metadata) {
        try {
            getHelper().getEngagementMetadataDao().create(metadata);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void update(EngagementMetadata metadata) {
        try {
            getHelper().getEngagementMetadataDao().update(metadata);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when no row has this id and when the query throws, so callers cannot tell
     * the two apart.
     */
    public EngagementMetadata get(int id) {
        try {
            return getHelper().getEngagementMetadataDao().queryForId(id);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * On a SQL failure the exception is only printed, not sent to Crashlytics, and an empty list
     * is returned instead of null.
     */
    public List<EngagementMetadata> getAll() {
        Dao<EngagementMetadata, Integer> engagementsMetaDao = getHelper().getEngagementMetadataDao();
        try {
            return engagementsMetaDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    public void updateOrInsert(EngagementMetadata metadata) {
        // A failed lookup also yields null, so an error while reading leads to an insert attempt
        // rather than an update.
        if (get(metadata.getId()) == null)
            insert(metadata);
        else
            update(metadata);
    }

    /**
     * Performs one lookup plus one write per element, each as a separate statement; an empty list
     * does nothing.
     */
    public void updateOrInsertAll(List<EngagementMetadata> metadataList) {
        for (int i = 0; i < metadataList.size(); i++) {
            EngagementMetadata metadata = metadataList.get(i);
            if (get(metadata.getId()) == null)
                insert(metadata);
            else
                update(metadata);
        }
    }

    public void clearOldEntries() {
        try {
            Dao<EngagementMetadata, Integer> engagementsMetaDao = getHelper().getEngagementMetadataDao();
            DeleteBuilder<EngagementMetadata, Integer> deleteBuilder = engagementsMetaDao.deleteBuilder();
            // Delete records which are older than 2 weeks from now
            long cutoffTimestamp = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(14);
            deleteBuilder.where().le("time", cutoffTimestamp);
            int entriesDeleted = deleteBuilder.delete();
            LogUtils.LOGI("Database", String.format("Deleted %d EngagementMetadata entries", entriesDeleted));

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
