/*
 * Saves and loads CommentMetadata rows through the ORMLite DAO of OrmDatabaseHelper, behind a
 * lazily created instance. getAll groups all rows first by entry type, then by comment id, for
 * lookups in memory. updateOrInsert and updateOrInsertAll pick insert or update by looking up the
 * row id first. SQLExceptions are printed, most are reported to Crashlytics, and the method then
 * carries on.
 */
package com.elnovik.database;

import android.content.Context;
import android.util.SparseArray;

import androidx.collection.LongSparseArray;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.elnovik.model.CommentMetadata;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

public class CommentDBAdapter {

    private static CommentDBAdapter instance = null;
    private static OrmDatabaseHelper helper;

    public static CommentDBAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new CommentDBAdapter(context.getApplicationContext());
        }
        return instance;
    }

    public CommentDBAdapter(Context context) {
        helper = new OrmDatabaseHelper(context.getApplicationContext());
    }

    private OrmDatabaseHelper getHelper() {
        return helper;
    }

    public void insert(CommentMetadata commentMetadata) {
        try {
            getHelper().getCommentMetadataDao().create(commentMetadata);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void update(CommentMetadata commentMetadata) {
        try {
            getHelper().getCommentMetadataDao().update(commentMetadata);

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public CommentMetadata get(int commentDbId) {
        try {
            return getHelper().getCommentMetadataDao().queryForId(commentDbId);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs one query per type in the listed order. A type whose query fails is left out of the
     * result. If two rows of one type share a comment id, the later row wins.
     */
    public SparseArray<LongSparseArray<CommentMetadata>> getAll() {
        SparseArray<LongSparseArray<CommentMetadata>> array = new SparseArray<>();
        // Entry types whose comment metadata is loaded
        List<Integer> types = Arrays.asList(0, 2, 1, 3, 4);
        Dao<CommentMetadata, Integer> dao = getHelper().getCommentMetadataDao();
        for (Integer type : types) {
            try {
                List<CommentMetadata> allComments = dao.queryForEq("type", type);
                LongSparseArray<CommentMetadata> metadataByCommentId = new LongSparseArray<>(allComments.size());
                if (allComments != null) {
                    for (int i = 0; i < allComments.size(); i++) {
                        metadataByCommentId.put(allComments.get(i).getCommentId(), allComments.get(i));
                    }
                }
                array.put(type, metadataByCommentId);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return array;
    }

    /**
     * The check uses the database row id from getId(), not the comment id. If get fails and
     * returns null, an insert is tried.
     */
    public void updateOrInsert(CommentMetadata commentMetadata) {
        CommentMetadata item = get(commentMetadata.getId());
        if (item == null) {
            insert(commentMetadata);
        } else {
            update(commentMetadata);

        }
    }

    /**
     * Does the same check item by item, so each item costs one lookup plus one write, with no
     * batch around them.
     */
    public void updateOrInsertAll(List<CommentMetadata> comments) {
        for (int i = 0; i < comments.size(); i++) {
            CommentMetadata item = comments.get(i);
            CommentMetadata existing = get(item.getId());
            if (existing == null) {
                insert(item);
            } else {
                update(item);
            }
        }
    }
}
