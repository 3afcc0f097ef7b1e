package com.elnovik;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovik.model.LoginIdentity;
import com.elnovik.social.UserProfileManager;
import com.elnovik.utilities.AppNavigator;
import com.elnovik.utilities.LogUtils;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

/**
 * The followers or the followed users of an identity; AppNavigator and the push notifications open it.
 * A tap opens that user's profile.
 */
public class FollowersFollowingActivity extends BaseActivity {

    private static final String TAG = "FollowersFollowing";

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_simple_list);
        boolean following = getIntent().getBooleanExtra("bundle_isfollowing", false);
        LoginIdentity user = (LoginIdentity) getIntent().getSerializableExtra("bundle_id");
        ListView list = findViewById(R.id.simple_list);
        TextView empty = findViewById(R.id.simple_empty);
        list.setEmptyView(empty);
        list.setOnItemClickListener((parent, view, position, id) ->
                AppNavigator.startUserProfile(this, (LoginIdentity) parent.getItemAtPosition(position)));
        disposables.add(UserProfileManager.getInstance(this).getFollowers(user, following)
                .subscribeWith(new DisposableSingleObserver<List<LoginIdentity>>() {
                    @Override
                    public void onSuccess(List<LoginIdentity> users) {
                        empty.setText(following ? R.string.following_empty : R.string.followers_empty);
                        // Rows show LoginIdentity.toString: the name and the network
                        list.setAdapter(new ArrayAdapter<>(FollowersFollowingActivity.this,
                                android.R.layout.simple_list_item_1, users));
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.LOGW(TAG, "users of " + user + " not loaded: " + e.getMessage());
                        empty.setText(R.string.error_try_again_later);
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
