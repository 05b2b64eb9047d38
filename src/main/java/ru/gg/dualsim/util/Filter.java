/*
 * Default uncaught-exception handler set by CrashHandler.install: drops any throwable whose
 * message contains a fixed text, matched case-sensitively, and passes all others to the handler
 * saved before install.
 */
package ru.gg.dualsim.util;

final class Filter implements Thread.UncaughtExceptionHandler {
    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        if (ex != null) {
            String msg = ex.getMessage();
            if (msg != null && kotlin.text.StringsKt.contains(msg, "Results have already been set", false)) {
                return;
            }
        }

        Thread.UncaughtExceptionHandler defaultHandler = CrashHandler.getDefaultHandler(CrashHandler.INSTANCE);
        // With no saved handler, the throwable is dropped as well.
        if (defaultHandler != null)
            defaultHandler.uncaughtException(thread, ex);
    }

    private Filter() {

    }

    public static final Filter INSTANCE = new Filter();
}
