package com.elnovik.locale;

/**
 * Keeps the edition the user reads: the database filters rows by its language, badges by its
 * subsystem and image URLs start with its static content host.
 */
public class LocaleManager {

    public static final String MAIN_SUBSYSTEM = "root";

    private static LocaleManager instance;

    // The main edition until the app (or the locale picker) sets another one
    private AppLocale currentLocale = new AppLocale("en", MAIN_SUBSYSTEM, "");

    private LocaleManager() {
    }

    public static synchronized LocaleManager getInstance() {
        if (instance == null) {
            instance = new LocaleManager();
        }
        return instance;
    }

    public AppLocale getCurrentLocale() {
        return currentLocale;
    }

    public void setCurrentLocale(AppLocale locale) {
        currentLocale = locale;
    }

    // Every edition but the main one is a foreign language edition
    public boolean isForeignLanguage() {
        return !MAIN_SUBSYSTEM.equals(currentLocale.getSubsystem());
    }
}
