package ru.gg.lib.activity;

import android.view.View;

import ru.gg.lib.app.AdStateStore;

/**
 * Shows the ad banner view only while ads are not purchased. Ads are a plain placeholder here.
 */
public class AdsController {
    private final View adView;
    private final AdStateStore adStateStore;

    public AdsController(View adView, AdStateStore adStateStore) {
        this.adView = adView;
        this.adStateStore = adStateStore;
    }

    public void refreshAds() {
        adView.setVisibility(adStateStore.isAdsPurchased() ? View.GONE : View.VISIBLE);
    }
}
