/*
 * Keeps a comment thread as a flat display list (`flatted`), an optional filtered copy, and the
 * comments the user added in this session. Subclasses build the flat list in `flatten`, and
 * `assureFlatten` stores it once. `getComment(long)`, `addUserReply` and `addCachedUserComments`
 * need `flatted` to exist already. `filter` copies the flat list and lets `CommentsManager` prune
 * the copy; `remove(Predicate)` then works on that copy, so `filter` must run first.
 */
package com.elnovik.model;

import com.elnovik.social.CommentsManager;
import com.elnovik.utilities.LogUtils;
import com.elnovik.utilities.Predicate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseCommentsModel {
    /**
     * Stays null until `assureFlatten`, `getAllComments` or `addUserComment` creates it.
     */
    List<Comment> flatted;
    List<Comment> userComments;
    List<Comment> filtered;
    public boolean didFilter;

    public List<Comment> getAllComments() {
        if (flatted == null)
            flatted = new ArrayList<Comment>();

        return flatted;
    }

    public List<Comment> getAllCommentsFiltered() {

        return filtered;
    }


    /**
     * Null is returned only for a missing or empty list; an out-of-range position on a non-empty
     * list throws `IndexOutOfBoundsException`.
     */
    public Comment getComment(int position) {
        if (flatted == null || flatted.isEmpty())
            return null;

        return flatted.get(position);
    }

    public Comment getCommentFiltered(int position) {
        if (filtered == null || filtered.isEmpty())
            return null;

        return filtered.get(position);
    }

    /**
     * Linear scan by id that returns the first match. It needs `flatted` to be non-null.
     */
    public Comment getComment(long commentId) {
        for (int i = 0; i < flatted.size(); i++) {
            Comment c = flatted.get(i);
            if (c.getId() == commentId)
                return c;
        }

        return null;
    }

    //add comment as root element
    public int addUserComment(Comment comment) {
        if (userComments == null)
            userComments = new ArrayList<Comment>();

        if (flatted == null)
            flatted = new ArrayList<Comment>();

        // Inserting at index 0 puts the new comment first, so the returned position is 0.
        flatted.add(0, comment);
        userComments.add(comment);

        return flatted.indexOf(comment);
    }

    public List<Comment> getUserComments() {
        return userComments;
    }


    /**
     * The parameter shadows the field, so the removal below changes the caller's list, not
     * `this.userComments`. Cached comments missing from `flatted` are appended at the end. Ones
     * already present are dropped from the passed list, and `i--` rechecks the element that
     * shifted into slot i.
     */
    public void addCachedUserComments(List<Comment> userComments) {
        if (userComments == null || userComments.isEmpty())
            return;

        for (int i = 0; i < userComments.size(); i++) {
            if (!flatted.contains(userComments.get(i))) {
                flatted.add(userComments.get(i));
                LogUtils.LOGD(CommentsManager.TAG, "Added a cached user comments");
            } else {
                userComments.remove(i);
                i--;
                LogUtils.LOGD(CommentsManager.TAG, "User comment existed, will be removed from cache");

            }
        }
    }

    protected abstract List<Comment> flatten();

    public void assureFlatten() {
        if (flatted == null) {
            flatted = flatten();
        }
    }

    /**
     * Links the reply to its parent and records it as a user comment. It then inserts the reply
     * directly after the parent in `flatted`, so a parent at index 4 puts the new reply at 5,
     * ahead of older replies. A parent missing from `flatted` gives -1+1 = 0, which puts the reply
     * at the front.
     */
    public int addUserReply(Comment reply, Comment replyTo) {
        reply.setParent(replyTo);

        if (replyTo.replies == null)
            replyTo.replies = new ArrayList<Comment>();

        replyTo.replies.add(reply);

        if (userComments == null) {
            userComments = new ArrayList<Comment>();
        }
        userComments.add(reply);


        flatted.add(findReplyPosition(replyTo), reply);
        return flatted.indexOf(reply);
    }

    protected int findReplyPosition(Comment replyTo) {
        return flatted.indexOf(replyTo) + 1;
    }

    /**
     * Removes only from `filtered`, which must be non-null, and sums `count()` over each removed
     * entry.
     */
    public int remove(Predicate<Comment> predicate) {
        int removedComments = 0;
        Iterator<Comment> it = filtered.iterator();
        while (it.hasNext()) {
            Comment c = it.next();
            if (predicate.apply(c)) {
                it.remove();
                removedComments += c.count();
            }
        }

        return removedComments;
    }

    /**
     * Updates `userComments` and strips the comment with its flattened subtree from `filtered`,
     * leaving `flatted` as it was. The returned count is taken before removal, and null gives 0.
     */
    public int remove(Comment c) {
        if (c != null) {
            int removedComments = c.count();
            if (userComments == null)
                userComments = new ArrayList<Comment>();
            userComments.remove(c);

            if (filtered != null) {
                filtered.removeAll(c.flatten());
            }

            return removedComments;
        }

        return 0;
    }

    public void filter(CommentsManager commentsManager, int authorId) {
        // A fresh copy is made on each call, so repeated filtering always starts from the full
        // flat list.
        filtered = new ArrayList<Comment>(flatted);
        didFilter = commentsManager.filterComments(filtered, authorId);
    }

    public int getFilteredSize() {
        if (filtered == null || filtered.isEmpty())
            return 0;

        return filtered.size();
    }

    /**
     * Every comment needs a non-null author network id, since `equals` is called on it.
     */
    public List<Comment> filterWithAuthorNetworkId(String uId) {
        List<Comment> list = new ArrayList<Comment>();
        List<Comment> all = getAllComments();
        for (Comment c : all) {
            if (c.getAuthorNetworkID().equals(uId)) {
                list.add(c);
            }
        }

        return list;
    }
}
