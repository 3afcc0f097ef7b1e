/*
 * Builds the single SoapboxManager the first time getInstance is called and hands that same
 * instance to every later caller.
 */
package com.elnovik.features;

import android.content.Context;

import com.elnovik.features.soapbox.SoapboxManager;

/**
 * Hands the feature managers to the screens, one shared instance of each.
 */
public class ManagersProvider {

    private static ManagersProvider instance;

    private final SoapboxManager soapboxManager;

    private ManagersProvider(Context context) {
        soapboxManager = new SoapboxManager(context);
    }

    public static synchronized ManagersProvider getInstance(Context context) {
        if (instance == null) {
            // Uses the application context so the singleton holds no activity. Because getInstance
            // is synchronized, two threads cannot build two instances.
            instance = new ManagersProvider(context.getApplicationContext());
        }
        return instance;
    }

    public SoapboxManager getSoapboxManager() {
        return soapboxManager;
    }
}
