/*
 * Play modes for ringtones and SMS alerts, each holding title and description string resource ids;
 * AppPreferences saves constant names, so renaming a constant makes saved values fail to parse.
 */
package ru.gg.dualsim;

public enum RingerPlayMode {
    None(R.string.ringtone_mode_none, R.string.ringtone_mode_none_description),
    PlayManually(R.string.ringtone_mode_play_manually, R.string.ringtone_mode_play_manually_description),
    SetDefault(R.string.ringtone_mode_set_default, R.string.ringtone_mode_set_default_description),
    System(R.string.ringtone_mode_system, R.string.ringtone_mode_system_description);

    private int descriptionResId;
    private int titleResId;

    private RingerPlayMode(int titleResId, int descriptionResId) {
        this.descriptionResId = descriptionResId;
        this.titleResId = titleResId;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
