/*
 * Callback for a fragment or Activity that receives dialog button clicks along with the dialog id
 * and extra Bundle.
 */
package pk.jalretia;

import android.content.DialogInterface;
import android.os.Bundle;

public interface DialogResultListener {
    public void onDialogButtonClick(DialogInterface dialog, int dialogId, int button, Bundle args);
}
