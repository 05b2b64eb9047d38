/*
 * Handles phone-state broadcasts and applies per-SIM ring settings when a call rings. For the
 * ringing slot it may set the ring volume, change the default ringtone, or mute the ring stream
 * and play the chosen tone itself on the music stream at a scaled volume. In that last mode it
 * also starts SilenceRingtoneService, so turning the screen off stops the tone. When the call is
 * answered or ends, it restores any saved volumes and stops the tone. The fields are static, so
 * the instance declared in the manifest and the instance DualSimService registers share the same
 * call state and saved volumes.
 */
package ru.gg.dualsim.receiver;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import ru.gg.dualsim.AppPreferences;
import ru.gg.dualsim.RingerPlayMode;
import ru.gg.dualsim.service.DualSimService;
import ru.gg.dualsim.util.DebugLog;
import ru.gg.dualsim.util.Permissions;
import ru.gg.dualsim.util.SimUtils;
import ru.gg.dualsim.util.VolumeCalculator;

public class CallReceiver extends BaseReceiver {
    /**
     * Starts at -1 so the first broadcast always counts as a change; a repeat of the last state is
     * ignored.
     */
    private static int lastCallState = -1;
    /**
     * A value of -1 means nothing is saved. The restore branch runs only for values of 0 or more,
     * then resets the field to -1.
     */
    private static int savedRingVolume = -1;
    private static int savedMusicVolume = -1;
    /**
     * Set to true only by DualSimService, so its registered instance keeps handling broadcasts
     * while the service runs.
     */
    private boolean forceHandle = false;

    public CallReceiver(boolean forceHandle) {
        this.forceHandle = forceHandle;
    }

    public CallReceiver() {
    }

    /**
     * Overwrites currentRingtone, so callers stop the previous tone first. Playback uses media
     * usage, or the music stream before Lollipop, so the STREAM_MUSIC volume set for manual mode
     * controls it, not the muted ring stream.
     */
    public static void playRingtone(Context context, Uri ringtoneUri) {
        if (ringtoneUri != null) {
            currentRingtone = RingtoneManager.getRingtone(context, ringtoneUri);
            if (currentRingtone != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    currentRingtone.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
                } else {
                    currentRingtone.setStreamType(AudioManager.STREAM_MUSIC);
                }
                if (currentRingtone != null) {
                    currentRingtone.play();
                }
            }
        }
    }

    @SuppressWarnings("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        DebugLog.skip(this + "");
        if (!Permissions.INSTANCE.hasPhoneAndPreference()) {
            return;
        }
        // While the service runs, only its forceHandle instance gets past here, so each broadcast
        // is handled once instead of by both receivers.
        if (DualSimService.Companion.isRunning() && !forceHandle) {
            return;
        }
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        // Starting the service does not end this call; this instance still handles the current
        // broadcast.
        if (!DualSimService.Companion.isRunning()) {
            DualSimService.Companion.startIfEnabled();
        }
        String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        int state = 0;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(stateStr)) {
            state = TelephonyManager.CALL_STATE_IDLE;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        } else {
            // An unknown or missing state string falls back to the current call state from
            // TelephonyManager.
            state = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
        }
        DebugLog.log("callState=" + state);
        // lastCallState is updated before the ringing checks, so a ring ignored in silent mode
        // still counts as seen.
        if (lastCallState == state) {
            return;
        }
        lastCallState = state;
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // In silent or vibrate mode, no volume changes and no playback happen for this ring.
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                return;
            }
            int slot = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                slot = new ActiveSimSlotFinder().findActiveSimSlot();
            } else {
                slot = SimUtils.readSimId(intent.getExtras(), 0);
            }
            // A missing or unknown slot (negative) falls back to slot 0.
            if (slot < 0) {
                slot = 0;
            }
            RingerPlayMode ringerPlayMode = AppPreferences.getInstance().getRingPlayMode(slot);
            int targetMusicVolume = -1;
            // Saves the ring volume and mutes the ring stream, so the system ringtone is silent
            // while the chosen tone plays. The saved value is restored on idle or offhook.
            if (ringerPlayMode == RingerPlayMode.PlayManually) {
                savedRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
            }
            if (AppPreferences.getInstance().isUseRingerVolume(slot)) {
                int userChosenVolume = AppPreferences.getInstance().getRingVolume(slot);
                // The stored volume is in ring-stream units: manual mode scales it from
                // STREAM_RING to STREAM_MUSIC, and other modes set it on STREAM_RING directly. A
                // negative value leaves the volumes as they are.
                if (userChosenVolume >= 0) {
                    if (ringerPlayMode == RingerPlayMode.PlayManually) {
                        targetMusicVolume = VolumeCalculator.instance.scaleVolume(audioManager, userChosenVolume, AudioManager.STREAM_RING, AudioManager.STREAM_MUSIC);
                    } else {
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, userChosenVolume, 0);
                    }
                }
            } else {
                if (ringerPlayMode == RingerPlayMode.PlayManually) {
                    // Without a user volume, manual mode scales the ring volume saved before
                    // muting, so the tone follows the user's current ring level.
                    targetMusicVolume = VolumeCalculator.instance.scaleVolume(audioManager, savedRingVolume, AudioManager.STREAM_RING, AudioManager.STREAM_MUSIC);
                    DebugLog.log("volume=" + savedRingVolume + " targetManualModeVolume=" + targetMusicVolume);
                }
            }
            if (ringerPlayMode == RingerPlayMode.PlayManually) {
                // The music volume is saved only when a target was computed; that saved value is
                // what triggers the music restore on idle or offhook.
                if (targetMusicVolume >= 0) {
                    savedMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetMusicVolume, 0);
                }
            }
            // None and System keep the system ringtone, but any ring volume set above still
            // applies.
            if (ringerPlayMode == RingerPlayMode.None || ringerPlayMode == RingerPlayMode.System) {
                return;
            }
            // set other mode (change default or play manually)
            String ringtoneStr = AppPreferences.getInstance().getRingSong(slot);
            Uri ringtoneUri = null;
            if (ringtoneStr != null) {
                ringtoneUri = Uri.parse(ringtoneStr);
            }
            // The new default ringtone stays in place after the call, because the idle branch does
            // not revert it. Failures are logged and otherwise ignored.
            if (ringerPlayMode == RingerPlayMode.SetDefault) {
                try {
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
                } catch (Exception ex) {
                    DebugLog.logException(ex);
                }
            } else if (ringerPlayMode == RingerPlayMode.PlayManually) {
                stopRingtone();
                playRingtone(context, ringtoneUri);
                // The service stops the tone if the screen turns off before the call state
                // changes.
                context.startService(new Intent(context, SilenceRingtoneService.class));
            }
        }
        // Runs on answer or hang-up. After a ringing-to-offhook-to-idle sequence, the second pass
        // finds both saved values at -1, so it only stops an already stopped tone and service.
        if (state == TelephonyManager.CALL_STATE_IDLE || state == TelephonyManager.CALL_STATE_OFFHOOK) {
            if (savedMusicVolume >= 0) {
                ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, savedMusicVolume, 0);
                savedMusicVolume = -1;
            }
            if (savedRingVolume >= 0) {
                ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, savedRingVolume, 0);
                savedRingVolume = -1;
            }
            stopRingtone();
            context.stopService(new Intent(context, SilenceRingtoneService.class));
        }
    }
}
