package com.elnovik;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.elnovik.database.EngagementsDBAdapter;
import com.elnovik.model.EngagementMetadata;
import com.elnovik.utilities.AdsRemovalHelper;
import com.elnovik.utilities.LogUtils;
import com.elnovik.utilities.customtabs.CustomTabActivityHelper;

/**
 * Base of the screens with their own toolbar (R.id.toolbar in the layout): a Custom Tabs
 * connection while started, the remove-ads check, and marking the engagement a notification opened
 * as seen.
 */
public abstract class ActionBarFragmentActivity extends BaseActivity {

    private static final String TAG = "ActionBarFragmentActivity";

    protected CustomTabActivityHelper mCustomTabActivityHelper;
    protected AdsRemovalHelper adsRemovalHelper;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCustomTabActivityHelper = new CustomTabActivityHelper();
        adsRemovalHelper = new AdsRemovalHelper(this, new AdsRemovalHelper.AdsStateListener() {
            @Override
            public void onAdsStateChecked() {
                if (!isDestroyed()) {
                    initAdManagers();
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The subclass has made its ad managers by now; they start from the last stored answer
        initAdManagers();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mCustomTabActivityHelper.bindCustomTabsService(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCustomTabActivityHelper.unbindCustomTabsService(this);
    }

    public Toolbar getToolbar() {
        if (mToolbar == null) {
            mToolbar = findViewById(R.id.toolbar);
        }
        return mToolbar;
    }

    /**
     * The article page shows its own title, so the bar keeps only Up.
     */
    protected void setupActionBarItemView() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * A notification about a reply, a vote or a tag opens this screen with the engagement it told
     * of; the stored engagement equal to it is marked seen.
     */
    protected void markEngagementsAsSeen(Intent intent) {
        String type = intent.getStringExtra("bundle_ug_type");
        if (TextUtils.isEmpty(type)) {
            return;
        }
        EngagementMetadata opened = new EngagementMetadata();
        opened.setType(type);
        opened.setItemId(intent.getLongExtra("itemID", 0));
        opened.setCommentId(intent.getLongExtra("bundle_comment_id", -1));
        opened.setTime(intent.getLongExtra("bundle_time", 0));

        EngagementsDBAdapter adapter = EngagementsDBAdapter.getInstance(this);
        for (EngagementMetadata engagement : adapter.getAll()) {
            if (!engagement.isSeen() && engagement.equals(opened)) {
                engagement.setSeen(true);
                adapter.update(engagement);
                LogUtils.LOGI(TAG, "Engagement seen: " + engagement);
            }
        }
    }

    /**
     * Called once the ad permission is known (adsRemovalHelper.showAds()), and again whenever a
     * new answer arrives.
     */
    protected void initAdManagers() {
    }
}
