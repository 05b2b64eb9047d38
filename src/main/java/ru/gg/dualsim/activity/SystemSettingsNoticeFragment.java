/*
 * Shows an alert dialog explaining that the chosen work mode needs permission to write system
 * settings. It offers two ways out: the positive button opens the system's write-settings screen
 * for this app, and the negative button opens PreferencesActivity so the user can pick a different
 * mode. The settings fragment shows it when a checkbox needs System mode and Permissions reports
 * that writing settings is not allowed.
 */
package ru.gg.dualsim.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

import ru.gg.dualsim.R;

public class SystemSettingsNoticeFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(android.R.string.dialog_alert_title)
                .setPositiveButton(getString(R.string.open_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The click may arrive after the fragment has been detached, when
                        // getActivity returns null, so nothing is launched then.
                        if (getActivity() != null) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            // A package: URI narrows the write-settings screen to this app's own
                            // entry instead of the full list of apps.
                            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                            // The new-task flag has the system settings screen open in its own
                            // task rather than on top of this app's back stack.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.change_work_mode), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null) {
                            Intent intent = new Intent(getActivity(), PreferencesActivity.class);
                            getActivity().startActivity(intent);
                        }
                    }
                })
               .setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(R.string.system_settings_notice);
        return builder.create();
    }
}
