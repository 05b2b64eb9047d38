package ru.gg.ringtonepicker.util;

import ru.gg.dualsim.util.RingtoneUtils;

public final class NameFormatter {
    public static final NameFormatter INSTANCE = new NameFormatter();

    private NameFormatter() {
    }

    /**
     * The shown name of a sound, by the rule of RingtoneUtils.formatTitle.
     */
    public final String formatName(String artist, String title, String displayName, String path) {
        return RingtoneUtils.formatTitle(artist, title, displayName, path);
    }
}
