/*
 * Declares the trace table: the _ID autoincrement key from BaseColumns plus non-null REAL latitude
 * and longitude columns.
 */
package pk.jalretia.data;

import android.provider.BaseColumns;

public class TableTrace implements BaseColumns {
	public static final String _LATITUDE = "latitude";
	public static final String _LONGITUDE = "longitude";

	public static final String CREATE =
		"CREATE TABLE "	+ Contract.TRACE.getTableName() + " ("
		+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ _LATITUDE + " REAL NOT NULL,"
		+ _LONGITUDE + " REAL NOT NULL"
		+ ");";
}
