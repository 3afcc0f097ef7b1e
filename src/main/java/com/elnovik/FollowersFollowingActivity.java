package com.elnovik;

/**
 * The followers or the followed users of an identity; AppNavigator and the push notifications open it.
 */
public class FollowersFollowingActivity extends BaseActivity {
}
