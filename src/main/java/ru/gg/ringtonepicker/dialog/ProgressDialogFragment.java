/*
 * Shows an indeterminate "please wait" progress dialog as a fragment and removes it again, with
 * the Companion holding the static entry points. Companion.show adds a new fragment under a fixed
 * tag, and Companion.dismiss finds it by that same tag. show must therefore come first, and a
 * dismiss with nothing shown does nothing. Errors while showing are logged through CrashReporter,
 * not thrown.
 */
package ru.gg.ringtonepicker.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import ru.gg.ringtonepicker.R;
import ru.gg.ringtonepicker.utils.CrashReporter;

public final class ProgressDialogFragment extends DialogFragment {
   public static final ProgressDialogFragment.Companion Companion;
   private static String TAG;

   static {
      Companion = new ProgressDialogFragment.Companion();
      TAG = "ProgressDialogFragment";
   }

   public static final String getDialogTag() {
      return TAG;
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      ProgressDialog progressDialog = new ProgressDialog(this.getActivity());
      progressDialog.setIndeterminate(true);
      progressDialog.setMessage(this.getString(R.string.please_wait));
      // The fragment is its own cancel listener, so a back press or an outside tap reaches
      // DialogFragment's onCancel.
      progressDialog.setOnCancelListener(this);
      progressDialog.setCanceledOnTouchOutside(true);
      return progressDialog;
   }

   public static final class Companion {
      private Companion() {
      }

      public final String getDialogTag() {
         return ProgressDialogFragment.getDialogTag();
      }

      public final void show(FragmentActivity activity) {
         try {
            // Showing can throw, for example once the activity has saved its state; the error is
            // logged and no dialog appears.
            ProgressDialogFragment.Companion.createFragment().show(activity.getSupportFragmentManager(), ProgressDialogFragment.Companion.getDialogTag());
         } catch (Exception e) {
            CrashReporter.INSTANCE.logException(e);
         }

      }

      public final ProgressDialogFragment createFragment() {
         return new ProgressDialogFragment();
      }

      public final void dismiss(FragmentActivity activity) {
         DialogFragment fragment = (DialogFragment)activity.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.Companion.getDialogTag());
         if(fragment != null) {
            // Allowing state loss lets the dismissal go through even after the activity has saved
            // its state.
            fragment.dismissAllowingStateLoss();
         }

      }
   }
}
