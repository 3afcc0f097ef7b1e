/*
 * Opens the community screens the way a tapped notification does. A push is delivered, the last
 * intent saved in the notification's content intent is read, and that intent's activity class is
 * built with it. Tests then wait for texts served by the backend to appear. They check scrolling
 * to a comment, an error that keeps the screen open, a closed poll's results, and sending answers
 * and comments. The signIn helper signs in silently and also sets the terms-accepted preference.
 * Shared test data is reset before each test.
 */
package com.elnovik;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnovik.features.soapbox.SoapboxPost;
import com.elnovik.features.soapbox.SoapboxViewModel;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.SocialTestSupport;
import com.elnovik.utilities.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.elnovik.UiTestUtil.findText;
import static com.elnovik.UiTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The community entry screens, opened as their notifications open them. */
@RunWith(RobolectricTestRunner.class)
public class SoapboxScreensTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        FeedTestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /** Delivers the push and opens the screen its notification opens. */
    private ActivityController<? extends Activity> openNotification(String... payload) throws Exception {
        // All notifications are cancelled first, so the one read at index 0 is the one this push
        // created.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        FCMMessagingServiceTest.deliver(payload);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // A content intent can carry a back stack of several intents; the last one is the screen
        // the tap shows.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        Intent target = intents[intents.length - 1];
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(target.getComponent().getClassName());
        // setup drives the activity through create, start and resume, so it is ready before the
        // caller looks for text.
        return Robolectric.buildActivity(screen, target).setup();
    }

    /**
     * Waits until the text is shown anywhere in the window, then returns that view so tests can
     * check its position or its parents.
     */
    private static TextView shown(Activity activity, String text) throws Exception {
        waitFor(() -> findText(activity.getWindow().getDecorView(), text) != null);
        return findText(activity.getWindow().getDecorView(), text);
    }

    private static void signIn() throws Exception {
        String before = CommentsManager.getUserName();
        CommentsManager.getInstance(RuntimeEnvironment.getApplication()).loginSilently(SocialTestSupport.newCredential());
        waitFor(() -> !CommentsManager.getUserName().equals(before));
        SharedPreference.writeBoolean("comments_tos", true);
    }

    @Test
    @Config(qualifiers = "w360dp-h240dp")
    public void replyPushOnAPostOpensThePostFromTheBackendAtThatComment() throws Exception {
        Activity post = openNotification("comments_alert", "Thanks, their rye loaf is great.", "author", "Lena",
                "comment_type", "post", "item_id", "1001", "comment_id", "502").get();

        shown(post, "Which local market has the best bread?");
        shown(post, "Looking for a bakery near the old town that opens early.");
        TextView reply = shown(post, "Thanks, their rye loaf is great.");
        // The scroll view must have scrolled, and the reply's top must then lie within the
        // window's height.
        waitFor(() -> ((ScrollView) post.findViewById(R.id.soapbox_scroll)).getScrollY() > 0);
        int[] place = new int[2];
        reply.getLocationInWindow(place);
        assertTrue(place[1] < post.getWindow().getDecorView().getHeight());
        // The comments are kept, so the community list counts them
        SoapboxPost entry = new SoapboxPost();
        entry.postID = 1001;
        // A new entry with only postID set is enough for the view model to count 3 stored comments
        // for post 1001.
        assertEquals(3, SoapboxViewModel.create(entry).getCommentsCount(context));
    }

    @Test
    public void postVotePushForAnUnknownEntryShowsTheErrorAndStays() throws Exception {
        // For an id the backend has no entry for, the try-again error must show while the activity
        // stays open.
        Activity post = openNotification("collapse_key", "post_vote", "post_vote", "Gone", "post_id", "987654").get();

        shown(post, context.getString(R.string.error_try_again_later));
        assertFalse(post.isFinishing());
    }

    @Test
    public void pollClosedPushShowsTheVotesAndThatThePollIsClosed() throws Exception {
        Activity poll = openNotification("collapse_key", "poll_closed", "poll_closed", "Sundays", "poll_id", "3002").get();

        shown(poll, "Should the stadium open for training on Sundays?");
        // The results form one text: each option with its votes on its own line, followed by the
        // poll-closed string.
        shown(poll, "Yes: 31 votes\nNo: 6 votes\n" + context.getString(R.string.poll_closed));
    }

    @Test
    public void questionListsItsAnswers_anAnswerSentIsListed_badWordsKeepTheComposer() throws Exception {
        // Signed in before the question opens, so the composer can send.
        signIn();
        ActivityController<? extends Activity> controller = openNotification("collapse_key", "question_answered",
                "question_answered", "Why the path closed", "mailbox", "Questions", "question_id", "2001");
        Activity question = controller.get();
        shown(question, "Why did the city close the river path?");
        shown(question, "I think they are fixing the old bridge at the north end.");
        // After the accepted-answer label is found, the accepted answer's text must sit under the
        // label's grandparent, which ties the text to that label.
        TextView accepted = shown(question, context.getString(R.string.accepted_answer));
        assertNotNull(findText((android.view.View) accepted.getParent().getParent(),
                "The council notice says the bank is being made safe after the spring floods. It opens again in May."));

        question.findViewById(R.id.soapbox_answer).performClick();
        // Tapping answer starts the composer with the question's id 2001 as parent_id. The test
        // then builds that activity itself from the started intent.
        Intent compose = shadowOf(question).getNextStartedActivity();
        assertEquals(ComposeSoapboxAnswerActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(2001, compose.getLongExtra("parent_id", 0));
        Activity composer = Robolectric.buildActivity(ComposeSoapboxAnswerActivity.class, compose).setup().get();
        EditText text = composer.findViewById(R.id.compose_text);
        text.setText("Ask the stupid council");
        composer.findViewById(R.id.compose_send).performClick();
        // A refused text shows the bad-words error, keeps the composer open and leaves the typed
        // text in the box.
        shown(composer, context.getString(R.string.error_bad_words));
        assertFalse(composer.isFinishing());
        assertEquals("Ask the stupid council", text.getText().toString());

        text.setText("The gate at the east end is open on weekends.");
        composer.findViewById(R.id.compose_send).performClick();
        // A good answer finishes the composer. After the question screen is cycled through pause,
        // stop, restart, start and resume, the new answer is listed.
        waitFor(composer::isFinishing);
        controller.pause().stop().restart().start().resume();
        shown(question, "The gate at the east end is open on weekends.");
    }

    @Test
    public void replyPushOnAQuestionCommentListsItsComments_aNewCommentIsListed_signedOutOpensTheProfile() throws Exception {
        Activity comments = openNotification("comments_alert", "There is a sign", "author", "Jun",
                "comment_type", "question", "item_id", "2001", "question_id", "2001", "comment_id", "506").get();
        shown(comments, "I walked past it yesterday and saw workers on the bank.");
        shown(comments, "There is a sign at the east gate now.");
        EditText input = comments.findViewById(R.id.bottom_input_text);

        input.setText("Thanks, good to know.");
        // Signed out, sending starts the user profile screen instead of posting.
        comments.findViewById(R.id.bottom_input_send).performClick();
        assertEquals(UserProfileActivity.class.getName(),
                shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

        signIn();
        // After signing in, the same text is still in the box. Sending it empties the box and
        // lists the comment.
        comments.findViewById(R.id.bottom_input_send).performClick();
        waitFor(() -> input.length() == 0);
        shown(comments, "Thanks, good to know.");
    }
}
