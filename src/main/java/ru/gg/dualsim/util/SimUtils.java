/*
 * Reads which SIM an intent's extras refer to by trying a list of key names in order. It also
 * checks whether the default SIM is ready and has a subscriber ID.
 */
package ru.gg.dualsim.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class SimUtils {
    public static final Uri SIM_INFO_URI = Uri.parse("content://telephony/siminfo");
    public static final List<String> SIM_ID_KEYS =
            Arrays.asList("simId", "subscription", "sub_id", "sub", "simSlot", "sim", "sim_id", "subId", "slot", "slotId", "slot_id", "sim_slot");
    /**
     * The first key whose value is non-null decides. An Integer or Long is used as is, and text
     * starting with "SIM" is read as a 1-based number. Other text is matched through
     * indexOfSimName, or parsed as a plain integer. Example: "SIM2" gives 1, and "3" gives 3 when
     * no name matches. Null extras, no matching key or a parse error return default_value; errors
     * are also logged.
     */
    public static int readSimId(Bundle extras, int default_value) {
        if (extras != null) {
            // the first non-null extra among the known keys decides
            try {
                int simId = default_value;
                for (String k : SIM_ID_KEYS) {
                    Object v = extras.get(k);
                    if (v != null) {
                        if (v instanceof Integer) {
                            simId = (Integer)v;
                            break;
                        }
                        if (v instanceof Long) {
                            simId = ((Long) v).intValue();
                            break;
                        }
                        String v_s = String.valueOf(v);
                        int simIndex;
                        if (v_s.startsWith("SIM")) {
                            v_s = v_s.substring(3);
                            simIndex = Integer.parseInt(v_s) - 1;
                        } else {
                            simIndex = indexOfSimName(v_s);
                        }
                        if (simIndex != -100) {
                            simId = simIndex;
                        } else {
                            simId = Integer.parseInt(v_s);
                        }
                        break;
                    }
                }
                return simId;
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        return default_value;
    }

    /**
     * Returns the position of the first entry contained in the upper-cased name, or -100 when none
     * is.
     */
    private static int indexOfSimName(String simName) {
        for (String digitName : DigitNames.digitNames) {
            if (simName.toUpperCase().contains(digitName)) {
                return DigitNames.digitNames.indexOf(digitName);
            }
        }
        return -100;
    }

    public static boolean isSimReady(Context context) {
        TelephonyManager man = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Ready needs a manager, SIM_STATE_READY, and a non-null subscriber ID that differs from
        // one fixed value.
        boolean ready = man != null && man.getSimState() == TelephonyManager.SIM_STATE_READY;
        String sim_imsi = man == null ? null : man.getSubscriberId();
        ready = ready && sim_imsi != null && !TextUtils.equals("310260000000000", sim_imsi);
        return ready;
    }
}
