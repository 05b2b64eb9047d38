package ru.gg.ringtonepicker.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import ru.gg.ringtonepicker.utils.MediaUtilsKt;

public final class UriPathResolver {
    public static final UriPathResolver INSTANCE = new UriPathResolver();

    private UriPathResolver() {
    }

    /**
     * The file path behind a content URI, or null when it has none or the query fails.
     */
    public final String getPath(Context context, Uri uri) {
        try {
            String path = MediaUtilsKt.getFilePathFromUri(context, uri);
            return TextUtils.isEmpty(path) ? null : path;
        } catch (Exception e) {
            return null;
        }
    }
}
