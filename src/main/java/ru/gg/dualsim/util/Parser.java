/*
 * Parsing helpers that return a fallback instead of throwing.
 */
package ru.gg.dualsim.util;

import android.net.Uri;
import android.text.TextUtils;

public class Parser {
    /**
     * Any exception from parsing yields null.
     */
    public static Uri parseUri(String uri) {
        try {
            return Uri.parse(uri);
        } catch (Exception ignored) {
        }
        return null;
    }

    public static <E extends Enum<E>> E parseEnum(Class<E> cls, String name, E default_value) {
        return parseEnumOr(cls, name, default_value, default_value);
    }

    /**
     * A null or empty name gives default_value, and a name matching no constant gives
     * value_on_error. Example: parseEnum(cls, "Nope", d) returns d.
     */
    public static <E extends Enum<E>> E parseEnumOr(Class<E> cls, String name, E default_value, E value_on_error) {
        E result = default_value;
        if (!TextUtils.isEmpty(name)) {
            try {
                result = Enum.valueOf(cls, name);
            } catch (IllegalArgumentException ignored) {
                result = value_on_error;
            }
        }
        return result;
    }
}
