/*
 * Shows a community question and its answers on the shared item screen. showEntry stores the entry
 * as the question, lets the superclass show it, then wires the answer and comments actions.
 * showList reads that stored question rather than its argument, so it relies on showEntry having
 * run first. It fetches the answers and rebuilds one row per answer. onRestart repeats the fetch.
 */
package com.elnovik;

import android.view.View;
import android.widget.TextView;

import com.elnovik.features.ManagersProvider;
import com.elnovik.features.soapbox.SoapboxAnswer;
import com.elnovik.features.soapbox.SoapboxEntry;
import com.elnovik.features.soapbox.SoapboxQuestion;
import com.elnovik.utilities.AppNavigator;
import com.elnovik.utilities.LogUtils;

import java.util.List;

import io.reactivex.observers.DisposableSingleObserver;

/**
 * Detail screen of a community question; AppNavigator and the push notifications open it. Its
 * answers follow, the accepted one marked; the question and each answer open their comments.
 */
public class SoapboxQuestionActivity extends SoapboxItemActivity {

    private static final String TAG = "SoapboxQuestionActivity";

    private SoapboxQuestion question;

    @Override
    protected void showEntry(SoapboxEntry entry) {
        // The cast assumes the caller passes a question; any other entry type throws
        // ClassCastException.
        question = (SoapboxQuestion) entry;
        super.showEntry(entry);
        findViewById(R.id.soapbox_actions).setVisibility(View.VISIBLE);
        findViewById(R.id.soapbox_answer).setOnClickListener(v ->
                AppNavigator.startAnswerComposeActivity(this, question.questionID, 0));
        // A question's comments use its own id both as the item and as the question.
        findViewById(R.id.soapbox_comments).setOnClickListener(v -> AppNavigator.startCommentsActivity(this,
                question.questionID, question.questionID, question.getCommentType()));
    }

    // Below the question: its answers
    @Override
    protected void showList(SoapboxEntry entry) {
        ((TextView) findViewById(R.id.soapbox_list_title)).setText(R.string.answers);
        // getAnswers delivers on the main thread, so onSuccess can change the views directly.
        disposables.add(ManagersProvider.getInstance(this).getSoapboxManager().getAnswers(question.questionID)
                .subscribeWith(new DisposableSingleObserver<List<SoapboxAnswer>>() {
                    @Override
                    public void onSuccess(List<SoapboxAnswer> answers) {
                        // Clearing first keeps a reload from onRestart from listing each answer
                        // twice.
                        list.removeAllViews();
                        for (SoapboxAnswer answer : answers) {
                            addAnswerRow(answer);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the rows already listed stay as they were.
                        LogUtils.LOGW(TAG, "answers not loaded: " + e.getMessage());
                    }
                }));
    }

    // The comment row, with the answer's text, its author and a comments action
    private void addAnswerRow(final SoapboxAnswer answer) {
        View row = getLayoutInflater().inflate(R.layout.list_item_comment, list, false);
        row.findViewById(R.id.comment_avatar).setVisibility(View.GONE);
        ((TextView) row.findViewById(R.id.comment_name))
                .setText(answer.author != null ? answer.author.displayName : "");
        ((TextView) row.findViewById(R.id.comment_text)).setText(answer.body);
        // Matched by id; a question without an accepted answer marks no row, and the time field
        // carries the label.
        boolean accepted = question.acceptedAnswer != null && question.acceptedAnswer.answerID == answer.answerID;
        ((TextView) row.findViewById(R.id.comment_time)).setText(accepted ? getString(R.string.accepted_answer) : "");
        TextView comments = row.findViewById(R.id.comment_reply);
        comments.setText(R.string.comments);
        // An answer's comments pass the answer id as the item and the question id as its parent.
        comments.setOnClickListener(v -> AppNavigator.startCommentsActivity(this, answer.answerID,
                question.questionID, answer.getCommentType()));
        list.addView(row);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the answer composer: the new answer is listed
        if (question != null) {
            showList(question);
        }
    }
}
