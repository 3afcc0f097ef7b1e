package com.elnovik.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elnovik.BaseActivity;
import com.elnovik.R;
import com.elnovik.utilities.AppNavigator;

/**
 * Lets the user pick what to share in a mailbox (poll, post or question) and opens its compose
 * screen. Shown over the whole window; back or a tap outside closes it.
 */
public class SelectSoapboxActionFragment extends Fragment {

    private String mailbox;

    public static SelectSoapboxActionFragment newInstance(String mailbox) {
        Bundle bundle = new Bundle();
        bundle.putString("mailbox", mailbox);
        SelectSoapboxActionFragment fragment = new SelectSoapboxActionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mailbox = getArguments() != null ? getArguments().getString("mailbox", "") : "";
        View rootView = inflater.inflate(R.layout.fragment_select_soapbox_action, container, false);
        rootView.findViewById(R.id.soapbox_action_background).setOnClickListener(v -> close());
        // Entry type codes: 0 poll, 1 post, 2 question
        rootView.findViewById(R.id.soapbox_action_poll).setOnClickListener(v -> compose(0));
        rootView.findViewById(R.id.soapbox_action_post).setOnClickListener(v -> compose(1));
        rootView.findViewById(R.id.soapbox_action_question).setOnClickListener(v -> compose(2));
        return rootView;
    }

    private void compose(int soapboxType) {
        // Item id 0: a new entry, not an edit
        AppNavigator.startSoapboxCompose((BaseActivity) getActivity(), soapboxType, 0, mailbox);
        close();
    }

    private void close() {
        getParentFragmentManager().popBackStack();
    }
}
