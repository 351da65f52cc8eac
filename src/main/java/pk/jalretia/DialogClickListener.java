/*
 * Routes a button click in an AlertDialogFragment to a DialogResultListener, trying the target
 * fragment first and then the hosting Activity; when neither implements the interface, the click
 * is dropped.
 */
package pk.jalretia;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

class DialogClickListener implements DialogInterface.OnClickListener {

    final AlertDialogFragment dialog;

    DialogClickListener(AlertDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface iface, int button) {
        DialogResultListener listener = null;
        Fragment target = dialog.getTargetFragment();
        // instanceof is false for null, so a missing target also leads to the Activity check.
        if (target != null && target instanceof DialogResultListener) {
            listener = (DialogResultListener) target;
        }
        if (listener == null) {
            Activity parent = dialog.getActivity();
            if (parent != null && parent instanceof DialogResultListener) {
                listener = (DialogResultListener) parent;
            }
        }
        if (listener != null) {
            // The dialog id and nested Bundle come from the keys written by AlertDialogBuilder; a
            // missing "args" key yields null. button is the platform's BUTTON_POSITIVE,
            // BUTTON_NEGATIVE or BUTTON_NEUTRAL value.
            Bundle args = dialog.getArguments();
            listener.onDialogButtonClick(
                    iface,
                    args.getInt("dialogId"),
                    button,
                    args.getBundle("args"));
        }
    }
}
