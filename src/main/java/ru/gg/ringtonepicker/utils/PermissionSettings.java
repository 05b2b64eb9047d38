package ru.gg.ringtonepicker.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class PermissionSettings {
    public static final PermissionSettings INSTANCE = new PermissionSettings();

    private PermissionSettings() {
    }

    /**
     * Opens this app's details page in the system settings, where its permissions are granted.
     */
    public final void openAppDetails(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
