/*
 * Feeds MatrixCursors of latitude and longitude rows straight into ShipTraceLayer.loadTrack with a
 * null loader, bypassing the provider. Each test checks the ship marker's rotation or the
 * visibility of the trace line and the ship. attach puts the ship marker and the trace polyline on
 * the map first. The last test repeats the visibility check through pk.jalretia.layer.TraceLayer,
 * using load and onLoadFinished.
 */
package pk.jalretia.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.MatrixCursor;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pk.jalretia.layer.TraceLayer;

/** The ship's heading: the direction from the fix before to the newest fix, clockwise from north. */
@RunWith(RobolectricTestRunner.class)
public class ShipTraceLayerTest {

    @Test
    public void shipTurnsToTheHeadingOfTheLastStep() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleMap map = new GoogleMap();
        ShipTraceLayer layer = new ShipTraceLayer();
        layer.attach(activity, activity.getLoaderManager(), map);
        // attach has already added the ship as the map's first marker.
        Marker ship = map.getMarkers().get(0);
        // north/east step of the move, heading
        double[][] cases = { { 1, 0, 0 }, { 1, 1, 45 }, { 0, 1, 90 }, { -1, 1, 135 }, { -1, 0, 180 },
                { -1, -1, 225 }, { 0, -1, 270 }, { 1, -1, 315 }, { 0, 0, 0 } };
        for (double[] c : cases) {
            MatrixCursor cursor = new MatrixCursor(new String[] { "latitude", "longitude" });
            // The earlier fix lies a quarter degree back along the step; for {-1, 1, 135} it is
            // 35.75, 139.25, a step south and east that gives 135.
            cursor.addRow(new Object[] { 35.5 - c[0] / 4, 139.5 - c[1] / 4 });
            cursor.addRow(new Object[] { 35.5, 139.5 });
            // Starting from -1 shows that each case sets the rotation itself, including the 0 for
            // a step of zero length.
            ship.setRotation(-1);
            layer.loadTrack(null, cursor);
            // Equal degree steps must give exactly 45, so the heading comes from raw degree
            // differences with no allowance for the shorter east-west degree at this latitude.
            assertEquals("step " + c[0] + "," + c[1], c[2], ship.getRotation(), 0.001);
        }
    }

    /**
     * Rows one degree apart going north; zero rows gives an empty cursor.
     */
    private static MatrixCursor trace(int rows) {
        MatrixCursor cursor = new MatrixCursor(new String[] { "latitude", "longitude" });
        for (int i = 0; i < rows; i++) {
            cursor.addRow(new Object[] { 35.5 + i, 139.5 });
        }
        return cursor;
    }

    @Test
    public void theShownTraceLineComesBackAfterAnEmptyTrace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleMap map = new GoogleMap();
        ShipTraceLayer layer = new ShipTraceLayer();
        layer.attach(activity, activity.getLoaderManager(), map);
        layer.show();
        // After show, an empty trace hides the line; the next non-empty trace must make the line
        // and ship visible again, so the shown state outlives the empty load.
        layer.loadTrack(null, trace(0));
        assertFalse(map.getPolylines().get(0).isVisible());
        layer.loadTrack(null, trace(2));
        assertTrue(map.getPolylines().get(0).isVisible() && map.getMarkers().get(0).isVisible());

        // the same in the other version's trace layer
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        map = new GoogleMap();
        TraceLayer other = new TraceLayer();
        other.load(activity, activity.getLoaderManager(), map);
        other.show();
        other.onLoadFinished(null, trace(0));
        other.onLoadFinished(null, trace(2));
        assertTrue(map.getPolylines().get(0).isVisible() && map.getMarkers().get(0).isVisible());
    }
}
