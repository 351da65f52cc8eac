/*
 * Lets the user tick which layers are shown. onCreateDialog reads the serialized layer list from
 * argument "layer" and copies each label and visibility into parallel arrays. Ticks update those
 * arrays as the user works. OK then writes every choice to its Layer and to the default
 * preferences, and tells the activity through LayersReadyListener. Cancel changes nothing.
 */
package pk.jalretia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import pk.jalretia.overlay.Layer;

/**
 * 表示レイヤー選択ダイアログ（引数 layer）.
 * <p>OKで選択をレイヤーと設定に反映し、LayersReadyListenerに知らせる</p>
 */
public class LayerDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private ArrayList<Layer> layers;
    /**
     * Index i matches layers index i. The same array is passed to setMultiChoiceItems, so it
     * supplies the starting ticks, and the click lambda keeps it current.
     */
    private boolean[] checked;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        layers = (ArrayList<Layer>) getArguments().getSerializable("layer");
        String[] labels = new String[layers.size()];
        checked = new boolean[layers.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = layers.get(i).getLabel();
            checked[i] = layers.get(i).isVisible();
        }
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.menu_layer)
                                                     .setMultiChoiceItems(labels, checked, (d, which, isChecked) -> checked[which] = isChecked)
                                                     .setPositiveButton(R.string.word_ok, this)
                                                     .setNegativeButton(R.string.word_cancel, null)
                                                     .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        for (int i = 0; i < checked.length; i++) {
            Layer layer = layers.get(i);
            layer.setVisible(checked[i]);
            // The key is the pref_layer_visible string followed by the layer id, so each layer
            // keeps its own setting, for example the prefix plus 6 for layer 6.
            edit.putBoolean(getString(R.string.pref_layer_visible) + layer.getLayerId(), checked[i]);
        }
        // apply writes in the background, but the Layer objects were already changed above, so
        // onLayersReady sees the new visibility. The activity must implement LayersReadyListener,
        // or the cast below throws ClassCastException.
        edit.apply();
        ((LayersReadyListener) getActivity()).onLayersReady();
    }
}
