/*
 * Singleton over the inherited preferences store, keeping per-SIM ringtone and SMS settings and
 * app-wide flags. A per-SIM key is a prefix with the slot index appended, e.g. ring_song0 and
 * ring_song1. init must be called exactly once before getInstance. A silent song is stored as the
 * "<silent>" marker and read back as null, and a missing play mode reads as None.
 */
package ru.gg.dualsim;

import android.content.Context;
import android.text.TextUtils;

import ru.gg.dualsim.sim.SimInfoProvider;
import ru.gg.dualsim.sound.NotificationVendor;
import ru.gg.dualsim.sound.RingtoneVendor;
import ru.gg.dualsim.util.Parser;
import ru.gg.dualsim.util.Permissions;
import ru.gg.lib.app.PreferenceStore;

public class AppPreferences extends PreferenceStore {
    private static AppPreferences instance = null;

    private AppPreferences(Context context) {
        super(context);
    }

    /**
     * Returns -1 for a key that was never written, so callers such as getRingVolume see -1 for an
     * unset slot.
     */
    private int readIntKey(String prefix, int index) {
        String key = prefix + String.valueOf(index);
        return preferences.getInt(key, -1);
    }

    /**
     * Throws rather than creating the instance lazily, because construction needs a Context that
     * only init receives.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            throw new AssertionError();
        }

        return instance;
    }

    /**
     * A second call throws AssertionError, so the instance, once set, is never replaced.
     */
    public static void init(Context context) {
        if (instance != null) {
            throw new AssertionError();
        }

        instance = new AppPreferences(context);
    }

    /**
     * Each write opens its own editor for one key, e.g. prefix ring_volume with index 1 writes
     * ring_volume1.
     */
    private void writeIntKey(String prefix, int index, int value) {
        String key = prefix + String.valueOf(index);
        preferences.edit().putInt(key, value).apply();
    }

    private void writeStringKey(String prefix, int index, String value) {
        String key = prefix + String.valueOf(index);
        preferences.edit().putString(key, value).apply();
    }

