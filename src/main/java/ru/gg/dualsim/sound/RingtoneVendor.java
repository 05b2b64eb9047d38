/*
 * Lists, per vendor, the names of the system settings that hold the ringtone for each of two SIM
 * slots, plus optional "set" names and a flag name for a shared ringtone. SoundConfigurator uses
 * the two slot names to find which constant matches the device, taking the first match in
 * declaration order. The shorter constructors fill the missing trailing names with null. getUri
 * and getUriSet map slot 0 to SIM 1 and every other slot to SIM 2.
 */
package ru.gg.dualsim.sound;

import kotlin.jvm.internal.Intrinsics;

public enum RingtoneVendor {
    /**
     * Qualcomm and Oppo both use "ringtone" for SIM 1, so which one is chosen depends on the
     * second name: "ringtone_2" picks Qualcomm, and "ringtone_sim2" alone picks Oppo.
     */
    Qualcomm("ringtone", "ringtone_2", "ringtone_set", "ringtone_2_set"),
    Oppo("ringtone", "ringtone_sim2"),
    Xiaomi("ringtone_sound_slot_1", "ringtone_sound_slot_2", null, null, "ringtone_sound_use_uniform"),
    Spreadtrum("ringtone0", "ringtone1"),
    Mtk1("mtk_audioprofile_general_ringtone_sim_id1", "mtk_audioprofile_general_ringtone_sim_id2"),
    Mtk2("mtk_audioprofile_default_ringtone", "mtk_audioprofile_default_ringtone_sim2");

    private final String uriSim1;
    private final String uriSim2;
    private final String uriSetSim1;
    private final String uriSetSim2;
    private final String uniformFlag;

    RingtoneVendor(String uriSim1, String uriSim2) {
        this(uriSim1, uriSim2, null);
    }

    RingtoneVendor(String uriSim1, String uriSim2, String uriSetSim1) {
        this(uriSim1, uriSim2, uriSetSim1,null);
    }

    RingtoneVendor(String uriSim1, String uriSim2, String uriSetSim1, String uriSetSim2) {
        this(uriSim1, uriSim2, uriSetSim1,uriSetSim2,null);
    }

    /**
     * Only the two slot names are checked for null; the set names and the uniform flag may be
     * null.
     */
    RingtoneVendor(String uriSim1, String uriSim2, String uriSetSim1, String uriSetSim2, String uniformFlag) {
        Intrinsics.checkParameterIsNotNull(uriSim1, "uriSim1");
        Intrinsics.checkParameterIsNotNull(uriSim2, "uriSim2");
        this.uriSim1 = uriSim1;
        this.uriSim2 = uriSim2;
        this.uriSetSim1 = uriSetSim1;
        this.uriSetSim2 = uriSetSim2;
        this.uniformFlag = uniformFlag;
    }

    /**
     * Example: on Spreadtrum getUri(0) gives "ringtone0", and getUri(1) or any other slot gives
     * "ringtone1".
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
     * Returns null for vendors built without set names, such as Oppo, Spreadtrum and both Mtk
     * entries, and for Xiaomi, which passes null explicitly.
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
