/*
 * Holds the sound settings of one SIM slot: slot index, ringtone URI, a second "set" URI, a
 * uniform URI and an enabled flag. It is a plain mutable holder; the slot can't change after
 * construction because it has no setter. The four-argument constructor fills in the enabled flag.
 */
package ru.gg.dualsim.model;

public class SimSoundSettings {
    private int slot;
    private String ringtoneUri;
    private String ringtoneSetUri;
    private String uniformUri;
    private boolean enabled;

    /**
     * Delegates with enabled = true, so settings built without the flag start enabled.
     */
    public SimSoundSettings(int slot, String ringtoneUri, String ringtoneSetUri, String uniformUri) {
        this(slot,ringtoneUri,ringtoneSetUri,uniformUri,true);
    }

    public SimSoundSettings(int slot, String ringtoneUri, String ringtoneSetUri, String uniformUri, boolean enabled) {
        this.slot = slot;
        this.ringtoneUri = ringtoneUri;
        this.ringtoneSetUri = ringtoneSetUri;
        this.uniformUri = uniformUri;
        this.enabled = enabled;
    }

    public int getSlot() {
        return slot;
    }

    public void setRingtoneUri(String ringtoneUri) {
        this.ringtoneUri = ringtoneUri;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getRingtoneUri() {
        return ringtoneUri;
    }

    public void setRingtoneSetUri(String ringtoneSetUri) {
        this.ringtoneSetUri = ringtoneSetUri;
    }

    public String getRingtoneSetUri() {
        return ringtoneSetUri;
    }

    public void setUniformUri(String uniformUri) {
        this.uniformUri = uniformUri;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
