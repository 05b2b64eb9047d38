// Stand-in for the Crashlytics core kit (CrashlyticsCore) and its builder.
package com.crashlytics.android.c;

public class k {
    private final boolean disabled;

    k(boolean disabled) {
        this.disabled = disabled;
    }

    public static class a_2 {
        private boolean disabled;

        /** Disables reporting when true. */
        public a_2 a(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public k a() {
            return new k(disabled);
        }
    }
}
