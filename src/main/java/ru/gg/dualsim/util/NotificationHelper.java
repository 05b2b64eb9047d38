/*
 * Builds the ongoing, minimum-priority notification that shows the app name and a description and
 * opens MainActivity when tapped; the context comes from AppPreferences.
 */
package ru.gg.dualsim.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import ru.gg.dualsim.AppPreferences;
import ru.gg.dualsim.R;
import ru.gg.dualsim.activity.MainActivity;

public class NotificationHelper {
    public static Notification buildNotification() {
        Context c = AppPreferences.getInstance().getContext();
        final String description = c.getString(R.string.notification_description);
        Intent intent = new Intent(c, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed instead of a
        // new copy stacking on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE stops other apps from filling in the intent when they send it.
        PendingIntent pi = PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(c)
                .setContentTitle(c.getString(R.string.app_name))
                .setContentText(description)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(c.getResources(), R.drawable.ic_launcher))
                .setOngoing(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(description).setBigContentTitle(c.getString(R.string.app_name)))
                .setContentIntent(pi)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build();
        // FLAG_NO_CLEAR, together with setOngoing, keeps clear-all from removing the notification.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        return notification;
    }
}
