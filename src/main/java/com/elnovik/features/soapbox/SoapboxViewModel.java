/*
 * Wraps a SoapboxEntry for display, picking a question-specific model for questions and supplying
 * the id and comment count that views need.
 */
package com.elnovik.features.soapbox;

import android.content.Context;

import com.elnovik.model.SoapboxComments;
import com.elnovik.social.CommentsManager;

public class SoapboxViewModel<T extends SoapboxEntry> {
    public T entry;
    public SoapboxViewModel parentModel;

    protected SoapboxViewModel(T entry) {
        this.entry = entry;
    }

    public long getItemId() {
        return entry.getID();
    }

    public static <T extends SoapboxEntry> SoapboxViewModel create(T entry) {
        // type 2 is a question entry
        if (entry.getType() == 2) {
            return new QuestionViewModel((SoapboxQuestion) entry);
        }
        return new SoapboxViewModel<>(entry);
    }

    public int getCommentsCount(Context context) {
        // Comments already held by CommentsManager take priority, counted after filtering; without
        // them the entry's own commentsCount is used.
        SoapboxComments comments = CommentsManager.getInstance(context).getSoapboxComments(entry.getID());
        return comments != null ? comments.getFilteredSize() : entry.commentsCount;
    }
}
