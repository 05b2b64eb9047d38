package ru.gg.dualsim.sim;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import ru.gg.dualsim.AppContext;
import ru.gg.dualsim.util.Permissions;

/**
 * How many SIM slots the phone has and how many of them its callers should read.
 */
public final class SimInfoProvider {
    public static final SimInfoProvider INSTANCE = new SimInfoProvider();

    private SimInfoProvider() {
    }

    /**
     * The phone's SIM slot count; 1 before the platform reports it.
     */
    public int getSlotCount() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelephonyManager manager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            return manager.getPhoneCount();
        }
        return 1;
    }

    /**
     * The number of slots to read from 0 up: the active SIM count where the phone gives it (phone
     * permission granted), else the slot count.
     */
    public int getActiveSimCount() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && Permissions.INSTANCE.hasPhoneStatePermission()) {
            SubscriptionManager manager = (SubscriptionManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            return manager.getActiveSubscriptionInfoCount();
        }
        return getSlotCount();
    }
}
