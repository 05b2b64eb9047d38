/*
 * Reads values from the system settings table through the content resolver. It can read one value
 * by name, or list every name/value row that a caller's predicate accepts. Both methods catch any
 * exception, log it through DebugLog and return what they have: null for a single read, and the
 * rows gathered so far for a listing.
 */
package ru.gg.dualsim.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

public final class SettingsReader {

  public String readSystemSetting(Context context, String key) {
    String value = null;
    try {
      ContentResolver contentResolver = context.getContentResolver();
      // Queries only the value column of the row whose name equals the key. If no row matches,
      // moveToFirst is false and the method returns null.
      Cursor cursor = contentResolver.query(Settings.System.CONTENT_URI, new String[]{ Settings.System.VALUE }, "name=?", new String[] { key }, null);
      if (cursor.moveToFirst()) {
        value = cursor.getString(0);
      }
      if (cursor != null) {
        cursor.close();
      }
    } catch (Exception e) {
      DebugLog.logException(e);
    }
    return value;
  }

  /*
   * Reads all settings list.
   * @return key/value pairs of all system settings with keys accepted by the comparator.
   */
  public List<Pair<String, String>> listSystemSettings(Context context, Function1<? super String, Boolean> comparator) {
    ArrayList<Pair<String, String>> pairs = new ArrayList<>();
    try {
      ContentResolver contentResolver = context.getContentResolver();
      Cursor cursor = contentResolver.query(Settings.System.CONTENT_URI,
              new String[] { Settings.System.NAME, Settings.System.VALUE }, null, null, null);
      if (cursor.moveToFirst()) {
        do {
          String key = cursor.getString(0);
          String value = cursor.getString(1);
          // The predicate sees only the key. Accepted pairs keep the cursor's row order, and an
          // empty table gives an empty list.
          if (comparator.invoke(key)) {
            pairs.add(new Pair<>(key, value));
          }
        } while (cursor.moveToNext());
      }
      cursor.close();
    } catch (Exception e) {
      DebugLog.logException(e);
    }
    return pairs;
  }

}
