package com.elnovik.social;

import com.elnovik.model.RelatedItems;

import java.io.Serializable;

/**
 * Where a new comment or reply goes: the article and its cluster. Serializable, so a reply dialog
 * keeps it in its arguments.
 */
public class CommentPostData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long itemId;
    private final long clusterId;

    private CommentPostData(long itemId, long clusterId) {
        this.itemId = itemId;
        this.clusterId = clusterId;
    }

    public static CommentPostData createWithArticleIds(RelatedItems item) {
        return new CommentPostData(item.getItemID(), item.getClusterID());
    }

    public long getItemId() {
        return itemId;
    }

    public long getClusterId() {
        return clusterId;
    }
}
