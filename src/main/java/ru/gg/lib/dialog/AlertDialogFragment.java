/*
 * Builds a non-cancelable alert dialog from fragment arguments. applyArguments fills the builder,
 * then boolean flags in the bundle choose the neutral button's behaviour, whether outside touches
 * close the dialog and whether key events are swallowed. When requested, and when the host
 * activity implements DialogInterface.OnClickListener, the button click is forwarded to the
 * activity.
 */
package ru.gg.lib.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import ru.gg.lib.LibResources;

public class AlertDialogFragment extends GGDialogFragment {
  private int dialogId;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
        Bundle args = getArguments();
        // Arguments must be set before the dialog is created. A missing dialogId reads as 0.
        dialogId = args.getInt("dialogId");

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        applyArguments(alertDialogBuilder, args);

        alertDialogBuilder.setCancelable(false);

        boolean hasOnClickListener = args.getBoolean("hasOnClickListener");
        boolean closeOutside = args.getBoolean("closeOutside");
        boolean noCloseOnBack = args.getBoolean("noCloseOnBack");

        // Both conditions are needed. Without the flag, or if the activity can't receive clicks,
        // the button only dismisses the dialog.
        if(hasOnClickListener && getActivity() instanceof DialogInterface.OnClickListener) {
            alertDialogBuilder.setNeutralButton(LibResources.string.dialog_info_button_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
          ((DialogInterface.OnClickListener)getActivity()).onClick(dialog, dialogId);
			    }
		    });
        } else {
            // just dismiss dialog
            alertDialogBuilder.setNeutralButton(LibResources.string.dialog_info_button_text, null);
        }

		Dialog d = alertDialogBuilder.create();
        d.setCanceledOnTouchOutside(closeOutside);

        if(noCloseOnBack) {
            d.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes every key event, back included, so no key can
                    // dismiss the dialog.
                    return true;
                }
            });
        }

		return d;
	}
}
