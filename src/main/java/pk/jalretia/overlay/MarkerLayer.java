package pk.jalretia.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

import pk.jalretia.MarkerInfoWindowAdapter;
import pk.jalretia.util.FileUtils;

public class MarkerLayer extends Layer {
    MarkerInfoWindowAdapter listener = null;
    Bitmap icon = null;
    ArrayList markers = null;

    protected MarkerLayer(String[] fields) {
        super(fields);
    }

    /**
     * Takes the markers off the map, and off the listener when there is one. The icon is recycled
     * and nulled, so load must decode it again.
     */
    public void clearMarkers() {
        if (markers != null) {
            for (Object value : markers) {
                ((Marker) value).remove();
            }
            if (listener != null) {
                for (Object value : markers) {
                    listener.removeMarker((Marker) value);
                }
            }
            markers.clear();
        }
        if (icon != null) {
            icon.recycle();
            icon = null;
        }
    }

    @Override
    public void onCameraMove(CameraPosition position) {

    }

    /**
     * Must be set before load for marker info to be registered.
     */
    public void setListener(MarkerInfoWindowAdapter listener) {
        this.listener = listener;
    }
    @Override
    public boolean load(Context context, GoogleMap map, String datfile) {
        clearMarkers();
        // Extra names the icon file under the app files directory.
        icon = BitmapFactory.decodeFile(FileUtils.getFilesDirPath(context) + getExtra());
        markers = new ArrayList();
        try {
            // Any exception, including a missing file or a bad number, makes load return false.
            // Markers added before the failure are kept.
            parseLines(context.openFileInput(datfile), new MarkerLineHandler(this, map));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    @Override
    public void show() {
        setMarkersVisible(true);
    }

    public void setMarkersVisible(boolean p) {
        if (markers != null) {
            boolean b = isVisible();
            for (Object g : markers) {
                ((Marker) g).setVisible(b && p);
            }
        }
    }

    @Override
    public void hide() {
        setMarkersVisible(false);
    }
}
