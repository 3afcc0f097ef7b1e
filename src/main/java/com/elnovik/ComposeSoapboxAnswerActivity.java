/*
 * Posts an answer to a community question, or edits one. send checks that composing is allowed,
 * then builds a create or edit request from the current user's identity and the typed text. It
 * posts that request under the parent_id from the intent. Success closes the screen; failure keeps
 * it open with the text intact. The subscription is held in a CompositeDisposable cleared in
 * onDestroy, so a late result does not reach a destroyed activity.
 */
package com.elnovik;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elnovik.features.ManagersProvider;
import com.elnovik.features.soapbox.SoapboxAnswer;
import com.elnovik.features.soapbox.SoapboxManager;
import com.elnovik.features.soapbox.api.SoapboxApiHelper;
import com.elnovik.social.CommentsManager;
import com.elnovik.utilities.BaseErrorHandler;
import com.elnovik.utilities.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

/**
 * Compose screen for an answer to a community question; AppNavigator opens it with the question id,
 * and with the answer's id (itemID) to edit it. The entry composer's layout, without the title.
 */
public class ComposeSoapboxAnswerActivity extends BaseActivity {

    private static final String TAG = "ComposeSoapboxAnswer";

    private final CompositeDisposable disposables = new CompositeDisposable();
    private EditText text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_soapbox_entry);
        // The shared compose layout has a title field; answers have no title, so it is hidden.
        findViewById(R.id.compose_title).setVisibility(View.GONE);
        text = findViewById(R.id.compose_text);
        findViewById(R.id.compose_send).setOnClickListener(v -> send());
    }

    private void send() {
        if (!SoapboxManager.isAllowedToCompose()) {
            // ERROR_LOGIN opens the profile, where the user signs in
            new BaseErrorHandler(this).onError(CommentsManager.ERROR_LOGIN);
            return;
        }
        // Gson turns the current identity into a JsonObject, which the request carries as its
        // author.
        JsonObject author = new Gson().toJsonTree(CommentsManager.getCurrentUserIdentity()).getAsJsonObject();
        long answerId = getIntent().getLongExtra("itemID", 0);
        // A positive itemID picks editAnswer; a missing extra reads as 0 and picks
        // createQuestionAnswer. For example, itemID 42 edits answer 42.
        SoapboxApiHelper request = answerId > 0 ? SoapboxApiHelper.editAnswer(author, text.getText().toString())
                : SoapboxApiHelper.createQuestionAnswer(author, text.getText().toString());
        // parent_id is read as 0 when the intent does not carry it.
        disposables.add(ManagersProvider.getInstance(this).getSoapboxManager()
                .postAnswer(getIntent().getLongExtra("parent_id", 0), answerId, request)
                .subscribeWith(new DisposableSingleObserver<SoapboxAnswer>() {
                    @Override
                    public void onSuccess(SoapboxAnswer answer) {
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.LOGW(TAG, "answer not posted: " + e.getMessage());
                        // Bad words come as code 6, anything else as -1; the text stays
                        new BaseErrorHandler(ComposeSoapboxAnswerActivity.this).onError(SoapboxManager.errorCodeOf(e));
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        // Clearing disposes the pending post before the activity goes, so neither finish() nor the
        // error handler runs afterwards.
        disposables.clear();
        super.onDestroy();
    }
}
