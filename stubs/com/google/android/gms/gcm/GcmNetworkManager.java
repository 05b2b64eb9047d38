// Stand-in for Google Play services' GcmNetworkManager: schedules a task as a repeating alarm that starts its service.
package com.google.android.gms.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class GcmNetworkManager {
    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context);
    }

    private PendingIntent pendingIntent(Class<? extends GcmTaskService> service, String tag) {
        Intent intent = new Intent(context, service);
        if (tag != null) {
            intent.putExtra(GcmTaskService.EXTRA_TAG, tag);
        }
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void schedule(Task task) {
        // A one-off task fails this cast; GcmNetworkManager accepts both kinds.
        long periodMillis = ((PeriodicTask) task).periodSeconds * 1000L;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An alarm replaces Play services' scheduling, so the task's conditions are not applied.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + periodMillis, periodMillis, pendingIntent(task.service, task.tag));
    }

    public void cancelAllTasks(Class<? extends GcmTaskService> service) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent(service, null));
    }
}
