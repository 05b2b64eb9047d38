/*
 * Logs the action of any broadcast it receives and asks DualSimService to start, which happens
 * only when the permission and SIM-choice checks pass.
 */
package ru.gg.dualsim.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.gg.dualsim.service.DualSimService;
import ru.gg.dualsim.util.DebugLog;

public class OnBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, final Intent intent) {
        DebugLog.log("OnBootReceiver " + intent.getAction());
        DualSimService.Companion.startIfEnabled();
    }
}
