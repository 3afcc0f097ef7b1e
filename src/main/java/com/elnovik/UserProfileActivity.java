package com.elnovik;

import android.os.Bundle;
import android.widget.TextView;

import com.elnovik.fragments.CommentLoginDialog;
import com.elnovik.model.LoginIdentity;
import com.elnovik.social.CommentsManager;
import com.elnovik.utilities.AppNavigator;
import com.elnovik.utilities.ImageLoader;

import java.util.ArrayList;

/**
 * A user's profile; CommonUtilities.generateUserProfileIntent and the push notifications open it.
 * The user's own profile (its intent carries the server key) asks a signed-out user to sign in first.
 */
public class UserProfileActivity extends BaseActivity {

    private final CommentsManager.CommentsListener loginListener = new CommentsManager.BaseCommentListener() {
        @Override
        public void onLogin(boolean newUser, boolean autoLogin, ArrayList<LoginIdentity> users) {
            show(CommentsManager.getCurrentUserIdentity());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        if (getIntent().hasExtra("bundle_server_key") && !CommentsManager.isLoggedIn()) {
            CommentsManager.getInstance(this).addListener(loginListener);
            if (savedInstanceState == null) {
                new CommentLoginDialog().show(getSupportFragmentManager(), CommentLoginDialog.TAG);
            }
        } else {
            show(new LoginIdentity(getIntent().getStringExtra("bundle_username"),
                    getIntent().getStringExtra("bundle_network_name"),
                    getIntent().getStringExtra("bundle_display_name")));
        }
    }

    private void show(LoginIdentity user) {
        ((TextView) findViewById(R.id.profile_name)).setText(user.displayName);
        ((TextView) findViewById(R.id.profile_network)).setText(user.networkName);
        // The user name is the network's user id, so the avatar is the network's (placeholder without one)
        new ImageLoader(this).loadUserAvatar(findViewById(R.id.profile_avatar), user.networkName,
                user.userName);
        findViewById(R.id.profile_followers).setOnClickListener(v -> AppNavigator.startFollowersActivity(this, user));
        findViewById(R.id.profile_following).setOnClickListener(v -> AppNavigator.startFollowingActivity(this, user));
    }

    @Override
    protected void onDestroy() {
        CommentsManager.getInstance(this).removeListener(loginListener);
        super.onDestroy();
    }
}
