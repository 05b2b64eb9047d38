/*
 * Shows the ring-mode choice dialog over an activity, built on AlertDialogFragment from settings
 * packed into a Bundle. Each show call removes any dialog already shown under the same tag, adds
 * the transaction to the back stack and shows a new instance in it. Later, createContentView
 * inflates the layout and hides the two system-mode texts unless the showSystemMode argument was
 * true.
 */
package ru.gg.dualsim.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;

import ru.gg.dualsim.R;
import ru.gg.dualsim.util.FontUtils;
import ru.gg.lib.dialog.AlertDialogFragment;
import ru.gg.lib.dialog.DialogIdGenerator;

public class RingmodeDialogFragment extends AlertDialogFragment {
    public static String ARG_SHOW_SYSTEM_MODE = "ARG_SHOW_SYSTEM_MODE";

    /**
     * Packs every option into the fragment arguments rather than fields, so they survive the
     * fragment being re-created. Here the dialog closes on an outside touch and on back, since
     * noCloseOnBack is false.
     */
    private static RingmodeDialogFragment createInstance(int dialogId, boolean showSystemMode) {
        RingmodeDialogFragment dialog = new RingmodeDialogFragment();
        Bundle args = new Bundle();
        args.putInt("dialogId", dialogId);
        args.putBoolean("hasOnClickListener", true);
        args.putBoolean("closeOutside", true);
        args.putBoolean("noCloseOnBack", false);
        args.putBoolean(ARG_SHOW_SYSTEM_MODE, showSystemMode);
        args.putInt("titleResId", R.string.ringtone_mode);
        dialog.setArguments(args);
        return dialog;
    }

    public static void show(FragmentActivity activity, int dialogId, boolean showSystemMode) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction= manager.beginTransaction();
        // The fixed tag lets a later call find the dialog an earlier call showed and remove it, so
        // repeated calls replace the dialog instead of stacking copies.
        String TAG = "ru.gg.lib.dualsim.dialog.ringmodeDialog";
        Fragment prev = manager.findFragmentByTag(TAG);
        if (prev != null) transaction.remove(prev);
        transaction.addToBackStack(null);
        createInstance(dialogId, showSystemMode).show(transaction, TAG);
    }

    /**
     * Takes a fresh id from DialogIdGenerator for callers that have no id of their own to pass.
     */
    public static void show(FragmentActivity  activity, boolean showSystemMode) {
        show(activity, DialogIdGenerator.nextId(), showSystemMode);
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_ringmode, null);
        FontUtils.apply(view);
        // Missing arguments count as false, so the system-mode texts are hidden unless the caller
        // asked for them.
        if (getArguments() == null || !getArguments().getBoolean(ARG_SHOW_SYSTEM_MODE)) {
            view.findViewById(R.id.text_system_name).setVisibility(View.GONE);
            view.findViewById(R.id.text_system_description).setVisibility(View.GONE);
        }
        return view;
    }

}
