package ru.gg.dualsim.ringtone;

import ru.gg.dualsim.AppPreferences;
import ru.gg.dualsim.RingerPlayMode;
import ru.gg.dualsim.util.SimSettingsWriter;

/**
 * Runs right after a slot's mode was stored: a slot put in System mode gets its stored song
 * written to the vendor's system setting.
 */
public final class SimModeHandler {
    public static final SimModeHandler instance = new SimModeHandler();

    private SimModeHandler() {
    }

    public void handleCallModeChange(int slot) {
        if (AppPreferences.getInstance().getRingPlayMode(slot) == RingerPlayMode.System) {
            SimSettingsWriter.instance.applySetting(slot, AppPreferences.getInstance().getRingSong(slot));
        }
    }

    public void handleSmsModeChange(int slot) {
        if (AppPreferences.getInstance().getAlertPlayMode(slot) == RingerPlayMode.System) {
            SimSettingsWriter.instance.applyAltSetting(slot, AppPreferences.getInstance().getAlertSong(slot));
        }
    }
}
