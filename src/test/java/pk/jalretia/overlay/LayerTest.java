/*
 * Checks how Layer.createLayer turns a comma-separated Layer.txt line into a layer subclass chosen
 * by the third field. It also checks how each kind's load parses a style file read by name from
 * the app's files directory. In those files a "0,width,,AABBGGRR" line sets the style for the
 * following lines, and each "2,..." line between "1" and "3" adds a point. Several cases run the
 * same file through pk.jalretia.layer.Layer.create and expect the same outcome.
 */
package pk.jalretia.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Layer.txt lines and the styles of the line layers' files. */
@RunWith(RobolectricTestRunner.class)
public class LayerTest {

    /**
     * Files written through this context's openFileOutput are the ones load later finds by name.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void createLayerMakesEachKindAndRejectsOthers() {
        // Indexed by kind minus one, so kind 1 maps to GroundImageLayer and kind 4 to EmptyLayer.
        Class<?>[] kinds = { GroundImageLayer.class, RouteLayer.class, PolylineLayer.class, EmptyLayer.class,
                MarkerLayer.class, PolygonLayer.class };
        for (int kind = 1; kind <= 6; kind++) {
            assertEquals(kinds[kind - 1], Layer.createLayer("9,1," + kind + ",1,n,label,extra,a").getClass());
        }
        // Kind 7 has no class and gives null; a line of only two fields also gives null, while
        // five fields throw instead.
        assertNull(Layer.createLayer("9,1,7,1,n,label"));
        assertNull(Layer.createLayer("9,1"));
        try {
            Layer.createLayer("9,1,3,1,n");
            throw new AssertionError("five fields accepted");
        } catch (IllegalArgumentException expected) {
        }
        // items are kept only for an enabled layer
        assertEquals(Arrays.asList("a.kml", "b.kml"), Layer.createLayer("9,1,3,1,n,l,,a.kml,b.kml").getItems());
        assertTrue(Layer.createLayer("9,0,3,1,n,l,,a.kml").getItems().isEmpty());
    }

    /**
     * Writes the text as style.txt, makes the layer visible, and requires load to succeed before
     * the caller inspects the map.
     */
    private GoogleMap load(Layer layer, String text) throws Exception {
        context.deleteFile("style.txt");
        context.openFileOutput("style.txt", Context.MODE_PRIVATE).write(text.getBytes());
        GoogleMap map = new GoogleMap();
        layer.setVisible(true);
        assertTrue(layer.load(context, map, "style.txt"));
        return map;
    }

    /**
     * Three lines: the first has no style line before it, the second follows "0,2.7,,80ff0000" and
     * the third follows "0,5", which has no colour.
     */
    private static final String ROUTES = "1\n2,1,1\n3\n0,2.7,,80ff0000\n1\n2,1,1\n3\n0,5\n1\n2,1,1\n3\n";

    @Test
    public void lineStylesReadAabbggrrColoursAndWidths() throws Exception {
        Polyline[] lines = load(Layer.createLayer("3,1,3,1,n,l"), ROUTES).getPolylines().toArray(new Polyline[0]);
        // Before any style line a kind 3 line has colour 0 and width 1.
        assertEquals(0, lines[0].getColor());
        assertEquals(1f, lines[0].getWidth(), 0f);
        // 80ff0000 read as AABBGGRR is alpha 80, blue ff, green 00, red 00, which makes a
        // half-transparent blue; the width of 2.7 is cut to 2.
        assertEquals(Color.argb(0x80, 0, 0, 0xff), lines[1].getColor());
        assertEquals(2f, lines[1].getWidth(), 0f);
        // A style line without a colour field gives opaque black here.
        assertEquals(Color.BLACK, lines[2].getColor());
        assertEquals(5f, lines[2].getWidth(), 0f);

        // routes start opaque blue, width 3; without a colour field they go back to blue
        lines = load(Layer.createLayer("2,1,2,1,n,l"), "1\n2,1,1\n3\n0,4,,ff00ff00\n1\n2,1,1\n3\n0,6\n1\n2,1,1\n3\n")
                .getPolylines().toArray(new Polyline[0]);
        assertEquals(Color.BLUE, lines[0].getColor());
        assertEquals(3f, lines[0].getWidth(), 0f);
        // ff00ff00 read as AABBGGRR is alpha ff, blue 00, green ff, red 00, so the result is
        // green.
        assertEquals(Color.GREEN, lines[1].getColor());
        assertEquals(Color.BLUE, lines[2].getColor());
        assertEquals(6f, lines[2].getWidth(), 0f);

        // polygons take the colour at a fixed alpha of 76 for fill and stroke
        GoogleMap map = load(Layer.createLayer("6,1,6,1,n,l"), "0,2,,ff0000ff\n1\n2,1,1\n2,2,2\n3\n");
        // ff0000ff gives red ff; its own alpha of ff is replaced by 76.
        assertEquals(Color.argb(76, 0xff, 0, 0), map.getPolygons().get(0).getFillColor());
        assertEquals(Color.argb(76, 0xff, 0, 0), map.getPolygons().get(0).getStrokeColor());
        // The two "2,..." lines between "1" and "3" give the area two points.
        assertEquals(2, map.getPolygons().get(0).getPoints().size());
    }