    private void writeBooleanKey(String prefix, int index, boolean value) {
        String key = prefix + String.valueOf(index);
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns null for an absent key; the song getters pass that null through and the play-mode
     * getters map it to None.
     */
    private String readStringKey(String prefix, int index) {
        String key = prefix + String.valueOf(index);
        return preferences.getString(key, null);
    }

    private boolean readBooleanKey(String prefix, int index, boolean defaultValue) {
        String key = prefix + String.valueOf(index);
        return preferences.getBoolean(key, defaultValue);
    }

    public String getRingSong(int sim) {
        String uri = readStringKey("ring_song", sim);
        // Both an unset key and the "<silent>" marker give null, so callers cannot tell silent
        // from never configured.
        return "<silent>".equals(uri) ?  null : uri;
    }

    public void setRingVolume(int sim, int volume) {
        writeIntKey("ring_volume", sim, volume);
    }

    public void setRingSong(int sim, String path) {
        // A null path is stored as the marker rather than removed, so storage still records that
        // silent was chosen.
        writeStringKey("ring_song", sim, path == null ? "<silent>" : path);
    }

    public void setRingPlayMode(int sim, RingerPlayMode ringerPlayMode) {
        // Stores the constant name, which getRingPlayMode parses back with valueOf; renaming a
        // constant makes saved values fail to parse.
        writeStringKey("ringer_play_mode", sim, ringerPlayMode.name());
    }

    public void setUseRingerVolume(int sim, boolean useRingerVolume) {
        writeBooleanKey("use_ringer_volume", sim, useRingerVolume);
    }

    public void setRingtoneSystemConf(RingtoneVendor vendor) {
        preferences.edit().putString("PREF_RINGTONE_SYSTEM_CONF", vendor.name()).apply();
    }

    public void setSmsSystemConf(NotificationVendor vendor) {
        preferences.edit().putString("PREF_SMS_SYSTEM_CONF", vendor.name()).apply();
    }

    /**
     * Only slots whose mode is not None change, so a disabled slot stays disabled: with two slots
     * in [None, System], passing PlayManually gives [None, PlayManually].
     */
    public void setRingPlayModeAll(RingerPlayMode ringerPlayMode) {
        int numSlots = SimInfoProvider.INSTANCE.getSlotCount();
        for (int i = 0; i < numSlots; i++) {
            if (getRingPlayMode(i) != RingerPlayMode.None) {
                setRingPlayMode(i, ringerPlayMode);
            }
        }
    }

    public void setServiceEnabled(boolean serviceEnabled) {
        preferences.edit().putBoolean("service_enabled", serviceEnabled).apply();
    }

    public String getAlertSong(int sim) {
        String uri = readStringKey("alert_song", sim);
        return "<silent>".equals(uri) ?  null : uri;
    }

    public void setAlertSong(int sim, String uri) {
        writeStringKey("alert_song", sim, uri == null ? "<silent>" : uri);
    }

    public void setAlertPlayMode(int sim, RingerPlayMode ringerPlayMode) {
        writeStringKey("alert_play_mode", sim, ringerPlayMode.name());
    }

    /**
     * Without SMS permission, a slot in SetDefault or PlayManually becomes None instead of taking
     * the new mode, and None slots are left alone: no permission, [PlayManually, System], argument
     * SetDefault gives [None, SetDefault].
     */
    public void setAlertPlayModeAll(RingerPlayMode ringerPlayMode) {
        int numSlots = SimInfoProvider.INSTANCE.getSlotCount();
        boolean smsPermission = Permissions.INSTANCE.hasSmsPermission();
        for (int i = 0; i < numSlots; i++) {
            RingerPlayMode currentMode = getAlertPlayMode(i);
            if (currentMode != RingerPlayMode.None) {
                if (!smsPermission && (currentMode == RingerPlayMode.SetDefault || currentMode == RingerPlayMode.PlayManually)) {
                    setAlertPlayMode(i, RingerPlayMode.None);
                } else {
                    setAlertPlayMode(i, ringerPlayMode);
                }
            }
        }
    }

    public void setSmsNoticeShown(boolean shown) {
        // The key must be spelled exactly as in isSmsNoticeShown, or the flag written here is
        // never read back.
        preferences.edit().putBoolean("sms_noticce_shown", shown).apply();
    }

    public boolean isServiceEnabled() {
        // Defaults to true, so the service counts as enabled until it is turned off explicitly.
        return preferences.getBoolean("service_enabled", true);
    }

    public int getThemeResId() {
        String resName = preferences.getString("theme", "ru.gg.dualsim:style/AppTheme");
        // Resolves a fully qualified name such as the default package:style/name form;
        // getIdentifier returns 0 when no such resource exists.
        return context.getResources().getIdentifier(resName, null, null);
    }

    public int getRingVolume(int sim) {
        return readIntKey("ring_volume", sim);
    }

    public void setInitialConfSet(boolean initialConfSet) {
        preferences.edit().putBoolean("PREF_INITIAL_CONF_SET", initialConfSet).apply();
    }

    public int getAlertVolume(int sim) {
        return readIntKey("alert_volume", sim);
    }

    public void setShowServiceNotification(boolean show) {
        preferences.edit().putBoolean("PREF_SHOW_SERVICE_NOTIFICATION", show).apply();
    }

    public boolean isSmsNoticeShown() {
        return preferences.getBoolean("sms_noticce_shown", false);
    }

    public RingtoneVendor getRingtoneSystemConf() {
        String str = preferences.getString("PREF_RINGTONE_SYSTEM_CONF", null);
        // null is the fallback handed to Parser.parseEnum, so with no stored key the result is
        // null, which getSharedCallMode treats as no system configuration.
        return Parser.parseEnum(RingtoneVendor.class, str, null);
    }

    public boolean isUseRingerVolume(int sim) {
        return readBooleanKey("use_ringer_volume", sim, false);
    }

    public NotificationVendor getSmsSystemConf() {
        String str = preferences.getString("PREF_SMS_SYSTEM_CONF", null);
        return Parser.parseEnum(NotificationVendor.class, str, null);
    }

    public RingerPlayMode getRingPlayMode(int sim) {
        String s= readStringKey("ringer_play_mode", sim);

        // An unset or empty value reads as None; any other text must match a constant name
        // exactly, or valueOf throws IllegalArgumentException.
        return TextUtils.isEmpty(s) ? RingerPlayMode.None : RingerPlayMode.valueOf(s);
    }

    public RingerPlayMode getAlertPlayMode(int sim) {
        String s = readStringKey("alert_play_mode", sim);

        return TextUtils.isEmpty(s) ? RingerPlayMode.None : RingerPlayMode.valueOf(s);
    }

    public boolean isInitialConfSet() {
        return preferences.getBoolean("PREF_INITIAL_CONF_SET", false);
    }



    /**
     * The default is PlayManually with no stored ringtone system configuration and System with
     * one; a stored PREF_SHARED_CALL_MODE value overrides either.
     */
    public RingerPlayMode getSharedCallMode() {
        RingerPlayMode defaultMode = RingerPlayMode.PlayManually;

        if (getRingtoneSystemConf() != null) {
            defaultMode = RingerPlayMode.System;
        }

        return RingerPlayMode.valueOf(preferences.getString("PREF_SHARED_CALL_MODE", defaultMode.name()));
    }

    /**
     * Same pattern as getSharedCallMode, but the default without an SMS system configuration is
     * SetDefault.
     */
    public RingerPlayMode getSharedSmsMode() {
        RingerPlayMode defaultMode = RingerPlayMode.SetDefault;

        if (getSmsSystemConf() != null) {
            defaultMode = RingerPlayMode.System;
        }

        return RingerPlayMode.valueOf(preferences.getString("PREF_SHARED_SMS_MODE", defaultMode.name()));
    }

    public boolean isShowServiceNotification() {
        // Defaults to true, so the service notification shows until it is turned off.
        return preferences.getBoolean("PREF_SHOW_SERVICE_NOTIFICATION", true);
    }
}
