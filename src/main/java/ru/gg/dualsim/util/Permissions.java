/*
 * Checks conditions the app relies on: whether its accessibility service is enabled, whether any
 * active SIM has a ring or alert mode of SetDefault or PlayManually, whether phone-state and SMS
 * permissions are granted, and whether system settings may be written. Below API level M the
 * permission and write-settings checks return true without asking. Callers use the single
 * INSTANCE.
 */
package ru.gg.dualsim.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.gg.dualsim.AppContext;
import ru.gg.dualsim.AppPreferences;
import ru.gg.dualsim.RingerPlayMode;
import ru.gg.dualsim.sim.SimInfoProvider;

public final class Permissions {
    public final boolean isAccessibilityEnabled() {
        int accessibilityEnabled = 0;
        final String service = "ru.gg.dualsim/ru.gg.dualsim.service.DualSimAccessibilityService";
        boolean accessibilityFound = false;
        try {
            // A missing setting leaves accessibilityEnabled at 0, so the result is false.
            accessibilityEnabled = Settings.Secure.getInt(AppContext.getContext().getContentResolver(), android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }

        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
        // The enabled-services setting is a colon-separated list of component names, and each
        // entry is compared case-insensitively with the app's service. Example:
        // "x/y.Z:ru.gg.dualsim/ru.gg.dualsim.service.DualSimAccessibilityService" matches on its
        // second entry.
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(AppContext.getContext().getContentResolver(), android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            // A null list gives false.
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    if (kotlin.text.StringsKt.equals(accessibilityService, service, true)) {
                        accessibilityFound = true;
                        break;
                    }
                }
            }
        }
        return accessibilityFound;
    }


    /**
     * проверяет, выбран ли для звонков или уведомлений хотя бы на одной SIM режим SetDefault или PlayManually
     * @return true - если хотя бы на одной SIM выбран SetDefault или PlayManually
     */
    public final boolean isSimChoiceSet() {
        // Two modes per active SIM go in the list, ring then alert. With no active SIM the list is
        // empty and the result is false.
        int simCount = SimInfoProvider.INSTANCE.getActiveSimCount();
        List<RingerPlayMode> modes = new ArrayList<>();
        for(int i = 0; i < simCount; ++i) {
            modes.add(AppPreferences.getInstance().getRingPlayMode(i));
            modes.add(AppPreferences.getInstance().getAlertPlayMode(i));
        }
        RingerPlayMode found = null;
        Iterator<RingerPlayMode> iterator = modes.iterator();
        // Stops at the first matching mode; found stays null only when the list runs out.
        while (true){
            if (iterator.hasNext()) {
                final RingerPlayMode it = iterator.next();
                boolean conditional = kotlin.jvm.internal.Intrinsics.areEqual(it, RingerPlayMode.SetDefault) ||
                        kotlin.jvm.internal.Intrinsics.areEqual(it, RingerPlayMode.PlayManually);

                if (!conditional) {
                    continue;
                }
                found = it;
                break;

            } else {
                found = null;
                break;
            }
        }

        return found != null;
    }

    public final boolean hasPhoneStatePermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (android.support.v4.content.ContextCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
    }

    public final boolean hasSmsPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (android.support.v4.content.ContextCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED);
    }

    public final boolean hasPhoneAndPreference() {
        // True only when the permission is held and the service preference is on.
        return hasPhoneStatePermission() && AppPreferences.getInstance().isServiceEnabled();
    }

    public final boolean canWriteSettings() {
        // canWrite exists only from M; earlier levels report true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(AppContext.getContext());
        } else return true;
    }
    private Permissions() {

    }

    public static final Permissions INSTANCE = new Permissions();
}
