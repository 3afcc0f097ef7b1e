/*
 * Holds one community entry's top-level comments and flattens them into one list by joining, in
 * order, each comment's own flattened result.
 */
package com.elnovik.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment tree of one community entry.
 */
public class SoapboxComments extends BaseCommentsModel {

    long entryId;
    List<Comment> comments;

    public SoapboxComments() {
    }

    public SoapboxComments(long entryId, List<Comment> comments) {
        this.entryId = entryId;
        this.comments = comments;
    }

    @Override
    protected List<Comment> flatten() {
        List<Comment> flat = new ArrayList<>();
        // A thread made with the no-argument constructor has null comments and flattens to an
        // empty list.
        if (comments != null) {
            for (Comment c : comments) {
                flat.addAll(c.flatten());
            }
        }
        return flat;
    }
}
