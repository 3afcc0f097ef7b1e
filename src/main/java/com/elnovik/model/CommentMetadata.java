package com.elnovik.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The user's own state on one comment, kept per entry type so that comments of
 * articles, posts, polls, questions and answers do not mix.
 */
@DatabaseTable(tableName = "commentmetadata")
public class CommentMetadata {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private long commentId;

    // Entry type the comment belongs to: 0 article, 1 post, 2 poll, 3 question, 4 answer
    @DatabaseField
    private int type;

    public CommentMetadata() {
    }

    public int getId() {
        return id;
    }

    public long getCommentId() {
        return commentId;
    }

    public int getType() {
        return type;
    }
}
