/*
 * Shows articles in a swipeable pager, one fragment per id taken from the launching intent, a
 * deep-link path or saved state, and finishes when none is found. Each page selection updates the
 * current index, marks the article read, warms the custom tab and hands App Indexing start and end
 * events to a background HandlerThread. lastSelectedItem carries the page whose end event is still
 * owed, between page changes, onConnected and onStop. When comments are enabled, the comment bar
 * posts through CommentsManager. Its listener is registered from onStart to onStop and reports
 * logins and errors back as dialogs and snackbars. Three native ad managers follow the activity's
 * pause, resume and destroy calls.
 */
package com.elnovik;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import bolts.AppLinks;

import co.ab180.airbridge.Airbridge;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.elnovik.fragments.ChooseIdentityDialog;
import com.elnovik.fragments.CommentLoginDialog;
import com.elnovik.fragments.CommentReplyDialog;
import com.elnovik.fragments.CommentTOSDialog;
import com.elnovik.fragments.ItemViewFragment;
import com.elnovik.model.Comment;
import com.elnovik.model.LoginIdentity;
import com.elnovik.model.RelatedItems;
import com.elnovik.social.CommentPostData;
import com.elnovik.social.CommentsManager;
import com.elnovik.utilities.AppIndexUtils;
import com.elnovik.utilities.ApplovinIntAndNative;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.DateTimeUtil;
import com.elnovik.utilities.ImageLoader;
import com.elnovik.utilities.LogUtils;
import com.elnovik.utilities.SharedPreference;
import com.elnovik.utilities.UIUtils;
import com.elnovik.utilities.customtabs.CustomTabActivityHelper;
import com.elnovik.viewadapters.v2.ads.NativeAdsManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity for viewing a particular article page while in the context of a queried list of
 * RelatedItems such as those in a cluster. Swiping left or right
 * navigates to the next or previous RelatedItems in the list.
 */
