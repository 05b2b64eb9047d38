package ru.gg.ringtonepicker.utils;

import android.database.Cursor;

public final class CursorUtilsKt {
   /**
    * Any exception from getLong, such as an out-of-range index, is swallowed and the given default
    * is returned instead.
    */
   public static final long getLongOrDefault(Cursor $receiver, int index, long defaultValue) {
      try {
         defaultValue = $receiver.getLong(index);
      } catch (Exception e) {
         ;
      }

      return defaultValue;
   }

   public static long getLongOrDefault$default(Cursor cursor, int index, long defaultValue, int mask, Object handler) {
      // Bit 2 of mask marks defaultValue as omitted, so -1 replaces whatever value was passed in.
      if((mask & 2) != 0) {
         defaultValue = -1L;
      }

      return getLongOrDefault(cursor, index, defaultValue);
   }

   public static final String getStringOrDefault(Cursor $receiver, int index, String defaultValue) {
      String value;
      try {
         value = $receiver.getString(index);
         // a null column keeps the default value
         if(value != null) {
            defaultValue = value;
         }
      } catch (Exception e) {
         ;
      }

      return defaultValue;
   }

   public static String getStringOrDefault$default(Cursor cursor, int index, String defaultValue, int mask, Object handler) {
      // Bit 2 of mask replaces the passed default, so a caller passing null with mask 2 gets "".
      if((mask & 2) != 0) {
         defaultValue = "";
      }

      return getStringOrDefault(cursor, index, defaultValue);
   }
}
