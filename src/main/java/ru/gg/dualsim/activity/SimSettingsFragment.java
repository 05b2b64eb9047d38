/*
 * Edits the ringtone, SMS alert and ring-volume settings of one SIM slot, whose zero-based index
 * comes from the arguments set by newInstance. Every view reads its state from AppPreferences
 * keyed by that slot. Every change is written back there and, where the play mode requires it,
 * pushed on through SimSettingsWriter or SimModeHandler. Ringtone picks go out to PickerActivity
 * with request codes 101 and 102 and return in onActivityResult. The SMS permission request uses
 * code 103, and changes are announced on EventBusWrapper. onCreate must run before onCreateView,
 * and onActivityCreated before onResume, because later steps use slotId, the bound views and the
 * audio manager.
 */
package ru.gg.dualsim.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.gg.dualsim.AppPreferences;
import ru.gg.dualsim.R;
import ru.gg.dualsim.RingerPlayMode;
import ru.gg.dualsim.ringtone.SimModeHandler;
import ru.gg.dualsim.util.DebugLog;
import ru.gg.dualsim.util.FontUtils;
import ru.gg.dualsim.util.Parser;
import ru.gg.dualsim.util.Permissions;
import ru.gg.dualsim.util.RingtoneUtils;
import ru.gg.dualsim.util.SimSettingsWriter;
import ru.gg.lib.EventBusWrapper;
import ru.gg.lib.activity.AdsProvider;
import ru.gg.ringtonepicker.PickerActivity;
import ru.gg.ringtonepicker.utils.PermissionSettings;

public class SimSettingsFragment extends Fragment {

    /**
     * Carries no data; subscribers learn only that a pick happened and must read the new value
     * from AppPreferences themselves.
     */
    public static class RingtonePickedEvent {
        static public final RingtonePickedEvent instance = new RingtonePickedEvent();
    }

    /**
     * Posted after the call or SMS play mode of this slot changes; like RingtonePickedEvent, it is
     * a shared payload-free instance.
     */
    public static class PlayModeChangedEvent {
        static public final PlayModeChangedEvent instance = new PlayModeChangedEvent();
    }

    private int slotId;
    private Button ringtoneButton;
    private CheckBox callRingtoneCheckbox;
    private Button notificationButton;
    private CheckBox smsRingtoneCheckbox;
    private CheckBox ringVolumeCheckbox;
    private SeekBar ringVolumeBar;
    private TextView ringVolumeText;
    private TextView ringtoneLabel;
    private TextView notificationLabel;
    /**
     * Highest ring-stream volume, read in onActivityCreated; it is the upper end of the percent
     * conversions below.
     */
    private int maxVolume;
    private AudioManager audioManager;

    /**
     * Maps a seek-bar percent to a volume step, rounding to nearest by adding 0.5 before
     * truncating. For example, 50% with min 0 and max 7 gives 3.5 + 0.5 = 4.
     */
    private int percentToValue(int percent, int min, int max) {
        return (int) (percent / 100f * (max - min) + 0.5f) + min;
    }

    /**
     * Inverse of percentToValue: 4 of 7 gives round(57.14) = 57, and 57% maps back to (int)(3.99 +
     * 0.5) = 4, so a stored step survives the round trip.
     */
    private int valueToPercent(int value, int min, int max) {
        return Math.round((float) (value - min) / (max - min) * 100);
    }

