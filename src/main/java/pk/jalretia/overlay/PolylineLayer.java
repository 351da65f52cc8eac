/*
 * Builds polylines from a Shift_JIS data file of flagged records, keyed by the first field. 0 sets
 * width and colour, 1 starts a line with that style, 2 adds a point, and 3 adds the line to the
 * map; other values are ignored. Each new line takes the layer's visible flag at load time. show
 * and hide later combine that flag with their own argument.
 */
package pk.jalretia.overlay;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PolylineLayer extends Layer {
    /**
     * Null until the first load; holds every polyline added so clear, show and hide can reach
     * them.
     */
    private ArrayList<Polyline> polylines = null;

    protected PolylineLayer(String[] fields) {
        super(fields);
    }

    /**
     * Polylines are shown only when the layer flag and shown are both true.
     */
    private void setPolylinesVisible(boolean shown) {
        if (polylines != null) {
            boolean visible = isVisible();
            for (Polyline g : polylines) {
                g.setVisible(visible && shown);
            }
        }
    }

    public void clearPolylines() {
        if (polylines != null) {
            for (Polyline g : polylines) {
                g.remove();
            }
            polylines.clear();
        }
    }

    @Override
    public void onCameraMove(CameraPosition position) {
    }

    @Override
    public boolean load(Context context, GoogleMap map, String fileName) {

        // Removes lines from any earlier load first, so a reload replaces them instead of adding
        // copies.
        clearPolylines();
        polylines = new ArrayList<Polyline>();
        InputStream is = null;
        try {
            is = context.openFileInput(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "Shift_JIS"));
            int lineWidth = 1;
            // Until a style record appears the width is 1 and the colour is 0, which is fully
            // transparent.
            int argb = 0;

            PolylineOptions route = null;
            for (String line; (line = reader.readLine()) != null; ) {
                String[] v = line.split(",");
                // Each line must start with a numeric flag.
                int flag = Integer.parseInt(v[0]);
                if (flag == 2) {
                    //座標
                    if (route != null) {
                        // Point records before any start record are ignored. Coordinates are in
                        // millionths of a degree.
                        route.add(toLatLng(Integer.parseInt(v[1]), Integer.parseInt(v[2])));
                    }
                } else if (flag == 1) {
                    //ルート名・区間名
                    route = new PolylineOptions();
                    route.visible(isVisible());
                    route.color(argb);
                    route.width(lineWidth);
                } else if (flag == 3) {
                    //ルート末
                    if (route != null) {
                        polylines.add(map.addPolyline(route));
                    }
                } else if (flag == 0) {
                    //ラインの上書き
                    try {
                        // A width with a dot is parsed as a float and truncated, so "2.9" gives 2.
                        if (v[1].indexOf(".") > -1) {
                            lineWidth = (int) Float.parseFloat(v[1]);
                        } else {
                            lineWidth = Integer.parseInt(v[1]);
                        }

                        if (4 <= v.length) {
                            String hex = v[3];
                            // The colour is eight hex digits in the order alpha, blue, green, red.
                            // "80FF8000" gives a 128, b 255, g 128, r 0, so Color.argb(128, 0,
                            // 128, 255).
                            int a = Integer.decode("0x" + hex.substring(0, 2));
                            int b = Integer.decode("0x" + hex.substring(2, 4));
                            int g = Integer.decode("0x" + hex.substring(4, 6));
                            int r = Integer.decode("0x" + hex.substring(6, 8));

                            argb = Color.argb(a, r, g, b);
                        } else {
                            // With fewer than four fields the colour falls back to opaque black.
                            argb = Color.BLACK;
                        }

                    } catch (Exception e) {
                        // A bad style record ends the load with false. Lines already added stay
                        // until the next load or clearPolylines.
                        e.printStackTrace();
                        return false;
                    }

                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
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
        setPolylinesVisible(true);
    }

    @Override
    public void hide() {
        setPolylinesVisible(false);
    }

}
