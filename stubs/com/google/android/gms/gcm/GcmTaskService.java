// Stand-in for Google Play services' GcmTaskService: a start from the scheduler's alarm runs onRunTask with the task's tag.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {
    static final String EXTRA_TAG = "tag";

    public abstract int onRunTask(TaskParams params);

    public void onInitializeTasks() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_TAG)) {
            onRunTask(new TaskParams(intent.getStringExtra(EXTRA_TAG)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
