/*
 * Runs as the periodic task DualSimService schedules. Each run returns early if the phone
 * permission or preference check fails; otherwise it asks DualSimService to start if enabled.
 */
package ru.gg.dualsim.service;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

import ru.gg.dualsim.util.DebugLog;
import ru.gg.dualsim.util.Permissions;

public final class GcmHelperService extends GcmTaskService {

    @Override
    public int onRunTask(TaskParams taskParams) {
        DebugLog.skip("");
        if (!Permissions.INSTANCE.hasPhoneAndPreference()) {
            return 2;
        }
        DualSimService.Companion.startIfEnabled();
        return 0;
    }

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
        DebugLog.skip("");
    }
}
