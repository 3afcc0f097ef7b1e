/*
 * Holds a comment tree: replies nest as lists of Comment, each reply can point back to its parent,
 * and article and cluster ids are set locally. count and flatten walk the tree recursively, depth
 * first. Sorting puts newer comments first and breaks ties by higher id, while equality and
 * hashing go by server id, with id 0 falling back to object identity.
 */
package com.elnovik.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One comment with its replies. Comments sort newest first, as new comments are shown on top.
 */
public class Comment implements Comparable<Comment> {

    long id;
    String text;
    long time;
    String authorNetwork;
    String authorNetworkID;
    String displayName;
    Badge readerBadge;

    List<Comment> replies;

    // Set locally, not by the server
    transient Comment parent;
    long articleId;
    long clusterId;

    public Comment() {
    }

    public Comment(long id, String text, long time) {
        this.id = id;
        this.text = text;
        this.time = time;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }

    public Comment getParent() {
        return parent;
    }

    public void setParent(Comment parent) {
        this.parent = parent;
    }

    public List<Comment> getReplies() {
        return replies;
    }

    /**
     * This comment and all its replies, at any depth.
     */
    public int count() {
        // Starts at 1 for this comment; a comment whose replies are A and B, where B has one reply
        // C, counts 1 + 1 + (1 + 1) = 4.
        int count = 1;
        if (replies != null) {
            for (Comment reply : replies) {
                count += reply.count();
            }
        }
        return count;
    }

    /**
     * This comment followed by its replies, depth first.
     */
    public List<Comment> flatten() {
        List<Comment> flat = new ArrayList<>();
        flat.add(this);
        if (replies != null) {
            for (Comment reply : replies) {
                // Each reply's whole subtree comes before the next sibling, so that same tree
                // flattens to [comment, A, B, C].
                flat.addAll(reply.flatten());
            }
        }
        return flat;
    }

    public String getAuthorNetwork() {
        return authorNetwork;
    }

    public void setAuthorNetwork(String authorNetwork) {
        this.authorNetwork = authorNetwork;
    }

    public String getAuthorNetworkID() {
        return authorNetworkID;
    }

    public void setAuthorNetworkID(String authorNetworkID) {
        this.authorNetworkID = authorNetworkID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Badge getReaderBadge() {
        return readerBadge;
    }

    public boolean isFacebook() {
        // The network name matches in any case, so "facebook" counts too; a null network gives
        // false.
        return "Facebook".equalsIgnoreCase(authorNetwork);
    }

    public long getArticleId() {
        return articleId;
    }

    public void setArticleId(long articleId) {
        this.articleId = articleId;
    }

    public long getClusterId() {
        return clusterId;
    }

    public void setClusterId(long clusterId) {
        this.clusterId = clusterId;
    }

    @Override
    public int compareTo(Comment another) {
        // The larger time sorts first, so a comment at time 200 comes before one at 100.
        if (time != another.time) {
            return time > another.time ? -1 : 1;
        }
        // With equal times the arguments are swapped, giving descending id order, so the higher id
        // comes first.
        return Long.compare(another.id, id);
    }

    /**
     * Same server id; a comment not yet stored on the server (id 0) equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Comment)) {
            return false;
        }
        // An unsaved comment (id 0) never equals another object, and a saved one never equals an
        // unsaved one, since their ids differ.
        return id != 0 && id == ((Comment) o).id;
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals: saved comments hash by id, unsaved ones by identity, so
        // objects that are equal always share a hash.
        return id != 0 ? Long.valueOf(id).hashCode() : System.identityHashCode(this);
    }
}
