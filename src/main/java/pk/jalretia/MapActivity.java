/*
 * Runs the main map screen: it shows a Google map, requests a start-info file and update times
 * over HTTP with Volley, offers download methods that turn KML or CSV responses into line-based
 * text files in private storage, and loads those files as map layers. The field state moves from
 * START to WAIT_START_INFO on the first onResume and to ALL_FINISHED in startMapLayers, and
 * tracking can only start in ALL_FINISHED. GPS tracking registers this activity to follow the
 * camera and a separate listener to record the trace, which a ShipTraceLayer draws. Camera
 * position, map type and the follow flag are written to default preferences in onDestroy and read
 * back in onCreate and initMap. State, update times and tracking survive recreation through the
 * instance-state bundle.
 */
package pk.jalretia;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import pk.jalretia.data.TraceTable;
import pk.jalretia.overlay.Layer;
import pk.jalretia.overlay.MarkerLayer;
import pk.jalretia.overlay.ShipTraceLayer;
import pk.jalretia.util.FileUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Acts as the listener for location, clicks, Volley errors, camera moves, info-window clicks,
 * layer readiness and dialog buttons, so helper listeners and dialogs report back through these
 * methods.
 */
public class MapActivity extends Activity implements LocationListener, View.OnClickListener,
        Response.ErrorListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener,
        LayersReadyListener, DialogResultListener {

    /**
     * Names of files kept beside the layer files; System_info.txt, hanrei.png and dephan.png are
     * read from the files directory by showSystemInfo, showExample and startMapLayers.
     */
    static final String[] FILE_NAMES = { "System_info.txt", "hanrei.png", "dephan.png" };

    /**
     * Three names plus seven, so 10; package-visible for use outside this class.
     */
    static final int FILE_COUNT = FILE_NAMES.length + 7;

    /** 状態：起動直後 */
    private static final int START = 0;

    /** 状態：インターネット接続中 */
    private static final int WAIT_START_INFO = 1;

    /** 状態：初期化完了 */
    private static final int ALL_FINISHED = 2;

    /** 戻るキーを2回押す間隔（ミリ秒） */
    private static final int BACK_INTERVAL = 4000;

    /**
     * Holds the map fragment and every dialog; each dialog is shown under a tag and looked up by
     * that tag first, so a second tap does not stack a duplicate.
     */
    FragmentManager fragmentManager;

    private MapFragment mapFragment;

    /**
     * Null until the fragment's map is available; initMap tries again on each onResume, and
     * several methods check for null before using it.
     */
    private GoogleMap googleMap;

    private RequestQueue requestQueue;

    private ImageView guideImage;

    private TextView gpsText;

    /**
     * Set only in onCreateOptionsMenu; setMapType does nothing before then.
     */
    private Menu menu;

    /**
     * Receives GPS fixes at the trace interval, separately from this activity's own fixes, and is
     * registered and removed together with them.
     */
    private LocationListener traceListener = new TraceLocationListener(this);

    /**
     * One of START, WAIT_START_INFO or ALL_FINISHED; saved in the instance state so a recreated
     * activity does not repeat the startup request.
     */
    private int state;

    /**
     * True while GPS tracking runs; it drives the trace layer and the guide button's selected
     * look, and it blocks the settings screen.
     */
    private boolean guiding;

    /**
     * When true, each location update recenters the camera; any camera move not flagged through
     * cameraMovedByLocation clears it.
     */
    private boolean centerOnLocation;

    /**
     * Set just before a programmatic camera move so the next onCameraChange knows the user did not
     * pan; onCameraChange resets it.
     */
    private boolean cameraMovedByLocation;

    private View areaDataView;

    /**
     * Holds a deadline, not the press time: a second back press finishes the activity only at or
     * before this value.
     */
    private long lastBackPress = 0;

    /**
     * Not saved across recreation; a null list in ALL_FINISHED makes onResume rebuild it through
     * startMapLayers.
     */
    ArrayList<Layer> layers;

    private ShipTraceLayer shipTraceLayer;

    private MarkerInfoWindowAdapter markerInfoWindowAdapter;

    /**
     * startMapLayers stores index 1 as the update time, so this needs at least two entries by
     * then.
     */
    String[] updateTimes;

    /**
     * Toggled between GoogleMap.MAP_TYPE_NORMAL and MAP_TYPE_SATELLITE; persisted in onDestroy and
     * in the instance state.
     */
    private int mapType;

    /**
     * Applies the type and relabels the menu item to offer the other type; for example, with
     * MAP_TYPE_NORMAL the item shows the satellite title. If the map or the menu is missing, even
     * the field stays unchanged.
     */
    private void setMapType(int mapType) {
        if ((googleMap != null) && (menu != null)) {
            this.mapType = mapType;
            MenuItem mapMenu = menu.findItem(R.id.map);
            if (this.mapType == GoogleMap.MAP_TYPE_NORMAL) {
                mapMenu.setTitle(R.string.menu_map_satellite);
            } else if (this.mapType == GoogleMap.MAP_TYPE_SATELLITE) {
                mapMenu.setTitle(R.string.menu_map_normal);
            }
            googleMap.setMapType(this.mapType);
        }
    }

    /**
     * Shows or hides every loaded layer; a null list, before loading, is a no-op.
     */
    private void setLayersVisible(boolean visible) {
        if (layers != null) {
            for (Layer layer : layers) {
                if (visible) {
                    layer.show();
                } else {
                    layer.hide();
                }
            }
        }
    }

    // ---- KML ----------------------------------------

    /**
     * KML ダウンロード
     */
    void downloadKml(final String[] fileNames, final int index) {
        // A null array or an index outside the array ends the sequence quietly without sending a
        // request.
        if ((fileNames == null) || (index < 0) || (index >= fileNames.length)) {
            return;
        }
        final String layerName = fileNames[index];
        // Fetches the layer file by name; a success goes to KmlSaveListener, which receives the
        // name, the index and the whole array, and a failure goes to onErrorResponse.
        requestQueue.add(new TextRequest(Method.GET, "http://www.river-navi.example/info/" + layerName,
        // 変換済みデータを保存
        new KmlSaveListener(this, layerName, index, fileNames),
        // エラー処理
        this));
    }

    /**
     * KML -> テキスト
     * 
     * @param data
     * @param layerName
     * @return true:成功
     */
    boolean copyLine(byte[] data, String layerName) {
        // Converts the first KML folder into comma-separated records appended to a private file
        // named after the layer: 0,width,,color per LineStyle, 1,,,name before each coordinate
        // block, 2,latE6,lngE6, per point and 3,,, after the block. Returns false if the file
        // cannot be opened or written.
        boolean result = true;
        FileOutputStream out = null;
        try {
            // MODE_APPEND keeps earlier output, so repeated calls for one layer add to the same
            // file; refreshLayers empties the directory first.
            out = openFileOutput(layerName, Context.MODE_APPEND);
            // Decodes with the platform default charset, unlike the Shift_JIS readers further
            // down.
            BufferedReader in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data)));
            String name = "";
            String color = "";
            String width = "";
            String line = null;
            String tag = null;
            // Parser state: -1 outside, 0 inside LineStyle, 1 inside a Folder, 2 after a name, 3
            // inside coordinates.
            int state = -1;
            while ((line = in.readLine()) != null) {
                // Tags are matched against whole trimmed lines, so each tag must sit on its own
                // line; only name, color and width are read as inline elements.
                line = line.trim();
                if (line.equals("<LineStyle>")) {
                    state = 0;
                } else if (line.equals("</LineStyle>")) {
                    state = -1;
                    // Written when the style closes, using the last color and width read; a value
                    // never seen stays an empty string.
                    out.write(new StringBuilder("0").append(",")
                                                     .append(width)
                                                     .append(",")
                                                     .append(",")
                                                     .append(color).append("\n").toString()
                                                                                .getBytes());
                } else if (line.equals("<Folder>") || (line.indexOf("<Folder ") > -1)) {
                    // A folder opens on a bare tag or on a tag carrying attributes.
                    state = 1;
                } else if (line.equals("</Folder>")) {
                    // 最初のフォルダの終わりで読込み終了
                    break;
                } else if (line.equals("<coordinates>")) {
                    // Coordinates count only after a name (state 2); in an unnamed block state
                    // stays 1, so its point lines fall into the name check and are dropped.
                    if (state == 2) {
                        state = 3;
                        out.write(new StringBuilder("1").append(",").append(",").append(",").append(name)
                                                          .append("\n")
                                                          .toString().getBytes());
                    }
                } else if (line.equals("</coordinates>")) {
                    // Returns to state 1 so the next name in the same folder starts a new group of
                    // records.
                    if (state == 3) {
                        state = 1;
                        out.write(new StringBuilder().append(3).append(",,,").append("\n")
                                                     .toString().getBytes());
                    }
                } else if (state == 1) {
                    // The text after the CDATA prefix is cut at the first ']': for
                    // <name><![CDATA[Bridge]]></name> the remainder Bridge]]></name> gives Bridge.
                    // The prefix is taken to start the trimmed line, and an empty name yields an
                    // empty string because p must be above 0.
                    if ((line.length() > 25) && (line.indexOf("<name><![CDATA[") > -1)) {
                        state = 2;
                        tag = "<name><![CDATA[";
                        name = line.substring(tag.length());
                        int p = name.indexOf("]");
                        name = p > 0 ? name.substring(0, p) : "";
                    } else if ((line.length() > 13) && (line.indexOf("<name>") > -1)) {
                        state = 2;
                        tag = "<name>";
                        name = line.substring(tag.length());
                        int p = name.indexOf("<");
                        name = p > 0 ? name.substring(0, p) : "";
                    }
                } else if (state == 3) {
                    // KML puts longitude first; for 139.5,35.25,0 the latitude becomes 35250000
                    // and the longitude 139500000, scaled by 1e6 and truncated toward zero by the
                    // int cast.
                    String[] xys = line.split(",");
                    Double lat = Double.parseDouble(xys[1]);
                    Double lng = Double.parseDouble(xys[0]);
                    int latE6 = (int) (lat * 1e6);
                    int lngE6 = (int) (lng * 1e6);
                    out.write(new StringBuilder().append(2).append(",").append(latE6)
                                                 .append(",").append(lngE6)
                                                 .append(",").append("\n").toString()
                                                                          .getBytes());
                } else if (state == 0) {
                    // Color and width are cut at the first '<'; lines of seven characters or fewer
                    // are ignored here.
                    if (line.length() > 7) {
                        if (line.indexOf("<color>") > -1) {
                            color = line.substring("<color>".length());
                            int p = color.indexOf("<");
                            color = p > 0 ? color.substring(0, p) : "";
                        } else if (line.indexOf("<width>") > -1) {
                            width = line.substring("<width>".length());
                            int p = width.indexOf("<");
                            width = p > 0 ? width.substring(0, p) : "";
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            // Only the output stream needs closing; the reader wraps an in-memory array.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    void showMessage(final int messageId) {
        Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_LONG).show();
    }

    private void updateTraceLayer(boolean show) {
        if (shipTraceLayer != null) {
            if (show) {
                shipTraceLayer.show();
            } else {
                shipTraceLayer.hide();
            }
        }
    }

    // ---- KML (Shift_JIS) ----------------------------------------

    /**
     * KML ダウンロード
     */
    void downloadTextFiles(final String[] fileNames, final int index) {
        // Same bounds rule as downloadKml: a null array or an out-of-range index sends nothing.
        if ((fileNames == null) || (index < 0) || (index >= fileNames.length)) {
            return;
        }
        final String layerName = fileNames[index];
        // The response goes to TextSaveListener, which receives the name, the index and the whole
        // array.
        requestQueue.add(new TextRequest(Method.GET, "http://www.river-navi.example/info/" + layerName,
        // 変換済みデータを保存
        new TextSaveListener(this, layerName, index, fileNames),
        // エラー処理
        this));
    }

    /**
     * KML -> テキスト
     * 
     * @param data
     * @param layerName
     * @return true:成功
     */
    boolean copyIcon(byte[] data, String layerName) {
        // Turns each point of the first KML folder into latE6,lngE6,,name lines, decoding the
        // input and encoding the output as Shift_JIS. Unlike copyLine it writes no style or block
        // records and recognizes only CDATA names.
        boolean result = true;
        FileOutputStream out = null;
        try {
            out = openFileOutput(layerName, Context.MODE_APPEND);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(
                    // KML -> byte[] -> Reader
                            new ByteArrayInputStream(data), "Shift_JIS"));
            String name = "";
            String line = null;
            String tag = null;
            int state = -1;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                // Only a bare <Folder> line opens the folder here; a tag with attributes does not.
                if (line.equals("<Folder>")) {
                    state = 1;
                } else if (line.equals("</Folder>")) {
                    // 最初のフォルダの終わりで読込み終了
                    break;
                } else if (line.equals("<coordinates>")) {
                    // A coordinate block is read only after a CDATA name, and every point in it is
                    // tagged with that name.
                    if (state == 2) {
                        state = 3;
                    }
                } else if (line.equals("</coordinates>")) {
                    if (state == 3) {
                        state = 1;
                    }
                } else if (state == 1) {
                    if ((line.length() > 25) && (line.indexOf("<name><![CDATA[") > -1)) {
                        state = 2;
                        tag = "<name><![CDATA[";
                        name = line.substring(tag.length());
                        int p = name.indexOf("]");
                        name = p > 0 ? name.substring(0, p) : "";
                    }
                } else if (state == 3) {
                    // For 139.5,35.25 under the name Gate this writes 35250000,139500000,,Gate.
                    String[] xys = line.split(",");
                    Double lat = Double.parseDouble(xys[1]);
                    Double lng = Double.parseDouble(xys[0]);
                    int latE6 = (int) (lat * 1e6);
                    int lngE6 = (int) (lng * 1e6);
                    out.write((new StringBuilder().append(latE6).append(",")
                                                  .append(lngE6).append(",").append(",")
                                                  .append(name).append("\n").toString())
                            .getBytes("Shift_JIS")
                            
                            );
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    // ---- CSV ----------------------------------------

    /**
     * CSV ダウンロード
     */
    void downloadIconFiles(final String[] fileNames, final int index) {
        // Same bounds rule as the KML downloads; the response goes to FileSaveListener.
        if ((fileNames == null) || (index < 0) || (index >= fileNames.length)) {
            return;
        }
        final String layerName = fileNames[index];
        // The response body is handled by FileSaveListener and errors by onErrorResponse.
        requestQueue.add(new TextRequest(Method.GET, "http://www.river-navi.example/info/" + layerName,
        // ファイル保存
        new FileSaveListener(this, layerName, index, fileNames),
        // エラー処理
        this));
    }

    /**
     * CSV -> テキスト
     * 
     * @param data
     * @param layerName
     * @return true:成功
     */
    boolean addMarker(byte[] data, String layerName) {
        // Converts a Shift_JIS CSV into latE6,lngE6,column6,column2 lines appended to the layer
        // file, taking latitude from column 8 and longitude from column 7, counted from zero.
        boolean result = true;
        FileOutputStream out = null;
        try {
            out = openFileOutput(layerName, Context.MODE_APPEND);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(
                    // CSV -> byte[]
                            new ByteArrayInputStream(data), "Shift_JIS"));

            int lineCount = 0;
            String line;
            while ((line = in.readLine()) != null) {
                // 1行目はヘッダー
                if (++lineCount < 2) {
                    continue;
                }
                String[] fields = line.split(",");
                // Rows with fewer than nine fields are skipped silently; for example, a row whose
                // column 8 is 35.25 and column 7 is 139.5 writes 35250000,139500000 followed by
                // columns 6 and 2.
                if (fields.length >= 9) {
                    String lat = fields[8];
                    String lng = fields[7];
                    out.write(new StringBuilder().append((int) (Double.parseDouble(lat) * 1e6))
                                                 .append(",")
                                                 .append((int) (Double.parseDouble(lng) * 1e6))
                                                 .append(",").append(fields[6])
                                                 .append(",").append(fields[2]).append("\n").toString()
                                                                                              .getBytes("Shift_JIS")
                            
                            );
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    // ----------------------------------------

    /**
     * 地図表示初期化。あるか無いか判断の後MapFragmentの取得と追加。
     */
    private void initMap() {
        // Reuses the fragment tagged map after recreation instead of adding a second one.
        mapFragment = (MapFragment) fragmentManager.findFragmentByTag("map");

        if (mapFragment == null) {
            mapFragment = new MapFragment();
            // The commit is asynchronous, so getMap below may still return null on first creation;
            // initMap runs again in onResume to pick the map up later.
            fragmentManager.beginTransaction().add(R.id.map, mapFragment, "map").commit();
            try {
                // A failure here is only reported by toast; the activity keeps running.
                MapsInitializer.initialize(this);
            } catch (Exception e) {
                e.printStackTrace();
                showMessage(R.string.message_map_initialization_failed);
            }
        }

        if (googleMap == null) {
            // Listeners, the adapter and the saved camera are applied only once, when the map is
            // first obtained.
            googleMap = mapFragment.getMap();
            if (googleMap != null) {
                // リスナーを追加
                googleMap.setOnCameraChangeListener(this);
                googleMap.setOnInfoWindowClickListener(this);
                // カスタムView
                if (markerInfoWindowAdapter == null) {
                    // Created once and handed to marker layers in loadLayers, so that method
                    // relies on it existing.
                    markerInfoWindowAdapter = new MarkerInfoWindowAdapter(getApplicationContext());
                }
                googleMap.setInfoWindowAdapter(markerInfoWindowAdapter);

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Restores the camera saved by onDestroy; the defaults apply on first run.
                float latitude = pref.getFloat(getString(R.string.pref_latitude), 35.785248f);
                float longitude = pref.getFloat(getString(R.string.pref_longitude), 139.730760f);
                float zoom = pref.getFloat(getString(R.string.pref_zoom), 16);
                float bearing = pref.getFloat(getString(R.string.pref_bearing), 0);
                float tilt = pref.getFloat(getString(R.string.pref_tilt), 0);
                // Flags the move as programmatic so onCameraChange keeps the centerOnLocation
                // setting.
                cameraMovedByLocation = true;
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(latitude,
                        longitude))
                                                                                                      .zoom(zoom)
                                                                                                      .bearing(bearing)
                                                                                                      .tilt(tilt).build()));
            }
        }
    }

    /**
     * Seeds missing tracking preferences from fixed positions of the resource value arrays: time
     * interval at index 3, distance at index 4, trace at index 2 and counter at index 0. Stored
     * user choices are left untouched, and the arrays must hold that many entries.
     */
    private void initPreferences() {
        Resources res = getResources();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit = pref.edit();
        if (!pref.contains(getString(R.string.pref_gps_time_interval))) {
            edit.putString(getString(R.string.pref_gps_time_interval), res.getStringArray(R.array.entryvalues_gps_time_interval)[3]);
        }
        if (!pref.contains(getString(R.string.pref_gps_distance_interval))) {
            edit.putString(getString(R.string.pref_gps_distance_interval), res.getStringArray(R.array.entryvalues_gps_distance_interval)[4]);
        }
        if (!pref.contains(getString(R.string.pref_trace_interval))) {
            edit.putString(getString(R.string.pref_trace_interval), res.getStringArray(R.array.entryvalues_trace_interval)[2]);
        }
        if (!pref.contains(getString(R.string.pref_conter_interval))) {
            edit.putString(getString(R.string.pref_conter_interval), res.getStringArray(R.array.entryvalues_conter_time_interval)[0]);
        }
        edit.apply();
    }

    /**
     * Builds layers from Layer.txt in private storage, one Shift_JIS line per layer; a missing
     * file throws, and startMapLayers reports that as a load failure.
     */
    final ArrayList<Layer> loadLayers() throws IOException {
        ArrayList<Layer> layers = new ArrayList<Layer>();
        FileInputStream in = null;
        BufferedReader reader = null;
        try {
            in = openFileInput("Layer.txt");
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            reader = new BufferedReader(new InputStreamReader(in, "Shift_JIS"));
            String layerInfo = null;
            while ((layerInfo = reader.readLine()) != null) {
                try {
                    System.out.println("layerInfo:" + layerInfo);
                    // Lines for which createLayer returns null or throws IllegalArgumentException
                    // are skipped, and the remaining lines still load.
                    Layer layer = Layer.createLayer(layerInfo);
                    if (layer != null) {
                        layers.add(layer);
                        // The visibility key is the visible-prefix string plus the layer id, with
                        // shown as the default. Kind 5 layers are cast to MarkerLayer and given
                        // the shared info window adapter.
                        layer.setVisible(pref.getBoolean(new StringBuilder(getString(R.string.pref_layer_visible)).append(layer.getLayerId())
                                                                                                                  .toString(), true));
                        // マーカーレイヤー
                        if (layer.getKind() == 5) {
                            ((MarkerLayer) layer).setMarkerAdapter(markerInfoWindowAdapter);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        return layers;
    }

    // ---- Update ----------------------------------------

    /** start_info.txt の取得 */
    private void requestStartInfo() {
        // The reply goes to StartInfoListener; errors go to onErrorResponse, which clears the
        // progress dialog that onResume showed.
        requestQueue.add(new ShiftJisStringRequest(Method.GET, "http://www.river-navi.example/info/start_info.txt",
                new StartInfoListener(this), this));
    }

    /** システム情報表示 */
    private void showSystemInfo() {
        // The tag check prevents a second info dialog; the file is decoded as Shift_JIS, and any
        // read failure shows the load-failed text instead.
        if (fragmentManager.findFragmentByTag("info") == null) {
            String text;
            InputStream in = null;
            try {
                in = openFileInput("System_info.txt");
                text = new String(FileUtils.readAll(in), "Shift_JIS");
            } catch (Exception e) {
                e.printStackTrace();
                text = getString(R.string.message_load_failed);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            }

            new AlertDialogBuilder(getApplicationContext()).setTitle(R.string.menu_info)
                                                           .setIcon(android.R.drawable.ic_menu_info_details)
                                                           .setMessage(text)
                                                           .setPositiveButton(R.string.word_ok)
                                                           .create().show(fragmentManager, "info");
        }
    }

    /** 例表示 */
    private void showExample() {
        // The title and the path of hanrei.png in the files directory travel as fragment
        // arguments, which survive recreation.
        ImageDialogFragment frag = (ImageDialogFragment) fragmentManager.findFragmentByTag("image");
        if (frag == null) {
            Bundle args = new Bundle();
            args.putString("title", getString(R.string.menu_example));
            args.putString("path", FileUtils.getFilesDirPath(getApplicationContext()) + "hanrei.png");
            frag = new ImageDialogFragment();
            frag.setArguments(args);
            frag.show(fragmentManager, "image");
        }
    }

    /** 表示レイヤーの選択 */
    private void showLayerDialog() {
        // Does nothing until layers are loaded; the list itself is passed as a Serializable
        // argument.
        if (layers != null) {
            LayerDialogFragment frag = (LayerDialogFragment) fragmentManager.findFragmentByTag("layer");
            if (frag == null) {
                Bundle args = new Bundle();
                args.putSerializable("layer", layers);
                frag = new LayerDialogFragment();
                frag.setArguments(args);
                frag.show(fragmentManager, "layer");
            }
        }
    }

    /** 配布バージョンの更新日リクエスト */
    void requestUpdateTime() {
        // The reply goes to UpdateTimeListener; onDialogButtonClick calls this once the user
        // accepts dialog 1.
        requestQueue.add(new ShiftJisStringRequest(Method.GET, "http://www.river-navi.example/info/updatetime.txt",
                new UpdateTimeListener(this), this));
    }

    final void refreshLayers() {
        // Deletes every file in private storage before fetching a new Layer.txt, so the
        // append-mode converters start from empty files; this also removes System_info.txt and the
        // images.
        deleteAllFiles();
        requestQueue.add(new TextRequest(Method.GET, "http://www.river-navi.example/info/Layer.txt",
                new LayerListListener(this), this));
    }

    final String getAppVersion() {
        String version = "";
        try {
            // An unknown package name leaves the empty string.
            version = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * リスナーの実装（共通初期化処理の結果）
     */
    @Override
    public void onLayersReady() {
        // Shows every layer once they report ready, whatever their saved visibility.
        setLayersVisible(true);
    }

    /**
     * リスナーの実装（ダイアログFragment）
     */
    @Override
    public void onDialogButtonClick(DialogInterface dialog, int id, int which, Bundle args) {
        // id identifies the dialog; 3 matches the GPS dialog from checkGpsEnabled and 4 the stop
        // dialog from onOptionsItemSelected.
        switch (id) {
            case 1:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // 同意
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // Stores acceptance before requesting the update time; declining closes the
                    // activity.
                    pref.edit().putBoolean(getString(R.string.pref_accept), true).apply();
                    // updatetime.txtチェック
                    requestUpdateTime();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    // 同意しない
                    finish();
                }
            break;
            case 2:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Webサイトへ
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.river-navi.example/")));
                    // The activity closes once the web page is opened.
                    finish();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    // Declining only shows a toast; the activity stays open.
                    showMessage(R.string.message_update_failed);
                }
            break;
            case 3:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // GPS設定画面
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivity(intent);
                }
            break;
            case 4:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Stops GPS updates first, then deletes every trace row through the content
                    // provider.
                    stopTracking();
                    getContentResolver().delete(TraceTable.TRACE.contentUri, null, null);
                }
            break;
            default:
            break;
        }
    }

    /**
     * リスナーの実装（通信エラー）
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Shared by every request in this class: it clears the progress helper and dialog but
        // leaves state as it was, so WAIT_START_INFO stays set and onResume does not resend the
        // start request.
        error.printStackTrace();
        ProgressHelper.clear(fragmentManager);
        ProgressDialogFragment.dismissProgressDialog(fragmentManager);
        // 更新失敗
        showMessage(R.string.message_update_no_confirm);
    }

    // ---- Location ----------------------------------------

    /**
     * GPS地物の追跡開始
     */
    protected void startTracking() {
        // Both registrations use the GPS provider and the same minimum distance; this activity
        // gets updates at minTime for the camera and the accuracy text, and traceListener gets
        // them at traceInterval.
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Values are stored as strings of integers in milliseconds or meters; the defaults here
        // apply only if initPreferences stored nothing.
        int minTime = Integer.parseInt(pref.getString(getString(R.string.pref_gps_time_interval), "1000"));
        int minDistance = Integer.parseInt(pref.getString(getString(R.string.pref_gps_distance_interval), "10"));
        int traceInterval = Integer.parseInt(pref.getString(getString(R.string.pref_trace_interval), "1000"));

        // 現在位置
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this);
        // トレース
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, traceInterval, minDistance, traceListener);

        // The trace layer, the guide button and the area panel are switched together.
        guiding = true;
        updateTraceLayer(guiding);
        guideImage.setSelected(guiding);

        centerOnLocation = true;
        areaDataView.setVisibility(View.VISIBLE);
        // Feeds both listeners the last network fix, if any, so the camera and the trace react
        // before the first GPS fix.
        Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            onLocationChanged(location);
            traceListener.onLocationChanged(location);
        }
    }

    /**
     * GPS地物の追跡停止
     */
    protected void stopTracking() {
        // Removes both GPS registrations; when not tracking, it only resets the views.
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(traceListener);
        manager.removeUpdates(this);
        guiding = false;
        updateTraceLayer(guiding);
        guideImage.setSelected(guiding);
        areaDataView.setVisibility(View.INVISIBLE);
    }

    // ---- 地図共通初期化（レイヤー読込み、トレース） ----------------------------------------

    protected void startMapLayers() {
        // Marks startup as complete, so tracking can now start.
        state = ALL_FINISHED;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Stores updateTimes[1] under the update-time key plus updatetime.txt; updateTimes must
        // already hold two entries.
        pref.edit().putString(getString(R.string.pref_update_time) + "updatetime.txt", updateTimes[1]).apply();
        try {
            // dephan.png
            String path = FileUtils.getFilesDirPath(getApplicationContext()) + "dephan.png";
            ((ImageView) findViewById(R.id.dephan)).setImageBitmap(BitmapFactory.decodeFile(path));
            // layers
            if (layers == null) {
                // Loaded once per instance; a recreated activity reloads because the list is not
                // saved.
                layers = loadLayers();
            }
            for (Layer layer : layers) {
                // Kind 1 layers read layer01_10.zip.txt, since the format fills %02d with 10.
                if (layer.getKind() == 1) {
                    layer.load(getApplicationContext(), googleMap,
                            new StringBuilder(String.format("layer01_%02d.zip", 10))
                                    .append(".txt").toString());
                    layer.show();
                }
            }
            // Starts at index 1, so the first layer gets no file in this loop; the layer at index
            // i reads the file numbered i+1, so index 1 reads layer02.zip.txt and index 11 reads
            // layer12.zip.txt.
            for (int i = 1; i < layers.size(); i++) {
                Layer layer = layers.get(i);
                layer.load(getApplicationContext(), googleMap,
                new StringBuilder(String.format("layer%02d.zip", i + 1)).append(".txt").toString());
                layer.show();
            }

            // 追跡レイヤー
            shipTraceLayer = new ShipTraceLayer();
            // The trace layer is attached with the loader manager and the map, then shown only
            // while tracking.
            shipTraceLayer.attach(getApplicationContext(), getLoaderManager(), googleMap);
            if (guiding) {
                shipTraceLayer.show();
            } else {
                shipTraceLayer.hide();
            }
        } catch (Exception e) {
            // Any failure, including a missing Layer.txt, gives one toast; layers loaded before
            // the failure stay, and the progress dialog is still dismissed.
            e.printStackTrace();
            // 読み込み失敗
            showMessage(R.string.message_load_failed);
        }

        // クリア
        ProgressDialogFragment.dismissProgressDialog(fragmentManager);
    }

    // ---- アクティビティーのライフサイクル ----------------------------------------

    /**
     * 戻るキーを2回押すと終了
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's down event is handled; other keys pass through.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            long now = System.currentTimeMillis();
            // Example: a press at t=1000 ms stores 5000 and shows a hint; a press at 3000 then
            // finishes and deletes the trace rows; a press at 6000 instead re-arms the deadline to
            // 10000.
            if (now <= lastBackPress) {
                finish();
                // トレースデータ削除
                getContentResolver().delete(TraceTable.TRACE.contentUri, null, null);
            } else {
                lastBackPress = now + BACK_INTERVAL;
                showMessage(R.string.message_backkey);
            }
            // Both presses are consumed, so the default back action never runs.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns true only when the GPS provider is on. Otherwise it shows at most one settings
     * dialog, id 3, and removes this activity's updates. A null manager also returns false.
     */
    public boolean checkGpsEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return true;
            } else if (fragmentManager.findFragmentByTag("gps") == null) {
                // ダイアログFragmentの多重表示を回避
                new AlertDialogBuilder(getApplicationContext(), 3).setIcon(android.R.drawable.ic_menu_mylocation)
                                                                  .setTitle(R.string.title_gps_settings)
                                                                  .setMessage(R.string.message_gps_settings)
                                                                  .setPositiveButton(R.string.word_yes)
                                                                  .setNegativeButton(R.string.word_no)
                                                                  .setCancelable(false)
                                                                  .create()
                                                                  .show(fragmentManager, "gps");
                // Only this activity's registration is removed here; traceListener stays
                // registered.
                manager.removeUpdates(this);
            }
        }
        return false;
    }

    /**
     * Deletes each top-level entry of the files directory by name; a missing directory or a null
     * listing deletes nothing.
     */
    public void deleteAllFiles() {
        File filesDir = getFilesDir();
        if (filesDir.exists()) {
            String[] fileNames = filesDir.list();
            if (fileNames != null) {
                for (String fileName : fileNames) {
                    deleteFile(fileName);
                }
            }
        }
    }

    /**
     * リスナーの実装（カメラ移動）
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Any move not flagged as programmatic is taken as a user pan and stops following the
        // location.
        if (!cameraMovedByLocation) {
            centerOnLocation = false;
        }
        cameraMovedByLocation = false;
        String msg = null;
        float zoom = cameraPosition.zoom;
        // Zoom is held between 11 and 18; a pinch to 19.5 moves back to 18 with the same target,
        // bearing and tilt and shows one notice dialog, and layers are not told about the
        // out-of-range move.
        if (cameraPosition.zoom > 18.0f) {
            // 最大ズームに戻す
            zoom = 18.0f;
            msg = getString(R.string.message_max_zoom);
        } else if (cameraPosition.zoom < 11.0f) {
            // 最小ズームに戻す
            zoom = 11.0f;
            msg = getString(R.string.message_min_zoom);
        }
        if (msg != null) {
            // ズームを範囲内に戻す
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(cameraPosition.target)
                                                                                                  .zoom(zoom)
                                                                                                  .bearing(cameraPosition.bearing)
                                                                                                  .tilt(cameraPosition.tilt).build()));
            // アラート
            // ダイアログFragmentの多重表示を回避
            if (fragmentManager.findFragmentByTag("zoom") == null) {
                new AlertDialogBuilder(getApplicationContext()).setTitle(R.string.word_attention)
                                                               .setMessage(msg)
                                                               .setCancelable(false)
                                                               .setPositiveButton(R.string.word_ok)
                                                               .create().show(fragmentManager, "zoom");
            }
        } else if (layers != null) {
            // Each layer receives only in-range positions and can react to the new zoom or
            // viewport.
            for (Layer layer : layers) {
                layer.onCameraMove(cameraPosition);
            }
        }
    }

    /**
     * リスナーの実装（ClickListener）
     */
    @Override
    public void onClick(View v) {
        // Only the exit view is wired to this listener in onCreate.
        if (v.getId() == R.id.exit) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        fragmentManager = getFragmentManager();
        // One Volley queue per activity, started in onResume and stopped in onPause.
        requestQueue = Volley.newRequestQueue(this);
        guideImage = (ImageView) findViewById(R.id.guide);
        areaDataView = findViewById(R.id.area_data);
        gpsText = (TextView) findViewById(R.id.gps);
        findViewById(R.id.exit).setOnClickListener(this);
        // Defaults are seeded before any tracking preference is read.
        initPreferences();
        // A fresh start reads the map type and follow flag from preferences; a recreation takes
        // them from the bundle, which uses the preference key strings as bundle keys.
        if (savedInstanceState == null) {
            state = START;
            updateTimes = null;
            guiding = false;
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            mapType = pref.getInt(getString(R.string.pref_map_type), GoogleMap.MAP_TYPE_NORMAL);
            centerOnLocation = pref.getBoolean(getString(R.string.pref_map_center), false);
        } else {
            state = savedInstanceState.getInt("state", START);
            updateTimes = savedInstanceState.getStringArray("update_times");
            guiding = savedInstanceState.getBoolean("guide", false);
            mapType = savedInstanceState.getInt(getString(R.string.pref_map_type), GoogleMap.MAP_TYPE_NORMAL);
            centerOnLocation = savedInstanceState.getBoolean(getString(R.string.pref_map_center), false);
        }
        // onResume calls this again because the map may not be ready yet.
        initMap();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map, menu);
        this.menu = menu;
        // This is the first point where setMapType can work, since it needs the menu.
        setMapType(mapType);
        return true;
    }

    /**
     * Stops tracking, then saves the camera, the map type and the follow flag for initMap and
     * onCreate on the next launch.
     */
    @Override
    protected void onDestroy() {
        // 追跡停止
        stopTracking();
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        // The camera is skipped when the map never loaded, leaving the earlier saved position.
        CameraPosition camera = googleMap == null ? null : googleMap.getCameraPosition();
        if (camera != null) {
            edit.putFloat(getString(R.string.pref_latitude), (float) (camera.target.latitude));
            edit.putFloat(getString(R.string.pref_longitude), (float) (camera.target.longitude));
            edit.putFloat(getString(R.string.pref_zoom), camera.zoom);
            edit.putFloat(getString(R.string.pref_bearing), camera.bearing);
            edit.putFloat(getString(R.string.pref_tilt), camera.tilt);
        }
        edit.putInt(getString(R.string.pref_map_type), mapType);
        edit.putBoolean(getString(R.string.pref_map_center), centerOnLocation);
        edit.apply();
        super.onDestroy();
    }

    /**
     * リスナーの実装（吹き出しClick、非表示処理）
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        // Tapping the info window only closes it.
        marker.hideInfoWindow();
    }

    // ---- Map ----------------------------------------

    /**
     * リスナーの実装（位置更新）
     */
    @Override
    public void onLocationChanged(Location location) {
        // Shows the fix's accuracy in meters as raw float text.
        gpsText.setText(String.valueOf(location.getAccuracy()));
        CameraPosition camera = googleMap == null ? null : googleMap.getCameraPosition();
        // Recenters only while following; zoom, bearing and tilt are kept, and the move is flagged
        // so onCameraChange keeps following.
        if (centerOnLocation && (camera != null)) {
            cameraMovedByLocation = true;
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(location.getLatitude(),
                    location.getLongitude()))
                                                                                                   .zoom(camera.zoom)
                                                                                                   .bearing(camera.bearing)
                                                                                                   .tilt(camera.tilt).build()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.map:
                // Toggles between normal and satellite; any other type is left as it is.
                if (mapType == GoogleMap.MAP_TYPE_NORMAL) {
                    setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else if (mapType == GoogleMap.MAP_TYPE_SATELLITE) {
                    setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            break;
            case R.id.layer:
                showLayerDialog();
            break;
            case R.id.start_end:
                // Tracking is refused until startup reaches ALL_FINISHED; while tracking, this
                // item opens the stop dialog, id 4, instead.
                if (state != ALL_FINISHED) {
                    // 更新が完了してない
                    showMessage(R.string.message_update_incomplete);
                } else {
                    if (guiding) {
                        if (fragmentManager.findFragmentByTag("stop") == null) {
                            new AlertDialogBuilder(getApplicationContext(), 4).setIcon(android.R.drawable.ic_menu_info_details)
                                                                              .setTitle(R.string.title_guide_stop)
                                                                              .setPositiveButton(R.string.title_guide_stop)
                                                                              .setNegativeButton(R.string.word_cancel)
                                                                              .setCancelable(false)
                                                                              .create()
                                                                              .show(fragmentManager, "stop");
                        }
                    } else if (checkGpsEnabled()) {
                        // 追跡開始
                        startTracking();
                    }
                }
            break;
            case R.id.location:
                // Turns following back on and animates to the last network fix; with no fix or no
                // map only the flags change, and later location updates recenter.
                centerOnLocation = true;
                cameraMovedByLocation = true;
                CameraPosition camera = googleMap == null ? null : googleMap.getCameraPosition();
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if ((camera != null) && (location != null)) {
                    camera = new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude()))
                                                         .zoom(camera.zoom).bearing(camera.bearing)
                                                         .tilt(camera.tilt).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(camera));
                }
            break;
            case R.id.settings:
                // Settings open only when not tracking; the interval values are read only in
                // startTracking.
                if (guiding) {
                    // 設定は追跡中不可能
                    showMessage(R.string.message_cant_settings);
                } else {
                    Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses a settings activity already on top of the
                    // stack instead of stacking another.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            break;
            case R.id.example:
                showExample();
            break;
            case R.id.info:
                showSystemInfo();
            break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 通信停止
        if (requestQueue != null) {
            // Stops dispatching; requests added meanwhile wait until onResume restarts the queue.
            requestQueue.stop();
        }
    }

    /**
     * Provider changes are ignored; checkGpsEnabled tests the GPS provider when tracking is
     * requested.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 地図作成
        initMap();
        // 通信許可
        if (requestQueue != null) {
            // Restarts dispatch of any requests queued while paused.
            requestQueue.start();
        }
        // INFORMATIONリクエスト
        if (state == START) {
            // Only the first resume of a fresh instance sends the start_info.txt request with a
            // spinner; WAIT_START_INFO then prevents a repeat.
            state = WAIT_START_INFO;
            ProgressHelper.show(getApplicationContext(), fragmentManager, R.string.message_check_update, ProgressDialog.STYLE_SPINNER);
            requestStartInfo();
        } else if ((state == ALL_FINISHED) && (layers == null)) {
            // After recreation in ALL_FINISHED the layers must be rebuilt, since the bundle does
            // not hold them.
            startMapLayers();
        }
        // 追跡途中
        if (guiding) {
            // Registers GPS updates again when tracking was active, including after recreation
            // from the bundle.
            startTracking();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Neither the layers nor the map are saved; onResume rebuilds them from state.
        savedInstanceState.putInt("state", state);
        savedInstanceState.putStringArray("update_times", updateTimes);
        savedInstanceState.putBoolean("guide", guiding);
        savedInstanceState.putInt(getString(R.string.pref_map_type), mapType);
        savedInstanceState.putBoolean(getString(R.string.pref_map_center), centerOnLocation);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

}
