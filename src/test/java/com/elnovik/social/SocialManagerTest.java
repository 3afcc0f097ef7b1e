/*
 * Checks how SocialManager signs Facebook and Google in and out and tells its listeners, and how a
 * result from the credential chooser signs a user in silently. Two listeners, first and second,
 * are added in that order to the shared manager. Each logs its calls as name, event and network
 * name into calls. tearDown removes them, stops listening to CommentsManager and signs both
 * networks out, because all of this state outlives a single test.
 */
package com.elnovik.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elnovik.FeedTestSupport;
import com.elnovik.UiTestUtil;
import com.google.android.gms.auth.api.credentials.Credential;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialManagerTest {

    private final List<String> calls = new ArrayList<>();
    private final List<SocialManager.SocialListener> listeners = new ArrayList<>();
    private final SocialTestSupport events = new SocialTestSupport();
    private final SocialManager socialManager = SocialManager.getInstance();
    private Activity activity;

    /**
     * Each listener writes entries such as "first in Facebook", so one list shows both which
     * events came and in which listener order.
     */
    private SocialManager.SocialListener listener(final String name) {
        return new SocialManager.SocialListener() {
            @Override
            public void onLoggedIn(SocialNetwork network) {
                calls.add(name + " in " + network.getNetworkName());
            }

            @Override
            public void onLoggedOut(SocialNetwork network) {
                calls.add(name + " out " + network.getNetworkName());
            }

            @Override
            public void onError(SocialNetwork network) {
                calls.add(name + " error " + network.getNetworkName());
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        FeedTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Added as first, then second; the expected call order in the login test depends on this.
        for (String name : new String[]{"first", "second"}) {
            listeners.add(listener(name));
            socialManager.addSocialListener(listeners.get(listeners.size() - 1));
        }
        CommentsManager.getInstance(activity).addListener(events);
    }

    @After
    public void tearDown() {
        for (SocialManager.SocialListener listener : listeners) {
            socialManager.removeSocialListener(listener);
        }
        CommentsManager.getInstance(activity).removeListener(events);
        SocialTestSupport.signOutNetworks(activity);
    }

    @Test
    public void loginAndLogoutReachListenersNewestFirstErrorsOldestFirst() {
        socialManager.getFacebookSocial().login(activity);
        assertTrue(socialManager.isFacebookLoggedIn());
        // Names match exactly: "facebook" is no network
        socialManager.logout(activity, "facebook");
        assertTrue(socialManager.isFacebookLoggedIn());
        socialManager.logout(activity, "Facebook");
        assertFalse(socialManager.isFacebookLoggedIn());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the Google login fails and both listeners get onError.
        shadowOf(cm).setActiveNetworkInfo(null);
        socialManager.getGoogleSocial().login(activity);

        assertFalse(socialManager.isGoogleLoggedIn());
        // Logins and logouts reach second before first, the newest listener first, while errors
        // reach first before second.
        assertEquals(Arrays.asList("second in Facebook", "first in Facebook", "second out Facebook",
                "first out Facebook", "first error Google", "second error Google"), calls);
    }

    @Test
    public void chooserResultsSignInSilently() throws Exception {
        // No credential picked: nobody is signed in
        socialManager.onActivityResult(activity, 10, Activity.RESULT_CANCELED, null);
        Credential credential = SocialTestSupport.newCredential();
        // The picked credential travels in the intent under Credential.EXTRA_KEY.
        socialManager.onActivityResult(activity, 10, Activity.RESULT_OK,
                new Intent().putExtra(Credential.EXTRA_KEY, credential));
        UiTestUtil.waitFor(() -> events.logins.size() == 1);

        // The sign-in is marked automatic, and the display name and network come from the
        // credential, whose account type newCredential sets to the Facebook identity.
        assertEquals(Arrays.asList(true), events.autoLogins);
        assertEquals(credential.getName(), CommentsManager.getCurrentDisplayName());
        assertEquals("Facebook", CommentsManager.getNetworkName());
    }
}
