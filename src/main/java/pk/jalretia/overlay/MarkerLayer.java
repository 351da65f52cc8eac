/*
 * Loads point markers from a data file, all drawn with one icon named by the layer's extra field,
 * and registers each with an optional info-window adapter. load decodes the icon and resets the
 * marker list before MarkerLineHandler reads the file, because the handler reads both fields
 * directly. show and hide then set marker visibility.
 */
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
    /**
     * Set with setMarkerAdapter before load so each new marker's info is registered. clearMarkers
     * removes markers only from the adapter held at that moment.
     */
    MarkerInfoWindowAdapter markerAdapter = null;
    Bitmap icon = null;
    ArrayList<Marker> markers = null;

    protected MarkerLayer(String[] fields) {
        super(fields);
    }

    /**
     * Takes the markers off the map, and off the marker adapter when there is one. The icon is
     * recycled and nulled, so load must decode it again.
     */
    public void clearMarkers() {
        if (markers != null) {
            for (Marker marker : markers) {
                marker.remove();
            }
            if (markerAdapter != null) {
                for (Marker marker : markers) {
                    markerAdapter.removeMarker(marker);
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

    public void setMarkerAdapter(MarkerInfoWindowAdapter markerAdapter) {
        this.markerAdapter = markerAdapter;
    }
    @Override
    public boolean load(Context context, GoogleMap map, String fileName) {
        clearMarkers();
        // The path is the files directory path and the extra field joined directly, with no
        // separator added here.
        icon = BitmapFactory.decodeFile(FileUtils.getFilesDirPath(context) + getExtra());
        markers = new ArrayList<Marker>();
        try {
            // Any exception, including a missing file or a bad number, makes load return false.
            // Markers created before the failure stay in the list.
            parseLines(context.openFileInput(fileName), new MarkerLineHandler(this, map));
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

    /**
     * A marker is shown only while the layer flag and shown are both true.
     */
    public void setMarkersVisible(boolean shown) {
        if (markers != null) {
            boolean visible = isVisible();
            for (Marker marker : markers) {
                marker.setVisible(visible && shown);
            }
        }
    }

    @Override
    public void hide() {
        setMarkersVisible(false);
    }
}
