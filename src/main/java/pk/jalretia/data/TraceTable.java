/*
 * Each constant lowercases its own name to get a table name, then builds its content URI from that
 * name, so TRACE maps to table trace.
 */
package pk.jalretia.data;

import android.net.Uri;

import java.util.Locale;

/**
 * Denotes tables.
 */
public enum TraceTable {

    TRACE;

    public final Uri contentUri;
    private final String tableName;

    TraceTable() {
        // Locale.ENGLISH keeps the lowercased name the same whatever the device locale is.
        tableName = name().toLowerCase(Locale.ENGLISH);
        contentUri = Uri.parse("content://pk.jalretia.data.provider/" + tableName);
    }

    public String getTableName() {
        return tableName;
    }
}