    @Test
    public void aBadStyleLineFailsTheLoad() throws Exception {
        // "zz" is not a hex colour, so kinds 3 and 6 both report the load as failed.
        context.openFileOutput("bad.txt", Context.MODE_PRIVATE).write("0,2,,zz\n".getBytes());
        assertFalse(Layer.createLayer("3,1,3,1,n,l").load(context, new GoogleMap(), "bad.txt"));
        assertFalse(Layer.createLayer("6,1,6,1,n,l").load(context, new GoogleMap(), "bad.txt"));
    }

    @Test
    public void routesTakeADecimalWidthAndMayHaveNoPoints() throws Exception {
        // The first route, "1" then "3", has no points but still takes index 0, so the styled
        // route is at index 1; its 2.5 is cut to 2.
        GoogleMap map = load(Layer.createLayer("2,1,2,1,n,l"), "0,2.5,,ff0000ff\n1\n3\n1\n2,1,1\n3\n");
        assertEquals(2f, map.getPolylines().get(1).getWidth(), 0f);
        // the same in the other version's distance layer
        map = new GoogleMap();
        // This reads the style.txt left by the load call above, so the two steps must stay in this
        // order.
        assertTrue(pk.jalretia.layer.Layer.create("2,1,2,1,n,l").load(context, map, "style.txt"));
        assertEquals(2f, map.getPolylines().get(1).getWidth(), 0f);
    }

    @Test
    public void aBadTileNumberOrABlankAreaLineFailsTheLoad() throws Exception {
        // "35x" is not a number, so both ground-image loaders fail.
        context.openFileOutput("bad.txt", Context.MODE_PRIVATE).write("35x,139000000,a.png\n".getBytes());
        assertFalse(Layer.createLayer("1,1,1,1,n,l").load(context, new GoogleMap(), "bad.txt"));
        assertFalse(pk.jalretia.layer.Layer.create("1,1,1,1,n,l").load(context, new GoogleMap(), "bad.txt"));
        // MODE_PRIVATE replaces the earlier bad.txt; an empty line after the area's "3" now fails
        // both area loaders.
        context.openFileOutput("bad.txt", Context.MODE_PRIVATE).write("1\n2,1,1\n3\n\n".getBytes());
        assertFalse(Layer.createLayer("6,1,6,1,n,l").load(context, new GoogleMap(), "bad.txt"));
        assertFalse(pk.jalretia.layer.Layer.create("6,1,6,1,n,l").load(context, new GoogleMap(), "bad.txt"));
    }

    @Test
    public void reloadingMarkersTakesTheOldOnesOffTheMap() throws Exception {
        context.openFileOutput("marker.txt", Context.MODE_PRIVATE).write("35000000,139000000,p.png,Pier\n".getBytes());
        GoogleMap map = new GoogleMap();
        pk.jalretia.layer.Layer markers = pk.jalretia.layer.Layer.create("5,1,5,1,n,l,icon.png");
        // Two loads of the same single-marker file leave one marker, so a reload takes the earlier
        // markers off the map before adding new ones.
        assertTrue(markers.load(context, map, "marker.txt"));
        assertTrue(markers.load(context, map, "marker.txt"));
        assertEquals(1, map.getMarkers().size());
    }
}
