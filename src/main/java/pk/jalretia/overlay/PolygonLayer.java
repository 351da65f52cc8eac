/*
 * Builds filled polygons from a Shift_JIS data file of flagged records. The first field of each
 * line picks the action: 0 sets line width and colour, 1 starts a shape with the current style, 2
 * adds a vertex, and 3 adds the shape to the map. Other values are ignored. Style changes apply
 * only to shapes started after them.
 */
package pk.jalretia.overlay;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PolygonLayer extends Layer {
    /**
     * Null until the first load; keeps every polygon added so clear, show and hide can reach it.
     */
    private ArrayList<Polygon> polygons = null;

    protected PolygonLayer(String[] fields) {
        super(fields);
    }

    private void setPolygonsVisible(boolean shown) {
        if (polygons != null) {
            boolean visible = isVisible();
            for (Polygon g : polygons) {
                g.setVisible(visible && shown);
            }
        }
    }

    public void clearPolygons() {
        if (polygons != null) {
            for (Polygon g : polygons) {
                g.remove();
            }
            polygons.clear();
        }
    }

    @Override
    public void onCameraMove(CameraPosition position) {
    }

    @Override
    public boolean load(Context context, GoogleMap map, String fileName) {

        clearPolygons();
        polygons = new ArrayList<Polygon>();
        InputStream is = null;
        try {
            is = context.openFileInput(fileName);

            // Before any style record the width is 1 and the colour is 0, which is fully
            // transparent.
            int lineWidth = 1;
            int argb = 0;

            PolygonOptions route = null;
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "Shift_JIS"));
            for (String line; (line = reader.readLine()) != null; ) {
                String[] v = line.split(",");
                // Each line must start with a numeric flag; a non-numeric one ends the load with
                // false.
                int flag = Integer.parseInt(v[0]);
                if (flag == 2) {
                    //座標
                    if (route != null) {
                        // Vertex records that come before any start record are dropped.
                        route.add(toLatLng(Integer.parseInt(v[1]), Integer.parseInt(v[2])));
                    }
                } else if (flag == 1) {
                    //ルート名・区間名
                    route = new PolygonOptions();
                    // A polygon takes the layer flag at load time, so it can appear before show is
                    // called.
                    route.visible(isVisible());
                    // Fill and stroke share one colour.
                    route.fillColor(argb);
                    route.strokeColor(argb);
                    route.strokeWidth(lineWidth);
                } else if (flag == 3) {
                    //ルート末
                    if (route != null) {
                        polygons.add(map.addPolygon(route));
                    }
                } else if (flag == 0) {
                    //ラインの上書き
                    try {
                        // A decimal width is truncated, so "2.7" gives 2 and "3" gives 3.
                        if (v[1].indexOf(".") > -1) {
                            lineWidth = (int) Float.parseFloat(v[1]);
                        } else {
                            lineWidth = Integer.parseInt(v[1]);
                        }

                        if (4 <= v.length) {
                            String hex = v[3];
                            // Only hex digits 2 to 7 are read, as blue, green and red, and alpha
                            // is fixed at 76. For "FF0000FF" that is b 0, g 0, r 255, a
                            // translucent red.
                            int b = Integer.decode("0x" + hex.substring(2, 4));
                            int g = Integer.decode("0x" + hex.substring(4, 6));
                            int r = Integer.decode("0x" + hex.substring(6, 8));

                            argb = Color.argb(76, r, g, b);
                        } else {
                            // Without a colour field the style falls back to opaque black.
                            argb = Color.BLACK;
                        }

                    } catch (Exception e) {
                        // A bad style record stops the load. Polygons already added stay on the
                        // map until the next load or clearPolygons.
                        e.printStackTrace();
                        return false;
                    }

                }
            }
        } catch (FileNotFoundException e) {
            // A missing file also returns false, with the list left empty.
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
        setPolygonsVisible(true);
    }

    @Override
    public void hide() {
        setPolygonsVisible(false);
    }

}
