/*
 * Reads cursor columns with a fallback. Any exception from the cursor, such as a bad index or no
 * current row, is swallowed and the caller's default is returned instead.
 */
package ru.gg.ringtonepicker.utils;

import android.database.Cursor;

public final class CursorUtilsKt {
   public static final long getLongOrDefault(Cursor cursor, int index, long defaultValue) {
      try {
         defaultValue = cursor.getLong(index);
      } catch (Exception e) {
         ;
      }

      return defaultValue;
   }

   public static final String getStringOrDefault(Cursor cursor, int index, String defaultValue) {
      String value;
      try {
         value = cursor.getString(index);
         // a null column keeps the default value
         if(value != null) {
            defaultValue = value;
         }
      } catch (Exception e) {
         ;
      }

      return defaultValue;
   }
}
