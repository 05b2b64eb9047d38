package ru.gg.dualsim.util;

/**
 * Swallows uncaught exceptions with the message "Results have already been set"
 * and passes all others to the previous default handler.
 */
public final class CrashHandler {
    private static Thread.UncaughtExceptionHandler defaultHandler;
    private static final Thread.UncaughtExceptionHandler handler = Filter.INSTANCE;

    private CrashHandler() {

    }

    /**
     * The argument is ignored; the saved handler is static.
     */
    public static final Thread.UncaughtExceptionHandler getDefaultHandler(CrashHandler crashHandler) {
        return defaultHandler;
    }

    /**
     * The previous handler is saved before being replaced, because Filter forwards every exception
     * it does not drop to it.
     */
    public final void install() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    public static final CrashHandler INSTANCE = new CrashHandler();
}
