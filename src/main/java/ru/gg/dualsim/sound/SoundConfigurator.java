/*
 * Finds which vendor naming scheme the device uses for its per-SIM ringtone and SMS sound
 * settings, stores that result and seeds the per-SIM sound preferences on the first app start.
 * detectConfigs must run first: it sets ringConfig and smsConfig, which saveConfigs writes to
 * AppPreferences and applySoundSettings reads to choose play modes. A field is null when no vendor
 * matched or detection failed before assigning it on a fresh instance, and both later methods
 * handle the null case.
 */
package ru.gg.dualsim.sound;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.gg.dualsim.AppContext;
import ru.gg.dualsim.AppPreferences;
import ru.gg.dualsim.RingerPlayMode;
import ru.gg.dualsim.ringtone.RingtoneHelper;
import ru.gg.dualsim.sim.SimInfoProvider;
import ru.gg.dualsim.util.DebugLog;
import ru.gg.dualsim.util.Permissions;
import ru.gg.dualsim.util.SettingsReader;
import ru.gg.dualsim.util.SimSettingsWriter;
import ru.gg.lib.app.RatePromoManager;

public final class SoundConfigurator {

    /**
     * Null until detectConfigs finds a ringtone vendor whose two slot names both exist on the
     * device.
     */
    private RingtoneVendor ringConfig;
    private NotificationVendor smsConfig;

