package com.elnovik;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.elnovik.features.ManagersProvider;
import com.elnovik.features.soapbox.SoapboxEntry;
import com.elnovik.features.soapbox.SoapboxManager;
import com.elnovik.features.soapbox.api.SoapboxApiHelper;
import com.elnovik.social.CommentsManager;
import com.elnovik.utilities.BaseErrorHandler;
import com.elnovik.utilities.LogUtils;
import com.elnovik.utilities.SharedPreference;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

/**
 * Compose screen for a community entry (poll, post or question) in a mailbox; AppNavigator starts it for result (request code 6).
 * A poll's options are the lines of its text. Back with unsent text keeps it as the draft.
 */
public class ComposeSoapboxEntryActivity extends BaseActivity {

    private static final String TAG = "ComposeSoapboxEntry";
    // How long a new poll is open for votes
    private static final long POLL_DAYS = 7;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private EditText title;
    private EditText text;
    private String mailbox;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_soapbox_entry);
        title = findViewById(R.id.compose_title);
        text = findViewById(R.id.compose_text);
        // startComposeActivity sends no type (a post) and one mailbox, startSoapboxCompose a type
        // and a mailbox array
        type = getIntent().getIntExtra("bundle_sp_entry_type", 1);
        Object mailboxes = getIntent().getExtras().get("mailbox");
        mailbox = mailboxes instanceof String[] ? ((String[]) mailboxes)[0] : (String) mailboxes;
        // The title is one line, so the draft's first line is the title
        String[] draft = SharedPreference.readString("sp_draft", "").split("\n", 2);
        if (draft.length == 2) {
            title.setText(draft[0]);
            text.setText(draft[1]);
        }
        findViewById(R.id.compose_send).setOnClickListener(v -> send());
    }

    private void send() {
        JsonObject author = new Gson().toJsonTree(CommentsManager.getCurrentUserIdentity()).getAsJsonObject();
        String titleText = title.getText().toString();
        String body = text.getText().toString();
        SoapboxApiHelper request;
        if (type == 0) {
            long expirationDate = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(POLL_DAYS);
            request = SoapboxApiHelper.createPoll(author, titleText,
                    new ArrayList<>(Arrays.asList(body.split("\n"))), expirationDate);
        } else if (type == 2) {
            request = SoapboxApiHelper.createQuestion(author, titleText, body);
        } else {
            request = SoapboxApiHelper.createPost(author, titleText, body);
        }
        disposables.add(ManagersProvider.getInstance(this).getSoapboxManager().createEntry(mailbox, request)
                .subscribeWith(new DisposableSingleObserver<SoapboxEntry>() {
                    @Override
                    public void onSuccess(SoapboxEntry entry) {
                        // Sent: no draft left
                        SharedPreference.writeString("sp_draft", "");
                        setResult(RESULT_OK, new Intent().putExtra("entry", entry));
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.LOGW(TAG, "entry not posted: " + e.getMessage());
                        // Bad words come as code 6; anything else, no connection too, is -1. The text stays.
                        new BaseErrorHandler(ComposeSoapboxEntryActivity.this).onError(SoapboxManager.errorCodeOf(e));
                    }
                }));
    }

    @Override
    public void onBackPressed() {
        // Unsent text is kept as the draft, and the community tab says so
        boolean unsent = title.length() > 0 || text.length() > 0;
        SharedPreference.writeString("sp_draft", unsent ? title.getText() + "\n" + text.getText() : "");
        setResult(RESULT_CANCELED, new Intent().putExtra("savedDraft", unsent));
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
