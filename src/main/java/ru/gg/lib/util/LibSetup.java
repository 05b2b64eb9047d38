package ru.gg.lib.util;

/**
 * First step of the library's start, before any preference or activity is touched.
 */
public final class LibSetup {
    private LibSetup() {
    }

    public static void init() {
        LogConfig.INSTANCE.log("library setup");
    }
}
