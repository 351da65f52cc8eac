/*
 * Shows the image file named by argument "path" in an alert dialog titled by argument "title",
 * with an OK button that only closes it.
 */
package pk.jalretia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * 画像表示ダイアログ（引数 title, path）.
 */
public class ImageDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ImageView image = new ImageView(getActivity());
        // decodeFile returns null for a missing or undecodable file, which leaves the image view
        // empty instead of failing.
        image.setImageBitmap(BitmapFactory.decodeFile(getArguments().getString("path")));
        return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("title"))
                                                     .setView(image)
                                                     .setPositiveButton(R.string.word_ok, null)
                                                     .create();
    }
}