public class ItemViewActivity extends ActionBarFragmentActivity implements ItemViewActionListener,
        NativeAdsManager.INativeAdActivity, GoogleApiClient.ConnectionCallbacks {

    /**
     * Log tag for every LogUtils call here, including those made on the poster thread.
     */
    private static String TAG = "com.elnovik.ItemViewActivity";
    private ViewPager mPager;
    private boolean isDeepLink;
    /**
     * Item ids behind the pager, one page per entry; the adapter's constructor and getCount read
     * its length, so it must be non-null before initPager.
     */
    private long[] ids;
    private boolean isShowingCluster;
    /**
     * Position of the selected page, first taken from the bundle_index extra and then rewritten by
     * onPageSelected, so currentPagerIndex returns the latest swipe.
     */
    private int index;
    private ClusterPagerAdapter mAdapter;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private CommentsManager commentsMgr;
    private GoogleApiClient googleClient;
    /**
     * Page whose index start has been posted and whose end has not; set only while the client is
     * connected and cleared in onStop.
     */
    private RelatedItems lastSelectedItem;
    private EditText editComment;
    private ImageView sendComment;
    private AppIndexEventPoster appIndexPoster;
    private ContentLoadingProgressBar mCommentProgressBar;
    private ImageView commentAvatar;
    private NativeAdsManager commentsAdsManager;
    private NativeAdsManager itemViewAdsManager;
    private NativeAdsManager fullContentAdsManager;
    /**
     * Built on the first getManagers call.
     */
    private List<NativeAdsManager> nativeAdsManagers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_view);
        PackageInfo pkgInfo = null;
        try {
            // The package info only feeds the println lines below; failing to find the app's own
            // package is treated as fatal.
            pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
        if (ApplovinIntAndNative.getInstance(getApplicationContext()).hideCommunityTab()){
            findViewById(R.id.enter_comment_container).setVisibility(View.GONE);
        }

        Airbridge.trackEvent("article_detail_view");
        // GoogleApiClient used to post App Indexing events.
        googleClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        googleClient.registerConnectionCallbacks(this);
        appIndexPoster = new AppIndexEventPoster("AppIndexPoster");
        // Parses a deep-link URI before the extras are read. It also writes bundle_key_id back
        // into the intent, so the getLongArrayExtra call below keeps the parsed id instead of
        // replacing it with null.
        onNewIntent(getIntent());
        commentsAdsManager = new NativeAdsManager(this, 2);
        itemViewAdsManager = new NativeAdsManager(this, 3);
        fullContentAdsManager = new NativeAdsManager(this, 4, false);

        commentsMgr = CommentsManager.getInstance(this);
        // Without extras, the activity shows a cluster and opens on the first page.
        isShowingCluster = getIntent()
                .getBooleanExtra("bundle_showing_cluster", true);
        index = getIntent().getIntExtra("bundle_index", 0);
        ids = getIntent().getLongArrayExtra("bundle_key_id");
        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        markEngagementsAsSeen(getIntent());
        // Saved state is read only when the intent yields no ids; onSaveInstanceState stores them
        // under the same key.
        if (ids == null && savedInstanceState != null) {
            ids = savedInstanceState.getLongArray("bundle_key_id");
        }
        // The adapter constructor and getCount read ids.length. Without ids (a deep link whose
        // last segment is not a number) there is nothing to show.
        if (ids == null) {
            finish();
            return;
        }
        initPager();

        UIUtils.initToolbar(this, getToolbar(), 0, true);
        setupActionBarItemView();
        ViewCompat.setElevation(getToolbar(), getResources().getDimension(R.dimen.default_elevation));

        Uri url = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (url != null) {
            LogUtils.LOGI(TAG, "Facebooks appLink url = " + url.toString());
        }

        System.out.println("CommentsManager==" + pkgInfo.packageName);
        if (CommentsManager.isEnabled()) {
            System.out.println("CommentsManager1111==" + pkgInfo.packageName);
            editComment = findViewById(R.id.enter_comment);
            sendComment = findViewById(R.id.send_comment);
            mCommentProgressBar = findViewById(R.id.comment_progress);
            commentAvatar = findViewById(R.id.enter_comment_avatar);

            new ImageLoader(this).loadUserAvatar(commentAvatar);

            // isValidComment checks the text against the visible article's id. Only then is the
            // send button swapped for the spinner and the post started; hideCommentProgress swaps
            // them back, for example from the listener's onError.
            sendComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String comment = editComment.getText().toString();
                    if (commentsMgr.isValidComment(comment, getVisibleItem().getItemID())) {
                        showCommentProgress();
                        commentsMgr.post(comment, getVisibleItem());
                    }

                }
            });
            // Starts disabled, and the watcher below enables it only while the field holds at
            // least one character, so deleting all text disables it again.
            sendComment.setEnabled(false);
            editComment.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                              final int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before,
                                          final int count) {
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    sendComment.setEnabled(s.length() > 0);
                }
            });
        } else {
            findViewById(R.id.enter_comment_container).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Stored before super so the bundle carries the ids for the restore branch in onCreate.
        outState.putLongArray("bundle_key_id", ids);
        super.onSaveInstanceState(outState);
    }

    private void initPager() {
        mAdapter = new ClusterPagerAdapter(getSupportFragmentManager());
        mPager = findViewById(R.id.item_pager);
        mPager.setAdapter(mAdapter);
        // For example, index 2 opens the third id, and the offscreen limit of 1 keeps the pages at
        // positions 1 and 3 built next to it.
        mPager.setCurrentItem(index);
        mPager.setOffscreenPageLimit(1);
    }

    @Override
    public int currentPagerIndex() {
        return index;
    }

    @Override
    public void readOnWeb() {
        // With the preference on, the article URI opens in an external viewer, with referral query
        // parameters appended after a slash when the source name contains "Sun". Otherwise the
        // article is marked read and opened through the custom tab helper.
        boolean externalBrowserEnabled = SharedPreference.readBoolean("externalBrowserEnabled", false);
        if (externalBrowserEnabled){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getVisibleItem().getAssociatedSource().contains("Sun")?getVisibleItem().getUri()+"/?utm_source=examplenews&utm_medium=referral&utm_campaign=examplenews":getVisibleItem().getUri())));
        }else {
            invalidateOptionsMenu();
            RelatedItems currentItem = getVisibleItem();
            LogUtils.LOGI(TAG, "Visible item is " + currentItem.getItemID());
            CommonUtilities.markArticleAsRead(this, currentItem);

            CustomTabActivityHelper.readArticle(this, currentItem);
        }
    }


    @Override
    public void onCommentReplyPressed(final Comment reply) {
        // The reply dialog gets post data built from the visible article, plus the comment being
        // answered.
        CommentReplyDialog.newInstance(
                CommentPostData.createWithArticleIds(getVisibleItem()), reply
        ).show(getSupportFragmentManager(), "CommentReply");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poster thread before the client disconnects; index events still queued at this
        // point are dropped.
        appIndexPoster.onDestroy();
        googleClient.disconnect();
        googleClient.unregisterConnectionCallbacks(this);
        if (itemViewAdsManager != null) {
            itemViewAdsManager.onDestroy();
        }
        if (commentsAdsManager != null) {
            commentsAdsManager.onDestroy();
        }
        if (fullContentAdsManager != null) {
            fullContentAdsManager.onDestroy();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new listener is built on each start and removed in onStop, so selections are handled
        // only while the activity is visible.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(final int state) {

            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset,
                                       final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                index = position;
                RelatedItems currentItem = getVisibleItem();
                // Null when the selected page's fragment is not instantiated or has been
                // collected; nothing is then marked or indexed.
                if (currentItem == null) {
                    return;
                }
                LogUtils.LOGI(TAG, "Visible item is " + currentItem.getItemID());
                CommonUtilities.markArticleAsRead(ItemViewActivity.this, currentItem);

                mCustomTabActivityHelper.mayLaunchUrl(Uri.parse(currentItem.uri), null, null);
                // One background task posts the start for the new page and the end for the
                // previous one.
                appIndexPoster.post(googleClient, currentItem, lastSelectedItem);
                // The page is remembered so the next selection, or onStop, can post its end event.
                // While the client is disconnected nothing is posted, so the earlier page is kept
                // for onConnected to end.
                if (googleClient.isConnected()) {
                    lastSelectedItem = currentItem;
                }
            }
        };
        mPager.addOnPageChangeListener(pageChangeListener);

        // Connecting after the listener is attached matters, because onConnected replays a
        // selection through pageChangeListener.
        googleClient.connect();
        commentsMgr.addListener(commentsListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (pageChangeListener != null) {
            mPager.removeOnPageChangeListener(pageChangeListener);
        }
        commentsMgr.removeListener(commentsListener);
        // The end is posted here once, so the next onConnected or page change has no old item to
        // end again.
        appIndexPoster.postEnd(googleClient, lastSelectedItem);
        lastSelectedItem = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Inside the app's own task, Up acts like Back. For a deep link, or when this
                // activity is the task root, the parent stack is rebuilt from the parent declared
                // for this activity, so Up still leads into the app.
                if (!isTaskRoot() && !isDeepLink) {
                    onBackPressed();
                } else {
                    Intent upIntent = NavUtils.getParentActivityIntent(this);
                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public ItemViewFragment getCurrentFragment() {
        // Looks up the adapter's weak map by the pager's current position; returns null when that
        // page is not instantiated.
        return (ItemViewFragment) mAdapter.getFragment(mPager.getCurrentItem());
    }

    public RelatedItems getVisibleItem() {
        if (getCurrentFragment() == null) {
            return null;
        }
        return getCurrentFragment().getItem();
    }

    /**
     * The progress bar and send button trade places; the null checks cover the case where comments
     * are disabled and the views were never looked up.
     */
    public void hideCommentProgress() {
        if (mCommentProgressBar != null) {
            mCommentProgressBar.hide();
        }
        if (sendComment != null) {
            sendComment.setVisibility(View.VISIBLE);
        }
    }

    private void showCommentProgress() {
        if (mCommentProgressBar != null) {
            mCommentProgressBar.show();
        }
        if (sendComment != null) {
            sendComment.setVisibility(View.GONE);
        }
    }

    public void hideKeyboard() {
        if (editComment != null) {
            editComment.clearFocus();
            // Also empties the field, so leaving through Back discards a typed comment.
            editComment.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editComment.getWindowToken(), 0);
        }
    }


    @Override
    public List<NativeAdsManager> getManagers() {
        // Filled once, in the fixed order comments, item view, full content; later reassignments
        // of those fields do not reach the list.
        if (nativeAdsManagers == null) {
            nativeAdsManagers = new ArrayList<>();
            nativeAdsManagers.add(commentsAdsManager);
            nativeAdsManagers.add(itemViewAdsManager);
            nativeAdsManagers.add(fullContentAdsManager);
        }
        return nativeAdsManagers;
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Replays onPageSelected for the current page once connected, because the first page may
        // have been selected while nothing could be posted. Posting to the pager runs it later
        // from the main thread's queue.
        mPager.post(new Runnable() {
            @Override
            public void run() {
                pageChangeListener.onPageSelected(mPager.getCurrentItem());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private CommentsManager.BaseCommentListener commentsListener = new CommentsManager.BaseCommentListener() {
        @Override
        public void onLogin(boolean newUser, boolean autoLogin, ArrayList<LoginIdentity> users) {
            Snackbar.make(mPager, R.string.logged_in, Snackbar.LENGTH_LONG).show();
            // Uses the same tag under which onError shows the login dialog, so a successful login
            // closes that dialog.
            Fragment f = getSupportFragmentManager().findFragmentByTag("CommentLogin");
            if (f != null) {
                ((DialogFragment) f).dismiss();
            }
            // When identities are returned, a dialog lets the user pick one; a null or empty list
            // skips the dialog.
            if (users != null && !users.isEmpty()) {
                ChooseIdentityDialog.newInstance(users)
                        .show(getSupportFragmentManager(), "choose_identity");
            }
        }

        @Override
        public void onError(int errorType, Object... args) {
            // Restores the send button first, whatever the error type.
            hideCommentProgress();
            if (errorType == CommentsManager.ERROR_TOS) {
                new CommentTOSDialog().show(getSupportFragmentManager(), "tos");
            } else if (errorType == CommentsManager.ERROR_LOGIN) {
                new CommentLoginDialog().show(getSupportFragmentManager(), "CommentLogin");
            } else if (errorType == CommentsManager.ERROR_BANNED) {
                // ERROR_BANNED reads args[0], so callers must pass at least one argument. Nothing
                // is shown unless that argument is a Long.
                Object time = args[0];
                if (time != null && time instanceof Long) {
                    String banTime = DateTimeUtil.getBanTime((Long) time);
                    Snackbar.make(mPager,getString(R.string.banned, banTime), Snackbar.LENGTH_LONG).show();
                }
            } else if (errorType == CommentsManager.ERROR_BAD_WORDS) {
                Snackbar.make(mPager, getString(R.string.error_bad_words), Snackbar.LENGTH_LONG).show();
            } else {
                Snackbar.make(mPager, R.string.unknown_error, Snackbar.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onPause() {
        commentsAdsManager.onPause();
        itemViewAdsManager.onPause();
        if (fullContentAdsManager != null){
            fullContentAdsManager.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        commentsAdsManager.onResume();
        itemViewAdsManager.onResume();
        if (fullContentAdsManager != null){
            fullContentAdsManager.onResume();
        }
        super.onResume();
    }

    @Override
    protected void initAdManagers() {
        // Applies one ad-removal decision to every manager that exists; a null manager is skipped.
        final boolean showAds = adsRemovalHelper.showAds();
        if (commentsAdsManager != null) {
            commentsAdsManager.setCanShowAds(showAds);
        }
        if (itemViewAdsManager != null) {
            itemViewAdsManager.setCanShowAds(showAds);
        }
        if (fullContentAdsManager != null) {
            fullContentAdsManager.setCanShowAds(showAds);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        final String action = intent.getAction();
        final Uri data = intent.getData();
        // Only VIEW intents carrying a URI are treated as deep links; any other intent leaves ids
        // and isDeepLink untouched.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            isDeepLink = true;
            String lastSegment = null;
            try {
                lastSegment = data.getLastPathSegment();
                // For example, a path ending in 12345 yields ids {12345}. A missing or non-numeric
                // segment throws NumberFormatException, caught below, which leaves ids unchanged
                // even though isDeepLink is already true.
                long key = Long.parseLong(lastSegment);
                ids = new long[]{key};
                intent.putExtra("bundle_key_id", ids);
            } catch (RuntimeException e) {
                LogUtils.LOGI(TAG, "Could not parse AppIndex URL");
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Runs before super so the keyboard and draft are cleared while the window is still shown.
        hideKeyboard();
        super.onBackPressed();
    }

    private class ClusterPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps each position to its fragment; it is filled in instantiateItem and pruned in
         * destroyItem. Weak references keep the map from holding fragments that the state adapter
         * has released.
         */
        private SparseArray<WeakReference<Fragment>> mFragments;

        public ClusterPagerAdapter(final FragmentManager fm) {
            super(fm);
            mFragments = new SparseArray<>(ids.length);
        }

        @Override
        public Fragment getItem(final int position) {
            // The extra is removed after its first read, so only the first page the pager builds
            // opens at that comment. Every later page, including a rebuilt one, gets -1.
            long commentId = getIntent().getLongExtra("bundle_comment_id", -1);
            if (commentId != -1) {
                getIntent().removeExtra("bundle_comment_id");
            }
            return ItemViewFragment.getInstance(ids[position], isShowingCluster, commentId);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments.put(position, new WeakReference<>(fragment));
            return fragment;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            mFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getFragment(final int position) {
            WeakReference<Fragment> result = mFragments.get(position);
            return (result != null) ? result.get() : null;
        }

        public Fragment getFragmentByItemId(final long id) {
            // Scans the live fragments in key order and returns the first one whose related id
            // equals the argument, or null.
            for (int i = 0; i < mFragments.size(); i++) {
                WeakReference<Fragment> f = mFragments.valueAt(i);
                Fragment fragment = f.get();
                if (fragment != null && fragment instanceof ItemViewFragment) {
                    if (((ItemViewFragment) fragment).getRelatedId() == id) {
                        return fragment;
                    }
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return ids.length;
        }
    }

    /**
     * Single background thread that runs App Indexing calls in order, off the main thread.
     */
    class AppIndexEventPoster extends HandlerThread {

        private final Handler handler;

        public AppIndexEventPoster(String name) {
            super(name);
            // start must come before getLooper, which would return null on an unstarted thread;
            // after start, getLooper waits until the looper is ready.
            start();
            handler = new Handler(getLooper());
        }

        public Handler getHandler() {
            return handler;
        }

        public void onDestroy() {
            // Drops all queued tasks, then quitSafely ends the looper once anything already due
            // has run.
            handler.removeCallbacksAndMessages(null);
            quitSafely();
        }

        public void post(final GoogleApiClient client, final RelatedItems newItem, final RelatedItems oldItem) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The connection is checked when the task runs, not when it is queued. A
                    // disconnected client makes the task a no-op, which is why onPageSelected
                    // keeps the earlier lastSelectedItem.
                    if (client.isConnected()) {
                        try {
                            // Start is sent before end; an exception from either is logged and
                            // skips whatever remains.
                            AppIndexUtils.indexStart(client, newItem);
                            if (oldItem != null) {
                                AppIndexUtils.indexEnd(client, oldItem);
                            }
                        } catch (Exception e) {
                            LogUtils.LOGW(TAG, "Cannot post app index event");
                        }
                    }
                }
            });
        }

        public void postEnd(final GoogleApiClient client, final RelatedItems item) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Unlike post, there is no connection check; any failure is only logged.
                        if (item != null) {
                            AppIndexUtils.indexEnd(client, item);
                        }
                    } catch (Exception e) {
                        LogUtils.LOGW(TAG, "Cannot post app index event");
                    }
                }
            });
        }
    }
}
