/*
 * A content provider over the single trace table. The uri is used only for notifications, so every
 * uri reaches the same table. query registers its cursor on the given uri, and insert, delete and
 * update call notifyChange on it, so a cursor or loader watching that uri is told to reload.
 */
package pk.jalretia.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * pk.jalretia.data.provider: the trace table of TraceTable, kept by DatabaseHelper. Every change
 * notifies the table's uri, so loaders on it reload.
 */
public class TraceProvider extends ContentProvider {

    private DatabaseHelper helper;

    /**
     * Read once when the class loads.
     */
    private static final String TABLE = TraceTable.TRACE.getTableName();

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        // Without this notification uri, changes made through the provider would not reach
        // observers of the cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // Appends the new row id to the given uri. SQLiteDatabase.insert returns -1 on failure,
        // and that value then ends the uri.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // As with SQLite's delete, a null selection removes every row.
        int count = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
