package com.elnovik;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elnovik.fragments.CommentLoginDialog;
import com.elnovik.model.LoginIdentity;
import com.elnovik.social.CommentsManager;

import java.util.ArrayList;

/**
 * Sign-in screen started for a result: shows the network chooser and answers RESULT_OK once the
 * comments login succeeded. "login_activity_action_type" is 1 for an anonymous user who links a
 * social account, 2 for everyone else.
 */
public class LoginActivity extends BaseActivity {

    private final CommentsManager.CommentsListener loginListener = new CommentsManager.BaseCommentListener() {
        @Override
        public void onLogin(boolean newUser, boolean autoLogin, ArrayList<LoginIdentity> users) {
            setResult(RESULT_OK);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommentsManager.getInstance(this).addListener(loginListener);
        // The screen ends with the chooser, signed in or not
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f instanceof CommentLoginDialog && !isChangingConfigurations()) {
                    finish();
                }
            }
        }, false);
        if (savedInstanceState == null) {
            CommentLoginDialog.newInstance(getIntent().getIntExtra("login_activity_action_type", 2))
                    .show(getSupportFragmentManager(), CommentLoginDialog.TAG);
        }
    }

    @Override
    protected void onDestroy() {
        CommentsManager.getInstance(this).removeListener(loginListener);
        super.onDestroy();
    }
}
