/*
 * A short-lived started service that watches for the screen turning off while a manually played
 * tone is active. On the first screen-off it stops the shared ringtone, unregisters its receiver
 * and stops itself. The receivers start it when they play a tone; CallReceiver also stops it when
 * a call goes idle or offhook.
 */
package ru.gg.dualsim.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import ru.gg.dualsim.util.DebugLog;

public class SilenceRingtoneService extends Service {
    private BroadcastReceiver screenOffReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        DebugLog.log("");
        super.onCreate();
        screenOffReceiver = new ScreenOffReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen-off broadcasts are delivered only to receivers registered at runtime, so the
        // receiver is registered here and not in the manifest.
        registerReceiver(screenOffReceiver, intentFilter);
    }

    @Override
    public void onStart(Intent intent, int startId) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed, the service is not recreated.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        DebugLog.log("");
        unregisterScreenOffReceiver();
        super.onDestroy();
    }

    private void unregisterScreenOffReceiver() {
        // The screen-off path unregisters, then stopSelf triggers onDestroy, which calls this
        // again; the null check makes that second call do nothing.
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }
    }

    private class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.log("");
            // Ignores a broadcast replayed to the receiver at registration time and reacts only to
            // a fresh screen-off.
            if (isInitialStickyBroadcast()) {
                return;
            }
            BaseReceiver.stopRingtone();
            unregisterScreenOffReceiver();
            stopSelf();
        }
    }

}
