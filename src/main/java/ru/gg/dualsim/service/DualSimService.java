/*
 * A long-lived service that registers its own CallReceiver for phone-state broadcasts while it is
 * alive. The static running flag, set in onCreate and cleared in onDestroy, tells the
 * manifest-declared CallReceiver to step aside in favour of this instance. The Companion gathers
 * the start, stop and toggle helpers, checking permissions and the SIM choice before any start. A
 * periodic GcmHelperService task calls startIfEnabled again, and only Companion.stopService
 * cancels that task.
 */
package ru.gg.dualsim.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;

import ru.gg.dualsim.AppContext;
import ru.gg.dualsim.AppPreferences;
import ru.gg.dualsim.receiver.CallReceiver;
import ru.gg.dualsim.util.DebugLog;
import ru.gg.dualsim.util.NotificationHelper;
import ru.gg.dualsim.util.Permissions;

public final class DualSimService extends Service {
    private static String TAG = "DualSimService";
    /**
     * Read by CallReceiver through Companion.isRunning; it holds only for as long as this process
     * lives.
     */
    private static boolean running = false;
    private BroadcastReceiver callReceiver;
    private PeriodicTask periodicTask;

    public static final Companion Companion = new Companion();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DualSimService.Companion.setServiceRunning(Companion, true);
        DebugLog.log("DualSimService onCreate");
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        intentFilter.setPriority(999);
        // Passing true lets this instance handle broadcasts even though the running flag is now
        // true.
        this.callReceiver = new CallReceiver(true);
        this.registerReceiver(this.callReceiver, intentFilter);
        schedulePeriodicTask();
    }

    // schedules GcmHelperService to run periodically and restart this service
    public final void schedulePeriodicTask() {
        this.periodicTask = new PeriodicTask.Builder()
                .b(30L).a(1800L).setService(GcmHelperService.class).b(true).a(false).setTag(DualSimService.Companion.getTag())
                .build();
        GcmNetworkManager.getInstance(this.getApplicationContext()).schedule(this.periodicTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DualSimService.Companion.setServiceRunning(Companion, false);
        // The periodic task stays scheduled here; only Companion.stopService cancels it.
        if (this.callReceiver != null) {
            this.unregisterReceiver(this.callReceiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.skip("");
        if (AppPreferences.getInstance().isShowServiceNotification()) {
            // The notification id passed to startForeground must not be 0.
            this.startForeground(1, NotificationHelper.buildNotification());
        }
        // The system recreates the service after killing it.
        return START_STICKY;
    }

    public static final void setRunning(boolean running) {
        DualSimService.running = running;
    }

    public static final String getTag() {
        return TAG;
    }

    public static final boolean isRunning() {
        return running;
    }

    public static final class Companion {
        private Companion() {
        }

        private final void applyRunning(boolean running) {
            DualSimService.setRunning(running);
        }

        private final void startServiceCompat() {
            final Context context = AppContext.getContext();
            final Intent intent = new Intent(context, DualSimService.class);
            // This uses the same preference as onStartCommand. A foreground start on Android O and
            // later requires startForeground to be called, so both checks must stay in step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (AppPreferences.getInstance().isShowServiceNotification()) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            } else {
                context.startService(intent);
            }
        }

        public final String getTag() {
            return DualSimService.getTag();
        }

        public final boolean isRunning() {
            return DualSimService.isRunning();
        }

        public final void startIfEnabled() {
            if (Permissions.INSTANCE.hasPhoneAndPreference()) {
                if (Permissions.INSTANCE.isSimChoiceSet()) {
                    this.startServiceCompat();
                }
            }
        }

        /**
         * Starts when both checks pass and stops otherwise, so revoking the permission or clearing
         * the SIM choice shuts the service down.
         */
        public final void toggleService() {
            if (Permissions.INSTANCE.hasPhoneAndPreference()) {
                if (Permissions.INSTANCE.isSimChoiceSet()) {
                    this.startServiceCompat();
                    return;
                }
            }
            this.stopService();
        }

        public final void stopService() {
            final Context context = AppContext.getContext();
            final Intent intent = new Intent(context, DualSimService.class);
            context.stopService(intent);

            // Cancelling the GcmHelperService tasks prevents the periodic task from starting the
            // service again.
            GcmNetworkManager.getInstance(context).cancelAllTasks(GcmHelperService.class);
        }

        /**
         * Static entry point used by onCreate and onDestroy; it goes through applyRunning to
         * setRunning.
         */
        public static void setServiceRunning(final Companion companion, final boolean running) {
            companion.applyRunning(running);
        }
    }
}
