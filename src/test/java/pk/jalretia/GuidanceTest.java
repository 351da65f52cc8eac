/*
 * Drives guidance and the settings through MapActivity's menu, with Robolectric's location manager
 * shadow standing in for the device's GPS. Fixes are simulated on the GPS provider, and the trace
 * is checked in TraceTable and on the map's last polyline and last marker. Before each test,
 * InfoServer starts with the sample data, the terms are marked accepted, and location permissions
 * are granted. The server is stopped after each test.
 */
package pk.jalretia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import pk.jalretia.data.TraceTable;
import pk.jalretia.stubs.InfoServer;

/** Guidance and the settings, run from the menu of MapActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuidanceTest {

    private InfoServer server;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's LocationManager. Its request lists show what the activity registered,
     * and simulateLocation feeds fixes to the registered listeners.
     */
    private final ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

    @Before
    public void startServer() throws Exception {
        server = new InfoServer(InfoServer.SAMPLE).start();
        // Setting "accept" lets start-up skip the terms dialog. commit writes synchronously, so
        // the value is in place before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("accept", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        // Idling after the click runs the posted dialog and fragment work, so the result can be
        // checked at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fix(double lat, double lng, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(7.5f);
        // The time is given in milliseconds and converted to nanoseconds. For example, 100000 ms
        // becomes 100000000000 ns, so the two fixes below are 100 s apart.
        location.setElapsedRealtimeNanos(time * 1000000);
        gps.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitLoader(Polyline line, int points) throws InterruptedException {
        // Polls up to 250 times with 20 ms sleeps, about 5 s in all, while the loader's result
        // reaches the main looper. On a timeout it returns quietly, and the assertion that follows
        // reports the failure.
        for (int i = 0; i < 250 && line.getPoints().size() != points; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void guidanceRecordsTheTraceAndStopDeletesIt() throws Exception {
        // Built without awaitAnswers, so the first click comes before the data has arrived and the
        // incomplete-update toast is expected.
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        menu(activity, R.id.start_end);
        assertEquals(activity.getString(R.string.message_update_incomplete), ShadowToast.getTextOfLatestToast());
        Launcher.awaitAnswers(server);

        // With GPS off, the click asks to open the GPS settings. Yes opens the location source
        // settings, and no location request is registered.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        menu(activity, R.id.start_end);
        assertEquals(activity.getString(R.string.title_gps_settings), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        yes();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(gps.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        menu(activity, R.id.start_end);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.area_data).getVisibility());
        // Guiding registers two GPS requests. The settings test shows that their intervals follow
        // gps_time_interval and trace_interval.
        assertEquals(2, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        fix(35.5, 139.5, 100000);
        fix(35.5, 139.75, 200000);
        // The accuracy of the latest fix, 7.5, is shown as text.
        assertEquals("7.5", ((TextView) activity.findViewById(R.id.gps)).getText().toString());
        GoogleMap map = Launcher.map(activity);
        assertEquals(new LatLng(35.5, 139.75), map.getCameraPosition().target);
        try (Cursor rows = app.getContentResolver().query(TraceTable.TRACE.contentUri, null, null, null, "_id")) {
            // Each fix adds one trace row.
            assertEquals(2, rows.getCount());
        }
        // The trace line and the ship marker are expected to be the last polyline and the last
        // marker added to the map.
        Polyline line = map.getPolylines().get(map.getPolylines().size() - 1);
        Marker ship = map.getMarkers().get(map.getMarkers().size() - 1);
        awaitLoader(line, 2);
        assertEquals(Color.RED, line.getColor());
        assertEquals(Arrays.asList(new LatLng(35.5, 139.5), new LatLng(35.5, 139.75)), line.getPoints());
        assertTrue(line.isVisible() && ship.isVisible());
        assertEquals(new LatLng(35.5, 139.75), ship.getPosition());
        // Moving from longitude 139.5 to 139.75 along latitude 35.5 heads due east, which is a
        // rotation of 90 degrees.
        assertEquals(90f, ship.getRotation(), 0.01f);

        // A second click while guiding asks whether to stop. Yes removes the requests, hides the
        // data area and deletes the trace, so the loader empties the line and both line and ship
        // become hidden.
        menu(activity, R.id.start_end);
        assertEquals(activity.getString(R.string.title_guide_stop), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        yes();
        assertTrue(gps.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.area_data).getVisibility());
        awaitLoader(line, 0);
        assertTrue(line.getPoints().isEmpty());
        assertFalse(line.isVisible() || ship.isVisible());
    }

    @Test
    public void settingsShowTheChosenEntriesAndReachTheRequests() {
        // Launcher.start waits for the server's answers, so the data is in place when the settings
        // menu is used.
        MapActivity activity = Launcher.start(server).get();
        menu(activity, R.id.settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // a rotation re-creates the settings fragment from its class
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().recreate().get();
        SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // Each row gives the key, the summary before, the new value and the summary after. For
        // example, "5000" ms shows as "5 s", "250" as "0.25 s" and "20" metres as "20 m".
        String[][] keyOldNew = { { "gps_time_interval", "1 s", "5000", "5 s" },
                { "gps_distance_interval", "10 m", "20", "20 m" }, { "trace_interval", "1 s", "250", "0.25 s" } };
        for (String[] row : keyOldNew) {
            ListPreference preference = (ListPreference) fragment.findPreference(row[0]);
            assertEquals(row[1], preference.getSummary().toString());
            // The change listener must accept the value by returning true before setValue stores
            // it, as happens for a real choice.
            assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, row[2]));
            preference.setValue(row[2]);
            assertEquals(row[3], preference.getSummary().toString());
        }

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        menu(activity, R.id.start_end);
        List<LocationRequest> requests = gps.getLocationRequests(LocationManager.GPS_PROVIDER);
        assertEquals(2, requests.size());
        for (LocationRequest request : requests) {
            // Every request takes the 20 m distance. The first request takes the 5000 ms interval
            // and the second the 250 ms trace interval.
            assertEquals(20f, request.getMinUpdateDistanceMeters(), 0f);
        }
        assertEquals(5000L, requests.get(0).getIntervalMillis());
        assertEquals(250L, requests.get(1).getIntervalMillis());

        // While guiding is running, the settings menu only shows a toast and starts no activity.
        menu(activity, R.id.settings);
        assertEquals(activity.getString(R.string.message_cant_settings), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
