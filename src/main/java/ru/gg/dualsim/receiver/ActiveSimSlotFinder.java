package ru.gg.dualsim.receiver;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.List;

import ru.gg.dualsim.AppContext;
import ru.gg.dualsim.util.DualSimHelper;

/**
 * Finds the SIM slot that is ringing by reading each active subscription's call state.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public class ActiveSimSlotFinder {

    /**
     * Returns the slot index of the ringing SIM, or -1 when none is known.
     */
    public int findActiveSimSlot() {
        Context context = AppContext.getContext();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        List<SubscriptionInfo> infos;
        try {
            infos = subscriptionManager.getActiveSubscriptionInfoList();
        } catch (SecurityException e) {
            return -1;
        }
        if (infos == null) {
            return -1;
        }
        for (SubscriptionInfo info : infos) {
            if (callState(telephonyManager, info.getSubscriptionId()) == TelephonyManager.CALL_STATE_RINGING) {
                return info.getSimSlotIndex();
            }
        }
        return -1;
    }

    /**
     * From S the public per-subscription reader (getCallState() reports the whole device there);
     * before it the hidden one where the platform has it, else the subscription's own
     * TelephonyManager.
     */
    private int callState(TelephonyManager telephonyManager, int subscriptionId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return telephonyManager.createForSubscriptionId(subscriptionId).getCallStateForSubscription();
        }
        int state = DualSimHelper.get().getCallState(telephonyManager, subscriptionId);
        if (state < 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            state = telephonyManager.createForSubscriptionId(subscriptionId).getCallState();
        }
        return state;
    }
}
