/*
 * Checks how SmartLockHelper saves, requests and deletes a credential, using a listener that
 * records the state of each callback in order. A first save waits for a consent screen, whose
 * answer comes back through SocialManager.onActivityResult. A request made without auto sign-in
 * starts a chooser instead of returning a credential.
 */
package com.elnovik.social;

import android.app.Activity;

import com.google.android.gms.auth.api.credentials.Credential;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartLockHelperTest {

    private final List<Integer> states = new ArrayList<>();
    /**
     * Keeps the state and ignores the action, so each test compares only the sequence of states.
     */
    private final SmartLockHelper.SmartLockListener listener = (action, state) -> states.add(state);
    private Activity activity;

    @Before
    public void setUp() {
        // The listener is registered through a static method, so tearDown removes it to keep other
        // tests' callbacks out of this list.
        SmartLockHelper.addListener(listener);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        SmartLockHelper.removeListener(listener);
    }

    @Test
    public void newCredentialWaitsForConsentThenIsSavedAndRequested() {
        Credential credential = SocialTestSupport.newCredential();
        SmartLockHelper.saveCredential(activity, credential);
        // The consent screen is started for the result SocialManager handles as code 9
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9, consent.requestCode);
        // Declined: SocialManager reports a user skip
        SocialManager.getInstance().onActivityResult(activity, 9, Activity.RESULT_CANCELED, null);

        // The second save, after the decline, is expected to finish without another consent
        // screen.
        SmartLockHelper.saveCredential(activity, credential);
        assertEquals(Arrays.asList(SmartLockHelper.STATE_PENDING_RESULT, SmartLockHelper.STATE_USER_SKIP,
                SmartLockHelper.STATE_FINISH_OK), states);
        // A plain request returns the saved credential again.
        assertEquals(credential.getId(), SmartLockHelper.request(activity).getId());
    }

    @Test
    public void missingOrInvalidInputEndsTheSave() {
        // A null activity or a null credential each end with a skip; a credential with an invalid
        // id ends with an error.
        SmartLockHelper.saveCredential(activity, null);
        SmartLockHelper.saveCredential(null, SocialTestSupport.newCredential());
        SmartLockHelper.saveCredential(activity, new Credential.Builder("").build());

        assertEquals(Arrays.asList(SmartLockHelper.STATE_SKIP, SmartLockHelper.STATE_SKIP,
                SmartLockHelper.STATE_FINISH_ERROR), states);
    }

    @Test
    public void withoutAutoSignInTheUserPicksAndADeletedCredentialIsGone() {
        Credential credential = SocialTestSupport.newCredential();
        SmartLockHelper.saveCredential(activity, credential);
        // Takes the consent screen off the queue so the next check sees only the chooser.
        shadowOf(activity).getNextStartedActivityForResult();

        SmartLockHelper.disableAutoSignIn(activity);
        assertNull(SmartLockHelper.request(activity));
        // Instead of returning a credential, request starts the chooser under code 10, the code
        // SocialManagerTest passes back to sign in.
        assertEquals(10, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        SmartLockHelper.deleteCredential(activity, credential);
        assertNull(SmartLockHelper.request(activity));
        // After deletion there is neither a credential nor a chooser.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
