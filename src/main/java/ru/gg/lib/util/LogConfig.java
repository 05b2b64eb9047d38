package ru.gg.lib.util;

/**
 * Logging switches of the app and the library. The tag set here is the one Log.instance reports.
 */
public final class LogConfig {
    public static final LogConfig INSTANCE = new LogConfig();
    public static final LogConfig logger = INSTANCE;

    private boolean verbose;
    private boolean enabled;

    private LogConfig() {
    }

    public void setTag(String tag) {
        Log.instance.setAppTag(tag);
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Writes the message under the app tag while logging is enabled: at debug level when verbose,
     * at info level otherwise.
     */
    public void log(String message) {
        if (!enabled) {
            return;
        }
        if (verbose) {
            android.util.Log.d(Log.instance.getAppTag(), message);
        } else {
            android.util.Log.i(Log.instance.getAppTag(), message);
        }
    }
}
