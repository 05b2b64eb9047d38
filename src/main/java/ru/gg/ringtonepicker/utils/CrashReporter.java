/*
 * A single shared instance that forwards caught exceptions to Crashlytics, which records them as
 * non-fatal reports.
 */
package ru.gg.ringtonepicker.utils;

public final class CrashReporter {
   public static final CrashReporter INSTANCE = new CrashReporter();
   private static final String TAG = "RingtonePicker";

   private CrashReporter() {
   }

   public final void logException(Throwable throwable) {
      com.crashlytics.android.Crashlytics.logException(throwable);
   }
}
