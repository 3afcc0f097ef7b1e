/*
 * Tests the small metadata adapters, which store read and read-later flags, voted tags, followed
 * and blocked topics, blocked sources, comment metadata and engagements, on a real database under
 * Robolectric. Each test resets shared state and then drives one adapter's singleton. Several
 * tests switch the current locale through LocaleManager to show that rows stored under one locale
 * are not returned under another.
 */
package com.elnovik.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.collection.LongSparseArray;

import com.elnovik.FeedTestSupport;
import com.elnovik.locale.AppLocale;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.CommentMetadata;
import com.elnovik.model.EngagementMetadata;
import com.elnovik.model.ItemMetadata;
import com.elnovik.model.Source;
import com.elnovik.model.Tag;
import com.elnovik.model.Topic;
import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MetadataDBAdaptersTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        FeedTestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void readItemIsStoredThenOneFlagChangesPerLocale() {
        ItemMetaDataDbAdapter db = ItemMetaDataDbAdapter.getInstance(context);
        db.addReadItem(new ItemMetadata(1, 11, true, false), false);
        // The second add for the same cluster and item merges into the existing row, so one row
        // holds both flags rather than two rows each holding one.
        db.addReadItem(new ItemMetadata(1, 11, false, true), true);

        List<ItemMetadata> rows = db.getReadItemByClusterAndItemId(1, 11);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).isRead() && rows.get(0).isReadLater());
        // The read map gives item 11 a two-element boolean array, both true after the merge.
        assertArrayEquals(new boolean[]{true, true}, db.getReadItemMap().get(11L));
        assertEquals(Collections.singletonList(11L), db.getReadLaterItemsIds());
        // Under another locale the same read-later row is not returned, so the flags are scoped to
        // the locale that was current when they were stored.
        LocaleManager.getInstance().setCurrentLocale(new AppLocale("he", "he", ""));
        assertTrue(db.getReadLaterItemsIds().isEmpty());
    }

    @Test
    public void votedTagsAreSetAndReplaced() {
        ItemMetaDataDbAdapter db = ItemMetaDataDbAdapter.getInstance(context);
        db.addReadItem(new ItemMetadata(1, 11, true, false), false);
        // Item 12 has no read row, but its tag is still stored; only item 11's tag is checked
        // here.
        db.setTag(new Tag("Funny"), 11);
        db.setTag(new Tag("Sad"), 12);
        assertEquals("Funny", db.getVotedTags().get(11));

        // Replacing the voted tags drops the earlier ones: only item 12's "Wow" remains and item
        // 11's "Funny" is gone.
        db.setVotedTags(Collections.singletonList(new Tag("Wow", 12L)));
        LongSparseArray<String> tags = db.getVotedTags();
        assertEquals(1, tags.size());
        assertEquals("Wow", tags.get(12));
    }

    @Test
    public void topicsAreFollowedAndBlockedPerLocale() {
        TopicDBAdapter db = TopicDBAdapter.getInstance(context);
        // The boolean separates followed topics (World) from blocked ones; blocked names come back
        // in insertion order, Sports before Science.
        db.updateOrCreate("World", true, 0);
        db.updateOrCreate("Sports", false, 1);
        db.updateOrCreate("Science", false, 4);
        assertEquals(1, db.getFollowedTopics().size());
        assertEquals(Arrays.asList("Sports", "Science"), db.getBlockedTopicName());

        // Updating World with false removes it from the followed list, leaving none.
        db.updateOrCreate("World", false, 0);
        assertTrue(db.getFollowedTopics().isEmpty());
        LocaleManager.getInstance().setCurrentLocale(new AppLocale("he", "he", ""));
        assertTrue(db.getBlockedTopicName().isEmpty());
        // Back in the main locale, deleting Sports leaves World and Science.
        LocaleManager.getInstance().setCurrentLocale(new AppLocale("en", LocaleManager.MAIN_SUBSYSTEM, ""));
        db.deleteByTopicName("Sports");
        List<Topic> mine = db.getAllTopics();
        assertEquals(2, mine.size());
        // sameTopicLists ignores order, since the reversed pair matches, but a list with fewer
        // topics does not match.
        assertTrue(TopicDBAdapter.sameTopicLists(mine, Arrays.asList(mine.get(1), mine.get(0))));
        assertFalse(TopicDBAdapter.sameTopicLists(mine, mine.subList(0, 1)));
    }

    @Test
    public void sourcesAreBlockedAndUnblocked() {
        SourceDBAdapter db = SourceDBAdapter.getInstance(context);
        // A source name containing an apostrophe is stored and then found again by exact name.
        db.addBlockedSource("The Daily O'Brien");
        assertEquals(Source.STATUS_BLOCKED, db.getSourceByName("The Daily O'Brien").getStatus());
        assertEquals(Collections.singletonList("The Daily O'Brien"), db.getAllSourcesNames());

        // Unblocking keeps the source row but resets its status to the default, and getAllSources
        // then returns none, so only the status changes.
        db.removeBlockedSource("The Daily O'Brien");
        assertEquals(Source.STATUS_DEFAULT, db.getSourceByName("The Daily O'Brien").getStatus());
        assertTrue(db.getAllSources().isEmpty());
    }

    @Test
    public void commentMetadataIsUpdatedAndFiledByType() throws Exception {
        CommentDBAdapter db = CommentDBAdapter.getInstance(context);
        CommentMetadata comment = new CommentMetadata();
        // Passing the same object twice updates its row; a second new object inserts another,
        // giving 2 rows.
        db.updateOrInsert(comment);
        db.updateOrInsert(comment);
        db.updateOrInsert(new CommentMetadata());
        Dao<CommentMetadata, Integer> dao = new OrmDatabaseHelper(context).getCommentMetadataDao();
        assertEquals(2, dao.countOf());
        // Sets commentId and type directly in the table for the first comment's row, so getAll can
        // be checked for a known type and id.
        dao.updateRaw("UPDATE commentmetadata SET commentId = ?, type = ? WHERE id = ?", "500", "2", String.valueOf(comment.getId()));

        // getAll nests by type, then by comment id: type 2 holds only comment 500, the row changed
        // above, and type 4 yields an empty collection rather than nothing.
        assertEquals(comment.getId(), db.getAll().get(2).get(500).getId());
        assertEquals(1, db.getAll().get(2).size());
        assertEquals(0, db.getAll().get(4).size());
    }

    @Test
    public void engagementsOlderThanTwoWeeksAreCleared() {
        EngagementsDBAdapter db = EngagementsDBAdapter.getInstance(context);
        EngagementMetadata old = new EngagementMetadata();
        // One engagement is 15 days old and one is 13, on either side of a 14-day cutoff.
        old.setTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(15));
        EngagementMetadata recent = new EngagementMetadata();
        recent.setTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(13));
        db.updateOrInsertAll(Arrays.asList(old, recent));
        recent.setSeen(true);
        // Re-saving the recent engagement with seen set updates its row instead of adding one, so
        // after clearing only that seen row is left.
        db.updateOrInsert(recent);

        db.clearOldEntries();
        List<EngagementMetadata> left = db.getAll();
        assertEquals(1, left.size());
        assertTrue(left.get(0).isSeen());
    }
}
