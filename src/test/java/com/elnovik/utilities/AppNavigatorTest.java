/*
 * Checks AppNavigator's static start methods by calling them on a CommentsListActivity under
 * Robolectric and reading back the intents its ShadowActivity records. Each call is followed by
 * next(), which takes the oldest recorded start, so checks must follow the order of navigator
 * calls. Tests compare the target screen, the request code and the extras: 8 for detail screens, 6
 * for entry composers, including one started from a fragment, and -1 for screens started without a
 * result request. Extras are read with defaults that differ from the expected value, so a missing
 * extra fails the check.
 */
package com.elnovik.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elnovik.CommentsListActivity;
import com.elnovik.ComposeSoapboxAnswerActivity;
import com.elnovik.ComposeSoapboxEntryActivity;
import com.elnovik.FollowersFollowingActivity;
import com.elnovik.SoapboxItemActivity;
import com.elnovik.SoapboxQuestionActivity;
import com.elnovik.UserProfileActivity;
import com.elnovik.features.soapbox.SoapboxAnswer;
import com.elnovik.features.soapbox.SoapboxPoll;
import com.elnovik.features.soapbox.SoapboxPost;
import com.elnovik.features.soapbox.SoapboxQuestion;
import com.elnovik.fragments.CommunityListFragment;
import com.elnovik.model.LoginIdentity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppNavigatorTest {

    /**
     * Hosts the fragment in the fragment test and supplies the shadow that records started
     * intents.
     */
    private CommentsListActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CommentsListActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    /**
     * Removes the start it returns, so calling it twice after one navigator call would return
     * null.
     */
    private ShadowActivity.IntentForResult next() {
        return shadow.getNextStartedActivityForResult();
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        // The intent's component holds a class name, so the screen's name is compared rather than
        // the Class.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void detailScreenOpensForResultWithTheEntry() {
        SoapboxQuestion question = new SoapboxQuestion();
        question.questionID = 2001;
        question.mailbox = "Questions";

        // The last argument is the scroll flag; false here travels as bundle_scroll_comments.
        AppNavigator.startDetailedSoapbox(activity, question, false);

        ShadowActivity.IntentForResult started = next();
        assertScreen(SoapboxQuestionActivity.class, started.intent);
        assertEquals(8, started.requestCode);
        // The int questionID 2001 arrives as a long extra under "itemID"; the default 0 would show
        // a missing extra.
        assertEquals(2001L, started.intent.getLongExtra("itemID", 0));
        assertEquals("Questions", started.intent.getStringExtra("mailbox"));
        // The entry form passes on whether to scroll to the comments, and targets none
        assertFalse(started.intent.getBooleanExtra("bundle_scroll_comments", true));
        assertEquals(-1L, started.intent.getLongExtra("bundle_comment_id", 0));

        // Polls and posts have the item screen
        AppNavigator.startDetailedSoapbox(activity, new SoapboxPoll(), true);
        assertScreen(SoapboxItemActivity.class, next().intent);
    }

    @Test
    public void composeEditsAnEntryForResult_answersInTheirOwnComposer() {
        SoapboxPost post = new SoapboxPost();
        post.postID = 3001;
        // Both mailboxes are passed as varargs and arrive as a two-element string array.
        AppNavigator.startSoapboxCompose(activity, post, "Sports", "General");
        ShadowActivity.IntentForResult compose = next();
        assertScreen(ComposeSoapboxEntryActivity.class, compose.intent);
        assertEquals(6, compose.requestCode);
        assertEquals(3001L, compose.intent.getLongExtra("itemID", 0));
        // Posts are sent as entry type 1.
        assertEquals(1, compose.intent.getIntExtra("bundle_sp_entry_type", 0));
        assertEquals(2, compose.intent.getStringArrayExtra("mailbox").length);

        SoapboxAnswer answer = new SoapboxAnswer();
        answer.questionID = 2001;
        answer.answerID = 12;
        AppNavigator.startSoapboxCompose(activity, answer, "Questions");
        ShadowActivity.IntentForResult answerStart = next();
        assertScreen(ComposeSoapboxAnswerActivity.class, answerStart.intent);
        // -1 is what the shadow records when the screen was started without a result request.
        assertEquals(-1, answerStart.requestCode);
        assertEquals(12L, answerStart.intent.getLongExtra("itemID", 0));

        // A new answer (id 0) carries no item id
        AppNavigator.startAnswerComposeActivity(activity, 2001, 0);
        assertFalse(next().intent.hasExtra("itemID"));
    }

    @Test
    public void composeFromAFragmentReturnsToThatFragment() {
        CommunityListFragment fragment = CommunityListFragment.getInstance("");
        // commitNow attaches the fragment synchronously, so it has a host activity when it starts
        // the composer.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "list").commitNow();

        AppNavigator.startComposeActivity(fragment, "General");

        ShadowActivity.IntentForResult compose = next();
        assertEquals("General", compose.intent.getStringExtra("mailbox"));
        // The fragment's request code travels in the low 16 bits
        assertEquals(6, compose.requestCode & 0xffff);
    }

    @Test
    public void profileFollowersFollowingAndCommentsScreens() {
        LoginIdentity identity = new LoginIdentity("dana", "Google", "Dana");

        AppNavigator.startUserProfile(activity, identity);
        Intent profile = next().intent;
        assertScreen(UserProfileActivity.class, profile);
        assertEquals("dana", profile.getStringExtra("bundle_username"));

        AppNavigator.startFollowersActivity(activity, identity);
        Intent followers = next().intent;
        assertScreen(FollowersFollowingActivity.class, followers);
        // The default true makes false prove the followers screen set the flag.
        assertFalse(followers.getBooleanExtra("bundle_isfollowing", true));
        // The identity travels as a Serializable extra, so the field is compared rather than the
        // reference.
        assertEquals(identity.userName, ((LoginIdentity) followers.getSerializableExtra("bundle_id")).userName);
        AppNavigator.startFollowingActivity(activity, identity);
        assertTrue(next().intent.getBooleanExtra("bundle_isfollowing", false));

        // The fourth argument reaches the comments screen as bundle_comment_type.
        AppNavigator.startCommentsActivity(activity, 12, 2001, 4);
        Intent comments = next().intent;
        assertScreen(CommentsListActivity.class, comments);
        assertEquals(4, comments.getIntExtra("bundle_comment_type", 0));
    }
}
