/*
 * Keeps ad state and a language value in the default shared preferences of the application
 * context, and exposes the preferences and context to subclasses as protected fields. The
 * interstitial time is saved with apply, which writes in the background. The purchase flag uses
 * commit, which writes before returning.
 */
package ru.gg.lib.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

import ru.gg.lib.util.AppVersion;

public class PreferenceStore
        implements AdStateStore {

  private static final String PREF_INTERSTITIAL_SHOWN_TIME = "PREF_INTERSTITIAL_SHOWN_TIME";
  private static final String PREF_PURCHASE_ADS = "purchase_ads";

  protected final SharedPreferences preferences;
  protected final Context context;

  protected PreferenceStore(Context context) {
    if (context == null) {
      throw new AssertionError();
    }
    // Falls back to the given context when it has no application context; a null context fails
    // with AssertionError.
    Context applicationContext = context.getApplicationContext();
    if (applicationContext != null) {
      this.context = applicationContext;
    } else {
      this.context = context;
    }

    preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
  }

  @Override
  public void setInterstitialShownTime(long time) {
    preferences.edit().putLong(PREF_INTERSTITIAL_SHOWN_TIME, time).apply();
  }

  @Override
  public void setAdsPurchased(boolean purchased) {
    SharedPreferences.Editor editor = preferences.edit();
    // A false purchase removes the key, so later reads fall back to the default false.
    if (purchased) {
      editor.putBoolean(PREF_PURCHASE_ADS, purchased);
    } else {
      editor.remove(PREF_PURCHASE_ADS);
    }
    editor.commit();
  }

  @Override
  public boolean isAdsPurchased() {
    return preferences.getBoolean(PREF_PURCHASE_ADS, false);
  }

  @Override
  public long getInterstitialShownTime() {
    return preferences.getLong(PREF_INTERSTITIAL_SHOWN_TIME, 0);
  }

  public Context getContext() {
    return context;
  }

  public String getVersionName() {
    return AppVersion.getVersionName(context);
  }


  public String getLanguage() {
    // With no stored language, returns the device locale's language code.
    return preferences.getString("language", Locale.getDefault().getLanguage());
  }

}
