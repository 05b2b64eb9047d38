/*
 * Holds one sound entry with a type code, a uri string and a display name, along with the numeric
 * codes 1 to 4 for ringtone, notification, alarm and all. Companion returns the same codes as the
 * static getters and maps RingtoneManager types onto them.
 */
package ru.gg.ringtonepicker;

import android.media.RingtoneManager;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Ringtone {
   /**
    * The alarm and all codes are not equal to RingtoneManager's TYPE_ALARM and TYPE_ALL, so a
    * platform type has to go through codeFor before being stored as an id.
    */
   private static int RINGTONE_CODE = 1;
   private static int NOTIFICATION_CODE = 2;
   private static int ALARM_CODE = 3;
   private static int ALL_CODE = 4;
   public static final Companion Companion = new Companion(null);

   public static final int getRingtoneCode() {
      return RINGTONE_CODE;
   }

   public static final int getNotificationCode() {
      return NOTIFICATION_CODE;
   }

   public static final int getAlarmCode() {
      return ALARM_CODE;
   }

   public static final int getAllCode() {
      return ALL_CODE;
   }

   /**
    * Holds one of the type codes above, not a row id; RingtoneRepository fills it through codeFor
    * or ringtoneCode.
    */
   private final int id;
   /**
    * Kept as text; RingtoneRepository builds it as a base uri, a slash and the row id.
    */
   private final String uri;
   private final String name;

   public final int getId() {
      return this.id;
   }

   public final String getUri() {
      return this.uri;
   }

   public final String getName() {
      return this.name;
   }

   public Ringtone(int id, String uri, String name) {
      super();
      this.id = id;
      this.uri = uri;
      this.name = name;
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Ignores its argument and calls the private constructor; it is the route by which the outer
       * class creates its single Companion.
       */
      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }

      public final int ringtoneCode() {
         return Ringtone.getRingtoneCode();
      }

      public final int notificationCode() {
         return Ringtone.getNotificationCode();
      }

      public final int alarmCode() {
         return Ringtone.getAlarmCode();
      }

      public final int allCode() {
         return Ringtone.getAllCode();
      }

      /**
       * The input is a RingtoneManager type, as the repository's queries pass it. Any type other
       * than notification, alarm or all, TYPE_RINGTONE among them, falls back to the ringtone code.
       */
      public final int codeFor(int type) {
         int code;
         // Example: TYPE_NOTIFICATION maps to 2, TYPE_ALARM to 3 and TYPE_ALL to 4.
         switch(type) {
         case RingtoneManager.TYPE_NOTIFICATION:
            code = this.notificationCode();
            break;
         case RingtoneManager.TYPE_ALARM:
            code = this.alarmCode();
            break;
         case RingtoneManager.TYPE_ALL:
            code = this.allCode();
            break;
         default:
            code = this.ringtoneCode();
         }

         return code;
      }
   }
}
