/*
 * Shows the comments terms with accept and decline buttons, each storing its answer as a boolean.
 * onDismiss runs however the dialog closes, and tells a target fragment that implements
 * TOSDialogListener.
 */
package com.elnovik.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.elnovik.R;
import com.elnovik.utilities.SharedPreference;

/**
 * The comments terms of service. Accepting or declining is stored under "comments_tos", which
 * CommentsManager.isTOSAccepted reads; a target fragment that listens is told when the dialog goes.
 */
public class CommentTOSDialog extends DialogFragment {

    /**
     * Implemented by the fragment set as the dialog's target to learn that the dialog has closed.
     */
    public interface TOSDialogListener {
        void onDismissed();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.comments_tos_title)
                .setMessage(R.string.comments_tos_text)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreference.writeBoolean("comments_tos", true);
                    }
                })
                .setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores an explicit false, unlike closing without a button, which writes
                        // nothing.
                        SharedPreference.writeBoolean("comments_tos", false);
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Also reached on back press or an outside tap, so the listener hears of those closings
        // too.
        Fragment target = getTargetFragment();
        // instanceof is false for a null target, so a dialog without one tells no one.
        if (target instanceof TOSDialogListener) {
            ((TOSDialogListener) target).onDismissed();
        }
    }
}