    /**
     * When permission is already held, the checkbox is turned on and the mode is applied at once.
     * Without permission, the system prompt is shown only if showDialog is set; its answer arrives
     * in onRequestPermissionsResult under code 103.
     */
    private void requestSmsPermission(boolean showDialog) {
        if (Permissions.INSTANCE.hasSmsPermission()) {
            smsRingtoneCheckbox.setChecked(true);
            applySmsSetting();
        } else if (showDialog)
            requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, 103);
    }

    private void updateNotificationViews() {
        RingerPlayMode alertMode = AppPreferences.getInstance().getAlertPlayMode(slotId);
        // Non-System alert modes need RECEIVE_SMS, so without that permission the SMS controls
        // show as off even if a mode is stored.
        boolean alertEnabled = alertMode != RingerPlayMode.None && (alertMode == RingerPlayMode.System || Permissions.INSTANCE.hasSmsPermission());

        notificationButton.setEnabled(alertEnabled);
        notificationLabel.setEnabled(alertEnabled);
        String uri = AppPreferences.getInstance().getAlertSong(slotId);
        smsRingtoneCheckbox.setChecked(alertEnabled);
        notificationButton.setText(RingtoneUtils.titleForString(getActivity(), uri));
    }

    private void updateRingtoneViews() {
        // Unlike the SMS alert, the call ringtone counts as enabled for any stored mode other than
        // None, with no permission check here.
        boolean ringtoneEnabled = AppPreferences.getInstance().getRingPlayMode(slotId) != RingerPlayMode.None;
        ringtoneButton.setEnabled(ringtoneEnabled);
        ringtoneLabel.setEnabled(ringtoneEnabled);
        String uri = AppPreferences.getInstance().getRingSong(slotId);
        callRingtoneCheckbox.setChecked(ringtoneEnabled);
        ringtoneButton.setText(RingtoneUtils.titleForString(getActivity(), uri));
    }

    private void updateVolumeViews() {
        // When the per-slot volume is off, the stored value is ignored and the bar shows the
        // current system ring-stream volume instead. A negative stored volume also falls back to
        // it.
        boolean enabled = AppPreferences.getInstance().isUseRingerVolume(slotId);
        ringVolumeBar.setEnabled(enabled);
        ringVolumeText.setEnabled(enabled);
        ringVolumeBar.setAlpha(enabled ? 1 : 0.5f);
        final int volume = enabled ? AppPreferences.getInstance().getRingVolume(slotId) : -1;
        final int currentVolume = volume >= 0 ? volume : (audioManager.getStreamVolume(AudioManager.STREAM_RING));
        // This setProgress triggers onProgressChanged with fromUser false, so refreshing the bar
        // never writes a volume back to preferences.
        ringVolumeBar.setProgress(valueToPercent(currentVolume, 0, maxVolume));
        ringVolumeText.setText(getString(R.string.ringtone_volume, currentVolume, maxVolume));
    }

    /**
     * Set when the user leaves for the app details screen from the permission Snackbar, so
     * onResume can re-check the SMS permission once on return without prompting again.
     */
    private boolean settingsRequested = false;

    private void showPermissionError() {
        if (getView() != null) {
            Snackbar
                    .make(getView(), R.string.permission_sms_error, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.settings, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PermissionSettings.INSTANCE.openAppDetails(getActivity());
                            settingsRequested = true;
                        }
                    }).show();
        }
    }

    /**
     * Informs the user about SMS ringtones before the first alert pick in SetDefault mode; closing
     * it in any way marks the notice as shown.
     */
    public static class SmsNoticeFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(android.R.string.dialog_alert_title)
                    .setPositiveButton(getString(android.R.string.ok), null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.sms_ringtone_notice)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Once set, the notification button stops showing this notice and opens the picker
            // directly. The notice itself never opens the picker, so the user taps again.
            AppPreferences.getInstance().setSmsNoticeShown(true);
        }
    }

    private void showSmsNotice() {
        SmsNoticeFragment fragment = new SmsNoticeFragment();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(fragment, "SmsNoticeFragment");
        // Allowing state loss avoids an exception if the click arrives after the activity saved
        // its state; the dialog may then not be restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * The current URI is passed so the picker can preselect it, and the result comes back to
     * onActivityResult with the same request code. The ad unit id is only sent while ads have not
     * been purchased.
     */
    private void launchRingtonePicker(int requestCode, String oldValue) {
        Intent intent = new Intent(getActivity(), PickerActivity.class);
        intent.putExtra("ARG_RINGTONE_URI", oldValue);
        if (!AppPreferences.getInstance().isAdsPurchased()) {
            intent.putExtra("ARG_ADMOB_UNIT_ID", "ca-app-pub-0000000000000000/0000000000");
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * The URI, possibly null when the pick was cleared, is always stored. In System play mode it
     * is also written through to the system setting at once; other modes only keep it in
     * preferences.
     */
    private void saveRingtoneUri(String uri) {
        final RingerPlayMode playMode = AppPreferences.getInstance().getRingPlayMode(slotId);

        AppPreferences.getInstance().setRingSong(slotId, uri);

        if (playMode == RingerPlayMode.System) {
            SimSettingsWriter.instance.applySetting(slotId, uri);
        }
    }

    private void saveNotificationUri(String uri) {
        final RingerPlayMode alertPlayMode = AppPreferences.getInstance().getAlertPlayMode(slotId);
        AppPreferences.getInstance().setAlertSong(slotId, uri);

        if (alertPlayMode == RingerPlayMode.System) {
            SimSettingsWriter.instance.applyAltSetting(slotId, uri);
        }
    }

    // type is a bit mask: 1 = call ringtone, 2 = SMS alert
    private void applyPickedUri(Uri uri, int type) {
        if ((type & 1) > 0) {
            saveRingtoneUri(uri.toString());
            updateRingtoneViews();
        }

        if ((type & 2) > 0) {
            saveNotificationUri(uri.toString());
            updateNotificationViews();
        }
    }

    /**
     * A checked box copies the shared SMS mode into this slot and an unchecked one stores None.
     * SimModeHandler is then told so it can act on the new mode, and the views are refreshed from
     * preferences, which may uncheck the box again if the SMS permission is missing.
     */
    private void applySmsSetting() {
        if (smsRingtoneCheckbox.isChecked()) {
            AppPreferences.getInstance().setAlertPlayMode(slotId, AppPreferences.getInstance().getSharedSmsMode());
        } else {
            AppPreferences.getInstance().setAlertPlayMode(slotId, RingerPlayMode.None);
        }
        SimModeHandler.instance.handleSmsModeChange(slotId);
        updateNotificationViews();
        EventBusWrapper.post(PlayModeChangedEvent.instance);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The audio manager and maxVolume must be set before setChecked below: if that call
        // changes the checkbox, its listener runs updateVolumeViews, which uses both.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);

        ringVolumeCheckbox.setChecked(AppPreferences.getInstance().isUseRingerVolume(slotId));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final Uri uri;
        // Results with other request codes, cancelled picks and missing data are ignored. A
        // returned string that Parser cannot turn into a URI is treated as a cleared choice and
        // saved as null.
        switch (requestCode) {
            case 101:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    uri = Parser.parseUri(data.getStringExtra("ARG_RINGTONE_URI"));
                    DebugLog.log("ringtoneUri: " + uri);
                    if (uri != null) {
                        applyPickedUri(uri, 1);
                    } else {
                        saveRingtoneUri(null);
                    }
                    updateRingtoneViews();
                    EventBusWrapper.post(RingtonePickedEvent.instance);
                }
                break;
            case 102:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    uri = Parser.parseUri(data.getStringExtra("ARG_RINGTONE_URI"));
                    DebugLog.log("alertUri: " + uri);
                    if (uri != null) {
                        applyPickedUri(uri, 2);
                    } else {
                        saveNotificationUri(null);
                    }
                    updateNotificationViews();
                    EventBusWrapper.post(RingtonePickedEvent.instance);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments from newInstance; a fragment created without them has no bundle to
        // read slotId from.
        slotId = getArguments().getInt("slotId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sim_settings, container, false);
        final TextView slotPlaceholder = (TextView) view.findViewById(R.id.simSettingsSlotText);
        slotPlaceholder.setText(getString(R.string.sim_slot_number, slotId + 1));

        ringtoneButton = (Button) view.findViewById(R.id.ringtoneButton);
        notificationButton = (Button) view.findViewById(R.id.notificationButton);
        ringVolumeBar = (SeekBar) view.findViewById(R.id.ringVolumeBar);
        ringVolumeText = (TextView) view.findViewById(R.id.ringVolumeText);
        ringVolumeCheckbox = (CheckBox) view.findViewById(R.id.ringVolumeCheckbox);
        ringtoneLabel = (TextView) view.findViewById(R.id.ringtoneLabel);
        notificationLabel = (TextView) view.findViewById(R.id.notificationLabel);
        callRingtoneCheckbox = (CheckBox) view.findViewById(R.id.call_ringtone_checkbox);
        smsRingtoneCheckbox = (CheckBox) view.findViewById(R.id.sms_ringtone_checkbox);

        callRingtoneCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when onClick runs. In shared System mode
                // without write-settings permission it is forced off and a notice is shown.
                // Execution then falls through, so this slot's ring mode is saved as None.
                final boolean systemMode = AppPreferences.getInstance().getSharedCallMode() == RingerPlayMode.System;
                if (systemMode && !Permissions.INSTANCE.canWriteSettings()) {
                    callRingtoneCheckbox.setChecked(false);
                    new SystemSettingsNoticeFragment().show(getFragmentManager(), "SystemSettingsNoticeFragment");
                }
                if (callRingtoneCheckbox.isChecked()) {
                    AppPreferences.getInstance().setRingPlayMode(slotId, AppPreferences.getInstance().getSharedCallMode());
                } else {
                    AppPreferences.getInstance().setRingPlayMode(slotId, RingerPlayMode.None);
                }
                SimModeHandler.instance.handleCallModeChange(slotId);
                updateRingtoneViews();
                EventBusWrapper.post(PlayModeChangedEvent.instance);
            }
        });

        smsRingtoneCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three outcomes: System mode without write-settings permission shows the notice;
                // any other mode without RECEIVE_SMS starts the permission request; otherwise the
                // box state is applied. In the first two the box is forced off and nothing is
                // saved yet.
                final RingerPlayMode mode = AppPreferences.getInstance().getSharedSmsMode();
                if (mode == RingerPlayMode.System && !Permissions.INSTANCE.canWriteSettings()) {
                    smsRingtoneCheckbox.setChecked(false);
                    new SystemSettingsNoticeFragment().show(getFragmentManager(), "SystemSettingsNoticeFragment");
                } else if (mode != RingerPlayMode.System && !Permissions.INSTANCE.hasSmsPermission()) {
                    smsRingtoneCheckbox.setChecked(false);
                    requestSmsPermission(true);
                } else {
                    applySmsSetting();
                }
            }
        });

        // A checked-change listener, unlike a click listener, also fires when the state is set in
        // code, as in onActivityCreated.
        ringVolumeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.getInstance().setUseRingerVolume(slotId, isChecked);
                updateVolumeViews();
            }
        });

        ringtoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchRingtonePicker(101, AppPreferences.getInstance().getRingSong(slotId));
            }
        });

        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice takes the place of the picker only once, and only for a slot whose
                // alert mode is SetDefault.
                if (!AppPreferences.getInstance().isSmsNoticeShown()
                        && AppPreferences.getInstance().getAlertPlayMode(slotId) == RingerPlayMode.SetDefault) {
                    showSmsNotice();
                } else {
                    launchRingtonePicker(102, AppPreferences.getInstance().getAlertSong(slotId));
                }
            }
        });

        ringVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is treated as a percent. The label follows every change, but only user
                // drags that land on a different step are stored; the ring stream itself is not
                // changed here.
                final int value = percentToValue(progress, 0, maxVolume);
                ringVolumeText.setText(getString(R.string.ringtone_volume, value, maxVolume));
                if (fromUser && value != AppPreferences.getInstance().getRingVolume(slotId))
                    AppPreferences.getInstance().setRingVolume(slotId, value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        FontUtils.apply(view);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 103) {
            // An empty result array, as when the request is interrupted, counts as a denial and
            // shows the error Snackbar.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                smsRingtoneCheckbox.setChecked(true);
                applySmsSetting();
            } else {
                showPermissionError();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AdsProvider) getActivity()).getAdsController().refreshAds();
        // All views are rebuilt from preferences here because settings or permissions may have
        // changed while the fragment was in the background, for instance in the system settings
        // screen.
        updateRingtoneViews();
        updateNotificationViews();
        updateVolumeViews();

        if (settingsRequested) {
            settingsRequested = false;
            // Passing false re-checks without showing the system prompt again; it only enables SMS
            // alerts if the permission was granted in the meantime.
            requestSmsPermission(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // keep the saved state bundle from being empty
        if (outState.isEmpty()) {
            outState.putBoolean("bug:fix", true);
        }
    }

    /**
     * The slot index is stored under the key that onCreate reads, so this is the way to create the
     * fragment with a slot.
     */
    public static SimSettingsFragment newInstance(final int slotId) {
        Bundle args = new Bundle();
        args.putInt("slotId", slotId);
        SimSettingsFragment fragment = new SimSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
