/*
 * Holds the one ringtone shared by the call and message receivers and SilenceRingtoneService, so
 * any of them can stop whatever tone is playing.
 */
package ru.gg.dualsim.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;

public class BaseReceiver extends BroadcastReceiver {
    protected static Ringtone currentRingtone = null;

    public static void stopRingtone() {
        if (currentRingtone != null) {
            currentRingtone.stop();
            currentRingtone = null;
        }
    }

    @SuppressWarnings("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
