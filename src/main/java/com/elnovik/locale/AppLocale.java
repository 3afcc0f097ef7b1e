package com.elnovik.locale;

/**
 * One edition of the app: its language code, its subsystem ("root" for the main edition) and the
 * host its static content (images) is served from.
 */
public class AppLocale {

    private final String lang;
    private final String subsystem;
    private final String staticContentHost;

    public AppLocale(String lang, String subsystem, String staticContentHost) {
        this.lang = lang;
        this.subsystem = subsystem;
        this.staticContentHost = staticContentHost;
    }

    public String getLang() {
        return lang;
    }

    public String getSubsystem() {
        return subsystem;
    }

    public String getStaticContentHost() {
        return staticContentHost;
    }
}