    public final void detectConfigs() {
        try {
            Context context = AppContext.getContext();
            SettingsReader settingsReader = new SettingsReader();
            RingtoneVendor[] ringtoneVendors = RingtoneVendor.values();
            // Collects each slot name of every vendor once; the shared "ringtone" name of Qualcomm
            // and Oppo is added only once, so the list holds distinct names.
            ArrayList ringtoneNames = new ArrayList();
            int ringtoneVendorCount = ringtoneVendors.length;
            for (int index = 0; index < ringtoneVendorCount; ++index) {
                RingtoneVendor ringtoneVendor = ringtoneVendors[index];
                if (!ringtoneNames.contains(ringtoneVendor.getUriSim1())) {
                    ringtoneNames.add(ringtoneVendor.getUriSim1());
                }
                if (!ringtoneNames.contains(ringtoneVendor.getUriSim2())) {
                    ringtoneNames.add(ringtoneVendor.getUriSim2());
                }
            }
            // Built the same way as the ringtone list; both lists go into one filter, so a single
            // settings read serves both detections.
            NotificationVendor[] smsVendors = NotificationVendor.values();
            ArrayList smsNames = new ArrayList();
            int smsVendorCount = smsVendors.length;
            for (int index = 0; index < smsVendorCount; ++index) {
                NotificationVendor smsVendor = smsVendors[index];
                if (!smsNames.contains(smsVendor.getUriSim1())) {
                    smsNames.add(smsVendor.getUriSim1());
                }
                if (!smsNames.contains(smsVendor.getUriSim2())) {
                    smsNames.add(smsVendor.getUriSim2());
                }
            }
            // Reads only the system settings whose names appear in either list, as pairs whose
            // first element is the setting name.
            List<Pair<String, String>> entries = settingsReader.listSystemSettings(context, new NameFilter(ringtoneNames, smsNames));
            // A vendor matches when the settings of both of its SIM slots are present
            RingtoneVendor[] vendors = RingtoneVendor.values();
            int vendorCount = vendors.length;
            int vendorIndex = 0;
            RingtoneVendor vendor;
            // Scans vendors in declaration order and breaks at the first match; when the index
            // runs past the end, vendor is left null. Example: if the device has "ringtone" and
            // "ringtone_sim2" but not "ringtone_2", Qualcomm fails the SIM 2 lookup and Oppo is
            // chosen.
            while (true) {
                if (vendorIndex >= vendorCount) {
                    vendor = null;
                    break;
                }
                vendor = vendors[vendorIndex];
                Pair<String, String> pair = null;
                Iterator<Pair<String, String>> iterator = entries.iterator();
                while (iterator.hasNext()) {
                    Pair<String, String> candidate = iterator.next();
                    if (Intrinsics.areEqual(candidate.getFirst(), vendor.getUriSim1())) {
                        pair = candidate;
                        break;
                    }
                }
                if (pair != null) {
                    Pair<String, String> pair2 = null;
                    Iterator<Pair<String, String>> iterator2 = entries.iterator();
                    while (iterator2.hasNext()) {
                        Pair<String, String> candidate = iterator2.next();
                        if (Intrinsics.areEqual(candidate.getFirst(), vendor.getUriSim2())) {
                            pair2 = candidate;
                            break;
                        }
                    }
                    if (pair2 != null) {
                        break;
                    }
                }
                vendorIndex++;
            }
            ringConfig = vendor;
            // The same first-match scan for SMS vendors over the same entries, independent of the
            // ringtone result, so the two fields may name different vendors.
            NotificationVendor[] notificationVendors = NotificationVendor.values();
            int notificationVendorCount = notificationVendors.length;
            int notificationIndex = 0;
            NotificationVendor notificationVendor;
            while (true) {
                if (notificationIndex >= notificationVendorCount) {
                    notificationVendor = null;
                    break;
                }
                notificationVendor = notificationVendors[notificationIndex];
                Pair<String, String> pair = null;
                Iterator<Pair<String, String>> iterator = entries.iterator();
                while (iterator.hasNext()) {
                    Pair<String, String> candidate = iterator.next();
                    if (Intrinsics.areEqual(candidate.getFirst(), notificationVendor.getUriSim1())) {
                        pair = candidate;
                        break;
                    }
                }
                if (pair != null) {
                    Pair<String, String> pair2 = null;
                    Iterator<Pair<String, String>> iterator2 = entries.iterator();
                    while (iterator2.hasNext()) {
                        Pair<String, String> candidate = iterator2.next();
                        if (Intrinsics.areEqual(candidate.getFirst(), notificationVendor.getUriSim2())) {
                            pair2 = candidate;
                            break;
                        }
                    }
                    if (pair2 != null) {
                        break;
                    }
                }
                notificationIndex++;
            }
            smsConfig = notificationVendor;
            DebugLog.log("ringConf = " + ringConfig + " smsConf=" + smsConfig);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Writes only detected vendors; a null field leaves the stored preference as it was.
     */
    public final void saveConfigs() {
        if (ringConfig != null)
            AppPreferences.getInstance().setRingtoneSystemConf(ringConfig);
        if (smsConfig != null)
            AppPreferences.getInstance().setSmsSystemConf(smsConfig);
    }

    /**
     * The phone's default sound of the given RingtoneManager type; null when RingtoneHelper gives
     * no URI.
     */
    private final String getDefaultUri(int type) {
        Uri uri = RingtoneHelper.getActualRingtoneUri(AppContext.getContext(), type);
        return uri != null ? uri.toString() : null;
    }

    /**
     * Seeds the preferences only when the app start count is 1 and the initial flag is still
     * unset; the flag is set before the loop, so a throw inside the loop still marks the setup as
     * done.
     */
    public final void applySoundSettings() {
        if (RatePromoManager.getInstance().getAppStartCount() == 1) {
            if (!AppPreferences.getInstance().isInitialConfSet()) {
                AppPreferences.getInstance().setInitialConfSet(true);
                // Sets a play mode and a sound for each active SIM index, counting from 0; the
                // write-settings permission is checked once for all slots.
                int count = SimInfoProvider.INSTANCE.getActiveSimCount();
                boolean allowsSetSettings = Permissions.INSTANCE.canWriteSettings();
                for (int i = 0; i < count; ++i) {
                    // With a vendor detected and write permission, the ring mode is System and the
                    // song is the value SimSettingsWriter reads for the slot. Without permission
                    // the mode is None; with no vendor it is PlayManually. Both of those cases
                    // store the phone's default ringtone.
                    if (ringConfig != null) {
                        if (allowsSetSettings) {
                            AppPreferences.getInstance().setRingPlayMode(i, RingerPlayMode.System);
                            AppPreferences.getInstance().setRingSong(i, SimSettingsWriter.instance.getSettingValue(i));
                        } else {
                            AppPreferences.getInstance().setRingPlayMode(i, RingerPlayMode.None);
                            AppPreferences.getInstance().setRingSong(i, getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                        }
                    } else {
                        AppPreferences.getInstance().setRingPlayMode(i, RingerPlayMode.PlayManually);
                        AppPreferences.getInstance().setRingSong(i, getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                    }
                    // Alerts use System only when a vendor was detected and settings can be
                    // written; every other case falls back to None with the default notification
                    // sound, unlike ring, which uses PlayManually when no vendor matched.
                    if (smsConfig != null) {
                        if (allowsSetSettings) {
                            AppPreferences.getInstance().setAlertPlayMode(i, RingerPlayMode.System);
                            AppPreferences.getInstance().setAlertSong(i, SimSettingsWriter.instance.getAltSettingValue(i));
                        } else {
                            AppPreferences.getInstance().setAlertPlayMode(i, RingerPlayMode.None);
                            AppPreferences.getInstance().setAlertSong(i, getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        }
                    } else {
                        AppPreferences.getInstance().setAlertPlayMode(i, RingerPlayMode.None);
                        AppPreferences.getInstance().setAlertSong(i, getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    }
                }
            }
        }
    }

}
