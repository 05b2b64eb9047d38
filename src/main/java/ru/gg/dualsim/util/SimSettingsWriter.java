/*
 * Reads and writes per-SIM sound settings in the system settings table. The setting names come
 * from vendor configurations held in the app preferences: the ringtone configuration for one pair
 * of methods and the SMS notification configuration for the other. Each write stores the URI under
 * the per-SIM key, then sets an optional per-SIM flag to 1 and an optional shared flag to 0. A
 * flag whose name is empty is skipped. Write failures are logged and swallowed, so callers get no
 * signal that a setting was not stored.
 */
package ru.gg.dualsim.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import ru.gg.dualsim.AppPreferences;
import ru.gg.dualsim.AppContext;
import ru.gg.dualsim.sound.NotificationVendor;
import ru.gg.dualsim.sound.RingtoneVendor;

public final class SimSettingsWriter {

  /**
   * Single shared instance; the private constructor prevents any other.
   */
  public static final SimSettingsWriter instance = new SimSettingsWriter();

  private SimSettingsWriter() {}

  /**
   * Logs and swallows any exception from the write, so the later steps of an apply still run after
   * one key fails.
   */
  private void putIntSetting(ContentResolver contentResolver, String key, int value) {
    try {
      Settings.System.putInt(contentResolver, key, value);
    } catch (Exception e) {
      DebugLog.logException(e);
    }
  }

  private void putStringSetting(ContentResolver contentResolver, String key, String value) {
    try {
      Settings.System.putString(contentResolver, key, value);
    } catch (Exception e) {
      DebugLog.logException(e);
    }
  }

  /*
   * Reads the ringtone system setting of the given SIM.
   */
  public String getSettingValue(int simIndex) {
    Context context = AppContext.getContext();
    SettingsReader reader = new SettingsReader();
    return reader.readSystemSetting(context, AppPreferences.getInstance().getRingtoneSystemConf().getUri(simIndex));
  }

  /**
   * Stores ringtoneUri as given, with no check for null or empty, under the ringtone key for
   * simIndex. The set flag and the shared flag are then written in that order.
   */
  public void applySetting(int simIndex, String ringtoneUri) {
    Context context = AppContext.getContext();
    ContentResolver contentResolver = context.getContentResolver();
    RingtoneVendor ringtoneSystemConf = AppPreferences.getInstance().getRingtoneSystemConf();
    String uriRingtone = ringtoneSystemConf.getUri(simIndex);
    String uriRingtoneSet = ringtoneSystemConf.getUriSet(simIndex);
    putStringSetting(contentResolver, uriRingtone, ringtoneUri);
    if (!TextUtils.isEmpty(uriRingtoneSet)) {
      putIntSetting(contentResolver, uriRingtoneSet, 1);
    }
    if (!TextUtils.isEmpty(ringtoneSystemConf.getUniformFlag())) {
      putIntSetting(contentResolver, ringtoneSystemConf.getUniformFlag(), 0);
    }
  }

  /*
   * Mechanism similar to ringtones.
   */
  public String getAltSettingValue(int simIndex) {
    Context context = AppContext.getContext();
    SettingsReader reader = new SettingsReader();
    // Reads the per-SIM key from the SMS configuration rather than the ringtone one. The result is
    // null when no row exists or the read fails.
    return reader.readSystemSetting(context, AppPreferences.getInstance().getSmsSystemConf().getUri(simIndex));
  }

  public void applyAltSetting(int simIndex, String ringtoneUri) {
    Context context = AppContext.getContext();
    ContentResolver contentResolver = context.getContentResolver();
    NotificationVendor notificationSystemConf = AppPreferences.getInstance().getSmsSystemConf();
    String uriNotification = notificationSystemConf.getUri(simIndex);
    String uriNotificationSet = notificationSystemConf.getUriSet(simIndex);
    putStringSetting(contentResolver, uriNotification, ringtoneUri);
    if (!TextUtils.isEmpty(uriNotificationSet)) {
      putIntSetting(contentResolver, uriNotificationSet, 1);
    }
    if (!TextUtils.isEmpty(notificationSystemConf.getUniformFlag())) {
      putIntSetting(contentResolver, notificationSystemConf.getUniformFlag(), 0);
    }
  }

}
