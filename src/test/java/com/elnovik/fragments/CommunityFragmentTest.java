/*
 * Tests the community tab of MainActivity end to end against a local backend on port 8765. Each
 * test opens the main screen, selects the community tab and waits until the fragment's pager has
 * an adapter, that is, until the mailboxes have loaded into one page per mailbox. The tests then
 * drive the FAB, the compose and sign-in screens and language broadcasts, passing started intents
 * and results between activities through Robolectric shadows. Several tests stop the backend, so
 * setUp and the @After method both start it, and the @After method restores the default Locale
 * that the right-to-left test changes.
 */
package com.elnovik.fragments;

import static com.elnovik.UiTestUtil.findText;
import static com.elnovik.UiTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.elnovik.ComposeSoapboxEntryActivity;
import com.elnovik.LoginActivity;
import com.elnovik.MainActivity;
import com.elnovik.R;
import com.elnovik.features.soapbox.SoapboxEntry;
import com.elnovik.features.soapbox.SoapboxManager;
import com.elnovik.features.soapbox.SoapboxPoll;
import com.elnovik.SoapboxItemActivity;
import com.elnovik.database.EngagementsDBAdapter;
import com.elnovik.locale.AppLocale;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.EngagementMetadata;
import com.elnovik.model.LoginIdentity;
import com.elnovik.social.SocialManager;
import com.elnovik.social.UserProfileManager;
import com.elnovik.utilities.SharedPreference;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.Locale;

