/*
 * Posts a comment using a stored session that the backend does not know. The test checks that
 * CommentsManager reports this through its listener as error type 2, which calls for a new login.
 */
package com.elnovik.social;

import android.app.Application;

import com.elnovik.FeedTestSupport;
import com.elnovik.UiTestUtil;
import com.elnovik.model.RelatedItems;
import com.elnovik.utilities.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommentsManagerTest {

    /**
     * Records listener calls; it is removed in tearDown because CommentsManager is a shared
     * instance that would keep calling it in later tests.
     */
    private final SocialTestSupport events = new SocialTestSupport();
    private CommentsManager commentsManager;
    private RelatedItems item;

    @Before
    public void setUp() throws Exception {
        FeedTestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        commentsManager = CommentsManager.getInstance(app);
        commentsManager.addListener(events);
        item = new RelatedItems();
        // A random item id from 100000 up to 1099999, so posts from earlier runs are unlikely to
        // sit on the same item.
        item.itemID = 100_000 + new Random().nextInt(1_000_000);
        item.setClusterID(7);
    }

    @After
    public void tearDown() {
        commentsManager.removeListener(events);
    }

    @Test
    public void sessionUnknownToServerNeedsLogin() throws Exception {
        // Accepted terms, a server key and a user name make the manager treat the user as signed
        // in, so the post reaches the server.
        SharedPreference.writeBoolean("comments_tos", true);
        SharedPreference.writeString("comments_server_key", "expired-session");
        SharedPreference.writeString("comments_user_name", "facebook_1");
        // The text passes the local check, so the error below can only come from the server's
        // answer.
        assertTrue(commentsManager.isValidComment("Hello", item.getItemID()));
        commentsManager.post("Hello", item);
        UiTestUtil.waitFor(() -> events.errors.size() == 1);
        // Each errors entry starts with the error type, which is how SocialTestSupport records it.
        assertEquals(2, events.errors.get(0)[0]);
    }
}
