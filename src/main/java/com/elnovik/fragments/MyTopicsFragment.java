package com.elnovik.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elnovik.R;
import com.elnovik.views.PerspectivesView;

/**
 * The my-topics tab: the news feed of the topics the user follows.
 */
public class MyTopicsFragment extends Fragment {

    public MyTopicsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_topics, container, false);
        if (savedInstanceState == null) {
            SummaryViewFragment feed = SummaryViewFragment.getInstance(PerspectivesView.PERSPECTIVE_TOP,
                    getString(R.string.all_topics));
            feed.setUserVisibleHint(getUserVisibleHint());
            // Tagged with the tab's title, which is how the feed knows it lists my topics
            getChildFragmentManager().beginTransaction()
                    .add(R.id.my_topics_container, feed, getString(R.string.my_topics))
                    .commit();
        }
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The feed inside shows ads, cards and the perspective only while the tab is in front
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                child.setUserVisibleHint(isVisibleToUser);
            }
        }
    }
}
