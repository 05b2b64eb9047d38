package ru.gg.dualsim.util;

import android.media.AudioManager;

public final class VolumeCalculator {

  public static final VolumeCalculator instance = new VolumeCalculator();

  private VolumeCalculator() {}

  // Scales a volume from the range of one stream to the range of another, rounding to nearest.
  public int scaleVolume(AudioManager audioManager, int volume, int sourceStreamType, int targetStreamType) {
    int sourceMaxVolume = audioManager.getStreamMaxVolume(sourceStreamType);
    int targetMaxVolume = audioManager.getStreamMaxVolume(targetStreamType);
    // Example: volume 5 on a stream with max 7, mapped to a max of 15, gives 75 / 7 = 10.71, plus
    // 0.5, truncated to 11.
    return (int)((float)(volume * targetMaxVolume) / (float)sourceMaxVolume + 0.5f);
  }

}
