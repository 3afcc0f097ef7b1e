/*
 * Lists the comments of one item and posts new ones to it. onCreate reads the item id and comment
 * type (3 when the intent has none), wires the send button and loads the list. Posting is
 * asynchronous: the progress shown on send is turned off only in the listener's onCommentPosted,
 * which also clears the input and reloads the list. That listener is registered between onStart
 * and onStop, and it routes errors to BaseErrorHandler.
 */
package com.elnovik;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnovik.fragments.ItemViewFragment;
import com.elnovik.model.Comment;
import com.elnovik.social.CommentPostData;
import com.elnovik.social.CommentsManager;
import com.elnovik.utilities.BaseErrorHandler;
import com.elnovik.utilities.ImageLoader;
import com.elnovik.views.BottomInputView;

import java.util.List;

/**
 * The comments of a community question or answer, with the input bar for a new one; AppNavigator
 * and the push notifications open it.
 */
public class CommentsListActivity extends BaseActivity {

    private CommentsManager commentsMgr;
    private BottomInputView bottomInput;
    private EditText input;
    private ViewGroup list;
    private long itemId;
    private int commentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments_list);
        commentsMgr = CommentsManager.getInstance(this);
        bottomInput = findViewById(R.id.bottom_input);
        input = findViewById(R.id.bottom_input_text);
        list = findViewById(R.id.comments_list);
        itemId = getIntent().getLongExtra("itemID", 0);
        // A missing extra gives type 3, the value the load and the post below both use.
        commentType = getIntent().getIntExtra("bundle_comment_type", 3);
        // Sent as the article's comment bar sends; a failed check reaches the listener
        findViewById(R.id.bottom_input_send).setOnClickListener(v -> {
            String text = input.getText().toString();
            if (commentsMgr.isValidComment(text, itemId)) {
                bottomInput.showProgress(true);
                commentsMgr.post(text, CommentPostData.createWithSoapboxEntry(itemId, commentType));
            }
        });
        loadComments();
    }

    private void loadComments() {
        commentsMgr.loadComments(itemId, commentType, new CommentsManager.ArticleCommentsListener() {
            @Override
            public void onComments(List<Comment> comments) {
                // The answer can arrive after the screen has closed; it is then dropped, as is a
                // null list.
                if (comments == null || isDestroyed()) {
                    return;
                }
                // Clearing first makes a reload after a post replace the rows rather than append a
                // second copy.
                list.removeAllViews();
                // One ImageLoader serves every row of this load.
                ImageLoader imageLoader = new ImageLoader(CommentsListActivity.this);
                for (Comment comment : comments) {
                    ItemViewFragment.addCommentRow(list, comment, 0, imageLoader, null);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so callbacks never touch the views of a stopped screen.
        commentsMgr.addListener(commentsListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        commentsMgr.removeListener(commentsListener);
    }

    private final CommentsManager.CommentsListener commentsListener = new CommentsManager.BaseCommentListener() {
        @Override
        public void onCommentPosted(Comment comment) {
            // The manager is shared, so posts made from other screens arrive here too; only posts
            // for this item reset the bar.
            if (comment.getArticleId() != itemId) {
                return;
            }
            bottomInput.showProgress(false);
            input.setText("");
            loadComments();
        }

        @Override
        public void onError(int errorType, Object... args) {
            // Code 2 (signed out) opens the user profile, where the user signs in
            new BaseErrorHandler(CommentsListActivity.this).onError(errorType, args);
        }
    };
}
