/*
 * Opens the river.db SQLite database and, when it is first created, builds the trace table from
 * TableTrace.CREATE.
 */
package pk.jalretia.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "river.db";
	/**
	 * SQLiteOpenHelper calls onUpgrade when this is higher than the version stored in an existing
	 * database.
	 */
	private static final int DATABASE_VERSION = 1;
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TableTrace.CREATE);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