import backend.BackendServer;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class CommunityFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        BackendServer.start(8765);
        LocaleManager.getInstance().setCurrentLocale(new AppLocale("en", "root", ""));
    }

    @After
    public void restore() throws Exception {
        // Puts back the default Locale changed by the right-to-left test and starts the backend
        // again for tests that stopped it.
        Locale.setDefault(Locale.US);
        BackendServer.start(8765);
    }

    private void open() {
        // Builds MainActivity up to resumed and switches the bottom navigation to the community
        // tab.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        selectTab(R.id.tab_community);
    }

    private void selectTab(int tab) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(tab);
    }

    private void openCommunity() throws InterruptedException {
        open();
        // Both conditions are needed: the fragment exists before its pager has an adapter.
        waitFor(() -> community() != null && pager().getAdapter() != null);
    }

    private CommunityFragment community() {
        // The community fragment is found by a tag equal to the community string resource.
        return (CommunityFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.community));
    }

    private ViewPager pager() {
        return community().getView().findViewById(R.id.view_pager);
    }

    /**
     * Collects the pager's page titles in adapter order, which is what the tab strip shows.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager().getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager().getAdapter().getPageTitle(i)));
        }
        return titles;
    }

    private TabLayout tabStrip() {
        // The tab strip is taken to be the app bar's second child, at index 1.
        return (TabLayout) ((ViewGroup) activity.findViewById(R.id.appbar)).getChildAt(1);
    }

    private TextView text(int text) {
        return findText(activity.getWindow().getDecorView(), activity.getString(text));
    }

    /**
     * Returns the next activity started for a result and consumes it; null when nothing was
     * started.
     */
    private ShadowActivity.IntentForResult started() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void languageChanged(String lang, String... titles) throws InterruptedException {
        LocaleManager.getInstance().setCurrentLocale(new AppLocale(lang, lang, ""));
        // The broadcast is limited to the app's package; the test then waits until the pages show
        // exactly the given titles.
        activity.sendBroadcast(new Intent("event_language_changed").setPackage(activity.getPackageName()));
        waitFor(() -> titles().equals(Arrays.asList(titles)));
    }

    @Test
    public void communityTabShowsOneTabPerMailboxWithItsEntries() throws Exception {
        openCommunity();

        assertEquals(Arrays.asList("General", "Questions", "Sports"), titles());
        assertEquals(View.VISIBLE, tabStrip().getVisibility());
        ListView list = community().getCurrentVisibleFragment().getView().findViewById(R.id.community_list);
        // The first page's entries arrive asynchronously; the backend serves three.
        waitFor(() -> list.getCount() == 3);
        assertEquals("Which local market has the best bread?", ((SoapboxEntry) list.getItemAtPosition(0)).getTitle());

        // A tap opens the entry's detail screen
        list.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult started = started();
        assertEquals(SoapboxItemActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1002L, started.intent.getLongExtra("itemID", 0));
        // which shows the poll the list filed, with its votes
        SoapboxItemActivity poll = Robolectric.buildActivity(SoapboxItemActivity.class, started.intent).setup().get();
        assertNotNull(findText(poll.getWindow().getDecorView(), "How do you get to work?"));
        // The poll body lists each option with its vote count, one per line.
        assertTrue(((TextView) poll.findViewById(R.id.soapbox_body)).getText().toString().startsWith("Bike: 12 votes\nBus: 9 votes"));
    }

    @Test
    public void languageChangeFetchesAgain_oneMailboxHidesTheStrip_noneLeavesOneEmptyTab() throws Exception {
        openCommunity();

        // Hebrew has a single mailbox, Local, so the strip is hidden.
        languageChanged("he", "Local");
        assertEquals(View.GONE, tabStrip().getVisibility());
        // An edition without a community
        languageChanged("fr", "");
        assertEquals(View.GONE, tabStrip().getVisibility());
    }

    @Test
    public void rightToLeftReversesTheTabsAndStartsAtTheFirstMailbox() throws Exception {
        Locale.setDefault(new Locale("he"));
        openCommunity();

        // Under a right-to-left default locale the pages are reversed, so index 2 is General, the
        // first mailbox, and the pager starts there.
        assertEquals(Arrays.asList("Sports", "Questions", "General"), titles());
        assertEquals(2, pager().getCurrentItem());
    }

    @Test
    public void mailboxesAreKeptAcrossRecreationWithoutFetching() throws Exception {
        openCommunity();
        // With the backend down, the recreated screen can show the mailboxes only if they were
        // kept.
        BackendServer.stop();

        controller.recreate();
        activity = controller.get();
        waitFor(() -> community() != null && pager().getAdapter() != null);

        assertEquals(Arrays.asList("General", "Questions", "Sports"), titles());
        // No snackbar means recreation did not fail on a fetch.
        assertNull(activity.findViewById(com.google.android.material.R.id.snackbar_text));
        assertEquals(View.VISIBLE, tabStrip().getVisibility());

        // A view made again within the same activity leaves one strip in the app bar
        activity.getSupportFragmentManager().beginTransaction().detach(community()).commitNow();
        // Detaching and attaching rebuilds the fragment's view; counting TabLayout children checks
        // that the rebuild did not add a second strip.
        activity.getSupportFragmentManager().beginTransaction().attach(community()).commitNow();
        waitFor(() -> pager().getAdapter() != null);
        ViewGroup appBar = activity.findViewById(R.id.appbar);
        int strips = 0;
        for (int i = 0; i < appBar.getChildCount(); i++) {
            strips += appBar.getChildAt(i) instanceof TabLayout ? 1 : 0;
        }
        assertEquals(1, strips);
    }

    @Test
    public void backendErrorShowsRetryAndRetryLoadsTheMailboxes() throws Exception {
        BackendServer.stop();
        open();
        // With the backend down from the start, the fragment shows an error with a Retry action
        // instead of pages.
        waitFor(() -> text(R.string.error_try_again_later) != null);

        BackendServer.start(8765);
        text(R.string.retry).performClick();

        waitFor(() -> pager().getAdapter() != null);
        // Retry after restarting the backend loads the three mailboxes.
        assertEquals(3, pager().getAdapter().getCount());
    }

    @Test
    public void fabSignsInWhenComposingIsNotAllowedAndASignInOpensTheOptions() throws Exception {
        openCommunity();
        SocialManager.getInstance().getFacebookSocial().logout(activity);
        SocialManager.getInstance().getGoogleSocial().logout(activity);
        View fab = activity.findViewById(R.id.fab);

        fab.performClick();
        ShadowActivity.IntentForResult login = started();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Signed out, the FAB starts LoginActivity with action type 2; the request code is masked
        // to its low 16 bits, where the fragment's own request code sits.
        assertEquals(2, login.intent.getIntExtra("login_activity_action_type", 0));
        assertEquals(7, login.requestCode & 0xffff);

        // An anonymous user not linked to a social account is asked to link one
        SharedPreference.writeString("comments_server_key", "key-1");
        SharedPreference.writeString("comments_network_name", "Anonymous");
        fab.performClick();
        assertEquals(1, started().intent
                .getIntExtra("login_activity_action_type", 0));

        // Returning RESULT_OK for the first login request opens the compose options.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
        waitFor(() -> text(R.string.community_new_poll) != null);
    }

    @Test
    public void fabOpensTheOptionsForASignedInUser_hidingTheTabMarksEngagementsSeen() throws Exception {
        // Preferences alone make the user signed in with Google before the screen opens.
        SharedPreference.writeString("comments_server_key", "key-1");
        SharedPreference.writeString("comments_network_name", "Google");
        openCommunity();
        activity.findViewById(R.id.fab).performClick();
        waitFor(() -> text(R.string.community_new_question) != null);
        // A signed-in tap shows the options without starting any activity; back closes them.
        assertNull(started());
        activity.onBackPressed();

        // An engagement stored while the community tab is shown must be marked seen once the tab
        // is hidden.
        EngagementMetadata engagement = new EngagementMetadata();
        engagement.setType("POLL-VOTES");
        engagement.setItemId(1002);
        engagement.setTime(System.currentTimeMillis());
        EngagementsDBAdapter.getInstance(activity).insert(engagement);
        selectTab(R.id.tab_news);
        waitFor(() -> community().isHidden());

        assertTrue(EngagementsDBAdapter.getInstance(activity).getAll().get(0).isSeen());
        // Hiding the community tab also hides the tab strip.
        assertEquals(View.GONE, tabStrip().getVisibility());
    }

    @Test
    public void composeResultIsBroadcast() throws Exception {
        openCommunity();
        // The compose options open the compose screen for the tab's mailbox
        community().showSoapboxOptionsFragment();
        waitFor(() -> text(R.string.community_new_post) != null);
        text(R.string.community_new_post).performClick();
        ShadowActivity.IntentForResult compose = started();
        // New post is entry type 1, filed under the current page's mailbox, General at index 0,
        // with request code 6.
        assertEquals(1, compose.intent.getIntExtra("bundle_sp_entry_type", -1));
        assertEquals("General", compose.intent.getStringArrayExtra("mailbox")[0]);
        assertEquals(6, compose.requestCode);

        // An OK result carrying itemID 77 is rebroadcast as a new-community-entry event with the
        // same id.
        shadowOf(activity).receiveResult(compose.intent, Activity.RESULT_OK, new Intent().putExtra("itemID", 77L));
        Intent sent = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("event_new_community_entry", sent.getAction());
        assertEquals(77L, sent.getLongExtra("itemID", 0));
    }

    /** Opens the compose screen that this option of the FAB's choice starts. */
    private ComposeSoapboxEntryActivity compose(int option) throws InterruptedException {
        waitFor(() -> text(option) != null);
        text(option).performClick();
        return Robolectric.buildActivity(ComposeSoapboxEntryActivity.class, started().intent).setup().get();
    }

    /**
     * Fills the title and text fields and presses send; the screen may finish or stay open
     * depending on the server's answer.
     */
    private ComposeSoapboxEntryActivity send(ComposeSoapboxEntryActivity screen, String title, String text) {
        ((EditText) screen.findViewById(R.id.compose_title)).setText(title);
        ((EditText) screen.findViewById(R.id.compose_text)).setText(text);
        screen.findViewById(R.id.compose_send).performClick();
        return screen;
    }

    /** Hands a finished screen's result to the main screen, which started it. */
    private void returnResult(Activity screen) throws InterruptedException {
        waitFor(screen::isFinishing);
        shadowOf(activity).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Top entry of the list on the visible page.
     */
    private SoapboxEntry firstEntry() {
        ListView list = community().getCurrentVisibleFragment().getView().findViewById(R.id.community_list);
        return (SoapboxEntry) list.getItemAtPosition(0);
    }

    @Test
    public void signedInThroughTheFabAPostAndAPollAreListedFirst_badWordsKeepTheScreen_backKeepsADraft() throws Exception {
        openCommunity();
        // Page 2 is Sports in left-to-right order, so the entries composed below are filed there.
        pager().setCurrentItem(2);
        activity.findViewById(R.id.fab).performClick();
        // The FAB started LoginActivity, which is built here and signed in through its dialog with
        // the terms accepted.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) login.getSupportFragmentManager()
                .findFragmentByTag(CommentLoginDialog.TAG)).getDialog();
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnResult(login);

        // Signed in, the tab opens the choice at once
        returnResult(send(compose(R.string.community_new_post), "Ferry times", "The early boat runs again."));
        waitFor(() -> "Ferry times".equals(firstEntry().getTitle()));
        assertEquals("Sports", firstEntry().mailbox);

        activity.findViewById(R.id.fab).performClick();
        // Each line of the poll text becomes one option: "Bow\nStern" gives Bow and Stern.
        returnResult(send(compose(R.string.community_new_poll), "Best seat?", "Bow\nStern"));
        waitFor(() -> "Best seat?".equals(firstEntry().getTitle()));
        assertEquals(Arrays.asList("Bow", "Stern"), ((SoapboxPoll) firstEntry()).options);

        // Refused: the bad-words snackbar, and the screen stays open with its text
        activity.findViewById(R.id.fab).performClick();
        // The backend refuses this title: the bad-words snackbar appears and the screen does not
        // finish.
        ComposeSoapboxEntryActivity refused = send(compose(R.string.community_new_post), "Stupid ferry", "Late again.");
        waitFor(() -> findText(refused.getWindow().getDecorView(), refused.getString(R.string.error_bad_words)) != null);
        assertFalse(refused.isFinishing());

        // Back keeps the text as the draft, which the next compose screen fills in; Delete empties it
        refused.onBackPressed();
        returnResult(refused);
        waitFor(() -> text(R.string.last_draft_saved) != null);
        activity.findViewById(R.id.fab).performClick();
        EditText draft = compose(R.string.community_new_post).findViewById(R.id.compose_text);
        assertEquals("Late again.", draft.getText().toString());
        text(R.string.delete).performClick();
        assertEquals("", SharedPreference.readString("sp_draft", null));
    }

    @Test
    public void aRequestGivenUpWhileTheBackendWaitsFailsQuietly() throws Exception {
        BackendServer.stop();
        List<Throwable> undelivered = new ArrayList<>();
        // Collects errors that RxJava cannot deliver to a subscriber; the test requires none.
        RxJavaPlugins.setErrorHandler(undelivered::add);
        // One io thread that a disposal interrupts, as Schedulers.io() does, and that can be awaited
        ExecutorService io = Executors.newSingleThreadExecutor();
        // Every io scheduler call gets an interruptible scheduler on this one executor, so the
        // threads can be awaited after shutdown.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(io, true));
        // A socket on the backend port that accepts connections but never replies, so each request
        // hangs until disposed.
        try (ServerSocket silentBackend = new ServerSocket(8765, 5, InetAddress.getLoopbackAddress())) {
            List<Single<?>> requests = Arrays.asList(
                    new SoapboxManager(RuntimeEnvironment.getApplication()).getMailBoxes(),
                    UserProfileManager.getInstance(RuntimeEnvironment.getApplication())
                            .getFollowers(new LoginIdentity("ann", "facebook", "Ann"), false));
            for (Single<?> request : requests) {
                List<Object> answers = new ArrayList<>();
                // Both success and error go into answers, so any delivery at all would fail the
                // check.
                Disposable screen = request.subscribe(answers::add, answers::add);
                try (Socket waiting = silentBackend.accept()) {
                    // Disposing while the connection is still open gives the request up mid-flight
                    // and interrupts its thread.
                    screen.dispose();
                }
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(new ArrayList<>(), answers);
            }
            io.shutdown();
            // Waits for the io thread to finish, so any error raised by the interrupted call has
            // reached the handler before the check.
            assertTrue(io.awaitTermination(10, TimeUnit.SECONDS));
        } finally {
            // Restores the default error and scheduler handlers even if an assertion fails.
            RxJavaPlugins.reset();
        }
        assertEquals(new ArrayList<>(), undelivered);
    }
}
