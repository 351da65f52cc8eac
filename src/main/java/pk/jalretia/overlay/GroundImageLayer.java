/*
 * Places image tiles listed in a data file on the map as ground overlays and switches them on and
 * off. load removes earlier tiles, then reads one tile per line and adds each one hidden. show and
 * hide then set every tile from the layer's visible flag. setVisible alone changes nothing on the
 * map until show or hide runs.
 */
package pk.jalretia.overlay;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class GroundImageLayer extends Layer {
    /**
     * Null until the first load; holds the overlays on the map so clear, show and hide can reach
     * them.
     */
    private ArrayList<GroundOverlay> overlays = null;

    protected GroundImageLayer(String[] fields) {
        super(fields);
    }

    /**
     * A tile is shown only while both the layer's visible flag and shown are true, so hide always
     * turns it off.
     */
    private void setOverlaysVisible(boolean shown) {
        if (overlays != null) {
            boolean visible = isVisible();
            for (GroundOverlay g : overlays) {
                g.setVisible(visible && shown);
            }
        }
    }

    public void clearOverlays() {
        if (overlays != null) {
            for (GroundOverlay g : overlays) {
                g.remove();
            }
            overlays.clear();
        }
    }

    @Override
    public void onCameraMove(CameraPosition position) {
    }

    @Override
    public boolean load(Context context, GoogleMap map, String fileName) {

        // Removes tiles from any earlier load before the list is replaced, so a reload doesn't
        // leave old overlays on the map.
        clearOverlays();
        overlays = new ArrayList<GroundOverlay>();
        InputStream is = null;
        try {
            is = context.openFileInput(fileName);
            // Reads with the platform default charset, not the Shift_JIS used by parseLines.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            for (String line; (line = reader.readLine()) != null; ) {
                String[] v = line.split(",");
                // Each line is latitude and longitude in millionths of a degree, then an image
                // file name. Lines with fewer than three fields are skipped and extra fields are
                // ignored.
                if (3 <= v.length) {

                    GroundOverlayOptions overlay = new GroundOverlayOptions();
                    // Anchor (0,0) puts the image's top-left corner on the point, and the tile
                    // spans 1000 m by 1004 m.
                    overlay.anchor(0.0f, 0.0f);
                    overlay.position(toLatLng(Integer.parseInt(v[0]), Integer.parseInt(v[1])), 1000, 1004);
                    overlay.image(BitmapDescriptorFactory.fromFile(v[2]));
                    overlay.visible(false);
                    // zIndex -1 draws the tiles below overlays left at the default zIndex of 0.
                    overlay.zIndex(-1);
                    overlays.add(map.addGroundOverlay(overlay));

                }
            }
        } catch (FileNotFoundException e) {
            // On a failed read or a bad number load returns false. Tiles added before the bad line
            // stay on the map and in the list until the next load or clearOverlays.
            e.printStackTrace();
            return false;
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    @Override
    public void show() {
        setOverlaysVisible(true);
    }

    @Override
    public void hide() {
        setOverlaysVisible(false);
    }


}
