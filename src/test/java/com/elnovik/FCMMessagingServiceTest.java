/*
 * Robolectric tests of FCMMessagingService: each test turns key/value string pairs into a
 * messaging intent, runs the service until it stops itself, then inspects what was posted in the
 * shadow NotificationManager. check asserts the notification's id, title and text and the back
 * stack of its content PendingIntent, then returns the target intent for type-specific extras. The
 * tests cover each message type, the image notification and its actions, the settings switches,
 * invalid payloads, a badge while the main screen is open, number parsing, notification ids and
 * token upload. setUp resets the shared test state before every test, so preferences and login
 * written by one test do not reach the next.
 */
package com.elnovik;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elnovik.database.ItemMetaDataDbAdapter;
import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.locale.AppLocale;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.LoginIdentity;
import com.elnovik.model.RelatedItems;
import com.elnovik.utilities.SharedPreference;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FCMMessagingServiceTest {

    /**
     * EXTRA_TEMPLATE holds the style's class name, so big text notifications are recognised by
     * this string.
     */
    private static final String BIG_TEXT = "android.app.Notification$BigTextStyle";

    private Context context;
    private ShadowNotificationManager shade;

    @Before
    public void setUp() throws Exception {
        FeedTestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        shade = shadowOf(manager());
    }

    /** Hands the intent to the service as Firebase does and waits until the service has handled it. */
    static void run(Intent intent) throws Exception {
        // Creates the service and starts it with flags 0 and start id 1, then waits for it to stop
        // itself, so any work finished off the calling thread is done before assertions read the
        // shade.
        ServiceController<FCMMessagingService> service =
                Robolectric.buildService(FCMMessagingService.class, intent).create().startCommand(0, 1);
        UiTestUtil.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    static void deliver(String... pairs) throws Exception {
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // Even indices are keys and the following index the value: deliver("alert", "x",
        // "item_id", "42") puts two string extras. An odd number of arguments throws on the
        // missing value.
        for (int i = 0; i < pairs.length; i += 2) {
            message.putExtra(pairs[i], pairs[i + 1]);
        }
        run(message);
    }

    /** Delivers the payload, checks the one notification it posts and returns the screen it opens. */
    private Intent check(int id, Class<?> screen, String title, String text, String... payload) throws Exception {
        // Clears the shade so the size check of 1 counts only this payload's notification.
        manager().cancelAll();
        deliver(payload);
        assertEquals(1, shade.size());
        Notification n = shade.getNotification(id);
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intents form the back stack the notification opens; the last one is the screen
        // shown.
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        Intent target = intents[intents.length - 1];
        assertEquals(screen.getName(), target.getComponent().getClassName());
        // Back from any other screen lands on the main screen
        assertEquals(MainActivity.class.getName(), intents[0].getComponent().getClassName());
        // A MainActivity target makes a stack of one; any other screen makes two, MainActivity
        // then the target.
        assertEquals(screen == MainActivity.class ? 1 : 2, intents.length);
        assertEquals("com.elnovik.notification", target.getAction());
        return target;
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Writes the four comment-account preferences; the follow notifications expect them and post
     * nothing without them.
     */
    private static void logIn() {
        SharedPreference.writeString("comments_server_key", "key-1");
        SharedPreference.writeString("comments_user_name", "me");
        SharedPreference.writeString("comments_network_name", "Google");
        SharedPreference.writeString("comments_display_name", "Me");
    }

    /**
     * Formats a string resource with the given arguments, as the service is expected to.
     */
    private String s(int id, Object... args) {
        return context.getString(id, args);
    }

    @Test
    public void eachTypePostsItsNotification() throws Exception {
        String app = s(R.string.app_name);
        logIn();
        // An article notification uses its item_id as the id and the app name as title.
        Intent target = check(42, ItemViewActivity.class, app, "Rates cut",
                "alert", "Rates cut", "item_id", "42", "summary_id", "7");
        assertArrayEquals(new long[]{42}, target.getLongArrayExtra("bundle_key_id"));
        assertEquals(BIG_TEXT, shade.getNotification(42).extras.getString(Notification.EXTRA_TEMPLATE));
        target = check(1, CommentsListActivity.class, app, s(R.string.comment_reply_notification, "Ann", "hi"),
                "comments_alert", "hi", "author", "Ann", "item_id", "5", "comment_type", "question", "question_id", "9");
        // The question comment type is expected as bundle_comment_type 3, and question_id is
        // passed on as parent_id.
        assertEquals(3, target.getIntExtra("bundle_comment_type", 0));
        assertEquals(9, target.getLongExtra("parent_id", 0));
        target = check(2, SoapboxItemActivity.class, app, s(R.string.upvotes_notification, 5, "nice"),
                "comment_voted_alert", "nice", "upvotes", "5", "comment_type", "poll", "item_id", "8");
        // Here the poll comment type is expected as entry type 0 on the soapbox screen.
        assertEquals(0, target.getIntExtra("bundle_sp_entry_type", -1));
        target = check(3, ItemViewActivity.class, app, s(R.string.item_tagged_notification),
                "item_tagged_alert", "x", "item_id", "11");
        assertEquals("TAGGED-AN-ITEM", target.getStringExtra("bundle_ug_type"));
        // Obtained and dusty badges share id 4 but open different screens: the badge screen for an
        // upgrade, the profile for a dusty badge.
        target = check(4, WonBadgeActivity.class, s(R.string.congratulations), s(R.string.notification_badge_upgrade),
                "collapse_key", "badge_obtained", "user_badge_type", "reader", "user_badge_level", "2");
        assertEquals(2, target.getIntExtra("badgeLevel", 0));
        check(4, UserProfileActivity.class, s(R.string.notification_badge_dusty_title), s(R.string.notification_badge_dusty_desc),
                "collapse_key", "badge_got_dusty", "user_badge_type", "reader", "user_badge_level", "1");
        target = check(5, MainActivity.class, app, s(R.string.notification_massive_invite_friend_installed, 3, app),
                "collapse_key", "invitee_has_installed", "installs_obtained", "3");
        assertEquals(3, target.getIntExtra("installs_obtained", 0));
        check(6, MainActivity.class, app, s(R.string.notification_massive_invite_complete),
                "collapse_key", "won_invite_challenge", "installs_obtained", "3");
        target = check(7, SoapboxItemActivity.class, app, s(R.string.notification_post_upvotes, 4L),
                "collapse_key", "post_vote", "post_vote", "My post", "post_id", "21", "upvotes", "4");
        assertEquals(21, target.getLongExtra("itemID", 0));
        check(8, SoapboxItemActivity.class, app, s(R.string.notification_poll_votes, 10L),
                "collapse_key", "poll_vote", "poll_vote", "Best?", "poll_id", "22", "total_votes", "10");
        check(9, SoapboxItemActivity.class, app, s(R.string.notification_poll_closed),
                "collapse_key", "poll_closed", "poll_closed", "Best?", "poll_id", "22");
        check(10, SoapboxItemActivity.class, app, s(R.string.notification_post_commented, 2),
                "collapse_key", "post_commented", "post_commented", "My post", "post_id", "21", "comment_count", "2");
        // A follow notification's id is the hash of the follower's userName, so each follower gets
        // their own notification; the opened screen is given the logged-in identity.
        target = check("bob".hashCode(), FollowersFollowingActivity.class, s(R.string.notification_user_followed_me_title),
                s(R.string.notification_user_followed_me, "Bob"),
                "collapse_key", "user_followed_me", "networkName", "Google", "userName", "bob", "displayName", "Bob");
        assertEquals("me", ((LoginIdentity) target.getSerializableExtra("bundle_id")).userName);
        check(31, SoapboxQuestionActivity.class, s(R.string.notification_followed_user_posted_title, "Sports"),
                s(R.string.notification_followed_user_posted, "Bob", "question"), "collapse_key", "followed_user_posted",
                "networkName", "Google", "userName", "bob", "displayName", "Bob", "comment_type", "question",
                "item_id", "31", "mailbox", "Sports");
        // Answered and selected notifications for question 42 get different ids, built from the
        // question id and a per-type suffix, so both can be shown together.
        check("42_14".hashCode(), SoapboxQuestionActivity.class, s(R.string.notification_question_answered_title, "Sports"),
                s(R.string.notification_question_answered_content, "Yes"),
                "collapse_key", "question_answered", "question_answered", "Yes", "mailbox", "Sports", "question_id", "42");
        check("42_15".hashCode(), SoapboxQuestionActivity.class, s(R.string.notification_answer_selected_title, "Sports"),
                s(R.string.notification_answer_selected_content, "Yes"),
                "collapse_key", "answer_selected", "answer_selected", "Yes", "mailbox", "Sports", "question_id", "42");
    }

    @Test
    public void articleImageGivesBigPictureWithShareAndReadLater() throws Exception {
        // The locale is set with the configured API host, without its trailing slash, before the
        // image notification is delivered.
        String host = ElnoVikApplication.getinstance().config.getApiBaseUrl().replaceAll("/$", "");
        LocaleManager.getInstance().setCurrentLocale(new AppLocale("en", LocaleManager.MAIN_SUBSYSTEM, host));
        deliver("alert", "Harbour reopens", "item_id", "77", "imageURL", "harbour_480.png", "uri", "http://news.test/77");
        Notification n = shade.getNotification(77);
        assertEquals("android.app.Notification$BigPictureStyle", n.extras.getString(Notification.EXTRA_TEMPLATE));
        // The share action's saved intent wraps the real share intent in EXTRA_INTENT, whose text
        // is the title and the uri on two lines.
        Intent share = shadowOf(n.actions[0].actionIntent).getSavedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Harbour reopens\nhttp://news.test/77", share.getStringExtra(Intent.EXTRA_TEXT));

        // Read later saves the article and takes the notification away
        Intent readLater = shadowOf(n.actions[1].actionIntent).getSavedIntent();
        // onHandleIntent is called directly, so the save and the cancel have happened when the
        // next lines run.
        Robolectric.buildService(SaveReadLaterService.class, readLater).create().get().onHandleIntent(readLater);
        List<RelatedItems> saved = ItemMetaDataDbAdapter.getInstance(context).getAllReadLaterItems();
        assertEquals(77, saved.get(0).getItemID());
        assertEquals("Harbour reopens", saved.get(0).getTitle());
        assertEquals(0, shade.size());

        // An image that does not load falls back to big text without actions
        deliver("alert", "Harbour reopens", "item_id", "78", "imageURL", "missing_480.png", "uri", "http://news.test/78");
        assertEquals(BIG_TEXT, shade.getNotification(78).extras.getString(Notification.EXTRA_TEMPLATE));
        // Without a loaded image no actions are added, so the actions array is null.
        assertEquals(null, shade.getNotification(78).actions);
    }

    @Test
    public void settingsSilenceTheirNotifications() throws Exception {
        // With notifications switched off neither articles nor post votes post anything, while
        // replies still post, as the vibration check below shows.
        SharedPreference.writeBoolean("notificationsEnabled", false);
        deliver("alert", "Rates cut", "item_id", "42");
        deliver("collapse_key", "post_vote", "post_vote", "My post", "post_id", "21");
        assertEquals(0, shade.size());
        // Replies have their own switch, and vibration its own
        SharedPreference.writeBoolean("notificationsVibrateEnabled", false);
        deliver("comments_alert", "hi", "author", "Ann");
        // The vibration switch clears DEFAULT_VIBRATE from the reply's defaults without silencing
        // it.
        assertEquals(0, shade.getNotification(1).defaults & Notification.DEFAULT_VIBRATE);
        SharedPreference.writeBoolean("comments_reply_not", false);
        manager().cancelAll();
        deliver("comments_alert", "hi again", "author", "Ann");
        assertEquals(0, shade.size());
    }

    @Test
    public void badPayloadsPostNothing() throws Exception {
        // Each payload differs from a valid one in eachTypePostsItsNotification: an
        // uninstall-tracking marker, a reply without author, a non-numeric post id, badge level 4,
        // zero installs, a follow and a followed post before logIn (the post also lacks mailbox),
        // and, after logIn, a follow under the fr locale with an empty host.
        deliver("airbridge-uninstall-tracking", "true", "alert", "Rates cut");
        deliver("comments_alert", "hi");
        deliver("collapse_key", "post_vote", "post_vote", "My post", "post_id", "x21");
        deliver("collapse_key", "badge_obtained", "user_badge_type", "reader", "user_badge_level", "4");
        deliver("collapse_key", "invitee_has_installed", "installs_obtained", "0");
        deliver("collapse_key", "user_followed_me", "networkName", "Google", "userName", "bob", "displayName", "Bob");
        deliver("collapse_key", "followed_user_posted", "networkName", "Google", "userName", "bob",
                "displayName", "Bob", "comment_type", "question", "item_id", "31");
        logIn();
        LocaleManager.getInstance().setCurrentLocale(new AppLocale("fr", "fr", ""));
        deliver("collapse_key", "user_followed_me", "networkName", "Google", "userName", "bob", "displayName", "Bob");
        assertEquals(0, shade.size());
    }

    @Test
    public void badgeInForegroundIsShownByTheOpenScreen() throws Exception {
        // With the main screen open, an obtained badge starts the badge screen directly instead of
        // posting a notification.
        MainActivity activity = FeedTestSupport.launch().get();
        deliver("collapse_key", "badge_obtained", "user_badge_type", "reader", "user_badge_level", "2");
        Intent won = shadowOf(activity).getNextStartedActivity();
        assertEquals(WonBadgeActivity.class.getName(), won.getComponent().getClassName());
        assertEquals("reader", won.getStringExtra("badgeType"));
        assertEquals(2, won.getIntExtra("badgeLevel", 0));
        deliver("collapse_key", "badge_got_dusty", "user_badge_type", "reader", "user_badge_level", "3");
        // The dusty badge appears as text in the open screen; waitFor polls because it shows up
        // asynchronously, and the shade stays empty.
        UiTestUtil.waitFor(() -> UiTestUtil.findText(activity.getWindow().getDecorView(), s(R.string.notification_badge_dusty_title)) != null);
        assertEquals(0, shade.size());
        View badge = Robolectric.buildActivity(WonBadgeActivity.class, won).setup().get().getWindow().getDecorView();
        assertNotNull(UiTestUtil.findText(badge, s(R.string.notification_badge_upgrade)));
    }

    @Test
    public void aWonBadgeNotificationOpensTheBadgeWithItsTypeAndLevel() throws Exception {
        Intent target = check(4, WonBadgeActivity.class, s(R.string.congratulations), s(R.string.notification_new_badge),
                "collapse_key", "badge_obtained", "user_badge_type", "reader", "user_badge_level", "1");
        View badge = Robolectric.buildActivity(WonBadgeActivity.class, target).setup().get().getWindow().getDecorView();
        assertNotNull(UiTestUtil.findText(badge, s(R.string.notification_new_badge)));
        assertNotNull(UiTestUtil.findText(badge, "reader, level 1"));
    }

    @Test
    public void twoShownNotificationsOpenTheirOwnEntries() throws Exception {
        deliver("collapse_key", "post_vote", "post_vote", "My post", "post_id", "36", "upvotes", "4");
        deliver("collapse_key", "poll_vote", "poll_vote", "Best?", "poll_id", "46", "total_votes", "10");
        Intent[] opened = shadowOf(shade.getNotification(8).contentIntent).getSavedIntents();
        // The poll notification's content intent carries poll id 46, not the post's 36, so the two
        // notifications do not share one PendingIntent.
        assertEquals(46, opened[opened.length - 1].getLongExtra("itemID", 0));
    }

    @Test
    public void newTokenReachesTheBackend() throws Exception {
        // nanoTime makes the token unique, so a token left by an earlier run cannot satisfy the
        // wait.
        String token = "token-" + System.nanoTime();
        run(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, token));
        UiTestUtil.waitFor(() -> backendTokens().contains("\"" + token + "\""));
    }

    private static String backendTokens() {
        // Any failure to read the backend's token list returns an empty string, so waitFor keeps
        // polling instead of failing.
        try (InputStream in = new URL(ElnoVikApplication.getinstance().config.getApiBaseUrl() + "push/tokens").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void typeChecksRunInOrder() throws Exception {
        String app = s(R.string.app_name);
        // An article key wins over a reply, a tag over any collapse_key
        check(42, ItemViewActivity.class, app, "Rates cut",
                "alert", "Rates cut", "comments_alert", "hi", "author", "Ann", "item_id", "42");
        check(3, ItemViewActivity.class, app, s(R.string.item_tagged_notification),
                "item_tagged_alert", "x", "collapse_key", "post_vote", "post_vote", "My post", "post_id", "21");
        // personal_alert stands in for an empty alert
        check(7, ItemViewActivity.class, app, "For you", "alert", "", "personal_alert", "For you", "item_id", "7");
        // A follow without all three identity fields is no known type
        manager().cancelAll();
        logIn();
        deliver("collapse_key", "user_followed_me", "networkName", "Google", "userName", "bob");
        assertEquals(0, shade.size());
    }

    @Test
    public void badNumbersReadAsTheirDefaults() throws Exception {
        String app = s(R.string.app_name);
        long before = System.currentTimeMillis();
        // An item_id that is no long posts under 0; a time with a space falls back to now
        check(0, ItemViewActivity.class, app, "Rates cut", "alert", "Rates cut", "item_id", "1.5", "time", "12 ");
        assertTrue(shade.getNotification(0).when >= before);
        // "many" reads as 0 upvotes, and without an item_id the vote opens the article screen.
        check(2, ItemViewActivity.class, app, s(R.string.upvotes_notification, 0, "nice"),
                "comment_voted_alert", "nice", "upvotes", "many");
        check(1, ItemViewActivity.class, app, s(R.string.comment_reply_notification, "Ann", "hi"),
                "comments_alert", "hi", "author", "Ann", "time", "1000");
        // A parsable time is used as the notification's when, here 1000 ms.
        assertEquals(1000, shade.getNotification(1).when);
        // " 3" is not an int, so the invite count is missing and nothing is posted
        manager().cancelAll();
        // The leading space makes " 3" unparsable as an int, so the invite notification is
        // dropped.
        deliver("collapse_key", "invitee_has_installed", "installs_obtained", " 3");
        // A negative poll id posts nothing either.
        deliver("collapse_key", "poll_closed", "poll_closed", "Best?", "poll_id", "-1");
        assertEquals(0, shade.size());
    }

    @Test
    public void idsFollowTheirRules() throws Exception {
        String app = s(R.string.app_name);
        // The item id cut to its low 32 bits
        check(1, ItemViewActivity.class, app, "Rates cut", "alert", "Rates cut", "item_id", "4294967297");
        // A fixed id per type: a newer reply replaces the older one
        manager().cancelAll();
        // Replies always use id 1, so the second reply replaces the first and only its text
        // remains.
        deliver("comments_alert", "first", "author", "Ann");
        deliver("comments_alert", "second", "author", "Ann");
        assertEquals(1, shade.size());
        assertEquals(s(R.string.comment_reply_notification, "Ann", "second"),
                shade.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
