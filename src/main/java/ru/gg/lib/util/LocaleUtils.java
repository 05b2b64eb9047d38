/*
 * Switches a context's language by setting the JVM default locale and updating that context's
 * Resources configuration in place, so later resource lookups through the context resolve in the
 * new language.
 */
package ru.gg.lib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

public final class LocaleUtils {
    private LocaleUtils() {
    }

    /**
     * Makes the context's resources use the given language code; an empty code changes nothing.
     */
    public static void applyLanguage(Context context, String language) {
        if (TextUtils.isEmpty(language)) {
            return;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // The configuration is copied, so the live object is not changed before
        // updateConfiguration applies it.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
