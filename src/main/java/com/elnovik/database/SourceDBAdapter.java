/*
 * Persists Source rows through an ORMLite DAO from OrmDatabaseHelper, with create, update,
 * delete-by-name and lookup calls behind a lazily created shared instance. SQL failures are
 * caught, reported to Firebase Crashlytics and printed, so callers never see an exception and get
 * a no-op or a fallback value instead. A blocked source is a plain Source row whose status is set
 * to Source.STATUS_BLOCKED before insertion. Name lookups and deletes bind the name through a
 * SelectArg, so it is sent as a query parameter.
 */
package com.elnovik.database;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.elnovik.model.Source;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SourceDBAdapter {
    /**
     * Static, so every constructor call replaces the helper used by all instances, including the
     * singleton.
     */
    private static OrmDatabaseHelper helper;
    private List<Source> blockedSources;

    private static SourceDBAdapter instance;

    /**
     * Builds the shared instance on first call from the application context; later calls ignore
     * the argument.
     */
    public static SourceDBAdapter getInstance(Context context) {
        if (instance == null)
            instance =  new SourceDBAdapter(context.getApplicationContext());
        return instance;
    }

    public SourceDBAdapter(Context c) {
        helper = new OrmDatabaseHelper(c);
    }

    private OrmDatabaseHelper getHelper() {
        return helper;
    }

    public void addSource(Source source) {
        try {
            getHelper().getSourceDao().create(source);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void updateSource(Source source) {
        try {
            getHelper().getSourceDao().update(source);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void addBlockedSource(String sourceName) {
        Source newSource = new Source(sourceName);
        newSource.setStatus(Source.STATUS_BLOCKED);

        addSource(newSource);
    }

    /**
     * Deletes every row whose name matches, whatever its status.
     */
    public void removeBlockedSource(String sourceName) {
        try {
            DeleteBuilder<Source, Integer> deleteBuilder = getHelper().getSourceDao().deleteBuilder();
            SelectArg srcArg = new SelectArg();
            srcArg.setValue(sourceName);
            deleteBuilder.where().eq("name", srcArg);
            getHelper().getSourceDao().delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * With several matches the first returned row wins.
     */
    public Source getSourceByName(String sourceName) {
        List<Source> resultSource = new ArrayList<>();
        Dao<Source, Integer> sourceDao = getHelper().getSourceDao();
        QueryBuilder<Source, Integer> queryBuilder = sourceDao.queryBuilder();

        SelectArg srcArg = new SelectArg();
        srcArg.setValue(sourceName);
        Where where = queryBuilder.where();
        try {
            where.eq("name", srcArg);
            resultSource = sourceDao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Never returns null: with no match or after an SQL error it returns a new, unsaved Source
        // with STATUS_DEFAULT that exists only in memory.
        return (resultSource == null || resultSource.size() == 0) ? new Source(sourceName, Source.STATUS_DEFAULT) : resultSource.get(0);
    }

    /**
     * Returns an empty list if the query fails.
     */
    public List<Source> getAllSources() {
        List<Source> sources = new ArrayList<>();

        try {
            Dao<Source, Integer> sourceDao = getHelper().getSourceDao();
            sources = sourceDao.queryForAll();
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return sources;
    }

    public List<String> getAllSourcesNames() {
        List<String> names = new ArrayList<>();

        Dao<Source, Integer> sd = getHelper().getSourceDao();
        try {
            // Each raw row is a String array in select order, so index 0 is the name column.
            GenericRawResults<String[]> rawResults = sd.queryRaw("select name from Source");

            for (String[] colValues : rawResults.getResults()) {
                names.add(colValues[0]);
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return names;
    }
}
