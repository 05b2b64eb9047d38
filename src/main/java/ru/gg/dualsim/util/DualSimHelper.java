/*
 * Finds telephony objects and per-SIM getter methods by reflection so callers can read a slot's
 * operator name, SIM serial, line number and SIM state, plus the call state. init makes the single
 * instance and get returns it; get before init, or a second init, throws AssertionError. Below
 * LOLLIPOP_MR1 the constructor takes the first telephony class that yields manager objects, then
 * resolves each getter in one of three forms. On later levels only getCallState is resolved, so
 * the slot getters return null or -1 and isReady is false. Each slot getter picks its target
 * object through managerFor.
 */
package ru.gg.dualsim.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DualSimHelper {
    private static DualSimHelper INSTANCE = null;
    /**
     * Manager objects found by initMethods: one per slot when a per-slot factory works, or a
     * single object shared by all slots. managerFor indexes into this list.
     */
    private final List<Object> telephonyManagers = new ArrayList(2);
    /**
     * Each of the four refs stays null unless initMethods gets past the manager search. Its method
     * stays null when none of the three lookups succeeds.
     */
    private MethodRef operatorName;
    private MethodRef serialNumber;
    private MethodRef line1Number;
    private MethodRef simState;
    /**
     * Class on which the getters are looked up; each tryTelephonyClass call overwrites it, so
     * after a successful search it is the accepted class.
     */
    private Class<?> telephonyClass;
    /**
     * Resolved on every API level; null when TelephonyManager has no getCallState(int).
     */
    private Method callStateMethod;
    /**
     * Enum class and its constants, cached by loadSimCardId after the first successful load.
     */
    private Class<?> simCardIdClass;
    private Object[] simCardIdConstants;

    public DualSimHelper(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
            initMethods(context);
        loadCallState();
    }

    public static DualSimHelper get() {
        if (INSTANCE == null)
            throw new AssertionError();
        return INSTANCE;
    }

    public static void init(Context context) {
        if (INSTANCE != null)
            throw new AssertionError();
        INSTANCE = new DualSimHelper(context);
    }

    /**
     * Accepts the class when one of three factory forms works, tried in order: static
     * getDefault(int) for slots 0 and 1, static getDefault taking a SimCardID enum value, and a
     * no-argument getDefault. A failure in one form falls through to the next; a missing class
     * returns false at once.
     */
    private boolean tryTelephonyClass(String telephonyClassName) {
        try {
            telephonyClass = Class.forName(telephonyClassName);

            try {
                Method method = telephonyClass.getMethod("getDefault", Integer.TYPE);
                for (int i = 0; i < 2; i++) {
                    Object telephonyManager = method.invoke(null, Integer.valueOf(i));
                    telephonyManagers.add(telephonyManager);
                }
                return true;
            } catch (Exception ignore) {
                try {
                    if (loadSimCardId()) {
                        Method method = telephonyClass.getMethod("getDefault", simCardIdClass);
                        for (int i = 0; i < 2; i++) {
                            // Slots 0 and 1 map to the enum constants at indexes 1 and 2; the
                            // constant at index 0 is not used.
                            Object telephonyManager = method.invoke(null, simCardIdConstants[i + 1]);
                            telephonyManagers.add(telephonyManager);
                        }
                        return true;
                    }
                } catch (Exception ignore2) {}
                try {
                    // Only one manager is added here, so managerFor returns it for every slot.
                    Object telephonyManager = telephonyClass.getMethod("getDefault").invoke(null);
                    telephonyManagers.add(telephonyManager);
                    return true;
                } catch (Exception ignore3) {}
                return false;
            }
        } catch (ClassNotFoundException ex) {
            // A missing class is reported as false so initMethods can try the next name.
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Falls back to the platform system service as one manager for all slots; the getters are then
     * resolved on TelephonyManager.
     */
    private boolean tryPhoneManager(Context context) {
        try {
            telephonyClass = Class.forName(TelephonyManager.class.getName());

            Object telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManagers.add(telephonyManager);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Tries four manager sources in order and stops at the first success: two vendor class names,
     * TelephonyManager through its getDefault forms, then the system service.
     */
    private void initMethods(Context context) {
        StringBuilder sb = new StringBuilder();
        telephonyManagers.clear();
        sb.append("mTelephonyManager=");
        if (tryTelephonyClass("android.telephony.MultiSimTelephonyManager")) {
            sb.append('1');
        }
        else if (tryTelephonyClass("android.telephony.MSimTelephonyManager")) {
            sb.append('2');
        }
        else if (tryTelephonyClass(TelephonyManager.class.getName())) {
            sb.append('3');
        } else if (tryPhoneManager(context)) {
            sb.append('4');
        } else {
            sb.append('5');
            // With no source found all four refs stay null, so each slot getter returns null or -1
            // and isReady returns false.
            return;
        }
        sb.append(" mGetOperatorName=");
        // Each getter is resolved the same way: the int-slot form, then the Gemini-suffixed
        // int-slot form, then the no-argument form; usesSlot records whether the slot is passed.
        // Example: if only getSimOperatorName() exists, usesSlot is false and getOperatorName(1)
        // calls it with no argument on managerFor(1).
        operatorName = new MethodRef();
        try {
            operatorName.method = telephonyClass.getMethod("getSimOperatorName", Integer.TYPE);
            operatorName.usesSlot = true;
            sb.append('1');
        } catch (NoSuchMethodException e) {
            try {
                operatorName.method = telephonyClass.getMethod("getSimOperatorNameGemini", Integer.TYPE);
                operatorName.usesSlot = true;
                sb.append('2');
            } catch (NoSuchMethodException e2) {
                try {
                    operatorName.method = telephonyClass.getMethod("getSimOperatorName");
                    operatorName.usesSlot = false;
                    sb.append('3');
                } catch (NoSuchMethodException e3) {
                    // All three lookups failed: method stays null, so the invoke in
                    // getOperatorName throws inside its try and it returns null.
                    sb.append('4');
                }
            }
        }
        sb.append(" mGetSimSerialNumber=");
        serialNumber = new MethodRef();
        try {
            serialNumber.method = telephonyClass.getMethod("getSimSerialNumber", Integer.TYPE);
            serialNumber.usesSlot = true;
            sb.append('1');
        } catch (NoSuchMethodException e) {
            try {
                serialNumber.method = telephonyClass.getMethod("getSimSerialNumberGemini", Integer.TYPE);
                serialNumber.usesSlot = true;
                sb.append('2');
            } catch (NoSuchMethodException e2) {
                try {
                    serialNumber.method = telephonyClass.getMethod("getSimSerialNumber");
                    serialNumber.usesSlot = false;
                    sb.append('3');
                } catch (NoSuchMethodException e3) {
                    sb.append('4');
                }
            }
        }
        sb.append(" mGetLine1Number=");
        line1Number = new MethodRef();
        try {
            line1Number.method = telephonyClass.getMethod("getLine1Number", Integer.TYPE);
            line1Number.usesSlot = true;
            sb.append('1');
        } catch (NoSuchMethodException e) {
            try {
                line1Number.method = telephonyClass.getMethod("getLine1NumberGemini", Integer.TYPE);
                line1Number.usesSlot = true;
                sb.append('2');
            } catch (NoSuchMethodException e2) {
                try {
                    line1Number.method = telephonyClass.getMethod("getLine1Number");
                    line1Number.usesSlot = false;
                    sb.append('3');
                } catch (NoSuchMethodException e3) {
                    sb.append('4');
                }
            }
        }
        sb.append(" mGetSimState=");
        // Same order again; a miss here makes getSimState return -1.
        simState = new MethodRef();
        try {
            simState.method = telephonyClass.getMethod("getSimState", Integer.TYPE);
            simState.usesSlot = true;
            sb.append('1');
        } catch (NoSuchMethodException e) {
            try {
                simState.method = telephonyClass.getMethod("getSimStateGemini", Integer.TYPE);
                simState.usesSlot = true;
                sb.append('2');
            } catch (NoSuchMethodException e2) {
                try {
                    simState.method = telephonyClass.getMethod("getSimState");
                    simState.usesSlot = false;
                    sb.append('3');
                } catch (NoSuchMethodException e3) {
                    sb.append('4');
                }
            }
        }
    }

    /**
     * Loads the enum once; later calls return true from the cache. Returns false only when the
     * class is absent.
     */
    private boolean loadSimCardId() {
        if (simCardIdClass == null) {
            try {
                simCardIdClass = Class.forName("com.android.internal.telephony.RILConstants$SimCardID");
                simCardIdConstants = simCardIdClass.getEnumConstants();
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lookup failures are ignored, leaving callStateMethod null.
     */
    private void loadCallState() {
        try {
            callStateMethod = Class.forName("android.telephony.TelephonyManager").getMethod("getCallState", Integer.TYPE);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e2) {
        }
    }

    /**
     * Example: with two managers slot 1 gives index 1; with one manager any slot gives index 0;
     * with none the result is null, and invoking on null then fails inside the caller's try.
     */
    private Object managerFor(int slot) {
        Object manager = null;
        int size = this.telephonyManagers.size();
        if (size > slot) {
            manager = this.telephonyManagers.get(slot);
        } else if (size > 0) {
            manager = this.telephonyManagers.get(0);
        }
        return manager;
    }

    /**
     * Invokes on the caller's TelephonyManager, not on the stored managers. Returns -1 when the
     * method was not found or the invoke raised an access or target exception.
     */
    public int getCallState(TelephonyManager telephonyManager, int subscriptionId) {
        if (this.callStateMethod != null) {
            try {
                return (Integer) this.callStateMethod.invoke(telephonyManager, subscriptionId);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e2) {
                e2.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Same pattern as getSerialNumber, getLine1Number and getSimState: pick the manager, pass the
     * slot only when usesSlot is set, and turn any exception into the null or -1 result.
     */
    public String getOperatorName(int slot) {
        if (this.operatorName != null) {
            try {
                Object value;
                Object manager = managerFor(slot);
                if (this.operatorName.usesSlot) {
                    value = this.operatorName.method.invoke(manager, Integer.valueOf(slot));
                } else {
                    value = this.operatorName.method.invoke(manager);
                }
                return (String) value;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getSerialNumber(int slot) {
        if (this.serialNumber != null) {
            try {
                Object value;
                Object manager = managerFor(slot);
                if (this.serialNumber.usesSlot) {
                    value = this.serialNumber.method.invoke(manager, Integer.valueOf(slot));
                } else {
                    value = this.serialNumber.method.invoke(manager);
                }
                return (String) value;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * True only when all four getters were resolved and at least one manager exists; on
     * LOLLIPOP_MR1 and later it is false.
     */
    public boolean isReady() {
        return this.operatorName != null && this.serialNumber != null && this.line1Number != null && this.simState != null
                && this.operatorName.method != null && this.serialNumber.method != null && this.line1Number.method != null && this.simState.method != null && this.telephonyManagers.size() > 0;
    }

    public String getLine1Number(int slot) {
        if (this.line1Number != null) {
            try {
                Object value;
                Object manager = managerFor(slot);
                if (this.line1Number.usesSlot) {
                    value = this.line1Number.method.invoke(manager, Integer.valueOf(slot));
                } else {
                    value = this.line1Number.method.invoke(manager);
                }
                return (String) value;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public int getSimState(int slot) {
        if (this.simState != null) {
            try {
                Object value;
                Object manager = managerFor(slot);
                if (this.simState.usesSlot) {
                    value = this.simState.method.invoke(manager, Integer.valueOf(slot));
                } else {
                    value = this.simState.method.invoke(manager);
                }
                // A null or non-Integer result throws here and yields -1.
                return ((Integer) value).intValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Pairs a resolved method with whether it takes the slot index as its only argument.
     */
    class MethodRef {
        Method method;
        boolean usesSlot;

        MethodRef() {
        }
    }
}
