/*
 * Stores Topic rows through ORMLite and scopes most reads and deletes to the current language from
 * LocaleManager, kept in each row's locale column. getCurrentLocale supplies that value, turning
 * an empty or null language into an empty string so the filter always has a value. updateOrCreate
 * ties lookup and write together: it finds a topic by name, then updates or inserts it, stamping
 * the current locale either way. Every method catches SQLException and prints the stack trace,
 * some also report to Firebase Crashlytics, and the value returned on failure differs per method:
 * null, an empty list, or nothing.
 */
package com.elnovik.database;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.Topic;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TopicDBAdapter {

    /**
     * Shared across instances; each constructor call replaces it.
     */
    private static OrmDatabaseHelper helper;

    private static TopicDBAdapter instance;

    public static TopicDBAdapter getInstance(Context context) {
        if (instance == null)
            instance = new TopicDBAdapter(context.getApplicationContext());
        return instance;
    }

    public TopicDBAdapter(Context c) {
        helper = new OrmDatabaseHelper(c.getApplicationContext());
    }

    private OrmDatabaseHelper getHelper() {
        return helper;
    }

    public void addTopic(Topic topic) {
        try {
            getHelper().getTopicDao().create(topic);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Because getTopicsByName ignores locale, a topic saved under another language is found and
     * moved to the current locale rather than a second row being created.
     */
    public void updateOrCreate(String topicName, boolean isFollowed, int topicType) {
        Topic t = getTopicsByName(topicName);
        if (t != null) {
            t.setLocale(getCurrentLocale());
            t.setFollowed(isFollowed);
            t.setTopicType(topicType);
            updateTopic(t);
        } else {
            t = new Topic();
            t.setTopicName(topicName);
            t.setFollowed(isFollowed);
            t.setTopicType(topicType);
            t.setLocale(getCurrentLocale());
            addTopic(t);
        }
    }

    public void updateTopic(Topic topic) {
        try {
            getHelper().getTopicDao().update(topic);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Matches name and current locale together, so a same-named topic stored under another
     * language is left in place.
     */
    public void deleteByTopicName(String topicName) {
        try {
            DeleteBuilder<Topic, Integer> deleteBuilder = getHelper().getTopicDao().deleteBuilder();
            SelectArg tArg = new SelectArg();
            tArg.setValue(topicName);
            SelectArg lArg = new SelectArg();
            lArg.setValue(getCurrentLocale());
            deleteBuilder.where().eq("topicName", tArg).and().eq("locale", lArg);
            getHelper().getTopicDao().delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other queries this one applies no locale filter and returns the first row with
     * that name from any language; it returns null when none matches or on SQL error.
     */
    public Topic getTopicsByName(String topicName) {
        Dao<Topic, Integer> tDao = getHelper().getTopicDao();
        QueryBuilder<Topic, Integer> queryBuilder = tDao.queryBuilder();
        List<Topic> result;
        try {
            SelectArg tArg = new SelectArg();
            tArg.setValue(topicName);
            queryBuilder.where().eq("topicName", tArg);
            result = tDao.query(queryBuilder.prepare());

            if (result != null && !result.isEmpty())
                return result.get(0);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null, not an empty list, if the query fails.
     */
    public List<Topic> getAllTopics() {
        List<Topic> result;
        try {
            Dao<Topic, Integer> tDao = getHelper().getTopicDao();
            QueryBuilder<Topic, Integer> queryBuilder = tDao.queryBuilder();
            SelectArg lArg = new SelectArg();
            lArg.setValue(getCurrentLocale());
            queryBuilder.where().eq("locale", lArg);
            result = getHelper().getTopicDao().query(queryBuilder.prepare());
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Values go to eq directly rather than through SelectArg; returns null on SQL error.
     */
    public List<Topic> getTopicsByType(int topicType) {

        Dao<Topic, Integer> tDao = getHelper().getTopicDao();
        QueryBuilder<Topic, Integer> topicsQueryBuilder = tDao.queryBuilder();
        Where<Topic, Integer> topicWhere = topicsQueryBuilder.where();
        try {
            topicWhere.eq("topicType", topicType).and().eq("locale", getCurrentLocale());
            return tDao.query(topicsQueryBuilder.prepare());
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Matches any topicType in the given list within the current locale; an SQL error yields an
     * empty list and is only printed, not reported.
     */
    public List<Topic> getTopicsByTypeIn(List<Integer> type) {
        List<Topic> result = new ArrayList<>();
        Dao<Topic, Integer> tDao = getHelper().getTopicDao();
        QueryBuilder<Topic, Integer> topicsQueryBuilder = tDao.queryBuilder();
        Where<Topic, Integer> topicWhere = topicsQueryBuilder.where();
        try {
            topicWhere.in("topicType", type).and().eq("locale", getCurrentLocale());
            result = tDao.query(topicsQueryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the followed topics of the current locale, or an empty list on error.
     */
    public List<Topic> getFollowedTopics() {
        List<Topic> result = new ArrayList<>();
        Dao<Topic, Integer> tDao = getHelper().getTopicDao();
        QueryBuilder<Topic, Integer> topicsQueryBuilder = tDao.queryBuilder();
        Where<Topic, Integer> topicWhere = topicsQueryBuilder.where();
        try {
            topicWhere.eq("followed", true).and().eq("locale", getCurrentLocale());
            result = tDao.query(topicsQueryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public List<String> getBlockedTopicName() {
        List<String> names = new ArrayList<>();

        Dao<Topic, Integer> td = getHelper().getTopicDao();
        try {
            // Selects names of rows whose topicType is 1 or 4 in the current locale, binding the
            // locale as a raw-query argument; index 0 of each row is topicName.
            GenericRawResults<String[]> rawResults = td.queryRaw("select topicName from Topic where topicType in(1, 4) and locale = ?", getCurrentLocale());

            for (String[] colValues : rawResults.getResults()) {
                names.add(colValues[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return names;
    }

    private String getCurrentLocale() {
        String lang = LocaleManager.getInstance().getCurrentLocale().getLang();
        // A null or empty lang gives "", so rows saved with an empty locale still match.
        return (TextUtils.isEmpty(lang)) ? "" : lang;
    }

    /**
     * The UpdateBuilder has no where clause, so every Topic row, in every locale, receives this
     * locale value.
     */
    public void initTopicsLocale(String locale) {
        try {
            UpdateBuilder<Topic, Integer> updateBuilder = getHelper().getTopicDao().updateBuilder();

            updateBuilder.updateColumnValue("locale", locale);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats a null list on either side as equal, then checks size and that each element of list1
     * is in list2 via Topic.equals. Duplicates are not counted: for [A, A] and [A, B] both sizes
     * are 2 and A is found each time, so it returns true.
     */
    public static boolean sameTopicLists(List<Topic> list1, List<Topic> list2) {
        if (list1 == null || list2 == null) return true;

        if (list1.size() != list2.size()) return false;

        for (Topic t : list1) {
            if (!list2.contains(t)) return false;
        }

        return true;
    }
}
