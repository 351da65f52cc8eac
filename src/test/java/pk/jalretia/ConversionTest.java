/*
 * Tests MapActivity's converters directly on a created activity. copyLine turns KML into the line
 * file format, and copyIcon and addMarker write Shift_JIS point rows. LayerZipEntryHandler writes
 * zip entries into the files folder, refuses entries that lead outside it, and stops on an item
 * that fails to convert. Each test reads the written file back from getFilesDir.
 */
package pk.jalretia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pk.jalretia.overlay.Layer;

/** The conversions of the layer zips' entries into the layers' text files. */
@RunWith(RobolectricTestRunner.class)
public class ConversionTest {

    private static final Charset SJIS = Charset.forName("Shift_JIS");

    private MapActivity activity;

    @Before
    public void createActivity() {
        // Only create() runs and no InfoServer is started; these tests use only the activity's
        // files folder.
        activity = Robolectric.buildActivity(MapActivity.class).create().get();
    }

    private String read(String name, Charset charset) throws Exception {
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), name).toPath()), charset);
    }

    @Test
    public void copyLineWritesStyleRoutesPointsAndEndsOfTheFirstFolder() throws Exception {
        // One style, then two folders. The second folder's placemark should not appear in the
        // output.
        String kml = "<Style>\n<LineStyle>\n<color>ff0000ff</color>\n<width>4</width>\n</LineStyle>\n</Style>\n"
                + "<Folder>\n<Placemark>\n<name><![CDATA[Upstream route]]></name>\n<coordinates>\n"
                + "139.5,35.25,0\n</coordinates>\n</Placemark>\n<Placemark>\n<name>Short</name>\n<coordinates>\n"
                + "139.75,35.5,0\n</coordinates>\n</Placemark>\n</Folder>\n"
                + "<Folder>\n<Placemark>\n<name>Skipped</name>\n<coordinates>\n1,2,0\n</coordinates>\n</Folder>\n";
        assertTrue(activity.copyLine(kml.getBytes(), "line.txt"));
        // Expected rows are: 0 with width and colour; for each named placemark, 1 with its name, 2
        // with latitude then longitude in millionths of a degree, and 3 closing the line. For
        // example, 35.25 becomes 35250000 and 139.5 becomes 139500000. The CDATA wrapper is
        // removed from the name.
        assertEquals("0,4,,ff0000ff\n1,,,Upstream route\n2,35250000,139500000,\n3,,,\n"
                + "1,,,Short\n2,35500000,139750000,\n3,,,\n", read("line.txt", Charset.defaultCharset()));
        // coordinates of a placemark without a name are not taken
        assertTrue(activity.copyLine("<Folder>\n<coordinates>\n1,2,0\n</coordinates>\n".getBytes(), "none.txt"));
        // An empty file is still written, and copyLine still returns true.
        assertEquals("", read("none.txt", Charset.defaultCharset()));
        // a plain name longer than 25 characters names its line too
        assertTrue(activity.copyLine("<Folder>\n<name>Downstream of the old bridge</name>\n<coordinates>\n1,2,0\n</coordinates>\n"
                .getBytes(), "long.txt"));
        // The coordinate pair 1,2 is read as longitude 1 and latitude 2, giving 2000000,1000000.
        assertEquals("1,,,Downstream of the old bridge\n2,2000000,1000000,\n3,,,\n", read("long.txt", Charset.defaultCharset()));
    }

    @Test
    public void copyIconWritesShiftJisPointsWithTheirNames() throws Exception {
        String kml = "<Folder>\n<Placemark>\n<name><![CDATA[水位計]]></name>\n<coordinates>\n139.5,35.25,0\n"
                + "</coordinates>\n</Placemark>\n</Folder>\n";
        // The input is encoded in Shift_JIS and read back in Shift_JIS, so the name survives only
        // if copyIcon reads and writes that charset.
        assertTrue(activity.copyIcon(kml.getBytes(SJIS), "icon.txt"));
        // Each icon row holds latitude, longitude, an empty field and the name.
        assertEquals("35250000,139500000,,水位計\n", read("icon.txt", SJIS));
    }

    @Test
    public void addMarkerSkipsTheHeaderAndShortRows() throws Exception {
        // The header and the three-field row are dropped. The kept row takes the name from the
        // third column, the photo from the seventh, longitude from the eighth and latitude from
        // the ninth, giving 35250000,139500000,p1.png followed by the name.
        String csv = "no,kind,name,a,b,c,photo,lng,lat\n1,pier,北桟橋,,,,p1.png,139.5,35.25\n2,short,row\n";
        assertTrue(activity.addMarker(csv.getBytes(SJIS), "marker.txt"));
        assertEquals("35250000,139500000,p1.png,北桟橋\n", read("marker.txt", SJIS));
    }

    @Test
    public void zipEntriesOutsideTheFilesFolderAreRefused() throws Exception {
        // The layer is built from one line of the layer list. The line ends in marker.csv, which
        // the handler uses below.
        Layer layer = Layer.createLayer("5,1,5,5,marker,Piers,icon.png,marker.csv");
        LayerZipEntryHandler handler = new LayerZipEntryHandler(
                new TextSaveListener(activity, "layer05.zip", 0, new String[] { "layer05.zip" }), layer, "layer05.zip");
        // A plain entry name is written straight into the files folder.
        handler.onEntry("photo.png", new byte[] { 1, 2 });
        assertTrue(new File(activity.getFilesDir(), "photo.png").exists());
        try {
            // "../" would resolve to the parent of the files folder. The handler must throw
            // IllegalArgumentException there and leave no file in that parent.
            handler.onEntry("../escape.png", new byte[] { 1 });
            fail();
        } catch (IllegalArgumentException expected) {
            assertFalse(new File(activity.getFilesDir().getParentFile(), "escape.png").exists());
        }
        // an item that does not convert stops the zip
        try {
            // marker.csv is the item named in the layer line, so it goes to conversion. Null data
            // makes that conversion fail, and the failure must surface as a RuntimeException.
            handler.onEntry("marker.csv", null);
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
