/*
 * Exercises BaseErrorHandler's mapping from numeric error codes to reactions in a
 * CommentsListActivity: snackbars for most codes, a terms dialog for 4, the profile screen for 2,
 * a ban message for 5 only when its argument is a long, and nothing for 9. Snackbars are found by
 * their text in the window's view tree after the main looper is idled for a second. One handler
 * can also be given a view, and unknown codes are checked in a fresh activity so earlier reactions
 * cannot hide a missing one.
 */
package com.elnovik.utilities;

import static com.elnovik.UiTestUtil.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.elnovik.CommentsListActivity;
import com.elnovik.R;
import com.elnovik.UserProfileActivity;
import com.elnovik.fragments.CommentTOSDialog;
import com.elnovik.views.BottomInputView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BaseErrorHandlerTest {

    private CommentsListActivity activity;
    private BaseErrorHandler handler;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CommentsListActivity.class).setup().get();
        handler = new BaseErrorHandler(activity);
    }

    /** Whether a snackbar with this text is on screen once the previous one has gone. */
    private boolean showsText(int text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return findText(activity.getWindow().getDecorView(), activity.getString(text)) != null;
    }

    @Test
    public void badWordsShowTheirSnackbarAndStopTheInputProgress() {
        BottomInputView input = activity.findViewById(R.id.bottom_input);
        // Progress is turned on first so that hiding it is visible.
        input.showProgress(true);

        handler.onError(6);

        assertEquals(View.GONE, input.findViewById(R.id.bottom_input_progress).getVisibility());
        // Code 6 also shows the bad-words snackbar.
        assertTrue(showsText(R.string.error_bad_words));
    }

    @Test
    public void termsAndSignInErrorsOpenTheirDialogAndScreen() {
        handler.onError(4);
        // The dialog is added by a fragment transaction that runs on the main looper, so it is
        // idled before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tos") instanceof CommentTOSDialog);

        // Code 2 starts the profile screen at once, with no idling needed.
        handler.onError(2);
        assertEquals(UserProfileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void banShowsTheBanTimeOnlyWhenGivenAsLong() {
        // Given a String instead of a long, code 5 shows no snackbar.
        handler.onError(5, "soon");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(activity.findViewById(com.google.android.material.R.id.snackbar_text));

        // 150 minutes ahead; the expected text is built with the same getBanTime call, so it
        // matches even if time passes.
        long banUntil = System.currentTimeMillis() + 150 * 60000;
        handler.onError(5, banUntil);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(findText(activity.getWindow().getDecorView(),
                activity.getString(R.string.banned, DateTimeUtil.getBanTime(banUntil))));
    }

    @Test
    public void otherCodesShowTheirSnackbarOnTheGivenView_unknownCodesNothing() {
        // This handler is given the bottom input view, and its snackbars still show in the window.
        BaseErrorHandler onView = new BaseErrorHandler(activity, activity.findViewById(R.id.bottom_input));

        onView.onError(-1);
        assertTrue(showsText(R.string.error_try_again_later));
        onView.onError(7);
        assertTrue(showsText(R.string.error_cannot_vote_self_post));
        onView.onError(8);
        assertTrue(showsText(R.string.error_cannot_vote_twice));

        // 9 ("poll still open") has no reaction here
        CommentsListActivity other = Robolectric.buildActivity(CommentsListActivity.class).setup().get();
        new BaseErrorHandler(other).onError(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(other.findViewById(com.google.android.material.R.id.snackbar_text));
        assertNull(shadowOf(other).getNextStartedActivity());
        assertTrue(other.getSupportFragmentManager().getFragments().isEmpty());
    }
}
