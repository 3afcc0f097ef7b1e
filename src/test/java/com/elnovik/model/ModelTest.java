/*
 * Unit checks of model classes. They cover a comment thread's flattening, insert positions,
 * per-item counts, filtering and removal. They also cover a reader badge's progress and points,
 * and the equality rules for engagements and tags.
 */
package com.elnovik.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.elnovik.social.CommentsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    /**
     * Builds one item of a cluster's comments with a single top-level comment, kept in a mutable
     * list so the thread can add to it.
     */
    private static ClusterComments.ItemComments item(long itemId, Comment comment) {
        ClusterComments.ItemComments item = new ClusterComments.ItemComments();
        item.itemID = itemId;
        item.comments = new ArrayList<>(Arrays.asList(comment));
        return item;
    }

    @Test
    public void commentThreadIsFlattenedAddedToAndFiltered() {
        Comment first = new Comment(1, "a", 100);
        Comment reply = new Comment(2, "b", 150);
        reply.setAuthorNetworkID("77");
        first.replies = new ArrayList<>(Arrays.asList(reply));
        Comment newer = new Comment(3, "c", 200);
        ClusterComments thread = new ClusterComments();
        thread.clusterID = 500;
        thread.maxCommentsInCluster = 3;
        thread.items = new ArrayList<>(Arrays.asList(item(11, first), item(12, newer)));
        // Flattening puts top-level comments newest first, each followed by its replies, and
        // stamps every comment with its item and cluster ids: newer (time 200) comes before first
        // (100), then first's reply.
        thread.assureFlatten();
        assertEquals(Arrays.asList(newer, first, reply), thread.getAllComments());
        assertEquals(11, reply.getArticleId());
        assertEquals(500, reply.getClusterId());

        Comment mine = new Comment(0, "d", 300);
        // The return value is the position in the flattened list; mine has the latest time, 300,
        // so it goes to 0.
        assertEquals(0, thread.addUserComment(mine, 12));
        // The reply lands right after its parent: in mine, newer, first, and so on, that is
        // position 3. Item 11 then counts first, reply and this one.
        assertEquals(3, thread.addUserReply(new Comment(0, "e", 310), first, 11));
        assertEquals(3, thread.getItemComments(11).count());
        // A reply to an item's second comment is counted once
        Comment toMine = new Comment(0, "f", 320);
        // toMine goes right after mine, at position 1; item 12 now counts newer, mine and toMine.
        assertEquals(1, thread.addUserReply(toMine, mine, 12));
        assertEquals(3, thread.getItemComments(12).count());

        // Filtering by network id 77 hides reply, whose author has that id, leaving 5 of the 6
        // comments.
        thread.filter(CommentsManager.getInstance(RuntimeEnvironment.getApplication()), 77);
        assertTrue(thread.didFilter);
        assertEquals(5, thread.getFilteredSize());
        // Replies go with their comment
        assertEquals(3, thread.remove(first));
        assertEquals(Arrays.asList(mine, toMine, newer), thread.getAllCommentsFiltered());
        // The count set on the thread is not raised by the added comments.
        assertEquals(3, thread.getMaxCommentsInCluster());
    }

    @Test
    public void badgeProgressPointsAndWeight() {
        UserProfile profile = new UserProfile();
        profile.readingPoints = 200;
        Badge badge = new Badge();
        badge.badgeType = Badge.TYPE_READER;
        badge.totalPointForOwnedLevel = 100;
        badge.totalPointsForNextLevel = 300;
        badge.ownedLevel = Badge.LEVEL_SILVER;
        // Worked numbers: (200 - 100) / (300 - 100) = 0.5 of the way from the owned level to the
        // next, and 300 - 200 = 100 points left.
        assertEquals(0.5f, badge.getProgress(profile), 0.0001f);
        assertEquals(100, badge.getTotalPointsLeft(profile));
        assertEquals("root", badge.getSubsystem());
        assertTrue(badge.canShowPoints());
        assertEquals(2, badge.getWeight());
    }

    @Test
    public void engagementsAreEqualByTheFieldsOfTheirType() {
        EngagementMetadata reply = new EngagementMetadata();
        reply.setType("GOT-REPLIES-ON-COMMENT");
        reply.setCommentId(5);
        EngagementMetadata sameLater = new EngagementMetadata();
        sameLater.setType("GOT-REPLIES-ON-COMMENT");
        sameLater.setCommentId(5);
        sameLater.setTime(99);
        // Equal even though the times differ: for this type, the type and the comment id are what
        // count.
        assertEquals(reply, sameLater);
        sameLater.setType("POLL-VOTES");
        reply.setType("POLL-VOTES");
        // Under POLL-VOTES the same pair, still differing in time, is no longer equal.
        assertNotEquals(reply, sameLater);
        // Tags are equal by name, in a set too
        assertEquals(1, new HashSet<>(Arrays.asList(new Tag("Funny"), new Tag("Funny", 12L))).size());
    }
}
