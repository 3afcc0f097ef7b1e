/*
 * Drives the comment bar under an article screen opened on one stored article, using Robolectric.
 * The tests cover the send button's enabled state, posting, the sign-in and terms dialogs, the
 * backend's refusals and the saving of a Google sign-in. Every test uses the activity, input box
 * and send button looked up in setUp. Sign-in goes through CommentsManager with a fresh test
 * credential. The wait helpers run the main looper until a backend answer shows. Tests that must
 * reach the backend also set the terms-accepted preference, because without it the send opens the
 * terms dialog instead.
 */
package com.elnovik;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.elnovik.social.CommentsManager;
import com.elnovik.social.SmartLockHelper;
import com.elnovik.social.SocialManager;
import com.elnovik.social.SocialTestSupport;
import com.elnovik.utilities.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ItemViewCommentBarTest {

    /**
     * Rebuilt in setUp for each test, so text typed or state left in one test's views does not
     * reach the next.
     */
    private ItemViewActivity activity;
    private EditText editComment;
    private View send;

    @Before
    public void setUp() throws Exception {
        // The id returned by storeArticles is passed as a one-element array under the
        // bundle_key_id extra, so the screen opens on that article alone.
        long firstId = ItemViewActivityTest.storeArticles();
        activity = ItemViewActivityTest.open(new Intent(RuntimeEnvironment.getApplication(), ItemViewActivity.class)
                .putExtra("bundle_key_id", new long[]{firstId})).get();
        editComment = activity.findViewById(R.id.enter_comment);
        send = activity.findViewById(R.id.send_comment);
    }

    /**
     * Returns only once the user name differs from the one read before the call. The wait
     * therefore works when someone is already signed in, provided the new credential brings
     * another name.
     */
    private void signIn() throws Exception {
        String before = CommentsManager.getUserName();
        CommentsManager.getInstance(activity).loginSilently(SocialTestSupport.newCredential());
        UiTestUtil.waitFor(() -> !CommentsManager.getUserName().equals(before));
    }

    /**
     * Types and taps without waiting. Callers that need the backend's answer wait for it
     * themselves.
     */
    private void sendComment(String text) {
        editComment.setText(text);
        send.performClick();
    }

    /** Sends and waits for the answer, which brings the send button back. */
    private void sendAndWait(String text) throws Exception {
        sendComment(text);
        UiTestUtil.waitFor(() -> send.getVisibility() == View.VISIBLE);
    }

    /**
     * Searches the whole window rather than the pager, so messages shown outside the article, such
     * as snackbars, are found too.
     */
    private boolean shows(String text) {
        return UiTestUtil.findText(activity.getWindow().getDecorView(), text) != null;
    }

    /**
     * Dialogs here are fragments, so this waits until the fragment manager has committed one under
     * that tag.
     */
    private void runUntilShown(String fragmentTag) throws Exception {
        UiTestUtil.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(fragmentTag) != null);
    }

    @Test
    public void sendIsEnabledOnlyWithText() {
        // An empty box starts with send disabled. One character enables it, and clearing the box
        // disables it again.
        assertFalse(send.isEnabled());
        editComment.setText("A");
        assertTrue(send.isEnabled());
        editComment.setText("");
        assertFalse(send.isEnabled());
    }

    @Test
    public void aValidCommentIsPostedAndShown() throws Exception {
        // Both the sign-in and the accepted terms are needed; with either one missing, the click
        // opens a dialog instead of posting.
        signIn();
        SharedPreference.writeBoolean("comments_tos", true);

        sendComment("Glad the barrier held");
        // Right after the click the button is GONE while the post is in flight.
        assertEquals(View.GONE, send.getVisibility());

        // The new comment must appear inside the article pager itself. Afterwards the button
        // returns and the input box is emptied.
        UiTestUtil.waitFor(() -> UiTestUtil.findText(activity.findViewById(R.id.item_pager),
                "Glad the barrier held") != null);
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals("", editComment.getText().toString());
    }

    @Test
    public void withoutSignInOrTermsTheirDialogsOpen() throws Exception {
        // Signed out, the click opens the login dialog. Once signed in but with no terms accepted,
        // the same click opens the dialog tagged tos.
        sendComment("Hello");
        runUntilShown("CommentLogin");

        signIn();
        sendComment("Hello");
        runUntilShown("tos");
    }

    @Test
    public void badWordsThenABanThenAnUnknownErrorGiveTheirSnackbars() throws Exception {
        signIn();
        SharedPreference.writeBoolean("comments_tos", true);

        // The first refusal shows the inappropriate-words message. The next two sends are refused
        // as well, and the fourth, though harmless, gets the ban message.
        sendAndWait("What a stupid idea");
        UiTestUtil.waitFor(() -> shows("Your comment contains inappropriate words"));
        sendAndWait("Stupid");
        sendAndWait("Stupid again");
        // Refused three times, the writer is banned for a day
        sendAndWait("Just a question");
        // The ban text is formatted with the hours left, and either 24h or 23h is accepted,
        // depending on when the remaining time is computed.
        UiTestUtil.waitFor(() -> shows(activity.getString(R.string.banned, "24h"))
                || shows(activity.getString(R.string.banned, "23h")));

        // With the backend stopped, the send ends in the generic error. The finally block restarts
        // the backend on port 8765 so later tests still reach it, and the send button must be
        // visible again after the failure.
        BackendServer.stop();
        try {
            sendComment("Anyone there?");
            UiTestUtil.waitFor(() -> shows("Something went wrong"));
        } finally {
            BackendServer.start(8765);
        }
        assertEquals(View.VISIBLE, send.getVisibility());
    }

    @Test
    public void signingInShowsASnackbarAndTheIdentityChooserWhenThereAreSeveral() throws Exception {
        // The first sign-in shows the logged-in snackbar and no identity chooser.
        signIn();
        UiTestUtil.waitFor(() -> shows("You are logged in"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("choose_identity"));

        // A second identity signed in from the same device
        signIn();
        runUntilShown("choose_identity");
    }

    @Test
    public void aGoogleSignInIsSavedAndSignsInAgainAtTheNextStart() throws Exception {
        // Collects each state the listener reports. The listener is removed in finally so it never
        // records states from later tests.
        List<Integer> states = new ArrayList<>();
        SmartLockHelper.SmartLockListener listener = (action, state) -> states.add(state);
        SmartLockHelper.addListener(listener);
        try {
            sendComment("Hello");
            runUntilShown("CommentLogin");
            // The login dialog is a DialogFragment. Its checkbox is ticked, the Google radio
            // button is picked and the positive button confirms.
            AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("CommentLogin")).getDialog();
            ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
            ((RadioGroup) dialog.findViewById(R.id.radio_networks)).check(R.id.radio_google);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            UiTestUtil.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
            // The save prompt answers the article screen, as Android does
            ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
            // The prompt is started from the article activity with request code 9, and
            // receiveResult hands RESULT_OK back to that same activity.
            assertEquals(9, prompt.requestCode);
            // Only what the answer brings (screens earlier tests left open save their sign-ins too)
            states.clear();
            shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, null);
            // Answering OK must report exactly one state, STATE_FINISH_OK.
            assertEquals(Arrays.asList(SmartLockHelper.STATE_FINISH_OK), states);

            String user = CommentsManager.getUserName();
            // The server key preference is overwritten before the feed is launched. The test then
            // waits for a login and requires the same user name and the Google network.
            SharedPreference.writeString("comments_server_key", "");
            // One saved credential: signed in at once, with no dialog or chooser
            FeedTestSupport.launch();
            UiTestUtil.waitFor(CommentsManager::isLoggedIn);
            assertEquals(user, CommentsManager.getUserName());
            assertEquals("Google", CommentsManager.getNetworkName());
            // Not saved again
            assertEquals(1, states.size());
        } finally {
            SmartLockHelper.removeListener(listener);
            // Cleanup logs the Google identity out so it does not stay signed in for later tests.
            SocialManager.getInstance().logout(activity, "Google");
        }
    }
}
