/*
 * Stores a cluster's comments grouped per item in `ItemComments`. `flatten` merges every item's
 * top-level comments, sorts them, expands each into its reply subtree, and stamps each entry with
 * item and cluster ids. `addUserComment`, `addUserReply` and `remove` extend the base versions so
 * the per-item lists and `maxCommentsInCluster` change along with the flat list. `items` must be
 * set before any of these run.
 */
package com.elnovik.model;

import com.elnovik.utilities.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClusterComments extends BaseCommentsModel {

    /**
     * Holds the top-level comments of one item; instances order by their first comment.
     */
    public static class ItemComments implements Comparable<ItemComments> {
        List<Comment> comments;
        long itemID;

        public long getItemID() {
            return itemID;
        }

        /**
         * Sums `count()` over the top-level comments; a null list gives 0.
         */
        public int count() {
            if (comments == null)
                return 0;

            int c = 0;

            for (Comment cm : comments)
                c += cm.count();

            return c;
        }

        /**
         * Unlike `count`, this needs `comments` to be non-null. Subtrees are flattened in list
         * order, then every entry is tagged with this item's id.
         */
        public List<Comment> flatten() {
            List<Comment> flatted = new ArrayList<Comment>();

            for (Comment c : comments) {
                flatted.addAll(c.flatten());
            }

            for (int i = 0; i < flatted.size(); i++) {
                flatted.get(i).setArticleId(itemID);
            }

            return flatted;
        }


        public void addReply(Comment reply, Comment parent) {
            // A parent not found in this item's list (index -1) leaves it unchanged. The flat list
            // in the base class already holds the reply, and so does the parent it was given.
            int index = comments.indexOf(parent);

            // `indexOf` matches by `equals`, so the entry found may be a different object from
            // `parent`. The `contains` check keeps the reply from being added twice, and the found
            // entry's `replies` must be non-null.
            if (index >= 0 && !comments.get(index).replies.contains(reply)) {
                comments.get(index).replies.add(reply);
            }
        }

        public void addComment(Comment comment) {
            comments.add(comment);
        }

        /**
         * Empty lists sort after non-empty ones, and two empty lists tie. Otherwise the first
         * comments are compared with the arguments swapped, which reverses `Comment`'s own order.
         */
        @Override
        public int compareTo(ItemComments another) {
            if (another.comments.isEmpty() && comments.isEmpty())
                return 0;

            if (comments.isEmpty()) {
                return 1;
            }

            if (another.comments.isEmpty()) {
                return -1;
            }

            Comment oldestFromAnother = another.comments.get(0);
            Comment oldestFromThis = comments.get(0);
            return oldestFromAnother.compareTo(oldestFromThis);
        }
    }

    /**
     * Goes up by one for each added comment or reply and down by the removed `count()` in
     * `remove`.
     */
    int maxCommentsInCluster;
    long clusterID;

    List<ItemComments> items;

    @Override
    protected List<Comment> flatten() {
        // Sets `flatted` as well as returning it; `assureFlatten` then assigns the same list
        // again.
        flatted = new ArrayList<Comment>();
        final List<Comment> topLevelComments = new ArrayList<Comment>();

        LogUtils.LOGD("Comment", " flatting " + clusterID);

        for (ItemComments ic : items) {
            for (Comment c : ic.comments) {
                c.setArticleId(ic.itemID);
            }
            topLevelComments.addAll(ic.comments);
        }

        // Sorting all items' top-level comments together lets comments from different items
        // interleave.
        Collections.sort(topLevelComments);


        for (Comment c : topLevelComments) {
            final List<Comment> flattened = c.flatten();

            for (Comment cc : flattened) {
                // Each descendant gets its top-level comment's article id, set in the loop above.
                cc.setArticleId(c.getArticleId());
            }

            flatted.addAll(flattened);
            LogUtils.LOGD("Comment", " added  " + flattened.size() + " current size = " + flatted.size());
        }

        LogUtils.LOGD("Comment", " finished  " + clusterID + " " + flatted.size());


        for (int i = 0; i < flatted.size(); i++) {
            flatted.get(i).setClusterId(clusterID);
        }

        return flatted;
    }

    /**
     * Linear search that returns the first item with a matching id, or null.
     */
    public ItemComments getItemComments(long itemId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getItemID() == itemId)
                return items.get(i);
        }

        return null;
    }

    //add comment as root element
    public int addUserComment(Comment comment, long itemId) {
        // The base method puts the comment first in the flat list. It joins an item list only when
        // `itemId` matches an item, while the ids and the counter are set either way.
        int pos = super.addUserComment(comment);

        ItemComments itemComments = findItemComments(itemId);
        if (itemComments != null) {
            itemComments.addComment(comment);
        }
        comment.setClusterId(clusterID);
        comment.setArticleId(itemId);
        maxCommentsInCluster++;

        return pos;
    }

    public int addUserReply(Comment reply, Comment replyTo, long itemId) {
        // The base method places the reply after its parent in the flat list. The item's list is
        // changed only if the parent is found there.
        int pos = super.addUserReply(reply, replyTo);
        ItemComments itemComments = findItemComments(itemId);
        if (itemComments != null) {
            itemComments.addReply(reply, replyTo);
        }

        reply.setClusterId(clusterID);
        reply.setArticleId(itemId);
        maxCommentsInCluster++;
        return pos;
    }

    private ItemComments findItemComments(long itemId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getItemID() == itemId)
                return items.get(i);
        }
        return null;
    }

    @Override
    public int remove(Comment c) {
        // `c` must be non-null because its article id is read first. If no item matches that id,
        // nothing is removed and 0 is returned. Otherwise the base lists and the counter shrink,
        // and the item lists are left as they are.
        ItemComments itemComments = findItemComments(c.getArticleId());
        if (itemComments != null) {
            int size = super.remove(c);
            maxCommentsInCluster -= size;

            return size;
        }

        return 0;
    }


    public long getClusterID() {
        return clusterID;
    }

    public List<ItemComments> getItems() {
        return items;
    }

    public int getMaxCommentsInCluster() {
        return maxCommentsInCluster;
    }

}
