/*
 * Lists, per vendor, the names of the system settings that hold the SMS/notification sound for
 * each of two SIM slots, plus optional "set" names and a flag name for a shared sound. The shorter
 * constructors fill the missing trailing names with null, while both per-slot names must be
 * non-null. getUri and getUriSet choose by slot. SoundConfigurator matches getUriSim1/getUriSim2
 * against the settings found on the device to pick a vendor.
 */
package ru.gg.dualsim.sound;

import kotlin.jvm.internal.Intrinsics;

public enum NotificationVendor {
    /**
     * Order matters: detection takes the first constant whose two slot names are both present, and
     * Qualcomm and Oppo share the SIM 1 name, so Qualcomm is tried first.
     */
    Qualcomm("notification_sound", "notification_sound_2", "notification_sound_set", "notification_sound_2_set"),
    Oppo("notification_sound", "notification_sim2"),
    Xiaomi("sms_received_sound_slot_1", "sms_received_sound_slot_2", null, null, "sms_received_sound_use_uniform");

    private final String uriSim1;
    private final String uriSim2;
    private final String uriSetSim1;
    private final String uriSetSim2;
    private final String uniformFlag;

    NotificationVendor(String uriSim1, String uriSim2) {
        this(uriSim1, uriSim2, null);
    }

    NotificationVendor(String uriSim1, String uriSim2, String uriSetSim1) {
        this(uriSim1, uriSim2, uriSetSim1, null);
    }

    NotificationVendor(String uriSim1, String uriSim2, String uriSetSim1, String uriSetSim2) {
        this(uriSim1, uriSim2, uriSetSim1, uriSetSim2, null);
    }

    NotificationVendor(String uriSim1, String uriSim2, String uriSetSim1, String uriSetSim2, String uniformFlag) {
        Intrinsics.checkParameterIsNotNull(uriSim1, "uriSim1");
        Intrinsics.checkParameterIsNotNull(uriSim2, "uriSim2");
        this.uriSim1 = uriSim1;
        this.uriSim2 = uriSim2;
        this.uriSetSim1 = uriSetSim1;
        this.uriSetSim2 = uriSetSim2;
        this.uniformFlag = uniformFlag;
    }

    /**
     * Slot 0 maps to SIM 1 and any other value, negatives included, maps to SIM 2: on Oppo
     * getUri(0) gives "notification_sound", while getUri(1) or getUri(5) give "notification_sim2".
     */
    public final String getUri(int slot) {
        String uri;
        switch (slot) {
            case 0:
                uri = this.uriSim1;
                break;
            default:
                uri = this.uriSim2;
        }

        return uri;
    }

    /**
     * Can return null, because Oppo gets no set names from the shorter constructor and Xiaomi
     * passes null for both.
     */
    public final String getUriSet(int slot) {
        String uri;
        switch (slot) {
            case 0:
                uri = this.uriSetSim1;
                break;
            default:
                uri = this.uriSetSim2;
        }

        return uri;
    }

    public final String getUriSim1() {
        return this.uriSim1;
    }

    public final String getUriSim2() {
        return this.uriSim2;
    }

    public final String getUniformFlag() {
        return this.uniformFlag;
    }
}
