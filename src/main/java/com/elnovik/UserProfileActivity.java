package com.elnovik;

/**
 * A user's profile; CommonUtilities.generateUserProfileIntent and the push notifications open it.
 */
public class UserProfileActivity extends BaseActivity {
}
