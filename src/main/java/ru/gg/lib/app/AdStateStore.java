package ru.gg.lib.app;

/**
 * Advertisements related flags that may be stored in shared preferences or elsewhere.
 */
public interface AdStateStore {

  /**
   * Stores time when last interstitial was shown to user.
   */
  void setInterstitialShownTime(long time);

  /**
   * Sets flag that user has purchased no ads.
   */
  void setAdsPurchased(boolean purchased);

  /**
   * Retrieves the flag that user has purchased no ads.
   * @return flag
   */
  boolean isAdsPurchased();

  /**
   * Returns time stored with setInterstitialShownTime.
   */
  long getInterstitialShownTime();

}
