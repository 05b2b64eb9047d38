package ru.gg.lib.activity;

/**
 * An activity that shows ads and lets its fragments refresh them.
 */
public interface AdsProvider {
    AdsController getAdsController();
}
