/*
 * Draws routes read from a data file as polylines, and marks each route's first and last points
 * with an optional ground image and a text label marker. load clears earlier content and decodes
 * the image named by the extra field. It then walks records keyed by their first field: 0 sets
 * width and colour, 1 starts a route and renders its label, 2 adds a point, and 3 puts the route
 * and its end marks on the map. Everything is added hidden, so show must run to display it.
 * onCameraMove keeps the images turned with the camera bearing.
 */
package pk.jalretia.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import pk.jalretia.util.FileUtils;

public class RouteLayer extends Layer {
    /**
     * Opaque blue, used as the starting colour and whenever a style record has no colour field.
     */
    private static final int defaultColor = Color.argb(255, 0, 0, 255);
    /**
     * Decoded on each load from the extra field, or null when extra is empty. Every end image on
     * the map is made from this one bitmap.
     */
    private Bitmap overlayImage = null;
    private ArrayList<Polyline> polylines = null;
    private ArrayList<GroundOverlay> overlays = null;
    /**
     * Holds the rendered label bitmaps so clearAll can recycle them once their markers are gone.
     */
    private ArrayList<Bitmap> labelBitmaps = null;
    private ArrayList<Marker> markers = null;

    protected RouteLayer(String[] fields) {
        super(fields);
    }

