package com.elnovik;

import android.os.Bundle;

/**
 * The comments of a community question or answer, with the input bar for a new one; AppNavigator
 * and the push notifications open it.
 */
public class CommentsListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments_list);
    }
}
