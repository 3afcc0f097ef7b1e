/*
 * Shows a paged list of news clusters for one tab, topic and perspective, and also runs the in-app
 * update prompt. refresh and fetchData reset the paging state and call getClusterData, which runs
 * a GetClustersTask whose URL is built from the running offset and page size; each result flows
 * back through onReceived, which updates the counters and decides between list, all-done footer or
 * empty text. A scroll listener requests further 25-item pages near the end of the list and posts
 * native ad fills. onStop stores the loaded clusters in DataManager and onSaveInstanceState stores
 * the counters, so a recreated fragment can reuse them instead of fetching again.
 */
package com.elnovik.fragments;

import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.elnovik.MainActivity;
import com.elnovik.R;
import com.elnovik.data.DataManager;
import com.elnovik.database.TopicDBAdapter;
import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.grow.AnalyticsManager;
import com.elnovik.grow.massiveinvite.MassiveInviteManager;
import com.elnovik.grow.massiveinvite.MassiveInviteProgress;
import com.elnovik.grow.massiveinvite.MassiveInvitePromoter;
import com.elnovik.model.Clusters;
import com.elnovik.model.Topic;
import com.elnovik.nfa.SummaryAdConsumer;
import com.elnovik.tasks.GetClustersTask;
import com.elnovik.tasks.TaskListener;
import com.elnovik.utilities.CacheUtil;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.DateTimeUtil;
import com.elnovik.utilities.LogUtils;
import com.elnovik.utilities.NetworkUtil;
import com.elnovik.utilities.SharedPreference;
import com.elnovik.utilities.UIUtils;
import com.elnovik.viewadapters.v2.ClustersAdapter;
import com.elnovik.viewadapters.v2.ads.NativeAdsManager;
import com.elnovik.views.PerspectivesView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SummaryViewFragment extends BasicFragment {

    /**
     * Used twice: as the number of items left before the end that triggers a lazy load, and as the
     * spacing for ad fills in the scroll listener.
     */
    private static final int LAZY_LOAD_THRESHOLD = 5;
    /**
     * Request code for the immediate update flow resumed in onResume and for
     * startAppUpdateFlexible; startUpdateFlow uses FLEXIBLE_APP_UPDATE_REQ_CODE instead.
     */
    private static final int REQ_CODE_VERSION_UPDATE = 530;
    private static final int FLEXIBLE_APP_UPDATE_REQ_CODE = 123;


    /**
     * totalArticlesFetched is the sum of raw items over all tasks and is the offset of the next
     * request; totalVisibleArticlesFetched counts items left after filtering and decides list
     * versus empty state; maxArticles is the last reported total; fetchCount is the page size of
     * the next request.
     */
    private int totalArticlesFetched, totalVisibleArticlesFetched, maxArticles, fetchCount;
    private boolean isFirstLoad;
    private boolean isDoneLoading;
    private GetClustersTask getClustersTask;
    private boolean isLoading;
    private boolean isVisible;
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateUpdatedListener;
    /**
     * Set by onPerspectiveChanged and read in getClusterData, where only a change that is not a
     * user action on a visible fragment sends "true" to the task.
     */
    private boolean isUserAction;
    private SummaryAdConsumer summaryAdConsumer;

    /**
     * Posted from the scroll listener and run directly on a perspective change; the guard skips
     * the fill once the fragment has lost its activity or there is no ad manager.
     */
    private Runnable fillAdsRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null && getAdManager() != null) {
                getAdManager().fillConsumer(summaryAdConsumer);
            }

        }
    };

    /**
     * Both values go into the arguments bundle; onCreateView reads "selected_topic" back as the
     * topic name.
     */
    public static SummaryViewFragment getInstance(int selectedPerspective, String selectedTopic) {
        SummaryViewFragment fragment = new SummaryViewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("selected_perspective", selectedPerspective);
        bundle.putString("selected_topic", selectedTopic);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);

        //Show update notification once a day.
        Calendar calendar = Calendar.getInstance();
        // Only the day of month is compared. A stored 14 and today 15 runs the check; the default
        // 0 never matches, so the first launch always runs it; a launch on the 15th of a later
        // month is skipped if the last run was also on a 15th.
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // getActivity() must be non-null here, which holds once the fragment is attached.
        SharedPreferences pref = getActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        int showDialogDay = pref.getInt("day", 0);
        if (showDialogDay != day) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("day", day);
            // The day is stored before the update check starts, so a failed check is not retried
            // until the day of month changes.
            editor.commit();


            //Instantiates a new AppUpdateManager.
            appUpdateManager = AppUpdateManagerFactory.create(getContext());
            // INSTALLED only unregisters; DOWNLOADED shows the restart snackbar, which also
            // unregisters; every other status is just logged.
            installStateUpdatedListener = installState -> {
                LogUtils.LOGI(LogUtils.TAG_UPDATE_PROMPT + "App update state ", String.valueOf(installState));
                if (installState != null) {
                    LogUtils.LOGI(LogUtils.TAG_UPDATE_PROMPT + "Processing install status ", String.valueOf(installState.installStatus()));
                    if (InstallStatus.INSTALLED == installState.installStatus()) {
                        removeInstallStateUpdateListener();
                    } else if (InstallStatus.DOWNLOADED == installState.installStatus()) {
                        popupSnackbarForCompleteUpdateAndUnregister();
                    } else {
                        LogUtils.LOGI(LogUtils.TAG_UPDATE_PROMPT + "Unable to process install status ", String.valueOf(installState.installStatus()));

                    }
                }
            };
            // Registered before checkUpdate so install-state events from a flow started by that
            // check reach the listener.
            appUpdateManager.registerListener(installStateUpdatedListener);
            checkUpdate();
        }
    }

    /**
     * The outcome arrives asynchronously. Branches are tried in order: an available update that
     * allows FLEXIBLE starts the flow; UPDATE_NOT_AVAILABLE is logged; otherwise a DOWNLOADED
     * install is completed right away; anything else is logged. For example, an available update
     * that allows only IMMEDIATE and is not yet downloaded ends in the last log.
     */
    private void checkUpdate() {
        //Requests the current update info.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        //Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            LogUtils.LOGI(LogUtils.TAG_UPDATE_PROMPT + "App update availablity ", String.valueOf(appUpdateInfo.updateAvailability()));

            if (UpdateAvailability.UPDATE_AVAILABLE == appUpdateInfo.updateAvailability()
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                // Request the update.
                startUpdateFlow(appUpdateInfo);

            } else if (UpdateAvailability.UPDATE_NOT_AVAILABLE == appUpdateInfo.updateAvailability()) {
                //No action required.
                LogUtils.LOGI(LogUtils.TAG_UPDATE_PROMPT + "Already updated", String.valueOf(appUpdateInfo.updateAvailability()));

            } else if (InstallStatus.DOWNLOADED == appUpdateInfo.installStatus()) {
                //The update is already downloaded, so complete it.
                popupSnackBarForCompleteUpdate();
            } else {
                LogUtils.LOGI(LogUtils.TAG_UPDATE_PROMPT + "Unable to process update availability ", String.valueOf(appUpdateInfo.updateAvailability()));

            }
        });
        // A failed lookup is only logged; no retry happens until the next day-of-month change.
        appUpdateInfoTask.addOnFailureListener(e -> LogUtils.LOGI(LogUtils.TAG_UPDATE_PROMPT + "Not shows the install ststus ", e.getMessage()));
    }

    /**
     * method that initates the update flow for Flexible Update
     */
    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        // If the intent cannot be sent the trace is printed and the install listener stays
        // registered.
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo,                // the update info to start the flow for
                    AppUpdateType.FLEXIBLE,    // IMMEDIATE or FLEXIBLE
                    getActivity(),                     // activity
                    FLEXIBLE_APP_UPDATE_REQ_CODE);                        // request code
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a toast and calls completeUpdate at once, without waiting for any user action.
     */
    private void popupSnackBarForCompleteUpdate() {
        Toast.makeText(getContext(), "App is downloaded successfully.", Toast.LENGTH_LONG).show();
        appUpdateManager.completeUpdate();
    }

    /**
     * appUpdateManager is null on days the update check was skipped, hence the check.
     */
    private void removeInstallStateUpdateListener() {
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateUpdatedListener);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is inflated before the detached check, so the items exist even when the rest is
        // skipped.
        inflater.inflate(R.menu.menu_summary, menu);
        if (getActivity() == null || isDetached()) {
            return;
        }
        // In portrait the list-mode item is checked when list mode is 1 and its icon is tinted;
        // mutate keeps the tint from reaching other users of the same drawable. In landscape the
        // item is removed.
        if (!UIUtils.isLandscape(getActivity())) {
            menu.findItem(R.id.list_mode).setChecked(UIUtils.getListMode(getActivity()) == 1);

            MenuItem listModeItem = menu.findItem(R.id.list_mode);
            Drawable icon = listModeItem.getIcon();
            icon.mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.secondary), PorterDuff.Mode.SRC_IN);
            listModeItem.setIcon(icon);
        } else {
            menu.removeItem(R.id.list_mode);
        }
    }

    @Override
    public String getEmptyTextTitle() {
        // My topics with All topics selected gives the empty-state title when no topics are saved
        // and the no-results title otherwise; My topics with a custom topic names that topic; All
        // news gives the plain no-results text; any other tab gives an empty string.
        if (selectedTabName.equals(getString(R.string.my_topics))) {
            if (selectedTopicName.equals(getString(R.string.all_topics))) {
                if (!hasTopics()) {
                    return getString(R.string.empty_state_my_topics_title);
                } else {
                    return getString(R.string.no_results_my_topics);
                }
            } else {
                return getString(R.string.no_results_custom_topic, selectedTopicName);
            }
        } else if (selectedTabName.equals(getString(R.string.all_news))) {
            return getString(R.string.no_results);
        }
        return "";
    }

    /**
     * True when at least one topic of type 0 or 3 is stored; a null or empty list gives false.
     */
    public boolean hasTopics() {
        TopicDBAdapter dbAdapter = TopicDBAdapter.getInstance(getActivity());
        List<Integer> types = new ArrayList<Integer>();
        types.add(0);
        types.add(3);
        List<Topic> favories = dbAdapter.getTopicsByTypeIn(types);
        if (favories != null && favories.size() > 0) {
            return true;
        }

        return false;
    }

    @Override
    public String getEmptyTextSubtitle() {
        // A subtitle appears only on the My topics tab when no topics are saved.
        if (selectedTabName.equals(getString(R.string.my_topics)) && !hasTopics()) {
            return getString(R.string.empty_state_my_topics_subtitle);
        } else {
            return "";
        }
    }

    @Override
    public Drawable getEmptyDrawable() {
        // My-news topics get their own empty-state picture; everything else gets the sad face.
        if (isMyNewsTopic()) {
            return ContextCompat.getDrawable(getActivity(), R.drawable.ic_mytopics_empty_state);
        } else {
            return ContextCompat.getDrawable(getActivity(), R.drawable.icon_sad_face);
        }
    }

    @Override
    public void refresh(boolean forcedRefresh) {
        // Refreshes are throttled per tab and perspective through a timestamp under the cache key.
        // Example: last refresh 30 seconds ago, not forced, with articles shown only stops the
        // swipe spinner; 90 seconds ago, or forced, or nothing visible yet, reloads from the
        // start.
        String topicCacheKey = getTopicCacheKey();
        long lastUpdateTime = SharedPreference.readLong(topicCacheKey, 0);
        int threshold = 60 * 1000; //one minute
        long since = DateTimeUtil.millisSince(lastUpdateTime);
        if (since > threshold || forcedRefresh || totalVisibleArticlesFetched == 0) {
            LogUtils.LOGI(TAG, String.format("Refreshing perspective %d of %s, forced %b", getSelectedPerspective(), selectedTopicName, forcedRefresh));
            // The timestamp is written before fetching, so a second call within the minute is
            // skipped even while this fetch is still running.
            SharedPreference.writeLong(topicCacheKey, System.currentTimeMillis());
            super.refresh(forcedRefresh);

            // Cancelling lets getClusterData start a new task, since it only starts one when none
            // is running or the last finished or was cancelled.
            if (getClustersTask != null) {
                getClustersTask.cancel(true);
            }
            isFirstLoad = true;
            isDoneLoading = false;
            // First page is 15 items in list mode 1 and 10 otherwise; the scroll listener switches
            // to 25 for later pages.
            fetchCount = mListMode == 1 ? 15 : 10; //start with 10 or 15 based on list mode and lazy load 25 later
            totalVisibleArticlesFetched = totalArticlesFetched = maxArticles = 0;
            adapter.onLoadingStateChanged(ClustersAdapter.STATE_IDLE);
            // Back at the top so the list is not left scrolled into rows that the reload replaces.
            recyclerView.getLayoutManager().scrollToPosition(0);
            fetchData();
        } else {
            setListTaskCompleted();
        }
    }

    @Override
    public void fetchData() {

        //expire cache for the current perspective of this tab
        CacheUtil.forceExpiration(getTopicCacheKey());

        getClusterData(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_show_clusters, container, false);

        // A fresh list on every view creation; restored clusters are added to it below.
        loadedClusters = new ArrayList<>(50);
        selectedTopicName = getArguments().getString("selected_topic", "");
        // Without a native ad unit ID the consumer stays null and every ad path in this fragment
        // is skipped.
        if (!TextUtils.isEmpty(ElnoVikApplication.getDFPNativeUnitID())) {
            summaryAdConsumer = new SummaryAdConsumer(getActivity(), getAdManager(), getSelectedPerspective());
        }
        initViews(root, summaryAdConsumer);

        // The adapter is handed to the consumer only after initViews has run.
        if (summaryAdConsumer != null) {
            summaryAdConsumer.setAdapter(adapter);
        }

        // Restored counters are kept only when perspective, topic and favourite topic list all
        // match what was saved; otherwise paging is reset, and onActivityCreated then refreshes
        // because nothing is visible.
        if (savedInstanceState != null) {
            totalArticlesFetched = savedInstanceState.getInt("bundle_total_fetched");
            totalVisibleArticlesFetched = savedInstanceState.getInt("bundle_total_fetched_filtered");
            maxArticles = savedInstanceState.getInt("bundle_max_results");
            isDoneLoading = savedInstanceState.getBoolean("bundle_done_loading");
            int lastPerspective = savedInstanceState.getInt("selected_perspective");
            isFirstLoad = savedInstanceState.getBoolean("bundle_first_load");
            isVisible = savedInstanceState.getBoolean("bundle_is_visible");
            String lastSelectedTopic = savedInstanceState.getString("bundle_last_selected_topic", "");
            boolean hasTopicsChanges = hasTopicsChanged(savedInstanceState);

            if (lastPerspective != getSelectedPerspective() ||
                    !lastSelectedTopic.equals(selectedTopicName)
                    || hasTopicsChanges) { //loaded content no longer valid
                isFirstLoad = true;
                isDoneLoading = false;
                totalVisibleArticlesFetched = totalArticlesFetched = maxArticles = 0;
            } else {
                // Clusters stored by onStop are reused, so a rotation shows the old list without a
                // network call.
                List<Clusters> clusters = DataManager.getInstance().getClusters(selectedTabName, selectedTopicName, getSelectedPerspective());
                if (!clusters.isEmpty()) {
                    if (activity.shouldShowPerspectives() && isVisible) {
                        activity.showPerspectives();
                    }

                    loadedClusters.addAll(clusters);
                    adapter.addClusters(clusters);
                    showProgress(false);
                } else {
                    //this means for some reason we got to the tab but data was not saved, so we need to ask for it again from server
                    isFirstLoad = true;
                    // Nothing stored: counters go to zero so onActivityCreated forces a fresh
                    // load.
                    totalVisibleArticlesFetched = totalArticlesFetched = maxArticles = 0;
                }

                // A restored list that had already reached the end gets its all-done footer or
                // empty text back.
                if (isDoneLoading) {
                    showAllDoneIfNeeded();
                }


            }
        } else {
            isFirstLoad = true;
        }
        // Reapplies the restored visibility to the ad consumer and perspectives bar; on a first
        // creation isVisible is still false here.
        setUserVisibleHint(isVisible);

        mSwipeToRefresh = root.findViewById(R.id.swipe_view);
        mSwipeToRefresh.setColorSchemeColors(
                getResources().getColor(R.color.primary),
                getResources().getColor(R.color.secondary)
        );

        mSwipeToRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        mSwipeToRefresh.setRefreshing(true);

                        // With nothing fetched yet the refresh is forced; otherwise it obeys the
                        // one-minute throttle and may just stop the spinner.
                        if (totalArticlesFetched == 0) {
                            refresh(true);
                        } else {
                            refresh(false);
                        }
                    }
                }
        );

        View loadingFooter = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_loading, recyclerView, false);
        adapter.setLoadingIndicator(loadingFooter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisiblePosition = -1;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls never trigger loading or ads.
                if (dy < 0) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Loads the next page when no load is running, more exists, something is visible,
                // and the end is near. Example: first visible 3, 6 children, threshold 5 gives 14,
                // above a total of 13, so 25 more are requested.
                if (visibleItemCount != 0 && !isDoneLoading && !isLoading
                        && totalVisibleArticlesFetched > 0
                        && firstVisibleItemPosition + visibleItemCount + LAZY_LOAD_THRESHOLD > totalItemCount) {
                    fetchCount = 25;
                    getClusterData(true);
                }

                //fill 1 ad for every 5 scrolls
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // A fill is posted on the first pass or when the last visible position is a
                // multiple of 5 and lies more than 5 from the last fill. Example: last fill at 10,
                // position 15 differs by 5 and is skipped, position 20 fills; from the start (-1),
                // position 3 is skipped and 10 fills.
                if (lastVisiblePosition == -1 || lastVisibleItem % LAZY_LOAD_THRESHOLD == 0) {
                    if (summaryAdConsumer != null && Math.abs(lastVisibleItem - lastVisiblePosition) > LAZY_LOAD_THRESHOLD) {
                        lastVisiblePosition = lastVisibleItem;
                        // Posted so the fill runs after the current scroll callback finishes.
                        recyclerView.post(fillAdsRunnable);
                    }
                }


            }
        });

        resizeFont();

        return root;
    }

    /**
     * Compares the saved favourite topics with a list generated now; as a side effect
     * relatedTopics is replaced. With no saved list it reports no change.
     */
    private boolean hasTopicsChanged(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ArrayList<Topic> related = savedInstanceState.getParcelableArrayList("related_topics");
            if (related != null) {
                relatedTopics = generateFavTopicsList();
                return !TopicDBAdapter.sameTopicLists(related, relatedTopics);
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A first creation, or a restore that left nothing visible, loads forced.
        if (savedInstanceState == null || totalVisibleArticlesFetched == 0) {
            refresh(true);
        }
    }

    public void setListTaskCompleted() {
        // Posted to the list's queue so the spinner is stopped on the UI thread even when called
        // from a task callback.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (mSwipeToRefresh.isRefreshing()) {
                    mSwipeToRefresh.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        if (summaryAdConsumer != null) {
            summaryAdConsumer.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // Dropped first so update events no longer reach a destroyed fragment.
        unregisterInstallStateUpdListener();

        super.onDestroy();
        // An in-flight task is cancelled with interruption; onReceived also ignores late results
        // once the fragment is detached.
        if (getClustersTask != null) {
            getClustersTask.cancel(true);
        }

        if (summaryAdConsumer != null) {
            summaryAdConsumer.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // An expired cache writes 0 under the tab name and forces a reload from the first page.
        if (CacheUtil.isCacheExpired(getTopicCacheKey())) {
            SharedPreference.writeInteger(selectedTabName, 0);
            refresh(true);
        }
        // Once the install status is "DOWNLOADED" state, then request to complete it.
        if (appUpdateManager != null) {
            // Only runs on days the update manager was created. A DOWNLOADED install shows the
            // restart snackbar; an immediate update already in progress is resumed.
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                //FLEXIBLE: If the install status is DOWNLOADED, popup the complete update dialog
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdateAndUnregister();
                }

                //IMMEDIATE: If an "in-app" update is already running, resume the update.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, getActivity(), REQ_CODE_VERSION_UPDATE);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Starts a flexible update flow.
     *
     * @param appUpdateInfo app update info which is getting from appUpdateManager.getAppUpdateInfo()
     */
    private void startAppUpdateFlexible(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, getActivity(), REQ_CODE_VERSION_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            unregisterInstallStateUpdListener();
        }
    }

    //Popup for start restarting app
    private void popupSnackbarForCompleteUpdateAndUnregister() {
        // Needs an attached activity for the content view. The indefinite snackbar waits for the
        // restart action, which completes the update; the listener is then removed since no
        // further states are handled.
        Toast.makeText(getContext(), "App is downloaded successfully.", Toast.LENGTH_LONG).show();
        Snackbar snackbar =
                Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.update_downloaded),
                        Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.restart, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appUpdateManager.completeUpdate();
            }
        });

        snackbar.setActionTextColor(getResources().getColor(R.color.white));
        snackbar.show();
        unregisterInstallStateUpdListener();
    }

    private void unregisterInstallStateUpdListener() {
        // Both fields are set together in onCreate, so either both are null or neither.
        if (appUpdateManager != null && installStateUpdatedListener != null) {
            appUpdateManager.unregisterListener(installStateUpdatedListener);
        }
    }

    private String getTopicCacheKey() {
        // The same key holds the throttle timestamp in refresh and the expiry checked through
        // CacheUtil. Example: tab "Top" and perspective 2 give "SharePref_Top2".
        return "SharePref_" + selectedTabName + getSelectedPerspective();
    }

    @Override
    public void onStop() {
        removeInstallStateUpdateListener();

        //this is used to avoid refreshing data when we rotate the orientation
        if (adapter != null) {
            // Saved under tab, topic and perspective, matching the lookup in onCreateView.
            DataManager.getInstance().storeClusters(adapter.getClusters(), selectedTabName, selectedTopicName, getSelectedPerspective());
        }

        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again brings the perspectives bar back.
        if (!hidden) {
            activity.showPerspectives();
        }
    }

    public int onReceived(GetClustersTask.Response response) {
        LogUtils.LOGI("TASK", "Received response " + response);

        // Results arriving after the fragment left its activity are dropped and report 0.
        if (isRemoving() || !isAdded() || isDetached() || getActivity() == null) {
            return 0;
        }

        // Counters accumulate across pages. Example: maxResults 40, pages of 10 and 25 give 35,
        // not done; a further 5 reaches 40 and sets isDoneLoading.
        totalArticlesFetched += response.totalItemsFetchedInTask;
        totalVisibleArticlesFetched += response.totalFilteredItemsFetchedInTask;

        maxArticles = response.maxResults;
        isDoneLoading = totalArticlesFetched == maxArticles;

        // The first response hides the spinner, shows perspectives for non-my-news topics, and
        // logs an analytics event only when the fragment is visible; later lazy responses reset
        // the footer instead.
        if (isFirstLoad) {
            if (!isMyNewsTopic() && isVisible) {
                activity.showPerspectives();
            }
            showProgress(false);
            isFirstLoad = false;
            if (isVisible) {
                setupFlurryEvent(response.maxResults);
            }
        } else if (response.isLazyLoad) {
            adapter.onLoadingStateChanged(ClustersAdapter.STATE_IDLE);
        }

        if (totalVisibleArticlesFetched > 0) {
            // Rows are added only once something visible exists; only non-lazy pages animate.
            showClusterData(response.data, !response.isLazyLoad); //animate only when this is not a lazy load
        }
        setListTaskCompleted();
        isLoading = false;

        // Also fires when the reply was empty, so the empty text replaces the spinner.
        if (isDoneLoading || totalVisibleArticlesFetched == 0) {
            showAllDoneIfNeeded();
        }

        // The returned cumulative total is the offset of the next request.
        return totalArticlesFetched;
    }

    private void showAllDoneIfNeeded() {
        // Reaching the end with visible items shows the footer; with none it shows the empty
        // state.
        if (totalVisibleArticlesFetched > 0) {
            adapter.onLoadingStateChanged(ClustersAdapter.STATE_ALL_DONE);
        } else {
            showEmptyText();
        }
    }

    public void getClusterData(boolean isLazyLoad) {
        // A call while a task is still running is ignored, so fast scrolling cannot start parallel
        // fetches.
        if (getClustersTask == null || getClustersTask.getStatus() == AsyncTask.Status.FINISHED || getClustersTask.isCancelled()) {
            // No network stops the spinner, shows the error text and logs the event before any
            // task is created.
            if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                setListTaskCompleted();
                Toast.makeText(getActivity(), R.string.check_internet_connection_, Toast.LENGTH_LONG).show();
                showNetworkErrorText();
                AnalyticsManager.log("Network error reported");
                return;
            }

            if (isRemoving() || !isAdded() || isDetached()) {
                return;
            }

            // My-news topics with no type-0 topics to build a URL from show the empty state
            // instead of fetching.
            if (isMyNewsTopic() && !assertTopics()) {
                showEmptyText();
                return;
            }

            GetClustersTask.URLProvider urlProvider = new GetClustersTask.URLProvider() {
                @Override
                public String provideURL() {
                    // The URL is built when the task asks for it, using the current offset and
                    // page size. Example: after 10 items, a lazy load asks for 25 starting at 10.
                    return getApiUrl(totalArticlesFetched, fetchCount, getSelectedPerspective());
                }

                @Override
                public int getCurrentPerspective() {
                    LogUtils.LOGD("TASK GetClustersTask Current perspective %d", getSelectedPerspective());
                    return getSelectedPerspective();
                }

                // An empty reply moves on to the next perspective on the UI thread; only breaking
                // and top have a successor, so the chain stops at most covered.
                @Override
                public void onEmptyResponse(final int perspective) {
                    LogUtils.LOGD("TASK GetClustersTask onEmptyResponse %d", perspective);
                    final MainActivity activity = (MainActivity) getActivity();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PerspectivesView perspectivesView = activity.getPerspectivesView();
                            int newPerspective = getNextPerspective(perspective);
                            LogUtils.LOGD("TASK GetClustersTask onEmptyResponse changing perspective to %d",
                                    newPerspective);
                            if (perspective != newPerspective) {
                                perspectivesView.setPerspective(newPerspective, false);
                            }
                        }
                    });
                }

                private int getNextPerspective(int perspective) {
                    switch (perspective) {
                        case PerspectivesView.PERSPECTIVE_BREAKING:
                            return PerspectivesView.PERSPECTIVE_TOP;
                        case PerspectivesView.PERSPECTIVE_TOP:
                            return PerspectivesView.PERSPECTIVE_MOST_COVERED;
                        default:
                            return perspective;
                    }
                }
            };

            // Success hands the reply to onReceived; errors clear the loading flag and stop the
            // spinner, showing the error text when nothing is visible, or just resetting the
            // footer otherwise.
            getClustersTask = new GetClustersTask(getActivity(), isLazyLoad, urlProvider,
                    new TaskListener<GetClustersTask.Response>() {
                        @Override
                        public void onSuccess(GetClustersTask.Response response) {
                            LogUtils.LOGD("TASK GetClustersTask onSuccess %s", response);
                            onReceived(response);
                        }

                        @Override
                        public void onError() {
                            if (isRemoving() || !isAdded() || isDetached()) {
                                return;
                            }
                            setListTaskCompleted();
                            isLoading = false;
                            LogUtils.LOGI(TAG, " TASK Error ");
                            if (totalVisibleArticlesFetched == 0) {
                                showNetworkErrorText();
                                showProgress(false);
                            } else {
                                adapter.onLoadingStateChanged(ClustersAdapter.STATE_IDLE);
                            }
                        }
                    }, getSelectedPerspective());
            // Only the first page shows the full-screen spinner; lazy pages use the footer.
            if (isFirstLoad) {
                showProgress(true);
            }
            // Set before the task runs so the scroll listener cannot start another request
            // meanwhile.
            isLoading = true;

            LogUtils.LOGI(TAG, String.format("Task fetching: perspective: %d topic: %s", getSelectedPerspective(), ""));

            if (isLazyLoad) {
                adapter.onLoadingStateChanged(ClustersAdapter.STATE_LOADING);
            }

            // The thread pool lets this task run alongside other AsyncTasks; it receives the tab
            // name and whether the change was automatic on a visible fragment.
            getClustersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    selectedTabName, Boolean.toString(!isUserAction && isVisible));
        }
    }

    public boolean assertTopics() {
        // False when the type-0 topics produce an empty URL.
        String favoritesUrl = CommonUtilities.getMyTopicUrl(TopicDBAdapter.getInstance(getActivity()).getTopicsByType(0));
        if (TextUtils.isEmpty(favoritesUrl)) {
            return false;
        }
        return true;
    }

    private void showNetworkErrorText() {

        // Hides the list and reuses the empty-state views for a timeout message with the sad-face
        // icon and 16 dp of padding.
        recyclerView.setVisibility(View.GONE);
        mEmpty.setVisibility(View.VISIBLE);
        mEmptyTextTitle.setText(getString(R.string.timeout_error));
        mEmptyTextTitle.setVisibility(View.VISIBLE);
        mEmptyTextTitle.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_sad_face), null, null);
        mEmptyTextTitle.setCompoundDrawablePadding(CommonUtilities.getSizeInPx(getActivity(), 16));
    }

    private void clearNotificationAfterSummaryWasLoaded() {
        if (getActivity().getIntent().getStringExtra("NOTIFICATION") != null) {
            getActivity().getIntent().putExtra("NOTIFICATION", (String) null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored so onSaveInstanceState and later callbacks see it; when visible, this consumer
        // becomes the ad manager's active one and the perspectives bar is shown.
        isVisible = isVisibleToUser;
        if (summaryAdConsumer != null) {
            summaryAdConsumer.setVisible(isVisible);
            if (isVisible) {
                NativeAdsManager adsManager = getAdManager();
                if (adsManager != null) {
                    adsManager.setActiveConsumer(summaryAdConsumer);
                }
            }
        }
        if (isVisible && activity != null) {
            activity.showPerspectives();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match those read in onCreateView; related_topics is written only when present, and
        // without it hasTopicsChanged reports no change.
        super.onSaveInstanceState(outState);
        outState.putInt("bundle_total_fetched", totalArticlesFetched);
        outState.putInt("bundle_total_fetched_filtered", totalVisibleArticlesFetched);
        outState.putInt("bundle_max_results", maxArticles);
        outState.putBoolean("bundle_first_load", isFirstLoad);
        outState.putBoolean("bundle_done_loading", isDoneLoading);
        outState.putInt("selected_perspective", getSelectedPerspective());
        outState.putString("bundle_last_selected_topic", selectedTopicName);
        outState.putBoolean("bundle_is_visible", isVisible);

        if (relatedTopics != null) {
            outState.putParcelableArrayList("related_topics", relatedTopics);
        }
    }

    private void scrollToTop() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
    }

    @Override
    void onInFeedSeen(int position) {
        // A grow item seen while the fragment is not visible is removed from the list.
        if (!isVisible) {
            adapter.removeGrowItem(position);
        }
    }

    @Override
    public void addMassiveInvitePromoter() {
        // The promoter is added only while visible and only when the challenge is supported,
        // ongoing and not yet won.
        if (isVisible) {
            MassiveInviteManager manager = MassiveInviteManager.getInstance(getContext());
            if (MassiveInviteManager.isSupported() && manager.isChallengeGoing() && !manager.hasWonChallenge()) {
                if (adapter != null) {
                    adapter.addGrowItem(new MassiveInvitePromoter());
                }

            }
        }
    }

    @Override
    public void addMassiveInviteProgress() {
        // Progress is added only while visible and when the feature is supported.
        if (isVisible) {
            if (MassiveInviteManager.isSupported() && adapter != null) {
                adapter.addGrowItem(new MassiveInviteProgress(getActivity()));
            }
        }
    }

    @Override
    void onListModeChanged() {
        // Ads are cleared when the list mode changes, and the ad manager is told as well.
        if (summaryAdConsumer != null) {
            summaryAdConsumer.clearAds();
        }

        if (getAdManager() != null) {
            getAdManager().onListModeChanged();
        }
    }

    @Override
    protected void onPerspectiveChanged(boolean isUserAction) {
        // Stored before the base call so any fetch it triggers reads the current value; ads are
        // then cleared and refilled at once rather than posted.
        this.isUserAction = isUserAction;
        super.onPerspectiveChanged(isUserAction);

        if (summaryAdConsumer != null) {
            summaryAdConsumer.clearAds();
            fillAdsRunnable.run();
        }
    }
}
