package ru.gg.lib.util;

/**
 * Holds the app's log tag; LibraryInitializer refuses to start without one.
 */
public final class Log {
    public static final Log instance = new Log();

    private String appTag;

    private Log() {
    }

    public String getAppTag() {
        return appTag;
    }

    void setAppTag(String appTag) {
        this.appTag = appTag;
    }
}
