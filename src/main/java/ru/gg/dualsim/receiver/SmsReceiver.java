/*
 * Handles message broadcasts for the SIM named in the intent extras, using the per-SIM alert
 * settings. It may set the notification volume, replace the default notification sound, or clear
 * that default and play the chosen tone directly. When it plays a tone directly, it starts
 * SilenceRingtoneService so that turning the screen off stops the tone. It shares the static
 * ringtone with the call receiver.
 */
package ru.gg.dualsim.receiver;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;

import ru.gg.dualsim.AppPreferences;
import ru.gg.dualsim.RingerPlayMode;
import ru.gg.dualsim.util.DebugLog;
import ru.gg.dualsim.util.Permissions;
import ru.gg.dualsim.util.SimUtils;

public class SmsReceiver extends BaseReceiver {
    /**
     * Unlike CallReceiver's version, this sets no stream or attributes, so the tone plays on its
     * own default stream. Being static, it hides the base class method, and the call further down
     * resolves to this one.
     */
    public static void playRingtone(Context context, Uri ringtoneUri) {
        if (ringtoneUri != null) {
            currentRingtone = RingtoneManager.getRingtone(context, ringtoneUri);
            if (currentRingtone != null) {
                currentRingtone.play();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (!Permissions.INSTANCE.hasPhoneAndPreference()) {
            return;
        }
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        // Extras without a SIM id give subscription 0.
        int subscription = SimUtils.readSimId(intent.getExtras(), 0);
        if (AppPreferences.getInstance().isUseRingerVolume(subscription)) {
            int targetVolume = AppPreferences.getInstance().getAlertVolume(subscription);
            if (targetVolume >= 0) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // This return ends the whole handler, so the alert tone is also skipped. It only
                // applies when a user volume is set; otherwise the tone is handled whatever the
                // ringer mode is.
                if (audioManager == null || audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                    return;
                }
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, targetVolume, 0);
            }
        }
        RingerPlayMode alertPlayMode = AppPreferences.getInstance().getAlertPlayMode(subscription);
        if (alertPlayMode == RingerPlayMode.None || alertPlayMode == RingerPlayMode.System) {
            // nothing to do
        } else {
            String alertSong = AppPreferences.getInstance().getAlertSong(subscription);
            Uri alertUrl = alertSong != null ? Uri.parse(alertSong) : null;
            if (alertPlayMode == RingerPlayMode.SetDefault) {
                try {
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, alertUrl);
                } catch (Exception ex) {
                    DebugLog.logException(ex);
                }
            } else if (alertPlayMode == RingerPlayMode.PlayManually) {
                try {
                    // Clearing the default notification sound means the system notification plays
                    // nothing of its own alongside the tone played below.
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, null);
                } catch (Exception ex) {
                    DebugLog.logException(ex);
                }
                stopRingtone();
                playRingtone(context, alertUrl);
                // Messages have no end event, so the tone runs until it finishes, a later
                // stopRingtone call ends it, or the screen turns off.
                context.startService(new Intent(context, SilenceRingtoneService.class));
            }
        }
    }
}
