/*
 * Opens profile and follower-list screens against the backend's test users. When a test needs an
 * own profile, it signs in silently as one stored user. One test reaches the profile through a
 * push handled by the messaging service and its notification's content intent. Another reaches it
 * through an error code raised from a comments screen, and one walks from a follower list into
 * another profile. Native graphics mode is set so decoded bitmaps hold real pixels for the avatar
 * colour check.
 */
package com.elnovik;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.elnovik.fragments.CommentLoginDialog;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.SmartLockHelper;
import com.elnovik.utilities.BaseErrorHandler;
import com.elnovik.utilities.CommonUtilities;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

import static org.robolectric.Shadows.shadowOf;

/** Profiles and follower lists of the backend data's made-up users. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserProfileActivityTest {

    /**
     * Backend id of the user the tests sign in as; it also names that user's avatar file under
     * /backend/avatars.
     */
    private static final String MAGGIE = "100000000000001";

    @Before
    public void setUp() throws Exception {
        FeedTestSupport.reset();
    }

    private static void signInAsMaggie() throws Exception {
        // The password is built by SmartLockHelper.getFinalId from the id and e-mail, and the
        // account type marks the credential as a Facebook identity. The wait ends once
        // CommentsManager reports a login.
        CommentsManager.getInstance(RuntimeEnvironment.getApplication()).loginSilently(
                new Credential.Builder("maggie@example.com").setName("Maggie Thornton")
                        .setPassword(SmartLockHelper.getFinalId(MAGGIE, "maggie@example.com"))
                        .setAccountType(SmartLockHelper.LOGIN_IDENTITY_FACEBOOK).build());
        UiTestUtil.waitFor(CommentsManager::isLoggedIn);
    }

    /**
     * Runs the activity through setup, so it is resumed before the test uses it.
     */
    private static <T extends BaseActivity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Searches the whole window, so the text may appear in any view of the screen.
     */
    private static void waitForText(BaseActivity activity, String text) throws Exception {
        UiTestUtil.waitFor(() -> UiTestUtil.findText(activity.getWindow().getDecorView(), text) != null);
    }

    /** Glide decodes to RGB_565: each channel within 8 of the stored colour. */
    private static boolean near(int color, int stored) {
        // Compares the three low bytes, blue, green then red, and ignores alpha. For example,
        // 0x102030 against 0x182838 passes with a difference of 8 per channel, while 0x102030
        // against 0x192030 fails because red differs by 9.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((color >> shift & 0xff) - (stored >> shift & 0xff)) > 8) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void aDustyBadgeNotificationOpensTheSignedInUsersProfileWithTheirAvatar() throws Exception {
        signInAsMaggie();
        // The push is sent as a messaging event with the badge_got_dusty collapse key. The service
        // is waited on until it stops itself, so its notification has been posted by then.
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("collapse_key", "badge_got_dusty").putExtra("user_badge_type", "reader")
                .putExtra("user_badge_level", "2");
        ServiceController<FCMMessagingService> service =
                Robolectric.buildService(FCMMessagingService.class, push).create().startCommand(0, 1);
        UiTestUtil.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        NotificationManager shade = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification is read by id 4, and the last intent saved in its content intent opens
        // the profile.
        Intent[] tap = shadowOf(shadowOf(shade).getNotification(4).contentIntent).getSavedIntents();

        UserProfileActivity profile = open(UserProfileActivity.class, tap[tap.length - 1]);
        // Both the user's name and the network name must show.
        waitForText(profile, "Maggie Thornton");
        waitForText(profile, "Facebook");
        // Her avatar as the backend serves it, not the placeholder
        ImageView avatar = profile.findViewById(R.id.profile_avatar);
        int stored;
        // The first pixel of the stored avatar file is the expected colour. The wait keeps going
        // while the image view holds no bitmap or a bitmap whose first pixel is not near that
        // colour.
        try (InputStream in = getClass().getResourceAsStream("/backend/avatars/" + MAGGIE + ".png")) {
            stored = BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
        UiTestUtil.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && near(((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0), stored));
    }

    @Test
    public void signInErrorWhileSignedOutAsksToSignInThenShowsTheOwnProfile() throws Exception {
        CommentsListActivity comments = open(CommentsListActivity.class, new Intent());
        // Error code 2, raised while signed out, starts the profile screen. Opened from that
        // intent, the profile shows the login dialog, and signing in then fills in the user's own
        // profile.
        new BaseErrorHandler(comments).onError(2);

        UserProfileActivity profile = open(UserProfileActivity.class, shadowOf(comments).getNextStartedActivity());
        UiTestUtil.waitFor(() -> profile.getSupportFragmentManager().findFragmentByTag(CommentLoginDialog.TAG) != null);
        signInAsMaggie();
        waitForText(profile, "Maggie Thornton");
    }

    @Test
    public void followersListOpensTheirProfiles_followingNobodyShowsTheEmptyText() throws Exception {
        UserProfileActivity maggie = open(UserProfileActivity.class, CommonUtilities.generateUserProfileIntent(
                RuntimeEnvironment.getApplication(), MAGGIE, "Facebook", "Maggie Thornton"));
        // Tapping followers starts the list for that user, where each row shows a name with its
        // network in brackets.
        maggie.findViewById(R.id.profile_followers).performClick();
        FollowersFollowingActivity followers = open(FollowersFollowingActivity.class,
                shadowOf(maggie).getNextStartedActivity());
        waitForText(followers, "Peter Hollis (Facebook)");
        waitForText(followers, "Owen Barker (Google)");

        ListView list = followers.findViewById(R.id.simple_list);
        // Clicking row 0 opens that row's profile, which must show the first listed follower's
        // name.
        list.performItemClick(list.getChildAt(0), 0, 0);
        UserProfileActivity peter = open(UserProfileActivity.class, shadowOf(followers).getNextStartedActivity());
        waitForText(peter, "Peter Hollis");

        // For a user who follows nobody, the following list shows the following_empty text.
        UserProfileActivity ruth = open(UserProfileActivity.class, CommonUtilities.generateUserProfileIntent(
                RuntimeEnvironment.getApplication(), "104000000000000000004", "Google", "Ruth Calloway"));
        ruth.findViewById(R.id.profile_following).performClick();
        FollowersFollowingActivity following = open(FollowersFollowingActivity.class,
                shadowOf(ruth).getNextStartedActivity());
        waitForText(following, following.getString(R.string.following_empty));
    }
}
