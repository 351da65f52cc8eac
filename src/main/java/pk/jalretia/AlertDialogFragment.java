/*
 * Rebuilds a platform AlertDialog from the argument keys written by AlertDialogBuilder each time
 * the dialog is created, including after the fragment is recreated, since its arguments Bundle
 * survives that. One DialogClickListener is shared by all three buttons and forwards each click to
 * a result listener.
 */
package pk.jalretia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * AlertDialog用のFragment.
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * The tag is the string form of the Class object, "class pk.jalretia.AlertDialogFragment".
     */
    public static final String TAG = AlertDialogFragment.class.toString();


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        Bundle args = getArguments();
        // With no arguments the dialog has no title, message or buttons.
        if (args != null) {
            if (args.containsKey("title"))
                builder.setTitle(args.getString("title"));
            if (args.containsKey("icon"))
                builder.setIcon(args.getInt("icon"));
            if (args.containsKey("message"))
                builder.setMessage(args.getString("message"));
            DialogClickListener listener = new DialogClickListener(this);
            if (args.containsKey("positive_btn"))
                builder.setPositiveButton(args.getString("positive_btn"), listener);
            if (args.containsKey("negative_btn"))
                builder.setNegativeButton(args.getString("negative_btn"), listener);
            if (args.containsKey("neutral_btn"))
                builder.setNeutralButton(args.getString("neutral_btn"), listener);
        }

        return builder.create();
    }
}
