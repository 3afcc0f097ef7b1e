/*
 * Lists the user's engagements from the engagements database as one text row each: a label chosen
 * by the engagement type, then its formatted time. The rows are rebuilt on every resume and each
 * time the fragment is shown again after being hidden, so engagements stored while it was away
 * appear. load uses the list view made in onCreateView, so it must run after the view exists. An
 * empty result shows the notifications-empty text.
 */
package com.elnovik.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnovik.R;
import com.elnovik.database.EngagementsDBAdapter;
import com.elnovik.model.EngagementMetadata;
import com.elnovik.utilities.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications tab: what happened to the user's comments and tagged articles.
 */
public class NotificationsFragment extends Fragment {

    private ListView list;

    public NotificationsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_simple_list, container, false);
        list = root.findViewById(R.id.simple_list);
        TextView empty = root.findViewById(R.id.simple_empty);
        empty.setText(R.string.notifications_empty);
        // The ListView swaps in this text whenever its adapter has no rows, so load needs no
        // separate empty check.
        list.setEmptyView(empty);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only showing reloads; hiding does nothing, and onResume covers coming back from another
        // activity.
        if (!hidden) {
            load();
        }
    }

    private void load() {
        List<String> rows = new ArrayList<>();
        for (EngagementMetadata engagement : EngagementsDBAdapter.getInstance(getActivity()).getAll()) {
            // Each row is the type's label, a middle dot, then the engagement time as DateTimeUtil
            // formats it.
            rows.add(getString(textOf(engagement.getType())) + " · " + DateTimeUtil.getFormattedTime(engagement.getTime()));
        }
        // A fresh adapter replaces the previous rows instead of adding to them.
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    /**
     * Any type but the two comment types, null included, falls through to the tagged-article text;
     * calling equals on the literal keeps a null type from throwing.
     */
    private static int textOf(String type) {
        if ("GOT-REPLIES-ON-COMMENT".equals(type)) {
            return R.string.engagement_replies;
        } else if ("GOT-VOTES-ON-COMMENT".equals(type)) {
            return R.string.engagement_votes;
        }
        return R.string.item_tagged_notification;
    }
}