    /**
     * Renders the text into an alpha-only bitmap sized to fit. The width is the measured text
     * width plus 0.5, truncated, so 47.7 px becomes 48. The height is bottom minus top from the
     * font metrics.
     */
    private static Bitmap renderLabel(String label, Paint paint) {
        float width = paint.measureText(label);

        Paint.FontMetrics fm = paint.getFontMetrics();
        float height = (fm.bottom - fm.top);
        width += 0.5f;

        Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ALPHA_8);
        Canvas c = new Canvas(bitmap);
        // Places the baseline one ascent below the top edge, so ascending glyphs start at the top
        // of the bitmap.
        height = -paint.ascent();
        c.drawText(label, 0, height, paint);
        return bitmap;
    }

    /**
     * Polylines, images and markers follow one rule: each is shown only when the layer flag and
     * shown are both true.
     */
    private void setLayerVisible(boolean shown) {
        boolean visible = isVisible();
        if (polylines != null) {
            for (Polyline g : polylines) {
                g.setVisible(visible && shown);
            }
        }
        if (overlays != null) {
            for (GroundOverlay g : overlays) {
                g.setVisible(visible && shown);
            }
        }
        if (markers != null) {
            for (Marker m : markers) {
                m.setVisible(visible && shown);
            }
        }
    }

    /**
     * Leaves all four lists empty but still allocated, ready for the next load to refill.
     */
    public void clearAll() {
        if (polylines != null) {
            for (Polyline g : polylines) {
                g.remove();
            }
            polylines.clear();
        }
        if (overlays != null) {
            for (GroundOverlay g : overlays) {
                g.remove();
            }
            overlays.clear();
        }
        if (labelBitmaps != null) {
            for (Bitmap b : labelBitmaps) {
                b.recycle();
            }
            labelBitmaps.clear();
        }
        if (markers != null) {
            for (Marker m : markers) {
                m.remove();
            }
            markers.clear();
        }
    }

    @Override
    public void onCameraMove(CameraPosition position) {
        // Only the ground images turn. Matching their bearing to the camera's keeps them upright
        // on screen as the map rotates.
        if (overlays != null) {
            for (GroundOverlay g : overlays) {
                g.setBearing(position.bearing);
            }
        }
    }

    @Override
    public boolean load(Context context, GoogleMap map, String fileName) {

        clearAll();
        // An empty or missing extra means this layer draws no end images.
        if (getExtra() != null && !getExtra().isEmpty()) {
            overlayImage = BitmapFactory.decodeFile(FileUtils.getFilesDirPath(context) + getExtra());
        } else {
            overlayImage = null;
        }
        polylines = new ArrayList<Polyline>();
        overlays = new ArrayList<GroundOverlay>();
        labelBitmaps = new ArrayList<Bitmap>();
        markers = new ArrayList<Marker>();
        InputStream is = null;
        try {
            is = context.openFileInput(fileName);
            // Until a style record changes them, routes use width 3 and opaque blue.
            int lineWidth = 3;
            int argb = defaultColor;
            // One paint renders every label: anti-aliased black text at size 24.
            Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            labelPaint.setColor(Color.BLACK);
            labelPaint.setTextSize(24.0f);

            PolylineOptions route = null;
            Bitmap labelBitmap = null;
            // Reads with the platform default charset, not Shift_JIS.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            for (String line; (line = reader.readLine()) != null; ) {
                String[] v = line.split(",");
                // Each line must start with a numeric flag.
                int flag = Integer.parseInt(v[0]);
                // The width is parsed as a float and truncated, so "3.5" gives 3. The colour is
                // eight hex digits in the order alpha, blue, green, red, so "FF0000FF" gives
                // opaque red.
                if (flag == 0) {
                    //ラインの上書き
                    lineWidth = (int) Float.parseFloat(v[1]);
                    if (4 <= v.length) {
                        String hex = v[3];
                        int a = Integer.decode("0x" + hex.substring(0, 2));
                        int b = Integer.decode("0x" + hex.substring(2, 4));
                        int g = Integer.decode("0x" + hex.substring(4, 6));
                        int r = Integer.decode("0x" + hex.substring(6, 8));
                        argb = Color.argb(a, r, g, b);
                    } else {
                        argb = defaultColor;
                    }
                    // Style records stop here, so they never change the current route.
                    continue;
                }
                if (flag == 2) {
                    //座標
                    if (route != null) {
                        // Points that come before any start record are dropped.
                        route.add(toLatLng(Integer.parseInt(v[1]), Integer.parseInt(v[2])));
                    }
                } else if (flag == 1) {
                    //ルート名・区間名
                    route = new PolylineOptions();
                    // Routes start hidden, so show must run to display them.
                    route.visible(false);
                    route.color(argb);
                    route.width(lineWidth);
                    if (4 <= v.length) {
                        // The fourth field is the label text. The bitmap stays current until the
                        // next start record, so the end record uses it.
                        labelBitmap = renderLabel(v[3], labelPaint);
                    } else {
                        labelBitmap = null;
                    }
                    // Each rendered label is kept for recycling, even when its route never reaches
                    // an end record.
                    if (labelBitmap != null) labelBitmaps.add(labelBitmap);
                } else if (flag == 3) {
                    //ルート末
                    if (route != null) {
                        polylines.add(map.addPolyline(route));
                        //ラベルを表示
                        List<LatLng> points = route.getPoints();
                        // Images and label markers go at the first point. They go at the last
                        // point too only if the route has more than one point, so a single-point
                        // route gets one of each and a route without points none.
                        for (int i = 0; (i < 2) && (i < points.size()); i++) {
                            int index = 0;
                            if (i != 0) {
                                index = points.size() - 1;
                                if (index <= 0) {
                                    break;
                                }
                            }//end i!=0
                            LatLng point = points.get(index);
                            if (overlayImage != null) {
                                GroundOverlayOptions overlay = new GroundOverlayOptions();
                                overlay.visible(false);
                                overlay.image(BitmapDescriptorFactory.fromBitmap(overlayImage));
                                // The width in metres equals the image's pixel width, so a 64 px
                                // image spans 64 m, and the height follows the image's aspect
                                // ratio. The image is centred on the point by default.
                                overlay.position(new LatLng(point.latitude, point.longitude), overlayImage.getWidth());
                                overlays.add(map.addGroundOverlay(overlay));
                            }//end ground image != null
                            if (labelBitmap != null) {
                                //マーカー
                                MarkerOptions marker = new MarkerOptions();
                                marker.visible(false);
                                marker.icon(BitmapDescriptorFactory.fromBitmap(labelBitmap));
                                marker.position(new LatLng(point.latitude, point.longitude));
                                // Centres the label on the route's end point; both end markers
                                // share the same label bitmap.
                                marker.anchor(0.5f, 0.5f);
                                Marker m = map.addMarker(marker);
                                markers.add(m);
                            }//end labelBitmap != null
                        }//end for start / end
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // A missing file or a read error returns false. Routes added earlier in the file stay
            // on the map until the next load or clearAll.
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
        setLayerVisible(true);
    }

    @Override
    public void hide() {
        setLayerVisible(false);
    }
}
