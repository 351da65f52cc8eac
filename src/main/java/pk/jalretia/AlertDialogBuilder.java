/*
 * Collects dialog settings through chained setters and turns them into an AlertDialogFragment
 * whose arguments Bundle carries each set value under a fixed key. create() writes only the values
 * that were set, so the fragment's onCreateDialog can use containsKey to decide which parts to
 * show. The resource-id setters resolve their strings through the stored Context at once, then
 * delegate to the String setters. The target fragment and request code go through
 * setTargetFragment, and the dialog id travels in the Bundle so click handlers can tell dialogs
 * apart.
 */
package pk.jalretia;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

public class AlertDialogBuilder {

    /**
     * Used only to resolve string resources in the int setters.
     */
    private Context context;
    private Fragment targetFragment;
    private int requestCode;
    private final int dialogId;
    private String title;
    private int icon;
    private String message;
    private String positiveButton;
    private String negativeButton;
    private String neutralButton;
    private Bundle args;
    private boolean cancelable;

    public AlertDialogBuilder(Context context) {
        // Without an explicit id the dialog reports -1 as its dialogId to result listeners.
        this(context, -1);
    }

    public AlertDialogBuilder(Context context, int dialogId) {
        this.context = context;
        this.dialogId = dialogId;

        // Dialogs close on the back key or an outside touch unless setCancelable(false) is called.
        cancelable = true;
    }

    public AlertDialogFragment create() {
        Bundle args = new Bundle();

        // dialogId is always written, even when -1, because DialogClickListener reads it with
        // getInt on every click.
        args.putInt("dialogId", dialogId);
        if (title != null)
            args.putString("title", title);
        // Zero means no icon: it is not stored, so the dialog shows none.
        if (icon != 0)
            args.putInt("icon", icon);
        if (message != null)
            args.putString("message", message);
        if (positiveButton != null)
            args.putString("positive_btn", positiveButton);
        if (negativeButton != null)
            args.putString("negative_btn", negativeButton);
        if (neutralButton != null)
            args.putString("neutral_btn", neutralButton);
        // The caller's extra Bundle is nested under "args" and handed back as is in
        // onDialogButtonClick.
        if (this.args != null)
            args.putBundle("args", this.args);
        AlertDialogFragment f = new AlertDialogFragment();
        // targetFragment may be null here; DialogClickListener then falls back to the hosting
        // Activity.
        f.setTargetFragment(targetFragment, requestCode);
        f.setArguments(args);
        f.setCancelable(cancelable);
        return f;
    }

    public AlertDialogBuilder setTitle(int title) {
        return setTitle(context.getString(title));
    }

    public AlertDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public AlertDialogBuilder setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public AlertDialogBuilder setMessage(int message) {
        return setMessage(context.getString(message));
    }

    public AlertDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int text) {
        return setPositiveButton(context.getString(text));
    }

    public AlertDialogBuilder setPositiveButton(String text) {
        positiveButton = text;
        return this;
    }

    public AlertDialogBuilder setNegativeButton(int text) {
        return setNegativeButton(context.getString(text));
    }

    public AlertDialogBuilder setNegativeButton(String text) {
        negativeButton = text;
        return this;
    }
}
