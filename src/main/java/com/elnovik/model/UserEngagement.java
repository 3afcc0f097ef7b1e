package com.elnovik.model;

/**
 * One engagement event from the server (a reply, a vote, a tag, a badge), stored as an
 * EngagementMetadata row.
 */
public class UserEngagement {

    /**
     * What the engagement is about.
     */
    public static class Details {
        public long itemId;
        public long commentId;
    }

    private String engagementType;
    private Details details;
    public long time;

    public UserEngagement() {
    }

    public Details getDetails() {
        return details;
    }

    public String getEngagementType() {
        return engagementType;
    }
}
