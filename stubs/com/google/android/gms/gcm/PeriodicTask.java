// Stand-in for Google Play services' GCM PeriodicTask and its Builder.
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {
    final long periodSeconds;

    PeriodicTask(Builder builder) {
        super(builder.service, builder.tag);
        this.periodSeconds = builder.periodSeconds;
    }

    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private String tag;
        private long periodSeconds;

        /** Flex window in seconds; the alarm stand-in runs each period exactly. */
        public Builder b(long flexSeconds) {
            return this;
        }

        /** Period in seconds. */
        public Builder a(long periodSeconds) {
            this.periodSeconds = periodSeconds;
            return this;
        }

        /** Persisted across reboots; a repeating alarm is kept while the process lives. */
        public Builder b(boolean persisted) {
            return this;
        }

        /** Requires charging; not a condition here. */
        public Builder a(boolean requiresCharging) {
            return this;
        }

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
