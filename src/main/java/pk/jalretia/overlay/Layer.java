/*
 * Base for map layers, each described by one comma-separated definition line. createLayer picks a
 * subclass from the kind field and the constructor keeps the shared fields. Each subclass then
 * loads its shapes from a data file with load, and shows or hides them. The visible flag is only a
 * setting, which subclasses combine with the show or hide call when they update the map.
 * parseLines is the shared reader that feeds a data file to a LineHandler.
 */
package pk.jalretia.overlay;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class Layer implements Serializable {
    private final int layerId;
    private final boolean enabled;
    private final int kind;
    private final int order;
    private final String name;
    private final String label;
    private final String extra;
    private boolean visible;
    private final ArrayList<String> items = new ArrayList<String>();

    /**
     * fields is the split definition line: id, enabled (1 means true), kind, order, name, label,
     * an optional extra at index 6, and items from index 7. Fewer than six fields throws
     * IllegalArgumentException, and a non-numeric number field throws NumberFormatException.
     */
    protected Layer(String[] fields) {
        if (fields.length < 6) {
            throw new IllegalArgumentException();
        }

        layerId = Integer.parseInt(fields[0]);
        enabled = Integer.parseInt(fields[1]) == 1;
        kind = Integer.parseInt(fields[2]);
        order = Integer.parseInt(fields[3]);
        name = fields[4];
        label = fields[5];
        if (fields.length > 6) {
            extra = fields[6];
        } else {
            extra = null;
        }
        // Items are kept only for enabled layers, so a disabled layer's list stays empty.
        if (enabled) {
            int length = fields.length;
            for (int i = 7; i < length; i++) {
                items.add(fields[i]);
            }
        }
    }

    /**
     * Coordinates are integer millionths of a degree, so 35681236 becomes 35.681236.
     */
    public static LatLng toLatLng(int latitude, int longitude) {
        return new LatLng(latitude / 1000000d, longitude / 1000000d);
    }
    public static Layer createLayer(String line) {
        // String.split drops trailing empty fields, so "1,0,,," yields two values.
        String[] values = line.split(",");
        Layer layer = null;
        // Returns null when there are fewer than three fields or the kind is outside 1 to 6. A
        // known kind with three to five fields still reaches the constructor, which throws.
        if (3 <= values.length) {
            switch (Integer.parseInt(values[2])) {
                case 1:
                    layer = new GroundImageLayer(values);
                    break;
                case 2:
                    layer = new RouteLayer(values);
                    break;
                case 3:
                    layer = new PolylineLayer(values);
                    break;
                case 4:
                    layer = new EmptyLayer(values);
                    break;
                case 5:
                    layer = new MarkerLayer(values);
                    break;
                case 6:
                    layer = new PolygonLayer(values);
                    break;
                default:
                    break;
            }
        }
        return layer;
    }

    /**
     * Decodes as Shift_JIS and hands each line, split on commas, to the handler in file order. The
     * stream is closed even when the handler throws. If either argument is null, nothing is read.
     */
    protected static void parseLines(InputStream is, LineHandler handler) throws IOException {
        if (is != null && handler != null) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "Shift_JIS"));
                for (String line; (line = reader.readLine()) != null; ) {
                    handler.onLine(line.split(","));
                }
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public abstract void onCameraMove(CameraPosition position);
    public abstract boolean load(Context context, GoogleMap map, String fileName);
    public abstract void show();
    public abstract void hide();

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getLayerId() {
        return layerId;
    }

    public int getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getExtra() {
        return extra;
    }

    public List<String> getItems() {
        return items;
    }


}
