/*
 * Shows a text box titled with the name of the comment being answered. The positive button checks
 * the text with isValidComment and, if it passes, sends it with reply along with the stored post
 * data and the answered comment's id. Only the id and the display name of the comment are kept in
 * the arguments.
 */
package com.elnovik.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.elnovik.R;
import com.elnovik.model.Comment;
import com.elnovik.social.CommentPostData;
import com.elnovik.social.CommentsManager;

/**
 * Writes a reply to one comment of an article. Outcomes reach the CommentsManager listeners (the
 * article screen shows the errors).
 */
public class CommentReplyDialog extends DialogFragment {

    private static final String ARG_POST_DATA = "post_data";
    private static final String ARG_REPLY_TO_ID = "reply_to_id";
    private static final String ARG_REPLY_TO_NAME = "reply_to_name";

    /**
     * replyTo must not be null; only its id and name are copied, so a later change to the Comment
     * object does not reach the dialog.
     */
    public static DialogFragment newInstance(CommentPostData postData, Comment replyTo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_POST_DATA, postData);
        bundle.putLong(ARG_REPLY_TO_ID, replyTo.getId());
        bundle.putString(ARG_REPLY_TO_NAME, replyTo.getDisplayName());
        CommentReplyDialog dialog = new CommentReplyDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // Inflated with no parent because the AlertDialog supplies the container.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_comment_reply, null);
        final EditText replyText = view.findViewById(R.id.reply_text);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.reply_to, args.getString(ARG_REPLY_TO_NAME)))
                .setView(view)
                .setPositiveButton(R.string.reply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Read at tap time from the arguments, which also hold it after
                        // re-creation.
                        CommentPostData postData = (CommentPostData) args.getSerializable(ARG_POST_DATA);
                        String text = replyText.getText().toString();
                        CommentsManager commentsManager = CommentsManager.getInstance(getActivity());
                        // Text that fails the check is not sent, and the dialog still closes as
                        // AlertDialog buttons do.
                        if (commentsManager.isValidComment(text, postData.getItemId())) {
                            commentsManager.reply(text, postData, args.getLong(ARG_REPLY_TO_ID));
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
