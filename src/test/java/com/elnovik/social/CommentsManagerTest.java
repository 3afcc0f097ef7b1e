package com.elnovik.social;

import android.app.Application;

import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.FeedTestSupport;
import com.elnovik.model.RelatedItems;
import com.elnovik.utilities.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommentsManagerTest {

    private final SocialTestSupport events = new SocialTestSupport();
    private CommentsManager commentsManager;
    private RelatedItems item;

    @Before
    public void setUp() throws Exception {
        BackendServer.start(8765);
        Application app = RuntimeEnvironment.getApplication();
        commentsManager = CommentsManager.getInstance(app);
        commentsManager.addListener(events);
        item = new RelatedItems();
        item.itemID = 100_000 + new Random().nextInt(1_000_000);
        item.setClusterID(7);
    }

    @After
    public void tearDown() {
        commentsManager.removeListener(events);
    }

    private void signInAndAcceptTos() throws Exception {
        commentsManager.loginSilently(SocialTestSupport.newCredential());
        FeedTestSupport.runUntil(() -> events.logins.size() == 1);
        SharedPreference.writeBoolean("comments_tos", true);
    }

    private void post(String text, int answers) throws Exception {
        assertTrue(commentsManager.isValidComment(text, item.getItemID()));
        commentsManager.post(text, item);
        FeedTestSupport.runUntil(() -> events.posted.size() + events.errors.size() == answers);
    }

    @Test
    public void postsValidCommentOnTheItem() throws Exception {
        signInAndAcceptTos();
        post("A fair summary of the vote.", 1);

        assertEquals("A fair summary of the vote.", events.posted.get(0).getText());
        assertEquals(item.getItemID(), events.posted.get(0).getArticleId());
        assertEquals("Facebook", events.posted.get(0).getAuthorNetwork());
        try (InputStream in = new URL(ElnoVikApplication.getinstance().config.getApiBaseUrl() + "comments?itemId=" + item.getItemID()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("A fair summary of the vote."));
        }
    }

    @Test
    public void checksLoginThenTermsBeforePosting() throws Exception {
        assertFalse(commentsManager.isValidComment("Hello", item.getItemID()));
        commentsManager.loginSilently(SocialTestSupport.newCredential());
        FeedTestSupport.runUntil(() -> events.logins.size() == 1);
        assertFalse(commentsManager.isValidComment("Hello", item.getItemID()));
        SharedPreference.writeBoolean("comments_tos", true);
        // Blank text is refused with nothing to tell
        assertFalse(commentsManager.isValidComment("   ", item.getItemID()));

        assertEquals(2, events.errors.size());
        assertEquals(2, events.errors.get(0)[0]);
        assertEquals(4, events.errors.get(1)[0]);
    }

    @Test
    public void badWordsAreRefusedAndRepeatedOnesBanWithTheEndTime() throws Exception {
        signInAndAcceptTos();
        post("What an IDIOT!", 1);
        post("Idiots, all of them", 2);
        post("Stupid", 3);
        for (int i = 0; i < 3; i++) {
            assertEquals(6, events.errors.get(i)[0]);
        }
        post("Sorry, that was rude.", 4);

        assertEquals(5, events.errors.get(3)[0]);
        long bannedFor = (Long) events.errors.get(3)[1] - System.currentTimeMillis();
        assertTrue(bannedFor > TimeUnit.HOURS.toMillis(23) && bannedFor <= TimeUnit.HOURS.toMillis(24));
        assertTrue(events.posted.isEmpty());
    }

    @Test
    public void sessionUnknownToServerNeedsLoginAndUnreachableServerIsUnknownError() throws Exception {
        SharedPreference.writeBoolean("comments_tos", true);
        SharedPreference.writeString("comments_server_key", "expired-session");
        SharedPreference.writeString("comments_user_name", "facebook_1");
        post("Hello", 1);
        assertEquals(2, events.errors.get(0)[0]);

        BackendServer.stop();
        try {
            post("Hello again", 2);
            assertEquals(-1, events.errors.get(1)[0]);
        } finally {
            BackendServer.start(8765);
        }
    }
}
