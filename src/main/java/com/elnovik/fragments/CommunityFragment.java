/*
 * Shows community mailboxes as pages of CommunityListFragment in a ViewPager. A scrollable tab
 * strip is added to the activity's app bar, and the activity's floating button is used to compose.
 * The mailbox list comes from SoapboxManager and is kept along with its fetch time, which is also
 * saved in instance state. The list is fetched again once it is more than ten minutes old: on view
 * creation, when the fragment is unhidden, or on a language change. setUserVisibleHint and
 * onHiddenChanged decide whether the tabs and button are shown. In right-to-left layouts the
 * adapter mirrors page positions.
 */
package com.elnovik.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.elnovik.LoginActivity;
import com.elnovik.MainActivity;
import com.elnovik.R;
import com.elnovik.features.soapbox.SoapboxManager;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.UserProfileManager;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.DateTimeUtil;
import com.elnovik.utilities.SharedPreference;

import io.reactivex.observers.DisposableSingleObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CommunityFragment extends BaseFragment {

  private MainActivity mainActivity;
  private ViewPager viewPager;
  private ProgressBar progressBar;
  private TabLayout tabLayout;
  private CommunityPagerAdapter pagerAdapter;
  private List<String> mailboxes;
  /**
   * The last value given to setUserVisibleHint. It gates the tab strip and the floating button.
   */
  private boolean isVisible;
  private FloatingActionButton fab;
  private SoapboxManager soapboxManager;
  /**
   * Time of the last successful fetch, in epoch milliseconds. A value of 0 means no fetch yet, so
   * hasDataExpired reports true.
   */
  private long fetchTime;

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    mainActivity = (MainActivity) getActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_community_main, container, false);
    soapboxManager = managersProvider.getSoapboxManager();
    viewPager = rootView.findViewById(R.id.view_pager);
    viewPager.setOffscreenPageLimit(1);
    viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override public void onPageSelected(int position) {
        super.onPageSelected(position);
      }
    });
    // The tab strip lives in the activity's app bar at child index 1, outside this fragment's
    // view. That is why onDestroyView removes it.
    AppBarLayout layout = getActivity().findViewById(R.id.appbar);
    tabLayout = (TabLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.tab_layout, layout, false);
    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    tabLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
    tabLayout.setTabTextColors(ContextCompat.getColor(getActivity(), R.color.white_alpha),
        ContextCompat.getColor(getActivity(), R.color.white));
    tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FFFFFF"));
    layout.addView(tabLayout, 1);
    progressBar = rootView.findViewById(R.id.progress_bar);
    // The button belongs to the activity and stays hidden until a pager adapter exists.
    fab = getActivity().findViewById(R.id.fab);
    fab.setVisibility(View.GONE);
    fab.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Users who may not compose are sent to sign-in with request code 7. Action 1 is used for
        // an anonymous account not yet linked to a network, and action 2 otherwise. A RESULT_OK
        // for code 7 then opens the compose options.
        if (SoapboxManager.isAllowedToCompose()) {
          showSoapboxOptionsFragment();
        } else {
          if (CommentsManager.isLoggedInAnonymously() && !CommentsManager.isAnonymousLinkedToSocial()) {
            startSignInActivity(1, true);
          } else {
            startSignInActivity(2, true);
          }
        }
      }
    });
    // Restores the list and its fetch time. A restored list under ten minutes old is shown without
    // going to the network.
    if (savedInstanceState != null) {
      mailboxes = savedInstanceState.getStringArrayList("mailbox");
      fetchTime = savedInstanceState.getLong("fetchTime", 0);
    }
    if (hasDataExpired()) {
      fetchDataAsync();
    } else {
      initPager();
    }
    // Applies the stored visibility again now that the views exist.
    setUserVisibleHint(isVisible);
    return rootView;
  }

  /**
   * The spinner is hidden in doFinally, so it goes away on both success and error. The
   * subscription is added to disposables. On success the fetch time and list are set before the
   * pager is built. On error an indefinite snackbar offers a retry that calls this method again.
   */
  private void fetchDataAsync() {
    progressBar.setVisibility(View.VISIBLE);
    disposables.add(soapboxManager.getMailBoxes()
        .doFinally(() -> progressBar.setVisibility(View.GONE))
        .subscribeWith(new DisposableSingleObserver<List<String>>() {
          @Override public void onSuccess(List<String> list) {
            fetchTime = System.currentTimeMillis();
            mailboxes = list;
            initPager();
          }

          @Override public void onError(Throwable e) {
            Snackbar.make(viewPager, R.string.error_try_again_later, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.retry, view -> fetchDataAsync())
                .show();
          }
        }));
  }

  private void showSnackbar(int message) {
    Snackbar.make(viewPager, message, Snackbar.LENGTH_LONG).show();
  }

  /**
   * The isAdded check guards the call made from the async success callback after the fragment has
   * been detached. Each call builds a new adapter. In right-to-left mode the last page is
   * selected, and that page maps to the first mailbox.
   */
  public void initPager() {
    if (!isAdded()) return;
    handleTabLayoutVisibility();
    if (viewPager != null) {
      pagerAdapter = new CommunityPagerAdapter(getChildFragmentManager(), mailboxes);
      showFAB();
      tabLayout.setupWithViewPager(viewPager);
      viewPager.setAdapter(pagerAdapter);
      if (CommonUtilities.isRTL()) {
        viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
        TabLayout.Tab tab = tabLayout.getTabAt(viewPager.getAdapter().getCount() - 1);
        if (tab != null) {
          tab.select();
        }
      }
    }
  }

  /**
   * Tabs appear only while visible and with at least two mailboxes. A single mailbox gets no tab
   * strip.
   */
  public void handleTabLayoutVisibility() {
    if (tabLayout == null) return;
    if (isVisible) {
      if (mailboxes != null && mailboxes.size() > 1) {
        tabLayout.setVisibility(View.VISIBLE);
      } else {
        tabLayout.setVisibility(View.GONE);
      }
    } else {
      tabLayout.setVisibility(View.GONE);
    }
  }

  /**
   * When shown again, the tabs are reattached to the pager and stale data is fetched again. When
   * hidden, the tabs are detached and hidden, and engagements are marked as seen.
   */
  @Override public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (!hidden) {
      handleTabLayoutVisibility();
      tabLayout.setupWithViewPager(viewPager);
      if (hasDataExpired()) {
        refresh();
      }
    } else {
      tabLayout.setupWithViewPager(null);
      tabLayout.setVisibility(View.GONE);
      UserProfileManager.getInstance(getContext()).markEngagementsAsSeen();
    }
  }

  private void refresh() {
    fetchDataAsync();
  }

  /**
   * Uses a strict greater-than against 600000 ms. With fetchTime 0, the elapsed time is the full
   * epoch time, so the data counts as expired.
   */
  private boolean hasDataExpired() {
    return DateTimeUtil.millisSince(fetchTime) > TimeUnit.MINUTES.toMillis(10);
  }

  public void hideFAB() {
    if (fab != null) {
      fab.hide();
    }
  }

  public void showFAB() {
    if (fab != null && isVisible) {
      fab.show();
    }
  }

  /**
   * Passes visibility on to the current list page. The floating button is shown only once an
   * adapter exists, and a visible fragment also hides the activity's perspectives.
   */
  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    this.isVisible = isVisibleToUser;
    if (isVisible && viewPager != null && isAdded() && pagerAdapter != null) {
      Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
      if (fragment instanceof CommunityListFragment) {
        fragment.setUserVisibleHint(isVisible);
      }
    }
    if (fab != null) {
      if (isVisible && pagerAdapter != null) {
        fab.show();
      } else {
        fab.hide();
      }
    }
    handleTabLayoutVisibility();
    if (isVisible && mainActivity != null) {
      mainActivity.hidePerspectives();
    }
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    if (viewPager != null) {
      viewPager.clearOnPageChangeListeners();
    }
    // The strip goes with this view; onCreateView adds a new one.
    if (tabLayout != null && tabLayout.getParent() != null) {
      ((ViewGroup) tabLayout.getParent()).removeView(tabLayout);
    }
  }

  /**
   * The keys here match the ones onCreateView reads back.
   */
  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putStringArrayList("mailbox", (ArrayList) mailboxes);
    outState.putLong("fetchTime", fetchTime);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Code 7 comes from startSignInActivity. For code 6, an OK result with data is sent again as
    // the "event_new_community_entry" broadcast. Any other result that carries the savedDraft
    // extra shows a snackbar whose Delete action empties "sp_draft".
    if (requestCode == 7) {
      if (resultCode == Activity.RESULT_OK) {
        showSoapboxOptionsFragment();
      }
    } else if (requestCode == 6) {
      if (resultCode == Activity.RESULT_OK && data != null) {
        Intent intent = new Intent(data);
        intent.setAction("event_new_community_entry");
        // setPackage limits delivery of the broadcast to this app.
        getContext().sendBroadcast(intent.setPackage(getContext().getPackageName()));
      } else {
        if (data != null && data.getBooleanExtra("savedDraft", false)) {
          Snackbar.make(viewPager, R.string.last_draft_saved, Snackbar.LENGTH_LONG)
              .setActionTextColor(Color.WHITE)
              .setAction(R.string.delete, new View.OnClickListener() {
                @Override public void onClick(View v) {
                  SharedPreference.writeString("sp_draft", "");
                }
              })
              .show();
        }
      }
    }
  }

  /**
   * Uses the mailbox of the current page, or "" before the pager is built. The fragment is added
   * over the content view on the back stack, so Back removes it.
   */
  public void showSoapboxOptionsFragment() {
    String mailbox;
    if (pagerAdapter != null && viewPager != null) {
      mailbox = pagerAdapter.getMailBoxByPosition(viewPager.getCurrentItem());
    } else {
      mailbox = "";
    }
    SelectSoapboxActionFragment fragment = SelectSoapboxActionFragment.newInstance(mailbox);
    getActivity().getSupportFragmentManager()
        .beginTransaction()
        .addToBackStack(null)
        .add(android.R.id.content, fragment)
        .commit();
  }

  /**
   * With signInForResult set, the result comes back to onActivityResult as request code 7.
   */
  public void startSignInActivity(int action, boolean signInForResult) {
    Intent intent = new Intent(getActivity(), LoginActivity.class);
    intent.putExtra("login_activity_action_type", action);
    if (signInForResult) {
      startActivityForResult(intent, 7);
    } else {
      startActivity(intent);
    }
  }

  /**
   * Returns null when no pager exists yet. It may also return null when the current page's weak
   * reference was never set or has been cleared.
   */
  public CommunityListFragment getCurrentVisibleFragment() {
    if (viewPager != null && pagerAdapter != null) {
      return (CommunityListFragment) pagerAdapter.getFragment(viewPager.getCurrentItem());
    }
    return null;
  }

  @Override protected void addEventActions(IntentFilter intentFilter) {
    super.addEventActions(intentFilter);
    intentFilter.addAction("event_language_changed");
  }

  /**
   * A language change fetches the mailboxes again, which rebuilds the pager.
   */
  @Override protected void handleEvent(String action, Intent intent) {
    if ("event_language_changed".equals(action)) {
      refresh();
    }
  }

  private class CommunityPagerAdapter extends FragmentStatePagerAdapter {

    private List<String> adapterMailboxes;
    /**
     * Weak references to live pages, keyed by pager position. They are filled in instantiateItem
     * and dropped in destroyItem, so the adapter never holds a page the manager has released.
     */
    private SparseArray<WeakReference<Fragment>> fragments;

    public CommunityPagerAdapter(FragmentManager fm, List<String> mailboxes) {
      super(fm);
      adapterMailboxes = mailboxes;
      // A null or empty list becomes a single "" mailbox, so the pager always has at least one
      // page.
      if (mailboxes == null) {
        adapterMailboxes = new ArrayList<>();
      }
      if (adapterMailboxes.isEmpty()) {
        adapterMailboxes.add("");
      }
      fragments = new SparseArray<>();
    }

    @Override public Object instantiateItem(ViewGroup container, int index) {
      Object fragment = super.instantiateItem(container, index);
      fragments.put(index, new WeakReference<>((Fragment) fragment));
      return fragment;
    }

    @Override public void destroyItem(ViewGroup container, int index, Object object) {
      fragments.remove(index);
      super.destroyItem(container, index, object);
    }

    /**
     * POSITION_NONE makes the pager recreate every page when the data set changes, instead of
     * reusing pages.
     */
    @Override public int getItemPosition(Object object) {
      return POSITION_NONE;
    }

    /**
     * Mirrors the position in right-to-left mode. With 3 mailboxes, position 0 maps to index 2,
     * and position 2 maps to index 0.
     */
    @Override public Fragment getItem(int position) {
      int adapterIndex = position;
      if (CommonUtilities.isRTL()) {
        adapterIndex = getCount() - 1 - adapterIndex;
      }
      return CommunityListFragment.getInstance(adapterMailboxes.get(adapterIndex));
    }

    @Override public int getCount() {
      return adapterMailboxes.size();
    }

    @Override public CharSequence getPageTitle(int position) {
      int adapterIndex = position;
      if (CommonUtilities.isRTL()) {
        adapterIndex = getCount() - 1 - adapterIndex;
      }
      return adapterMailboxes.get(adapterIndex);
    }

    Fragment getFragment(int pos) {
      WeakReference<Fragment> weakRef = fragments.get(pos);
      if (weakRef != null) {
        return weakRef.get();
      }
      return null;
    }

    public String getMailBoxByPosition(int viewPagerIndex) {
      int adapterIndex = viewPagerIndex;
      if (CommonUtilities.isRTL()) {
        adapterIndex = getCount() - 1 - adapterIndex;
      }
      // An index past the end returns "" instead of throwing.
      if (adapterIndex < adapterMailboxes.size()) {
        return adapterMailboxes.get(adapterIndex);
      }
      return "";
    }
  }
}
