/*
 * A layer kind with no map content: load reports success without reading the file, and camera
 * moves, show and hide do nothing.
 */
package pk.jalretia.overlay;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

public class EmptyLayer extends Layer {

    protected EmptyLayer(String[] fields) {
        super(fields);
    }

    @Override
    public void onCameraMove(CameraPosition position) {

    }

    @Override
    public boolean load(Context context, GoogleMap map, String fileName) {
        return true;
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

}
