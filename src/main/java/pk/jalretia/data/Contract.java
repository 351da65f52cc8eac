package pk.jalretia.data;

import android.net.Uri;

import java.util.Locale;

public enum Contract {
	TRACE
	;
	public static final String AUTHORITY = "pk.jalretia.data.provider";
	private final String mTableName;
	public final Uri contentUri;
	private Contract() {
		// Locale.ENGLISH keeps the lowercasing the same in every device locale, so TRACE always
		// gives table "trace".
		mTableName = name().toLowerCase(Locale.ENGLISH);
		contentUri = Uri.parse("content://" + AUTHORITY + "/" + mTableName);
	}
	public String getTableName() { return mTableName; }
}
