package com.elnovik.model;

/**
 * A user's points, from which badge progress is worked out.
 */
public class UserProfile {

    public int readingPoints;
    public int commentingPoints;
    public int editingPoints;
}
