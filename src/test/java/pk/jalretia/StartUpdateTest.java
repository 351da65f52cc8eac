/*
 * Drives MapActivity through Launcher against a local InfoServer stub filled with
 * InfoServer.SAMPLE and checks the start-up flow. A progress dialog is shown while start_info.txt
 * is fetched, a version-up prompt appears when the server reports a newer version, and the terms
 * dialog comes next. After that come the downloads of the update time, Layer.txt, the layer zips
 * and support files, and finally the objects drawn on the GoogleMap. server.requests() records the
 * file names asked for in order, so tests compare exact request sequences. Tests that preset the
 * "accept" preference to true start without clicking through the terms dialog.
 */
package pk.jalretia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pk.jalretia.stubs.InfoServer;

/** Start, version check, terms, data update, layers on the map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartUpdateTest {

    /**
     * Rebuilt before every test from the SAMPLE content, so files one test put() onto it never
     * reach the next test.
     */
    private InfoServer server;

    @Before
    public void startServer() throws Exception {
        server = new InfoServer(InfoServer.SAMPLE).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The application's default preferences, which the activity fills with "accept" and keys of
     * the form "update_time_" plus the checked file name.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * The dialog Robolectric last saw shown; callers use it right after a step that opens an
     * AlertDialog.
     */
    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Waits on Launcher.awaitAnswers after the click so that downloads started by the button are
     * answered before the caller asserts.
     */
    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Launcher.awaitAnswers(server);
    }

    /**
     * When start returns the progress dialog has already been dismissed, and only start_info.txt
     * has been asked for, because the terms dialog now waits for an answer.
     */
    @Test
    public void startShowsProgressAndAsksForStartInfo() {
        MapActivity activity = Launcher.start(server).get();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(activity.getString(R.string.message_check_update), shadowOf(progress).getMessage());
        assertFalse(progress.isShowing());
        assertEquals(Arrays.asList("start_info.txt"), server.requests());
    }

    @Test
    public void newerVersionAsksToOpenTheWebSite() {
        // The first line of start_info.txt carries the version; 9.9 is newer than the app, so the
        // version-up dialog comes before the terms.
        server.put("start_info.txt", "9.9\nnotice".getBytes());
        MapActivity activity = Launcher.start(server).get();
        AlertDialog dialog = latestAlert();
        assertEquals(activity.getString(R.string.title_version_up), shadowOf(dialog).getTitle());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.message_update_failed), ShadowToast.getTextOfLatestToast());

        // The server still answers 9.9, so a second start shows the same prompt; this time the
        // positive button opens an ACTION_VIEW intent and closes the activity.
        activity = Launcher.start(server).get();
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreeingToTheTermsDownloadsAndDrawsTheData() {
        MapActivity activity = Launcher.start(server).get();
        AlertDialog terms = latestAlert();
        assertEquals(activity.getString(R.string.title_terms), shadowOf(terms).getTitle());
        // Only a fragment of the expected text is checked, not the whole message.
        assertTrue(shadowOf(terms).getMessage().toString().contains("利用規約"));
        click(terms, DialogInterface.BUTTON_POSITIVE);

        assertTrue(prefs().getBoolean("accept", false));
        // The downloads run one after another after the click, in exactly this order; a change in
        // order or an extra fetch fails here.
        assertEquals(Arrays.asList("start_info.txt", "updatetime.txt", "Layer.txt", "layer02.zip", "layer03.zip",
                "layer04.zip", "layer05.zip", "layer06.zip", "System_info.txt", "hanrei.png", "dephan.png"),
                server.requests());
        // The value fetched from updatetime.txt is stored under its file name, and a later start
        // compares against it.
        assertEquals("2026-12-01 09:00", prefs().getString("update_time_updatetime.txt", null));
        assertEquals(activity.getString(R.string.message_update_success), ShadowToast.getTextOfLatestToast());
        // The downloaded zip leaves a file named after it with .txt added in the app's files
        // directory.
        assertTrue(new File(activity.getFilesDir(), "layer02.zip.txt").exists());
        assertEquals(6, activity.layers.size());
        assertEquals(7, Launcher.map(activity).getMarkers().size());
    }

    @Test
    public void sameUpdateTimeDrawsTheStoredFilesWithoutDownload() {
        // The first start downloads everything and records the update time; destroying it leaves
        // those stored files behind for the second start.
        prefs().edit().putBoolean("accept", true).commit();
        Launcher.start(server).destroy();
        int before = server.requests().size();
        MapActivity activity = Launcher.start(server).get();
        // Taking the sublist from the earlier count keeps only the second start's requests: just
        // the two checks, with no layer download.
        assertEquals(Arrays.asList("start_info.txt", "updatetime.txt"), server.requests().subList(before, server.requests().size()));
        // The areas are still drawn, so they come from the files stored by the first start.
        assertEquals(2, Launcher.map(activity).getPolygons().size());
    }

    @Test
    public void serverDownShowsTheNoConfirmMessage() {
        // With nothing answering, the update cannot be confirmed; the activity shows that toast
        // and never builds its layer list, which stays null.
        server.stop();
        MapActivity activity = Launcher.start(server).get();
        assertEquals(activity.getString(R.string.message_update_no_confirm), ShadowToast.getTextOfLatestToast());
        assertNull(activity.layers);
    }

    @Test
    public void eachLayerKindPutsItsObjectsOnTheMap() {
        prefs().edit().putBoolean("accept", true).commit();
        // Accepting ahead of time lets the start go straight to download and drawing without a
        // dialog click.
        GoogleMap map = Launcher.map(Launcher.start(server).get());
        // kind 1: the two ground images 1000 m wide; kind 2: two red routes, each with a label and a
        // 16 px end image at both ends; the trace line and the ship are hidden until guidance starts
        assertEquals(Arrays.asList(1000f, 1000f, 16f, 16f, 16f, 16f),
                map.getGroundOverlays().stream().map(GroundOverlay::getWidth).collect(Collectors.toList()));
        List<Polyline> lines = map.getPolylines();
        // The polyline list follows layer order: the two route lines first at indexes 0 and 1,
        // then the kind 3 lines, with the trace line at index 4.
        assertEquals(Color.RED, lines.get(0).getColor());
        assertEquals(3, lines.get(0).getPoints().size());
        // kind 3: lines of the AABBGGRR colour c000ff00, width 2.5 cut to 2
        assertEquals(Color.argb(0xc0, 0, 0xff, 0), lines.get(2).getColor());
        assertEquals(2f, lines.get(3).getWidth(), 0f);
        assertTrue(lines.subList(0, 4).stream().allMatch(Polyline::isVisible));
        assertFalse(lines.get(4).isVisible());
        // kind 5: the markers with their titles; kind 6: translucent blue areas
        List<String> titles = map.getMarkers().stream().map(Marker::getTitle).collect(Collectors.toList());
        assertEquals(Arrays.asList(null, null, null, null, "北桟橋", "南桟橋", null), titles);
        // An alpha of 76 out of 255 gives about 30 percent opacity (76 / 255 ≈ 0.298).
        assertEquals(Color.argb(76, 0, 0, 0xff), map.getPolygons().get(1).getFillColor());
        assertTrue(map.getPolygons().get(0).isVisible());
    }

    @Test
    public void disagreeingClosesTheApp() {
        MapActivity activity = Launcher.start(server).get();
        // Declining the terms finishes the activity before any download; start_info.txt stays the
        // only request.
        click(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("start_info.txt"), server.requests());
    }
}
