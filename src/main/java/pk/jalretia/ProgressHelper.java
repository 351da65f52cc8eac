/*
 * Shows a non-cancellable, indeterminate ProgressDialog as a DialogFragment under one fixed tag.
 * show adds a dialog only when no fragment holds that tag, so repeated calls keep a single dialog;
 * clear dismisses it if it is there. The message and style travel in the fragment's arguments, so
 * a re-created fragment builds the same dialog.
 */
package pk.jalretia;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

/**
 * 起動時の通信中表示.
 */
public class ProgressHelper extends DialogFragment {

    /**
     * Class.toString gives "class " plus the full class name, a tag that only this class uses.
     */
    private static final String TAG = ProgressHelper.class.toString();

    /**
     * Shows the message in a ProgressDialog of the given style, unless one is already shown.
     */
    public static void show(Context context, FragmentManager fm, int messageId, int style) {
        if (fm.findFragmentByTag(TAG) == null) {
            Bundle args = new Bundle();
            args.putString("message", context.getString(messageId));
            args.putInt("style", style);
            ProgressHelper f = new ProgressHelper();
            f.setArguments(args);
            f.setCancelable(false);
            f.show(fm, TAG);
        }
    }

    public static void clear(FragmentManager fm) {
        ProgressHelper f = (ProgressHelper) fm.findFragmentByTag(TAG);
        if (f != null) {
            // Allowing state loss lets clear run from a network callback after the activity has
            // saved its state, where dismiss would throw.
            f.dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getArguments().getString("message"));
        dialog.setProgressStyle(getArguments().getInt("style"));
        dialog.setIndeterminate(true);
        return dialog;
    }
}
