/*
 * Tests the map screen once start-up has finished. Before each test, InfoServer starts with the
 * sample data and the terms are marked accepted; each test then gets a MapActivity from
 * Launcher.start, which waits for the server's answers. Helpers find markers by title, compare
 * images with the sample files, and build camera positions with bearing 30 and tilt 10, so only
 * target and zoom vary. restart tears the activity down through pause, stop and destroy, then
 * starts a new one, to check what is kept between launches.
 */
package pk.jalretia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pk.jalretia.data.TraceTable;
import pk.jalretia.stubs.InfoServer;

/** The map screen after the start-up and data update: marker windows, the menu, zoom limits, leaving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapScreenTest {

    private InfoServer server;

    @Before
    public void startServer() throws Exception {
        server = new InfoServer(InfoServer.SAMPLE).start();
        prefs().edit().putBoolean("accept", true).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private ActivityController<MapActivity> start() {
        return Launcher.start(server);
    }

    private ActivityController<MapActivity> restart(ActivityController<MapActivity> controller) {
        // Preferences and files stay in place within a test, so the new activity reads what the
        // old one saved, and it waits on the server again.
        controller.pause().stop().destroy();
        return start();
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        // Throws AssertionError, so a missing marker fails the test with its title in the message.
        throw new AssertionError("no marker " + title);
    }

    private static Bitmap sample(String name) {
        // Reads the same sample folder the server serves. A name such as "layer05.zip/photo1.png"
        // is a path inside that folder.
        return BitmapFactory.decodeFile(new File(InfoServer.SAMPLE, name).getPath());
    }

    private static CameraPosition camera(double lat, double lng, float zoom) {
        // Bearing and tilt are fixed, so the equality checks also show that the activity keeps
        // them whenever it moves the camera.
        return new CameraPosition.Builder().target(new LatLng(lat, lng)).zoom(zoom).bearing(30).tilt(10).build();
    }

    /** The last known network location, as the location menu reads it. */
    private void lastKnown(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider's last known location is set, and that is what the location
        // menu uses here.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(lat, lng));
    }

    private static Location location(double lat, double lng) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /** The title of the map-type item in the action bar's menu, as the user sees it. */
    private static String mapMenuTitle(MapActivity activity) {
        // The action bar is a Toolbar whose id is looked up by name among the platform's
        // resources. Its menu holds the item title the user sees.
        int bar = Resources.getSystem().getIdentifier("action_bar", "id", "android");
        Toolbar toolbar = (Toolbar) activity.getWindow().getDecorView().findViewById(bar);
        return toolbar.getMenu().findItem(R.id.map).getTitle().toString();
    }

    private static long attentionDialogs(MapActivity activity) {
        // Counts every dialog shown so far, not only the ones still open, whose title is
        // word_attention.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && activity.getString(R.string.word_attention).equals(String.valueOf(shadowOf(d).getTitle()))).count();
    }

    // ---- 6 marker info window ----

    @Test
    public void markerInfoWindowShowsTitleAndPhotoAndAClickHidesIt() {
        MapActivity activity = start().get();
        GoogleMap map = Launcher.map(activity);
        Marker north = marker(map, "北桟橋");
        // showInfoWindow builds the view through the map's info window adapter. Title and photo
        // come from the marker's data.
        north.showInfoWindow();
        View window = north.getInfoWindowView();
        assertEquals("北桟橋", ((TextView) window.findViewById(R.id.title)).getText().toString());
        Bitmap photo = ((BitmapDrawable) ((ImageView) window.findViewById(R.id.photo)).getDrawable()).getBitmap();
        assertTrue(photo.sameAs(sample("layer05.zip/photo1.png")));
        assertTrue(north.isInfoWindowShown());

        // Clicking the window must hide it.
        map.getOnInfoWindowClickListener().onInfoWindowClick(north);
        assertFalse(north.isInfoWindowShown());
    }

    @Test
    public void theWindowIsRefilledForEachMarkerAndMarkersWithoutInfoGetNone() {
        GoogleMap map = Launcher.map(start().get());
        // North's window is shown first, so south's window must be refilled with photo2 rather
        // than keep photo1 from the earlier window.
        marker(map, "北桟橋").showInfoWindow();
        Marker south = marker(map, "南桟橋");
        south.showInfoWindow();
        View window = south.getInfoWindowView();
        assertEquals("南桟橋", ((TextView) window.findViewById(R.id.title)).getText().toString());
        Bitmap photo = ((BitmapDrawable) ((ImageView) window.findViewById(R.id.photo)).getDrawable()).getBitmap();
        assertTrue(photo.sameAs(sample("layer05.zip/photo2.png")));
        assertFalse(photo.sameAs(sample("layer05.zip/photo1.png")));

        // Any marker whose title does not end in 桟橋 serves here as a marker with no info, and the
        // test expects no window view for it.
        Marker label = map.getMarkers().stream().filter(m -> !String.valueOf(m.getTitle()).endsWith("桟橋")).findFirst().get();
        label.showInfoWindow();
        assertNull(label.getInfoWindowView());
    }

    // ---- 7 layer dialog ----

    @Test
    public void layerDialogAppliesAndStoresTheChoice() {
        // Storing false for layer 6 before start must hide that layer's polygons.
        prefs().edit().putBoolean("layer_visible_6", false).commit();
        ActivityController<MapActivity> controller = start();
        MapActivity activity = controller.get();
        GoogleMap map = Launcher.map(activity);
        assertFalse(map.getPolygons().get(0).isVisible());
        assertTrue(marker(map, "北桟橋").isVisible());

        shadowOf(activity).clickMenuItem(R.id.layer);
        idle();
        AlertDialog dialog = latestAlert();
        ListView list = dialog.getListView();
        String[] labels = { "地図画像", "航路", "境界線", "アイコン", "施設", "区域" };
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], String.valueOf(list.getItemAtPosition(i)));
            // Items follow layer order. Only index 5, which is layer id 6, starts unticked, as
            // read from the stored preference.
            assertEquals(i != 5, list.isItemChecked(i));
        }
        // Clicking toggles index 4 off and index 5 on. After OK, the markers are hidden and the
        // polygons shown, and layer_visible_5 is false and layer_visible_6 true, so index i is
        // stored under id i+1.
        shadowOf(dialog).clickOnItem(4);
        shadowOf(dialog).clickOnItem(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        for (Polygon polygon : map.getPolygons()) {
            assertTrue(polygon.isVisible());
        }
        assertFalse(marker(map, "北桟橋").isVisible());
        assertFalse(marker(map, "南桟橋").isVisible());
        assertFalse(prefs().getBoolean("layer_visible_5", true));
        assertTrue(prefs().getBoolean("layer_visible_6", false));

        // After a restart the stored choice is read back and applied again.
        map = Launcher.map(restart(controller).get());
        assertFalse(marker(map, "北桟橋").isVisible());
        assertTrue(map.getPolygons().get(0).isVisible());
    }

    // ---- 8 map type ----

    @Test
    public void mapTypeSwitchesWithItsMenuTitleAndSurvivesARestart() {
        ActivityController<MapActivity> controller = start();
        MapActivity activity = controller.get();
        GoogleMap map = Launcher.map(activity);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        // Each click toggles between normal and satellite, and the item's title names the other
        // type. The third click leaves the map on satellite, which the restart must restore.
        shadowOf(activity).clickMenuItem(R.id.map);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals(activity.getString(R.string.menu_map_normal), mapMenuTitle(activity));
        shadowOf(activity).clickMenuItem(R.id.map);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertEquals(activity.getString(R.string.menu_map_satellite), mapMenuTitle(activity));
        shadowOf(activity).clickMenuItem(R.id.map);

        activity = restart(controller).get();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, Launcher.map(activity).getMapType());
        assertEquals(activity.getString(R.string.menu_map_normal), mapMenuTitle(activity));
    }

    // ---- 10 current location ----

    @Test
    public void currentLocationMovesTheCameraAndCentresUntilTheUserMovesTheMap() {
        MapActivity activity = start().get();
        GoogleMap map = Launcher.map(activity);
        map.moveCamera(CameraUpdateFactory.newCameraPosition(camera(35.78, 139.72, 14)));
        lastKnown(35.79, 139.74);
        // The camera target jumps to the last known network fix, while zoom 14, bearing and tilt
        // stay the same.
        shadowOf(activity).clickMenuItem(R.id.location);
        assertEquals(camera(35.79, 139.74, 14), map.getCameraPosition());

        activity.onLocationChanged(location(35.8, 139.75));
        // After the location menu, each new fix recentres the camera.
        assertEquals(camera(35.8, 139.75, 14), map.getCameraPosition());
        // Moving the map by hand ends the centring, so the next fix leaves the camera where the
        // user put it.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(camera(35.7, 139.7, 15)));
        activity.onLocationChanged(location(35.81, 139.76));
        assertEquals(camera(35.7, 139.7, 15), map.getCameraPosition());
    }

    // ---- 12 legend, 13 system info ----

    @Test
    public void legendShowsTheLegendImage() {
        MapActivity activity = start().get();
        shadowOf(activity).clickMenuItem(R.id.example);
        idle();
        AlertDialog dialog = latestAlert();
        assertEquals(activity.getString(R.string.menu_example), String.valueOf(shadowOf(dialog).getTitle()));
        // The dialog's view is an ImageView whose bitmap must match hanrei.png exactly.
        ImageView image = (ImageView) shadowOf(dialog).getView();
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(sample("hanrei.png")));
    }

    @Test
    public void systemInfoShowsTheShiftJisTextOrTheLoadFailedText() throws Exception {
        MapActivity activity = start().get();
        shadowOf(activity).clickMenuItem(R.id.info);
        idle();
        AlertDialog dialog = latestAlert();
        assertEquals(activity.getString(R.string.menu_info), String.valueOf(shadowOf(dialog).getTitle()));
        // The expected text is decoded from the sample as Shift_JIS, and the dialog must show
        // exactly this text.
        String text = new String(Files.readAllBytes(new File(InfoServer.SAMPLE, "System_info.txt").toPath()), "Shift_JIS");
        assertTrue(text.contains("システム情報"));
        assertEquals(text, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Deleting the saved copy makes the next open fail and show the load-failed message
        // instead.
        activity.deleteFile("System_info.txt");
        shadowOf(activity).clickMenuItem(R.id.info);
        idle();
        assertEquals(activity.getString(R.string.message_load_failed), shadowOf(latestAlert()).getMessage().toString());
    }

    // ---- 14 zoom limits ----

    @Test
    public void zoomOutsideElevenToEighteenIsPutBackWithOneAttentionDialog() {
        MapActivity activity = start().get();
        GoogleMap map = Launcher.map(activity);
        // Moving from 18 to 11 covers both ends of the allowed range, so no attention dialog
        // appears.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(camera(35.78, 139.72, 18)));
        map.moveCamera(CameraUpdateFactory.newCameraPosition(camera(35.78, 139.72, 11)));
        idle();
        assertEquals(camera(35.78, 139.72, 11), map.getCameraPosition());
        assertEquals(0, attentionDialogs(activity));

        // 19 is put back to 18 and 10 to 11 with the target unchanged, and only one attention
        // dialog is shown across both corrections.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(camera(35.77, 139.71, 19)));
        idle();
        assertEquals(camera(35.77, 139.71, 18), map.getCameraPosition());
        assertEquals(activity.getString(R.string.message_max_zoom), shadowOf(latestAlert()).getMessage().toString());
        map.moveCamera(CameraUpdateFactory.newCameraPosition(camera(35.76, 139.70, 10)));
        idle();
        assertEquals(camera(35.76, 139.70, 11), map.getCameraPosition());
        assertEquals(1, attentionDialogs(activity));
    }

    // ---- 15 leaving ----

    @Test
    public void exitButtonClosesAndTheCameraTypeAndCentringComeBack() {
        ActivityController<MapActivity> controller = start();
        MapActivity activity = controller.get();
        // Sets zoom 13, switches the map to satellite with one click from normal, and turns
        // centring on through the location menu, which moves the target to 35.75, 139.75.
        Launcher.map(activity).moveCamera(CameraUpdateFactory.newCameraPosition(camera(35.5, 139.5, 13)));
        shadowOf(activity).clickMenuItem(R.id.map);
        lastKnown(35.75, 139.75);
        shadowOf(activity).clickMenuItem(R.id.location);
        // The exit button finishes the activity. After the restart, the camera, map type and
        // centring must all come back.
        activity.findViewById(R.id.exit).performClick();
        assertTrue(activity.isFinishing());

        activity = restart(controller).get();
        GoogleMap map = Launcher.map(activity);
        assertEquals(camera(35.75, 139.75, 13), map.getCameraPosition());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        activity.onLocationChanged(location(35.8, 139.8));
        assertEquals(camera(35.8, 139.8, 13), map.getCameraPosition());
    }

    private static int traceRows(MapActivity activity) {
        // With no selection or projection, the query counts every trace row.
        try (Cursor cursor = activity.getContentResolver().query(TraceTable.TRACE.contentUri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private static void back(MapActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceWithinFourSecondsClosesAndDeletesTheTrace() {
        MapActivity activity = start().get();
        ContentValues values = new ContentValues();
        values.put("latitude", 35.78);
        values.put("longitude", 139.72);
        // Adds one trace row so that its deletion can be seen.
        activity.getContentResolver().insert(TraceTable.TRACE.contentUri, values);
        back(activity);
        // The first press only shows the toast and keeps the trace.
        assertEquals(activity.getString(R.string.message_backkey), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(1, traceRows(activity));
        // A second press within 4 s finishes the activity and deletes every trace row.
        back(activity);
        assertTrue(activity.isFinishing());
        assertEquals(0, traceRows(activity));
    }

    @Test
    public void aBackPressAfterFourSecondsOnlyShowsTheMessageAgain() throws Exception {
        MapActivity activity = start().get();
        int toasts = ShadowToast.shownToastCount();
        back(activity);
        // Sleeping 4100 ms passes the 4 s window, so the second press counts as a first press
        // again: it shows another toast and does not finish. That makes two toasts in all. The
        // third press comes right after and closes the activity.
        Thread.sleep(4100);
        back(activity);
        assertFalse(activity.isFinishing());
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.message_backkey), ShadowToast.getTextOfLatestToast());
        back(activity);
        assertTrue(activity.isFinishing());
    }
}
