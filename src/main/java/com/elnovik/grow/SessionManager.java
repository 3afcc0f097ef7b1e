package com.elnovik.grow;

import com.elnovik.extras.ElnoVikApplication;

/**
 * Tells whether the user is in the app right now.
 */
public class SessionManager {

    private SessionManager() {
    }

    public static boolean isAppOnForeground() {
        ElnoVikApplication app = ElnoVikApplication.getinstance();
        return app != null && app.isInForeground();
    }
}
