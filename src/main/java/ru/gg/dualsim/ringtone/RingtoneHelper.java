package ru.gg.dualsim.ringtone;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

public final class RingtoneHelper {
    private RingtoneHelper() {
    }

    /**
     * The phone's current default sound of the given RingtoneManager type, or null when it has
     * none.
     */
    public static Uri getActualRingtoneUri(Context context, int type) {
        return RingtoneManager.getActualDefaultRingtoneUri(context, type);
    }
}
