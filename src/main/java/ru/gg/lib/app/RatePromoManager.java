/*
 * Decides, on each app start, whether to show a rate-the-app dialog, a social dialog or a
 * remove-ads dialog. The decision uses a start counter and flags kept in the default shared
 * preferences. init must run once before getInstance. PromoDisplayer.showNext drives one pass: it
 * updates the saved version, counts the start, then shows at most one dialog, in that priority.
 * The in-memory flags limit each session to one count and stop further dialogs once the user
 * answers. resetSession clears them for the next session.
 */
package ru.gg.lib.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import ru.gg.lib.LibResources;
import ru.gg.lib.social.SocialDialog;
import ru.gg.lib.util.AppVersion;

public class RatePromoManager {

    private static final String PREF_RATE_DIALOG_SHOWN = "rate_dialog_shown";
    private static final String PREF_SOCIAL_DIALOG_SHOWN = "social_dialog_shown";
    private static final String PROMO_APP_START_COUNTER = "PROMO_APP_START_COUNTER";
    private static final String PREF_SAVED_VERSION = "saved_version";
    private static final String EXTRA_REMOVE_ADS = "extra_remove_ads";
    /**
     * Counts are app starts. Remove-ads can show from the 7th start on every 7th, rate from the
     * 5th on every 5th, and social on any start from the 10th until it is marked shown.
     */
    private static final int REMOVE_ADS_DIALOG_MINIMUM_APP_COUNT = 7;
    private static final int REMOVE_ADS_DIALOG_PERIODICITY = 7;
    private static final int RATE_DIALOG_MINIMUM_APP_COUNT = 5;
    private static final int RATE_DIALOG_PERIODICITY = 5;
    private static final int SOCIAL_DIALOG_MINIMUM_APP_COUNT = 10;

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Set by any dialog button or by the social dialog's dismissal; while set, it blocks all three
     * dialogs until resetSession.
     */
    private boolean userActed = false;
    /**
     * Keeps countAppStart to one increment per session, even if showNext runs again.
     */
    private boolean countedThisStart = false;
    private static RatePromoManager instance = null;

  /**
   * Binds the activity that hosts the dialogs, whether the remove-ads dialog is skipped, and the
   * activity that the remove-ads yes button opens.
   */
  public static class PromoDisplayer {
    private Activity activity;
    private Dialog dialog;
    private boolean skipAds;
    Class<? extends Activity> targetActivity;

    public PromoDisplayer(Activity activity, boolean skipAds, Class<? extends Activity> targetActivity) {
      this.activity = activity;
      this.skipAds = skipAds;
      this.targetActivity = targetActivity;
    }

    public void showNext() {
      RatePromoManager promoManager = RatePromoManager.getInstance();
      // The version check only refreshes the saved code; it does not reset the counter or the
      // shown flags.
      if (promoManager.isVersionChanged()) {
        promoManager.saveVersion();
      }
      promoManager.countAppStart();
      // Rate comes before social, and social before remove ads. For example, at count 10 with the
      // rate dialog never answered, rate is shown. Any rate button sets userActed, so social waits
      // until start 11.
      if (promoManager.shouldShowRateDialog()) {
        // Dismisses this displayer's earlier dialog before the new one replaces the reference.
        dismissDialog();
        dialog = promoManager.showRateDialog(activity);
      } else if (promoManager.shouldShowSocialDialog()) {
        dismissDialog();
        dialog = promoManager.showSocialDialog(activity);
      } else if (!skipAds && promoManager.shouldShowRemoveAdsDialog()) {
        dismissDialog();
        dialog = promoManager.showRemoveAdsDialog(activity, new Intent(activity, targetActivity));
      }
    }

    public void dismissDialog() {
      if (dialog != null) {
        dialog.dismiss();
        dialog = null;
      }
    }
  }

    public RatePromoManager(Context context) {
        if (context == null) {
            throw new AssertionError();
        }
        this.context = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public static RatePromoManager getInstance() {
        if (instance == null) {
            throw new AssertionError();
        }
        return instance;
    }

    /**
     * A second init fails with AssertionError, as does getInstance before init.
     */
    public static void init(Context context) {
        if (instance != null) {
            throw new AssertionError();
        }
        instance = new RatePromoManager(context);
    }

    /**
     * The yes button adds the remove-ads extra to the given intent and starts it from the dialog's
     * context, and either button sets userActed. Nothing is persisted, so the dialog can return at
     * the next multiple of seven.
     */
    public AlertDialog showRemoveAdsDialog(final Context context, final Intent intent) {
        return new AlertDialog.Builder(context).setMessage(LibResources.string.ads_dialog_text)
                .setPositiveButton(LibResources.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        userActed = true;
                        intent.putExtra(EXTRA_REMOVE_ADS, true);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(LibResources.string.later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        userActed = true;
                    }
                })
                .show();
    }

