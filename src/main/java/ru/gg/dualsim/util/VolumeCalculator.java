package ru.gg.dualsim.util;

import android.media.AudioManager;

public final class VolumeCalculator {

  public static final VolumeCalculator instance = new VolumeCalculator();

  private VolumeCalculator() {}

  // Scales a volume from the range of one stream to the range of another, rounding to nearest.
  public int scaleVolume(AudioManager audioManager, int volumeSim, int streamTypeSim, int streamTypeDev) {
    int volumeMaxSim = audioManager.getStreamMaxVolume(streamTypeSim);
    int volumeMaxDevice = audioManager.getStreamMaxVolume(streamTypeDev);
    // Example: volume 5 on a stream with max 7, mapped to a max of 15, gives 75 / 7 = 10.71, plus
    // 0.5, truncated to 11.
    return (int)((float)(volumeSim * volumeMaxDevice) / (float)volumeMaxSim + 0.5f);
  }

}
