/*
 * Exercises the content provider behind TraceTable.TRACE.contentUri through the application's
 * ContentResolver with two inserts, an ordered query and a delete of all rows. A ContentObserver
 * on the table's uri collects every change notification in order.
 */
package pk.jalretia.data;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** pk.jalretia.data.provider: the trace table, each change notified on the table's uri. */
@RunWith(RobolectricTestRunner.class)
public class TraceProviderTest {

    @Test
    public void insertQueryAndDeleteNotifyTheTraceUri() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = TraceTable.TRACE.contentUri;
        List<Uri> changes = new ArrayList<>();
        // With no Handler, onChange runs on the notifying thread, so the list is already filled
        // when the assertions run; false limits it to this exact uri.
        resolver.registerContentObserver(uri, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                changes.add(changed);
            }
        });
        for (double lat : new double[] { 35.5, 35.75 }) {
            ContentValues values = new ContentValues();
            values.put("latitude", lat);
            values.put("longitude", 139.5);
            resolver.insert(uri, values);
        }
        // One notification per inserted row.
        assertEquals(2, changes.size());
        // Sorting by _id gives insertion order, so the last row is the second insert at 35.75.
        try (Cursor cursor = resolver.query(uri, null, null, null, "_id")) {
            assertEquals(2, cursor.getCount());
            cursor.moveToLast();
            assertEquals(35.75, cursor.getDouble(cursor.getColumnIndex("latitude")), 0);
            assertEquals(139.5, cursor.getDouble(cursor.getColumnIndex("longitude")), 0);
            // The cursor is tied to the table uri, so anything observing that uri can requery
            // after a change.
            assertEquals(uri, cursor.getNotificationUri());
        }
        // A null selection removes every row, and delete returns the count removed.
        assertEquals(2, resolver.delete(uri, null, null));
        // Two inserts plus one notification for the whole delete, not one per deleted row.
        assertEquals(List.of(uri, uri, uri), changes);
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }
}
