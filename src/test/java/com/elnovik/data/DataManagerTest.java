/*
 * Exercises the DataManager singleton directly. It covers cluster lists cached per key, soapbox
 * view models filed by kind, mailbox and id, extra item ids merged with a cluster's own, and the
 * expiry of stored feed entries under Robolectric's clock. The shared instance is cleared before
 * each test, so nothing carries over from one test to the next.
 */
package com.elnovik.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elnovik.features.soapbox.QuestionViewModel;
import com.elnovik.features.soapbox.SoapboxAnswer;
import com.elnovik.features.soapbox.SoapboxPoll;
import com.elnovik.features.soapbox.SoapboxQuestion;
import com.elnovik.features.soapbox.SoapboxViewModel;
import com.elnovik.model.Clusters;
import com.elnovik.model.RelatedItems;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    private final DataManager dataManager = DataManager.getInstance();

    @Before
    public void setUp() {
        dataManager.clear();
    }

    /**
     * Builds a cluster with one related item per given id; with no ids the item list is empty but
     * not null.
     */
    private static Clusters cluster(long clusterId, long... itemIds) {
        Clusters c = new Clusters();
        c.clusterID = clusterId;
        c.relatedItems = new ArrayList<>();
        for (long itemId : itemIds) {
            RelatedItems item = new RelatedItems();
            item.itemID = itemId;
            c.relatedItems.add(item);
        }
        return c;
    }

    @Test
    public void clustersPerKeyAreRefilledInPlace() {
        // The list returned for news and 101 stays live. The first store passes null and the later
        // store passes "", yet both reach the same list, so shown ends up holding the two new
        // clusters. The same key with 102 has nothing.
        dataManager.storeClusters(Collections.singletonList(cluster(1)), "news", null, 101);
        List<Clusters> shown = dataManager.getClusters("news", "", 101);
        dataManager.storeClusters(Arrays.asList(cluster(3), cluster(4)), "news", "", 101);
        assertEquals(2, shown.size());
        assertTrue(dataManager.getClusters("news", "", 102).isEmpty());
    }

    @Test
    public void viewModelsAreFiledByTypeAndMailbox() {
        SoapboxPoll poll = new SoapboxPoll();
        poll.pollID = 7;
        poll.mailbox = "sports";
        SoapboxQuestion question = new SoapboxQuestion();
        question.questionID = 7;
        question.mailbox = "sports";
        SoapboxAnswer answer = new SoapboxAnswer();
        answer.answerID = 9;
        dataManager.storeSoapboxEntries("token", Arrays.asList(SoapboxViewModel.create(poll),
                SoapboxViewModel.create(question), SoapboxViewModel.create(answer)));

        // The first argument selects the kind: here 0 finds the poll, 2 the question and 4 the
        // answer. The poll and question share id 7 and the mailbox sports without clashing. The
        // answer is found under an empty mailbox, and the poll's id under another mailbox finds
        // nothing.
        assertSame(poll, dataManager.getSoapboxViewModel(0, "sports", 7).entry);
        assertTrue(dataManager.getSoapboxViewModel(2, "sports", 7) instanceof QuestionViewModel);
        assertSame(answer, dataManager.getSoapboxViewModel(4, "", 9).entry);
        assertNull(dataManager.getSoapboxViewModel(0, "news", 7));
    }

    @Test
    public void itemIdsAreMergedWithTheClustersOwn() {
        Clusters c = cluster(5, 51, 52);
        // The id added for cluster 5 joins its related items 51 and 52. Cluster 0, with nothing
        // added, gives an empty result even though it has an item of its own.
        dataManager.addItemId(5, 99);
        assertEquals(new HashSet<>(Arrays.asList(51L, 52L, 99L)), new HashSet<>(dataManager.getAllItemIds(c)));
        assertTrue(dataManager.getAllItemIds(cluster(0, 1)).isEmpty());
    }

    @Test
    public void feedEntriesExpireTenMinutesAfterTheLastStore() {
        // Timeline: a store at 0 min and another at 9 min. A read at 18 min still returns the
        // second list, because the ten minutes count from the last store. At 20 min, eleven
        // minutes after that store, the entry is gone.
        dataManager.storeSoapboxEntries("token", new ArrayList<SoapboxViewModel>());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(9));
        List<SoapboxViewModel> second = new ArrayList<>();
        dataManager.storeSoapboxEntries("token", second);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(9));
        assertSame(second, dataManager.getSoapboxFeedEntries("token").getData());

        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        assertNull(dataManager.getSoapboxFeedEntries("token"));
    }
}
