/*
 * Drives one activity's support FragmentManager to swap, stack, hide and remove fragments inside
 * container views. addFragment replaces the container's content without a back-stack record, while
 * showPickLocaleFragment pushes an entry. The pop methods read back-stack entry names and use them
 * as fragment tags. showBottomNavFragment keeps one fragment per tab alive and only toggles
 * visibility. The context given to the constructor must be a FragmentActivity, or the cast throws
 * ClassCastException.
 */
package com.elnovik.utilities;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elnovik.R;
import com.elnovik.fragments.CommunityFragment;
import com.elnovik.fragments.MyTopicsFragment;
import com.elnovik.fragments.NotificationsFragment;
import com.elnovik.fragments.PickLocaleFragment;
import com.elnovik.fragments.SavedItemsFragment;
import com.elnovik.fragments.SummaryViewFragment;
import com.elnovik.views.PerspectivesView;

import java.util.List;

public class FragmentHandler {

    private FragmentActivity mContext;
    private int containerId;
    private FragmentManager mFragmentManager;

    public FragmentHandler(Context context, int containerId) {
        this.mContext = (FragmentActivity) context;
        this.containerId = containerId;
        this.mFragmentManager = this.mContext.getSupportFragmentManager();
    }

    public void addFragment(Fragment fragment) {
        // Tagging with the class name lets findFragmentByTag locate it later. Because no
        // back-stack entry is recorded, the pop methods never reach it.
        mFragmentManager.beginTransaction()
                .replace(this.containerId, fragment, fragment.getClass().getName())
        .commit();
    }

    public void popFragment() {
        int fragCount = this.mFragmentManager.getBackStackEntryCount();
        // An empty back stack does nothing. Otherwise this looks up the fragment tagged with the
        // top entry's name and removes it in its own transaction.
        if (fragCount > 0) {
            FragmentManager.BackStackEntry lastFrag = this.mFragmentManager.getBackStackEntryAt(fragCount - 1);
            Fragment currentFrag = mFragmentManager.findFragmentByTag(lastFrag.getName());
            mFragmentManager.beginTransaction().remove(currentFrag).commit();
        }
    }

    public void popAllFragments() {
        int fragCount = this.mFragmentManager.getBackStackEntryCount();
        // The count is re-read after each pop, so the loop ends only once the back stack is empty.
        while (fragCount > 0) {
            // pop synchronously so the entry count actually decreases on each pass
            this.mFragmentManager.popBackStackImmediate(this.mFragmentManager.getBackStackEntryAt(fragCount - 1).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragCount = this.mFragmentManager.getBackStackEntryCount();
        }
    }

    public void popFragmentsUpto(String fragmentToSeeAtTop) {
        int fragCount = this.mFragmentManager.getBackStackEntryCount();
        boolean done = false;
        // Walks down from the top by decrementing a local counter rather than re-reading the
        // count, because removing a fragment does not pop its back-stack entry.
        while (!done) {
            if (fragCount > 0) {
                FragmentManager.BackStackEntry lastFrag = mFragmentManager.getBackStackEntryAt(fragCount - 1);
                System.out.println("Frgment to be at top == " + fragmentToSeeAtTop + "  last fragment == " + lastFrag.getName());
                // The match ignores case. If no entry matches, the fragment of every entry is
                // removed and the loop stops at the bottom.
                if (fragmentToSeeAtTop.equalsIgnoreCase(lastFrag.getName())) {
                    done = true;
                } else {
                    Fragment frag = mFragmentManager.findFragmentByTag(lastFrag.getName());
                    // An entry with no live fragment under its name is skipped, and the walk
                    // continues below it.
                    if (frag != null) {
                        mFragmentManager.beginTransaction().remove(frag).commit();
                    }
                    fragCount--;
                }
            } else {
                done = true;
            }
        }
    }

    /**
     * Fragments under other tags are hidden rather than removed, so their state survives tab
     * switches. The chosen fragment is shown if it exists, or else created once and added under
     * the tag. Everything goes into one transaction, with a short fade-in for the fragment
     * entering and no exit animation.
     */
    public void showBottomNavFragment(String tag) {
        final List<Fragment> list = mFragmentManager.getFragments();
        final FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in_short, 0);

        // Hide all shown fragments ...
        if (list != null) {
            for (Fragment f : list) {
                if (f != null) {
                    if (!f.getTag().equals(tag)) {
                        if (f.isVisible()) {
                            ft.hide(f);
                            f.setUserVisibleHint(false);
                            Log.v("FRAGMENTS", "Hiding fragment " + f);
                        }
                    }
                }
            }
        }

        Fragment toDisplay = mFragmentManager.findFragmentByTag(tag);
        if (toDisplay != null) {
            ft.show(toDisplay);
            toDisplay.setUserVisibleHint(true);
            Log.i("FRAGMENTS", "Showing fragment " + toDisplay);
        } else {
            toDisplay = createFragmentByTag(tag);
            Log.i("FRAGMENTS", "Adding fragment " + toDisplay);
            toDisplay.setUserVisibleHint(true);
            ft.add(R.id.container, toDisplay, tag);
        }

        // commitAllowingStateLoss lets a tab switch go through even after the activity state was
        // saved, but this transaction is then lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Tags are compared with the localized string resource values, so callers must pass exactly
     * those strings. Any other tag gets a SummaryViewFragment for PERSPECTIVE_TOP.
     */
    private Fragment createFragmentByTag(String tag) {
        Fragment fragment;
        if (tag.equals(mContext.getString(R.string.my_topics))) {
            fragment = new MyTopicsFragment();
        } else if (tag.equals(mContext.getString(R.string.read_later))) {
            fragment = new SavedItemsFragment();
        } else if (tag.equals(mContext.getString(R.string.notifications))) {
            fragment =  new NotificationsFragment();
        }
        else if (tag.equals(mContext.getString(R.string.community))){
            fragment =  new CommunityFragment();
        }
        else{
            fragment =  SummaryViewFragment.getInstance(PerspectivesView.PERSPECTIVE_TOP, "");
        }
        return fragment;
    }

    public void showPickLocaleFragment() {
        PickLocaleFragment pickLocaleFragment = new PickLocaleFragment();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Added over window_container and pushed on the back stack under its tag, so Back and
        // popFragment remove it.
        transaction.add(R.id.window_container, pickLocaleFragment, "locale_frag").addToBackStack("locale_frag");
        transaction.commit();
    }
}
