/*
 * Applies work-mode preferences as soon as they change. The shared call or SMS mode is copied to
 * every SIM slot, and slots now in System mode have their song written to the vendor setting.
 * Service-related switches restart or toggle DualSimService. The fragment builds its two mode
 * lists in code and listens to the shared preferences only between onResume and onPause. It sends
 * each key it handles to analytics.
 */
package ru.gg.dualsim.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

import ru.gg.dualsim.AnalyticsTracker;
import ru.gg.dualsim.AppPreferences;
import ru.gg.dualsim.R;
import ru.gg.dualsim.RingerPlayMode;
import ru.gg.dualsim.dialog.RingmodeDialogFragment;
import ru.gg.dualsim.ringtone.SimModeHandler;
import ru.gg.dualsim.service.DualSimService;
import ru.gg.dualsim.sim.SimInfoProvider;

/**
 * Work-mode preferences: the service switches and the shared call and SMS modes.
 */
public class PreferencesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(AppPreferences.getInstance().getThemeResId());
        super.onCreate(savedInstanceState);
        // On recreation the platform restores the fragment itself, so it is added only on a fresh
        // start.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            setModeChoices((ListPreference) findPreference("PREF_SHARED_CALL_MODE"), AppPreferences.getInstance().getSharedCallMode());
            setModeChoices((ListPreference) findPreference("PREF_SHARED_SMS_MODE"), AppPreferences.getInstance().getSharedSmsMode());
            // The dialog is told whether a system ringtone configuration was detected.
            findPreference("ringmode_info").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    RingmodeDialogFragment.show((AppCompatActivity) getActivity(),
                            AppPreferences.getInstance().getRingtoneSystemConf() != null);
                    return true;
                }
            });
        }

        /**
         * Entries are the play modes other than None, titled by their strings; the current value is
         * the mode AppPreferences reads now.
         */
        private void setModeChoices(ListPreference preference, RingerPlayMode current) {
            // None is left out, so these shared lists cannot switch slots off. The stored values
            // are the enum names, for example "SetDefault".
            RingerPlayMode[] modes = {RingerPlayMode.PlayManually, RingerPlayMode.SetDefault, RingerPlayMode.System};
            CharSequence[] titles = new CharSequence[modes.length];
            CharSequence[] values = new CharSequence[modes.length];
            for (int i = 0; i < modes.length; i++) {
                titles[i] = getString(modes[i].getTitleResId());
                values[i] = modes[i].name();
            }
            preference.setEntries(titles);
            preference.setEntryValues(values);
            preference.setValue(current.name());
            // A ListPreference replaces "%s" in its summary with the title of the current entry,
            // so the summary follows the selection.
            preference.setSummary("%s");
        }

        @Override
        public void onResume() {
            super.onResume();
            // Pairs with the unregister in onPause, so changes made while the screen is paused are
            // not handled here.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            AppPreferences preferences = AppPreferences.getInstance();
            int slotCount = SimInfoProvider.INSTANCE.getSlotCount();
            // The shared mode is copied to all slots before the per-slot handlers run, because
            // each handler reads that slot's stored mode.
            if ("PREF_SHARED_CALL_MODE".equals(key)) {
                preferences.setRingPlayModeAll(preferences.getSharedCallMode());
                // Loops over every slot the phone has, not just the active ones.
                for (int slot = 0; slot < slotCount; slot++) {
                    SimModeHandler.instance.handleCallModeChange(slot);
                }
                DualSimService.Companion.toggleService();
            } else if ("PREF_SHARED_SMS_MODE".equals(key)) {
                preferences.setAlertPlayModeAll(preferences.getSharedSmsMode());
                for (int slot = 0; slot < slotCount; slot++) {
                    SimModeHandler.instance.handleSmsModeChange(slot);
                }
                DualSimService.Companion.toggleService();
            } else if ("PREF_SHOW_SERVICE_NOTIFICATION".equals(key)) {
                // Restarted, so that the notification follows the new setting.
                DualSimService.Companion.stopService();
                DualSimService.Companion.toggleService();
            } else if ("service_enabled".equals(key)) {
                DualSimService.Companion.toggleService();
            } else {
                // Keys this screen does not handle return here and are not tracked.
                return;
            }
            AnalyticsTracker.trackPreferenceChange(key);
        }
    }
}
