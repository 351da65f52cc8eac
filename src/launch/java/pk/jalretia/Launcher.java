/*
 * Runs the real MapActivity under Robolectric against a local InfoServer that serves the sample
 * data, then records what the screen ends up showing. main runs the JUnit test run(). That test
 * starts the server and builds the activity through start. awaitAnswers then runs the main looper
 * until requests stop arriving. Finally run() prints the requests, any open dialog, the layers and
 * the map's shape counts, and draws the window into a PNG. start, awaitAnswers and map are public
 * and static so the tests can reuse them.
 */
package pk.jalretia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import pk.jalretia.overlay.Layer;
import pk.jalretia.stubs.InfoServer;

/**
 * The start: runs the real MapActivity under Robolectric, the app's host here, against the
 * info-server stand-in and its sample data. It does the host's part only: it builds the activity,
 * serves the data and runs the main looper until the server's answers are in, as a device would.
 * Then it prints what the screen shows and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /**
     * Prints each failure's trace and exits with 0 only when every test passed, otherwise 1, so a
     * calling script can check the status.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Builds the activity and runs it until the server has answered. */
    public static ActivityController<MapActivity> start(InfoServer server) {
        // setup() takes the activity through create, start and resume, so its start-up requests
        // are already sent when awaitAnswers begins watching.
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        awaitAnswers(server);
        return controller;
    }

    /** Runs the main looper until neither the looper nor the server has had anything new for a while. */
    public static void awaitAnswers(InfoServer server) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis();
        long quietSince = start;
        // Starts at -1 because requests().size() is never negative, so the first pass always
        // counts as activity and resets the quiet timer.
        int seen = -1;
        // Stops after 800 ms in which the looper stayed idle and the request count stayed the
        // same, or after 30 s in all. For example, if the last request arrives at 1.2 s and
        // nothing else is queued, the loop returns at about 2.0 s.
        while (System.currentTimeMillis() - quietSince < 800 && System.currentTimeMillis() - start < 30000) {
            // Read before idle(): a looper that was not idle had queued tasks, which this pass
            // then runs.
            boolean ran = !looper.isIdle();
            looper.idle();
            int asked = server.requests().size();
            if (ran || asked != seen) {
                seen = asked;
                quietSince = System.currentTimeMillis();
            }
            // The 20 ms pause gives the server's and the network library's threads time to answer
            // between passes. An interrupt ends the wait with an unchecked exception.
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static GoogleMap map(MapActivity activity) {
        // Finds the map fragment by its tag "map". The cast throws if that tag holds any other
        // fragment type.
        return ((MapFragment) activity.getFragmentManager().findFragmentByTag("map")).getMap();
    }

    @Test
    public void run() throws IOException {
        InfoServer server = new InfoServer(InfoServer.SAMPLE).start();
        try {
            MapActivity activity = start(server).get();
            System.out.println("Asked the info server for: " + server.requests());
            // The latest dialog may already be dismissed, which is why isShowing is checked before
            // anything is printed or drawn.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog: " + shadowOf(dialog).getTitle());
                if (dialog instanceof AlertDialog) {
                    System.out.println(shadowOf((AlertDialog) dialog).getMessage());
                }
            }
            // layers stays null when loading did not get that far, and then the layer and map
            // lines are skipped.
            if (activity.layers != null) {
                for (Object o : activity.layers) {
                    Layer layer = (Layer) o;
                    System.out.println("Layer " + layer.getLayerId() + " kind " + layer.getKind() + " " + layer.getLabel());
                }
                GoogleMap map = map(activity);
                System.out.println("Map: " + map.getGroundOverlays().size() + " ground images, "
                        + map.getPolylines().size() + " lines, " + map.getPolygons().size() + " polygons, "
                        + map.getMarkers().size() + " markers");
            }
            View decor = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size. createBitmap throws on a zero width
            // or height, so the decor must already be measured, as setup() does.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            // A dialog draws in its own window, outside the activity's decor view, so it is
            // painted on top and centred by shifting the canvas by half the size difference. For
            // example, a 1080×1920 screen and an 800×600 dialog give a shift of 140, 660.
            if (dialog != null && dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
            }
            // The path is relative to the working directory, and the target folder must exist or
            // FileOutputStream throws.
            try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screenshot.png");
        } finally {
            // Stopping in finally shuts the server down even when a step above throws.
            server.stop();
        }
    }
}
