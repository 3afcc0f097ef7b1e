package com.elnovik.social;

import com.elnovik.model.RelatedItems;

import java.io.Serializable;

/**
 * Where a new comment or reply goes: the article and its cluster, or a community entry and its
 * comment type. Serializable, so a reply dialog keeps it in its arguments.
 */
public class CommentPostData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long itemId;
    private final long clusterId;
    // 0 for an article, else SoapboxEntry.getCommentType() of the entry
    private final int commentType;

    private CommentPostData(long itemId, long clusterId, int commentType) {
        this.itemId = itemId;
        this.clusterId = clusterId;
        this.commentType = commentType;
    }

    public static CommentPostData createWithArticleIds(RelatedItems item) {
        return new CommentPostData(item.getItemID(), item.getClusterID(), 0);
    }

    public static CommentPostData createWithSoapboxEntry(long entryId, int commentType) {
        return new CommentPostData(entryId, 0, commentType);
    }

    public long getItemId() {
        return itemId;
    }

    public long getClusterId() {
        return clusterId;
    }

    public int getCommentType() {
        return commentType;
    }
}
