package ru.gg.lib.dialog;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Base of the library's dialogs: fills an AlertDialog.Builder from the fragment's arguments.
 */
public class GGDialogFragment extends DialogFragment {

    /**
     * Sets the title from "titleResId" (when present) and the view from createContentView().
     */
    protected void applyArguments(AlertDialog.Builder builder, Bundle args) {
        int titleResId = args.getInt("titleResId");
        if (titleResId != 0) {
            builder.setTitle(titleResId);
        }
        View contentView = createContentView();
        if (contentView != null) {
            builder.setView(contentView);
        }
    }

    /**
     * The dialog's body; none by default.
     */
    protected View createContentView() {
        return null;
    }
}
