package com.elnovik;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnovik.features.ManagersProvider;
import com.elnovik.features.soapbox.SoapboxEntry;
import com.elnovik.features.soapbox.SoapboxManager;
import com.elnovik.features.soapbox.SoapboxPoll;
import com.elnovik.fragments.ItemViewFragment;
import com.elnovik.model.Comment;
import com.elnovik.social.CommentsManager;
import com.elnovik.utilities.BaseErrorHandler;
import com.elnovik.utilities.ImageLoader;
import com.elnovik.utilities.LogUtils;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

/**
 * Detail screen of a community poll or post; AppNavigator and the push notifications open it.
 * The entry is the one the community list filed, or the backend's; its comments follow, newest first.
 */
public class SoapboxItemActivity extends BaseActivity {

    private static final String TAG = "SoapboxItemActivity";

    protected final CompositeDisposable disposables = new CompositeDisposable();
    protected ViewGroup list;
    private ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soapbox_entry);
        scrollView = findViewById(R.id.soapbox_scroll);
        list = findViewById(R.id.soapbox_list);
        disposables.add(ManagersProvider.getInstance(this).getSoapboxManager()
                .getEntry(getIntent().getIntExtra("bundle_sp_entry_type", 1), getIntent().getStringExtra("mailbox"),
                        getIntent().getLongExtra("itemID", 0))
                .subscribeWith(new DisposableSingleObserver<SoapboxEntry>() {
                    @Override
                    public void onSuccess(SoapboxEntry entry) {
                        showEntry(entry);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.LOGW(TAG, "entry not loaded: " + e.getMessage());
                        // The screen stays, with the error
                        new BaseErrorHandler(SoapboxItemActivity.this).onError(SoapboxManager.errorCodeOf(e));
                    }
                }));
    }

    protected void showEntry(SoapboxEntry entry) {
        ((TextView) findViewById(R.id.soapbox_title)).setText(entry.getTitle());
        if (entry.author != null) {
            ((TextView) findViewById(R.id.soapbox_author))
                    .setText(getString(R.string.soapbox_author, entry.author.displayName));
        }
        ((TextView) findViewById(R.id.soapbox_body)).setText(entry instanceof SoapboxPoll
                ? pollText((SoapboxPoll) entry) : entry.getBody());
        showList(entry);
    }

    // Below the entry: its comments
    protected void showList(final SoapboxEntry entry) {
        ((TextView) findViewById(R.id.soapbox_list_title)).setText(R.string.comments);
        CommentsManager.getInstance(this).loadComments(entry.getID(), entry.getCommentType(),
                new CommentsManager.ArticleCommentsListener() {
                    @Override
                    public void onComments(List<Comment> comments) {
                        if (comments == null || isDestroyed()) {
                            return;
                        }
                        ImageLoader imageLoader = new ImageLoader(SoapboxItemActivity.this);
                        for (Comment comment : comments) {
                            ItemViewFragment.addCommentRow(list, comment, 0, imageLoader, null);
                        }
                        scrollToComments();
                    }
                });
    }

    // One line an option, with its votes once the poll has results
    private String pollText(SoapboxPoll poll) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; poll.options != null && i < poll.options.size(); i++) {
            String option = poll.options.get(i);
            if (poll.hasPollResults() && i < poll.pollResult.votes.size()) {
                int votes = poll.pollResult.votes.get(i);
                option = getResources().getQuantityString(R.plurals.poll_option_votes, votes, option, votes);
            }
            text.append(option).append('\n');
        }
        if (poll.isPollExpired()) {
            text.append(getString(R.string.poll_closed));
        }
        return text.toString().trim();
    }

    // To the comment the screen was opened for, else to the comments when asked to
    private void scrollToComments() {
        long commentId = getIntent().getLongExtra("bundle_comment_id", -1);
        final View comment = commentId > 0 ? list.findViewWithTag(commentId) : null;
        if (comment == null && !getIntent().getBooleanExtra("bundle_scroll_comments", false)) {
            return;
        }
        // After layout, so the rows have their places
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, list.getTop() + (comment != null ? comment.getTop() : 0));
            }
        });
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
