/*
 * Lists the entries of the mailbox named in the arguments, fetched through the soapbox manager
 * each time the view is built. Each fetched entry is also stored in DataManager as a view model
 * before the list shows it. A tap opens the entry's detail screen. The new-entry broadcast,
 * registered through BaseFragment, fetches the list again while the view exists.
 */
package com.elnovik.fragments;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnovik.BaseActivity;
import com.elnovik.R;
import com.elnovik.data.DataManager;
import com.elnovik.features.soapbox.SoapboxEntry;
import com.elnovik.features.soapbox.SoapboxViewModel;
import com.elnovik.utilities.AppNavigator;
import com.elnovik.utilities.LogUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.observers.DisposableSingleObserver;

/**
 * The entries of one community mailbox, fetched from the backend; a tap opens the entry.
 */
public class CommunityListFragment extends BaseFragment {

    private static final String TAG = "CommunityListFragment";

    /**
     * An empty string marks the placeholder tab; fetchEntries then shows an empty list without
     * asking the backend.
     */
    private String mailbox;
    private ListView listView;
    private TextView emptyText;
    private ProgressBar progressBar;
    private EntriesAdapter adapter;

    public static CommunityListFragment getInstance(String mailbox) {
        Bundle bundle = new Bundle();
        bundle.putString("mailbox", mailbox);
        CommunityListFragment fragment = new CommunityListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument or key falls back to the empty placeholder mailbox.
        mailbox = getArguments() != null ? getArguments().getString("mailbox", "") : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_community_list, container, false);
        listView = rootView.findViewById(R.id.community_list);
        emptyText = rootView.findViewById(R.id.community_empty);
        progressBar = rootView.findViewById(R.id.community_progress);
        adapter = new EntriesAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only hosts that extend BaseActivity can open the detail screen; taps elsewhere
                // do nothing.
                if (getActivity() instanceof BaseActivity) {
                    AppNavigator.startDetailedSoapbox((BaseActivity) getActivity(), adapter.getItem(position), true);
                }
            }
        });
        // Runs on every view creation, so a view rebuilt from the back stack loads fresh entries.
        fetchEntries();
        return rootView;
    }

    private void fetchEntries() {
        // The placeholder tab shown when there are no mailboxes has nothing to fetch
        if (TextUtils.isEmpty(mailbox)) {
            showEntries(new ArrayList<SoapboxEntry>());
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Kept in disposables, which BaseFragment clears in onDestroyView, so the callbacks do not
        // reach views that are gone. doFinally hides the progress after success, error or
        // disposal.
        disposables.add(managersProvider.getSoapboxManager().getEntries(mailbox)
                .doFinally(() -> progressBar.setVisibility(View.GONE))
                .subscribeWith(new DisposableSingleObserver<List<SoapboxEntry>>() {
                    @Override
                    public void onSuccess(List<SoapboxEntry> entries) {
                        // Detail screens find the entries by type, mailbox and id
                        for (SoapboxEntry entry : entries) {
                            // Stored before showEntries, so every listed entry can be opened.
                            DataManager.getInstance().storeSoapboxViewModel(SoapboxViewModel.create(entry));
                        }
                        showEntries(entries);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.LOGW(TAG, "entries of " + mailbox + " failed: " + e.getMessage());
                        // The list keeps what it showed before; only the message replaces the
                        // empty text.
                        emptyText.setText(R.string.error_try_again_later);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }));
    }

    private void showEntries(List<SoapboxEntry> entries) {
        adapter.clear();
        // Replaces the content rather than appending, so fetching again does not duplicate
        // entries.
        adapter.addAll(entries);
        emptyText.setText(R.string.community_empty);
        // The empty message shows only for zero entries.
        emptyText.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marks the view as gone for handleEvent, since the receiver stays registered until
        // onDestroy.
        listView = null;
    }

    @Override
    protected void addEventActions(IntentFilter intentFilter) {
        super.addEventActions(intentFilter);
        // super is called first so actions added by parent classes are kept.
        intentFilter.addAction("event_new_community_entry");
    }

    @Override
    protected void handleEvent(String action, Intent intent) {
        // A new entry was posted: show the mailbox as the backend has it now
        if ("event_new_community_entry".equals(action) && listView != null) {
            // Refetches rather than inserting the broadcast entry, so the order follows the
            // backend.
            fetchEntries();
        }
    }

    /**
     * Two-line rows. The super constructor binds toString to text1, and getView then sets the
     * title there and the type in text2.
     */
    private class EntriesAdapter extends ArrayAdapter<SoapboxEntry> {

        EntriesAdapter() {
            // requireContext holds because the adapter is built in onCreateView, while the
            // fragment is attached.
            super(requireContext(), android.R.layout.simple_list_item_2, android.R.id.text1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            SoapboxEntry entry = getItem(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(entry.getTitle());
            ((TextView) view.findViewById(android.R.id.text2)).setText(entry.getNamedType());
            return view;
        }
    }
}
