package ru.gg.lib.app;

import android.content.Context;
import android.os.Build;

import ru.gg.lib.LibResources;
import ru.gg.lib.util.AppVersion;

public class AppInfo {
  /**
   * Two lines: the OS release, then the manufacturer and model separated by a space.
   */
  public static String getDeviceInfo() {
    StringBuilder deviceInfo = new StringBuilder();

    deviceInfo.append("OS Version: ");
    deviceInfo.append(Build.VERSION.RELEASE).append("\n");
    deviceInfo.append("Device: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL);
    return deviceInfo.toString();
  }

  /**
   * Returns the copyright text.
   */
  public static String getCopyrightText(Context context) {
    return context.getString(LibResources.string.copyright);
  }

  public static String getAboutText(Context context) {
    return context.getString(LibResources.string.app_name) + "\n" + context.getString(LibResources.string.version) + ": " + AppVersion.getVersionName(context) + "\n\n" +
            getCopyrightText(context);
  }

}
