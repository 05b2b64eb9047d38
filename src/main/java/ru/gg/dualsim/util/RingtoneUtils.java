/*
 * Turns ringtone URIs or URI strings into display titles. A null or empty value gives the silent
 * label, and the system default ringtone URI gives the default label. Any other URI is queried in
 * the content resolver and its first row is formatted by formatTitle.
 */
package ru.gg.dualsim.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import ru.gg.dualsim.R;

public class RingtoneUtils {
    public static String titleForUri(Context context, Uri uri) {
        String result = "-";
        // A null context gives "-" without further checks.
        if (context == null) return result;
        if (uri == null) {
            result = context.getString(R.string.ringtone_silent);
        } else if (uri.equals(Settings.System.DEFAULT_RINGTONE_URI)) {
            result = context.getString(R.string.ringtone_default);
        } else {
            Cursor r = null;
            try {
                // The cursor is closed in finally whether the query succeeds or fails.
                r = context.getContentResolver().query(uri, new String[]{"title", "artist", "_data", "_display_name"}, null, null, null);
                if (r != null && r.moveToFirst()) {
                    String artist = r.getString(r.getColumnIndex("artist"));
                    String title = r.getString(r.getColumnIndex("title"));
                    String data = r.getString(r.getColumnIndex("_data"));
                    String display = r.getString(r.getColumnIndex("_display_name"));
                    result = formatTitle(artist, title, display, data);
                } else {
                    DebugLog.skip(uri.toString());
                    result = formatTitle(null, null, null, uri.toString());
                }
            } catch (Exception ignored) {
                // A failing query returns null rather than "-".
                result = null;
            } finally {
                try {
                    if (r != null) r.close();
                } catch (Exception ignorred) { }
            }
        }
        return result;
    }

    public static String titleForString(Context context, String uri_string) {
        String result = "-";
        if (context == null) return result;
        if (TextUtils.isEmpty(uri_string)) {
            result = context.getString(R.string.ringtone_silent);
        } else if (uri_string.equals(Settings.System.DEFAULT_RINGTONE_URI.toString())) {
            result = context.getString(R.string.ringtone_default);
        } else {
            // Other strings go through titleForUri, so the same query and null-on-error rules
            // apply.
            result = titleForUri(context, Uri.parse(uri_string));
        }
        return result;
    }

    /**
     * Builds "artist - title", leaving out an empty or "<unknown>" artist. It then falls back to
     * the display name, then to the last path segment without extension, then to "-". Example:
     * ("<unknown>", "Ring", null, null) gives "Ring"; (null, null, null, "/sdcard/a/bell.ogg")
     * gives "bell".
     */
    public static String formatTitle(String artist, String title, String display, String path) {
        String result = "";
        if (!TextUtils.isEmpty(artist) && !artist.equals("<unknown>")) {
            result += artist;
        }
        if (!TextUtils.isEmpty(artist) && !artist.equals("<unknown>") && !TextUtils.isEmpty(title)) {
            result += " - ";
        }
        if (!TextUtils.isEmpty(title)) {
            result += title;
        }
        if (TextUtils.isEmpty(result) && !TextUtils.isEmpty(display)) {
            result += display;
        }
        if (TextUtils.isEmpty(result) && !TextUtils.isEmpty(path)) {
            // A path with no slash contributes nothing.
            if (path.lastIndexOf('/') != -1) {
                int start = path.lastIndexOf('/') + 1;
                int end = path.lastIndexOf('.');
                // no extension after the last slash: take the rest of the path
                if (end < start) end = path.length();
                result += path.substring(start, end);
            }
        }
        if (TextUtils.isEmpty(result)) {
            result = "-";
        }
        return result;
    }
}
