/*
 * Tests the comment sign-in dialog shown by LoginActivity under Robolectric. Each test starts
 * signed out of both networks, registers a listener that records the identity list of every login,
 * and opens LoginActivity to reach the dialog by its fragment tag. Buttons are clicked and the
 * main looper is drained before asserting on snackbars, dialog visibility, the activity result and
 * CommentsManager state. Tear-down destroys every activity opened and removes the listener, so no
 * callbacks reach later tests.
 */
package com.elnovik.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.elnovik.FeedTestSupport;
import com.elnovik.UiTestUtil;
import com.elnovik.LoginActivity;
import com.elnovik.R;
import com.elnovik.model.LoginIdentity;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.SocialManager;
import com.elnovik.utilities.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentLoginDialogTest {

    /**
     * One entry per onLogin call, holding the identities that call offered, so its size counts
     * completed sign-ins.
     */
    private final List<ArrayList<LoginIdentity>> logins = new ArrayList<>();
    private final CommentsManager.CommentsListener listener = new CommentsManager.BaseCommentListener() {
        @Override
        public void onLogin(boolean newUser, boolean autoLogin, ArrayList<LoginIdentity> users) {
            logins.add(users);
        }
    };
    /**
     * Every activity opened by open, so tearDown can take each one through pause, stop and
     * destroy.
     */
    private final List<ActivityController<LoginActivity>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        FeedTestSupport.reset();
        // Network logins are process-wide: start signed out whatever ran before
        signOut();
        CommentsManager.getInstance(RuntimeEnvironment.getApplication()).addListener(listener);
    }

    /**
     * Logs out of both Facebook and Google on the application context.
     */
    private static void signOut() {
        SocialManager.getInstance().logout(RuntimeEnvironment.getApplication(), "Facebook");
        SocialManager.getInstance().logout(RuntimeEnvironment.getApplication(), "Google");
    }

    @After
    public void tearDown() {
        for (ActivityController<LoginActivity> controller : controllers) {
            controller.pause().stop().destroy();
        }
        CommentsManager.getInstance(RuntimeEnvironment.getApplication()).removeListener(listener);
        signOut();
    }

    /** The sign-in screen shows the dialog; returns it with the terms accepted if asked. */
    private AlertDialog open(boolean acceptTos) {
        // setup() runs the activity up to resumed, by which point the dialog fragment is found by
        // its tag.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        controllers.add(controller);
        AlertDialog dialog = (AlertDialog) ((CommentLoginDialog) controller.get().getSupportFragmentManager()
                .findFragmentByTag(CommentLoginDialog.TAG)).getDialog();
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(acceptTos);
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Drains the main looper so work the click posted has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean showsSnackbar(AlertDialog dialog, int text) {
        View root = dialog.getWindow().getDecorView();
        // Looks for the string's text anywhere in the dialog window's view tree; a match means the
        // snackbar is shown.
        return UiTestUtil.findText(root, root.getContext().getString(text)) != null;
    }

    @Test
    public void signsInWithFacebookThenGoogleOnceTermsAreAccepted() throws Exception {
        AlertDialog dialog = open(false);
        // Without accepting the terms the positive button only shows the snackbar and no login
        // happens.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(showsSnackbar(dialog, R.string.please_agree_tos));
        assertTrue(logins.isEmpty());

        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        // Checking the box stores the acceptance in preferences at once, before any button is
        // pressed.
        assertTrue(SharedPreference.readBoolean("comments_tos", false));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The login completes asynchronously, so the test waits for the listener's first call.
        UiTestUtil.waitFor(() -> logins.size() == 1);
        assertFalse(dialog.isShowing());
        // A successful sign-in closes the dialog and finishes the activity with RESULT_OK.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(controllers.get(0).get()).getResultCode());
        assertEquals("Facebook", CommentsManager.getNetworkName());

        // A second activity opens with the terms already accepted, and Google is chosen instead of
        // the default.
        dialog = open(true);
        ((RadioGroup) dialog.findViewById(R.id.radio_networks)).check(R.id.radio_google);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        UiTestUtil.waitFor(() -> logins.size() == 2);
        assertFalse(dialog.isShowing());
        assertEquals("Google", CommentsManager.getNetworkName());
        // Both identities signed in from this device are offered
        assertEquals(2, logins.get(1).size());
    }

    @Test
    public void networkErrorKeepsTheDialogAndCancelClosesIt() {
        AlertDialog dialog = open(true);
        ConnectivityManager cm = (ConnectivityManager) dialog.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the sign-in attempt fails before any login begins.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        assertTrue(dialog.isShowing());
        assertTrue(showsSnackbar(dialog, R.string.connection_error));
        // After the failure the progress indicator is hidden, the dialog stays open and nobody is
        // signed in.
        assertEquals(View.GONE, dialog.findViewById(R.id.progress).getVisibility());
        assertFalse(CommentsManager.isLoggedIn());

        // Cancel closes the dialog.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
    }
}
