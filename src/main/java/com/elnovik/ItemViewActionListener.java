package com.elnovik;

import com.elnovik.model.Comment;

/**
 * What an article page asks of the screen that hosts it.
 */
public interface ItemViewActionListener {

    int currentPagerIndex();

    void readOnWeb();

    void onCommentReplyPressed(Comment reply);
}
