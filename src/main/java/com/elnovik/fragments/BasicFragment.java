/*
 * Base for the tabs that show clusters in a RecyclerView. onCreate works out the tab name, the
 * perspective and the list mode. A subclass builds its views through initViews, loads pages in
 * fetchData with addresses from getApiUrl, and shows the results through showClusterData or
 * showEmptyText. A perspective change from the activity goes through changePerspective and
 * onPerspectiveChanged to refresh(true), which empties the list. The views, the adapter and
 * loadedClusters are shared with subclasses as package fields, so initViews must run, and
 * loadedClusters must be assigned, before the list methods are called.
 */
package com.elnovik.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elnovik.MainActivity;
import com.elnovik.R;
import com.elnovik.database.TopicDBAdapter;
import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.grow.AnalyticsManager;
import com.elnovik.grow.EventParameter;
import com.elnovik.model.Clusters;
import com.elnovik.model.Topic;
import com.elnovik.nfa.SummaryAdConsumer;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.LogUtils;
import com.elnovik.utilities.UIUtils;
import com.elnovik.viewadapters.v2.ClustersAdapter;
import com.elnovik.viewadapters.v2.ads.NativeAdsManager;
import com.elnovik.views.PerspectivesView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the tabs that list clusters: the list and its adapter, the empty and progress states,
 * the perspective, the list mode, and the backend address of a page.
 */
public abstract class BasicFragment extends Fragment {

    static final String TAG = "BasicFragment";

    // The tab this list belongs to: its tag (the tab's title), or all news when it has none
    String selectedTabName;
    /**
     * getApiUrl sends this as the topic filter unless it is empty or equal to the all-topics
     * label. Nothing in this class assigns it.
     */
    String selectedTopicName;
    /**
     * 1 is the compact list, which resizeFont gives 15sp titles; 0 is the card list with 18sp
     * titles. The value is toggled and saved in onOptionsItemSelected.
     */
    int mListMode;
    ClustersAdapter adapter;
    RecyclerView recyclerView;
    /**
     * The clusters shown so far. showClusterData appends to it and refresh clears it; it is never
     * created here, so a subclass must assign it before the first showClusterData.
     */
    List<Clusters> loadedClusters;
    /**
     * Set in onAttach and nulled in onDetach, so every use checks it for null first.
     */
    MainActivity activity;
    SwipeRefreshLayout mSwipeToRefresh;
    ArrayList<Topic> relatedTopics;
    View mEmpty;
    TextView mEmptyTextTitle;
    private TextView mEmptyTextSubtitle;
    private View mProgress;
    private int selectedPerspective;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity other than MainActivity fails here with a ClassCastException.
        activity = (MainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isMyNewsTopic compares this name with the my-topics label, so the tab's tag decides
        // whether it filters by followed topics.
        selectedTabName = getTag() != null ? getTag() : getString(R.string.all_news);
        Bundle args = getArguments();
        // The argument wins over the default PERSPECTIVE_TOP, and a saved state then wins over
        // both.
        selectedPerspective = args != null ? args.getInt("selected_perspective", PerspectivesView.PERSPECTIVE_TOP)
                : PerspectivesView.PERSPECTIVE_TOP;
        // The perspective the user had before the fragment was re-created
        if (savedInstanceState != null) {
            selectedPerspective = savedInstanceState.getInt("selected_perspective", selectedPerspective);
        }
        // Comes from the stored preference that onOptionsItemSelected writes, so the mode survives
        // restarts.
        mListMode = UIUtils.getListMode(getActivity());
    }

    public int getSelectedPerspective() {
        return selectedPerspective;
    }

    /**
     * A perspective chosen in the activity's perspectives row. Choosing the shown one does nothing.
     */
    public void changePerspective(int perspective, boolean isUserAction) {
        if (perspective == selectedPerspective) {
            return;
        }
        LogUtils.LOGI(TAG, "Perspective " + selectedPerspective + " -> " + perspective + ", user " + isUserAction);
        selectedPerspective = perspective;
        // Subclasses can override onPerspectiveChanged. The field is already updated when it runs.
        onPerspectiveChanged(isUserAction);
    }

