/*
 * Holds the SQL that creates the trace table, with an autoincrementing _id key and non-null
 * latitude and longitude REAL columns.
 */
package pk.jalretia.data;

import android.provider.BaseColumns;

/**
 * Navigation database schema.
 */
public class TraceSchema implements BaseColumns {

	public static final String CREATE_TABLE_SQL = "CREATE TABLE "
			+ TraceTable.TRACE.getTableName() + " ("
				+ _ID + " " + "INTEGER" + " PRIMARY KEY AUTOINCREMENT,"
				+ "latitude" + " " + "REAL" + " NOT NULL,"
				+ "longitude" + " " + "REAL" + " NOT NULL" + ""
			+ ");";
}
