/*
 * Wraps a horizontal, non-cancelable ProgressDialog in a fragment found by a fixed tag, so static
 * helpers can show, step and close it from download callbacks without holding a reference.
 * showProgressDialog creates a new instance only when none is found under the tag, updateProgress
 * adds one step per finished file, and dismissProgressDialog closes it. Each helper does nothing
 * when no fragment with the tag is found.
 */
package pk.jalretia;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;

public class ProgressDialogFragment extends DialogFragment {

    /**
     * The tag is "class pk.jalretia.ProgressDialogFragment". The static methods use it to find the
     * one shown instance.
     */
    public static final String TAG = ProgressDialogFragment.class.toString();

    /**
     * Adds one step to the current value: with max 10 and progress 3, the bar moves to 4.
     */
    public static void updateProgress(FragmentManager fm) {
        ProgressDialogFragment f = (ProgressDialogFragment) fm.findFragmentByTag(TAG);
        if (f != null) {
            ProgressDialog progressDialog = (ProgressDialog) f.getDialog();
            progressDialog.setProgress(progressDialog.getProgress() + 1);
        }
    }

    public static void showProgressDialog(FragmentManager fm, int max, int progress) {
        ProgressDialogFragment f = (ProgressDialogFragment) fm.findFragmentByTag(TAG);
        // An existing dialog keeps its current max and progress, and the new values are ignored.
        if (f == null) {
            f = new ProgressDialogFragment();
            Bundle args = new Bundle();
            args.putInt("max", max);
            args.putInt("progress", progress);
            f.setArguments(args);
            f.show(fm, TAG);
        }
    }

    public static void dismissProgressDialog(FragmentManager fm) {
        ProgressDialogFragment f = (ProgressDialogFragment) fm.findFragmentByTag(TAG);
        if (f != null) {
            f.onDismiss(f.getDialog());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Non-cancelable, so the back key and outside touches do not close it.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(getString(R.string.title_data_download));
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setMessage(getString(R.string.message_update_downloading));
        dialog.setIndeterminate(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.incrementProgressBy(0);
        // Max and initial progress come from the arguments set in showProgressDialog and are
        // applied each time the dialog is built.
        if (getArguments() != null) {
            dialog.setMax(getArguments().getInt("max"));
            dialog.setProgress(getArguments().getInt("progress"));
        }

        return dialog;
    }
}
