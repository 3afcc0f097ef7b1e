/*
 * Lists the titles of the read-later items fetched from ItemMetaDataDbAdapter, reloading on every
 * resume and each time the fragment is shown after being hidden. The items field holds the fetched
 * RelatedItems in the same order as the title rows, so a tapped position indexes both. A tap opens
 * ItemViewActivity with the ids of all saved items and the tapped position, so the viewer gets the
 * whole saved list and where to start in it.
 */
package com.elnovik.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnovik.ItemViewActivity;
import com.elnovik.R;
import com.elnovik.database.ItemMetaDataDbAdapter;
import com.elnovik.model.RelatedItems;

import java.util.ArrayList;
import java.util.List;

/**
 * The read-later tab: the articles the user saved, newest list on every showing.
 */
public class SavedItemsFragment extends Fragment {

    private ListView list;
    /**
     * Final and refilled in place by load, so the click listener always reads the latest list.
     */
    private final List<RelatedItems> items = new ArrayList<>();

    public SavedItemsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_simple_list, container, false);
        list = root.findViewById(R.id.simple_list);
        TextView empty = root.findViewById(R.id.simple_empty);
        empty.setText(R.string.read_later_empty);
        list.setEmptyView(empty);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // All ids are sent in list order; with three saved items a, b, c and a tap on the
                // second row, ids is [a, b, c] and the index is 1.
                long[] ids = new long[items.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = items.get(i).getItemID();
                }
                Intent intent = new Intent(getActivity(), ItemViewActivity.class);
                intent.putExtra("bundle_key_id", ids);
                intent.putExtra("bundle_index", position);
                intent.putExtra("bundle_showing_cluster", false);
                startActivity(intent);
            }
        });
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
        if (!hidden) {
            load();
        }
    }

    private void load() {
        // Clearing first keeps each reload from appending a second copy of the items.
        items.clear();
        items.addAll(ItemMetaDataDbAdapter.getInstance(getActivity()).getAllReadLaterItems());
        List<String> titles = new ArrayList<>();
        for (RelatedItems item : items) {
            titles.add(item.getTitle());
        }
        // A fresh adapter replaces the old titles; it is built from the same items list that the
        // click handler indexes.
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
    }
}
