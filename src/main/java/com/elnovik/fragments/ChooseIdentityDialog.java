/*
 * Shows the identities passed to newInstance as a tappable list. The chosen one is handed to
 * CommentsManager.useIdentity, and tapping an item closes the dialog.
 */
package com.elnovik.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.elnovik.R;
import com.elnovik.model.LoginIdentity;
import com.elnovik.social.CommentsManager;

import java.util.ArrayList;

/**
 * Lets a user who has several identities on this device pick the one to comment as.
 */
public class ChooseIdentityDialog extends DialogFragment {

    private static final String ARG_IDENTITIES = "identities";

    /**
     * The list goes into the arguments so it survives re-creation of the dialog. It must not be
     * null, since onCreateDialog reads its size.
     */
    public static DialogFragment newInstance(ArrayList<LoginIdentity> identities) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_IDENTITIES, identities);
        ChooseIdentityDialog dialog = new ChooseIdentityDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<LoginIdentity> identities =
                (ArrayList<LoginIdentity>) getArguments().getSerializable(ARG_IDENTITIES);
        // Labels are built in list order, so the tapped index which picks the same identity from
        // the list.
        String[] names = new String[identities.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = identities.get(i).toString();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.choose_identity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Backing out closes the dialog without calling useIdentity.
                        CommentsManager.getInstance(getActivity()).useIdentity(identities.get(which));
                    }
                })
                .create();
    }
}