    /**
     * Yes opens the app page and no marks the dialog as shown for good. Later only sets userActed,
     * so the dialog returns at the next multiple of five.
     */
    public AlertDialog showRateDialog(final Context context) {
        return new AlertDialog.Builder(context).setMessage(LibResources.string.rate_dialog_text)
                .setPositiveButton(LibResources.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        userActed = true;
                        openAppPage(context);
                        preferences.edit().putBoolean(PREF_RATE_DIALOG_SHOWN, true).commit();
                    }

                })
                .setNegativeButton(LibResources.string.later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        userActed = true;
                    }
                })
                .setNeutralButton(LibResources.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        userActed = true;
                        preferences.edit().putBoolean(PREF_RATE_DIALOG_SHOWN, true).commit();
                    }
                })
                .show();
    }

    /**
     * A stored negative counter is reset to 0 and the rate dialog is marked shown. Otherwise the
     * counter goes up by one: for example, 4 becomes 5, which makes shouldShowRateDialog true on
     * this start.
     */
    public void countAppStart() {
        if (!countedThisStart) {
            countedThisStart = true;
            int counter = getAppStartCount();
            if (counter >= 0) {
                preferences.edit().putInt(PROMO_APP_START_COUNTER, counter + 1).commit();
            } else {
                preferences.edit()
                        .putInt(PROMO_APP_START_COUNTER, 0)
                        .putBoolean(PREF_RATE_DIALOG_SHOWN, true)
                        .commit();
            }
        }
    }

    public int getAppStartCount() {
        return preferences.getInt(PROMO_APP_START_COUNTER, 0);
    }

    public Dialog showSocialDialog(Context context) {
        SocialDialog dialog = new SocialDialog(context);
        // Any dismissal, whether from inside the dialog or by cancel, counts as an answer and
        // marks the social dialog shown for good.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                userActed = true;
                preferences.edit().putBoolean(PREF_SOCIAL_DIALOG_SHOWN, true).commit();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Clears the per-session flags, so the next showNext counts another start and may show a
     * dialog again.
     */
    public void resetSession() {
        countedThisStart = false;
        userActed = false;
    }

    /**
     * Opens app page at an external app catalog.
     * @return false if no link is set up or the page could not be opened
     */
    private boolean openAppPage(Context context) {
        boolean appLinkSet = false;
        String url = context.getString(LibResources.string.market_link_app);
        // With no primary link set, nothing opens and false is returned, even if a fallback link
        // exists.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                // The market link could not be opened, so the fallback link is used instead.
                String urlFallback = context.getString(LibResources.string.market_link_app_fallback);
                // If the primary link fails and there is no fallback, returns false. An exception
                // from starting the fallback is not caught and reaches the caller.
                if (TextUtils.isEmpty(urlFallback)) {
                    return appLinkSet;
                }
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlFallback));
                context.startActivity(intent);
            }
            appLinkSet = true;
        }
        return appLinkSet;
    }

    /**
     * Opens more apps link in an external app, or its fallback link if that fails.
     * @return false if no link is set up or the page could not be opened
     */
    public boolean openMoreApps(Context context) {
        boolean moreAppsLinkSet = false;
        String url = context.getString(LibResources.string.market_link_more);
        if (!TextUtils.isEmpty(url)) {
            // Same flow as openAppPage, but with the more-apps links; the fallback intent, here as
            // there, carries none of the history flags.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.setData(Uri.parse(url));
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                // The market link could not be opened, so the fallback link is used instead.
                String urlFallback = context.getString(LibResources.string.market_link_more_fallback);
                if (TextUtils.isEmpty(urlFallback)) {
                    return moreAppsLinkSet;
                }
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlFallback));
                context.startActivity(intent);
            }
            moreAppsLinkSet = true;
        }
        return moreAppsLinkSet;
    }

    public boolean shouldShowRemoveAdsDialog() {
        int appStartCount = getAppStartCount();
        // Unlike the rate check, this reads no persisted shown flag, so it repeats every seventh
        // start (7, 14, 21) for as long as remove-ads is available.
        return !userActed
                && appStartCount >= REMOVE_ADS_DIALOG_MINIMUM_APP_COUNT
                && appStartCount % REMOVE_ADS_DIALOG_PERIODICITY == 0
                && isRemoveAdsAvailable();
    }

    public boolean shouldShowRateDialog() {
        int appStartCount = getAppStartCount();
        // Needs a multiple of five from 5 on, no answer this session, a primary or fallback app
        // link, and the rate dialog not yet marked shown.
        return appStartCount >= RATE_DIALOG_MINIMUM_APP_COUNT
                && appStartCount % RATE_DIALOG_PERIODICITY == 0
                && !userActed
                && hasAppMarketLink()
                && !preferences.getBoolean(PREF_RATE_DIALOG_SHOWN, false);
    }

    public boolean shouldShowSocialDialog() {
        return getAppStartCount() >= SOCIAL_DIALOG_MINIMUM_APP_COUNT
                && !userActed
                && !preferences.getBoolean(PREF_SOCIAL_DIALOG_SHOWN, false);
    }

    public boolean hasAppMarketLink() {
        return !TextUtils.isEmpty(context.getString(LibResources.string.market_link_app))
                || !TextUtils.isEmpty(context.getString(LibResources.string.market_link_app_fallback));
    }

    public boolean hasMoreAppsLink() {
        return !TextUtils.isEmpty(context.getString(LibResources.string.market_link_more))
                || !TextUtils.isEmpty(context.getString(LibResources.string.market_link_more_fallback));
    }

    /**
     * Prefers the fallback link when it starts with http, then the primary link, and returns null
     * when neither does.
     */
    public String getAppLink() {
        String appLink = context.getString(LibResources.string.market_link_app_fallback);
        if (appLink.startsWith("http")) {
            return appLink;
        }
        appLink = context.getString(LibResources.string.market_link_app);
        return appLink.startsWith("http") ? appLink : null;
    }

    public boolean isRemoveAdsAvailable() {
        // Comes from a boolean resource, not from preferences.
        return context.getResources().getBoolean(LibResources.bool.is_removeads_available);
    }

    public boolean isVersionChanged() {
        // A missing saved version reads as 1, so a build with version code 1 counts as unchanged
        // on its first run.
        int savedVersion = preferences.getInt(PREF_SAVED_VERSION, 1);
        int currentVersion = AppVersion.getVersionCode(context);
        return savedVersion != currentVersion;
    }

    public void saveVersion() {
        int currentVersion = AppVersion.getVersionCode(context);
        preferences.edit().putInt(PREF_SAVED_VERSION, currentVersion).commit();
    }

}
