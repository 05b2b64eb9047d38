// Stand-in for Google Analytics' hit builders (HitBuilders): d.a_2 builds an event hit's fields.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class d {
    public static class a_2 {
        private final Map<String, String> fields = new LinkedHashMap<>();

        public a_2 a(String category) {
            return a("category", category);
        }

        public a_2 b(String action) {
            return a("action", action);
        }

        public a_2 c(String label) {
            return a("label", label);
        }

        /** Sets one field of the hit. */
        public a_2 a(String name, String value) {
            fields.put(name, value);
            return this;
        }

        public Map<String, String> a() {
            return new LinkedHashMap<>(fields);
        }
    }
}