    protected void onPerspectiveChanged(boolean isUserAction) {
        if (activity != null) {
            activity.getPerspectivesView().showPerspective(selectedPerspective);
        }
        // Forced, because the loaded clusters belong to the old perspective.
        refresh(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The perspectives row shows the perspective of the list in front
        if (isVisibleToUser && activity != null) {
            activity.getPerspectivesView().showPerspective(selectedPerspective);
        }
    }

    public boolean isMyNewsTopic() {
        return selectedTabName.equals(getString(R.string.my_topics));
    }

    NativeAdsManager getAdManager() {
        // Null while detached, so callers must handle a missing ad manager.
        return activity != null ? activity.getSummaryAdsManager() : null;
    }

    /**
     * Must run before showEmptyText, showClusterData or refresh, which use these views and the
     * adapter without null checks. In-feed sightings from the adapter go to the onInFeedSeen hook.
     */
    void initViews(View root, SummaryAdConsumer consumer) {
        recyclerView = root.findViewById(R.id.recycler_view);
        mEmpty = root.findViewById(R.id.empty_view);
        mEmptyTextTitle = root.findViewById(R.id.empty_title);
        mEmptyTextSubtitle = root.findViewById(R.id.empty_subtitle);
        mProgress = root.findViewById(R.id.progress);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ClustersAdapter(getActivity(), mListMode, new ClustersAdapter.InFeedListener() {
            @Override
            public void onInFeedSeen(int position) {
                BasicFragment.this.onInFeedSeen(position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    void showProgress(boolean show) {
        // Null before initViews, or when the layout has no progress view.
        if (mProgress != null) {
            mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    void showEmptyText() {
        recyclerView.setVisibility(View.GONE);
        mEmpty.setVisibility(View.VISIBLE);
        mEmptyTextTitle.setText(getEmptyTextTitle());
        mEmptyTextTitle.setVisibility(View.VISIBLE);
        // Argument order is left, top, right, bottom, so the subclass's drawable sits above the
        // title.
        mEmptyTextTitle.setCompoundDrawablesWithIntrinsicBounds(null, getEmptyDrawable(), null, null);
        String subtitle = getEmptyTextSubtitle();
        mEmptyTextSubtitle.setText(subtitle);
        // A null or empty subtitle hides the line instead of leaving a blank gap.
        mEmptyTextSubtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        showProgress(false);
    }

    ArrayList<Topic> generateFavTopicsList() {
        List<Topic> topics = TopicDBAdapter.getInstance(getActivity()).getTopicsByType(0);
        // Copied into a new list; a null result from the database becomes an empty list.
        return topics != null ? new ArrayList<>(topics) : new ArrayList<Topic>();
    }

    /**
     * The backend address of one page of this tab's clusters.
     */
    String getApiUrl(int offset, int count, int perspective) {
        // For example, offset 20, count 10 and perspective 2 give the base address followed by
        // clusters?offset=20&count=10&perspective=2.
        StringBuilder url = new StringBuilder(ElnoVikApplication.getinstance().config.getApiBaseUrl())
                .append("clusters?offset=").append(offset)
                .append("&count=").append(count)
                .append("&perspective=").append(perspective);
        // One chosen topic, else (in my topics) all the followed ones, else everything
        if (!TextUtils.isEmpty(selectedTopicName) && !selectedTopicName.equals(getString(R.string.all_topics))) {
            try {
                // URLEncoder uses form encoding, so a topic named World Cup is sent as World+Cup.
                url.append("&topic=").append(URLEncoder.encode(selectedTopicName, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                LogUtils.LOGE(TAG, "UTF-8 missing", e);
            }
        } else if (isMyNewsTopic()) {
            String topics = CommonUtilities.getMyTopicUrl(TopicDBAdapter.getInstance(getActivity()).getTopicsByType(0));
            // With no followed topics nothing is added, and the address asks for every cluster.
            if (!TextUtils.isEmpty(topics)) {
                url.append('&').append(topics);
            }
        }
        return url.toString();
    }

    void setupFlurryEvent(int maxResults) {
        // One analytics event per load, carrying the tab, the perspective and the result count.
        AnalyticsManager.log("Summary loaded", EventParameter.from("Tab", selectedTabName),
                EventParameter.from("Perspective", selectedPerspective), EventParameter.from("Results", maxResults));
    }

    void showClusterData(List<Clusters> data, boolean animate) {
        mEmpty.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Throws if a subclass has not assigned loadedClusters. The adapter and the list grow by
        // the same clusters, in the same order.
        loadedClusters.addAll(data);
        adapter.addClusters(data);
        if (animate) {
            recyclerView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_short));
            // The first page is where the invite card is offered
            addMassiveInvitePromoter();
        }
    }

    /**
     * The compact list uses smaller titles than the cards.
     */
    void resizeFont() {
        adapter.setTitleSize(TypedValue.COMPLEX_UNIT_SP, mListMode == 1 ? 15 : 18);
    }

    /**
     * Empties the list before a new first page is fetched.
     */
    public void refresh(boolean forced) {
        if (loadedClusters != null) {
            loadedClusters.clear();
        }
        // Only empties the list; loading the new first page is left to the caller or to fetchData.
        adapter.clear();
        mEmpty.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.list_mode) {
            // Any mode other than 1 becomes 1. For example, 0 turns into 1, the item is checked,
            // and titles shrink to 15sp.
            mListMode = mListMode == 1 ? 0 : 1;
            // Saved before the views change, so the next onCreate reads the new mode.
            UIUtils.setListMode(getActivity(), mListMode);
            item.setChecked(mListMode == 1);
            adapter.setListMode(mListMode);
            resizeFont();
            onListModeChanged();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Subclasses load a page here and pass it to showClusterData, or call showEmptyText.
     */
    public abstract void fetchData();

    public abstract String getEmptyTextTitle();

    public abstract String getEmptyTextSubtitle();

    public abstract Drawable getEmptyDrawable();

    /**
     * No-op by default; the adapter's in-feed listener reports the seen position here.
     */
    void onInFeedSeen(int position) {
    }

    void onListModeChanged() {
    }

    /**
     * Hook called by showClusterData when animate is true; it does nothing here.
     */
    public void addMassiveInvitePromoter() {
    }

    public void addMassiveInviteProgress() {
    }
}
