/*
 * Builds map layers from comma-separated definition strings: create reads the type field and picks
 * a subclass, whose constructor parses the shared fields here. Subclasses put objects on a
 * GoogleMap in load, remove them in flash, toggle them in show and hide, and react to camera moves
 * in update. The visible flag starts false, so visible(true) must come before show for anything to
 * appear.
 */
package pk.jalretia.layer;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class Layer implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int TYPE_CONTOUR = 1;		// 等深線
	public static final int TYPE_DISTANCE = 2;		// 距離情報
	public static final int TYPE_LINE = 3;			// 線
	public static final int TYPE_ICON = 4;			// アイコンレイヤー
	public static final int TYPE_MARKER = 5;		// マーカー
	public static final int TYPE_POLYGON = 6;		// ポリゴン

	private boolean mVisible;
	private final int mNo;						// レイヤー番号
	private final boolean mUse;					// 使用/未使用
	private final int mType;					// レイヤータイプ
	private final int mZoom;					// 表示ズーム
	private final String mName;					// レイヤー名
	private final String mDescription;			// 説明
	private final String mIcon;					// アイコン
	/**
	 * File names from field 7 on, filled only when the use field is 1.
	 */
	private final ArrayList<String> mFiles;		// csvファイル

	public void visible(boolean visible) {
		mVisible = visible;
	}
	public boolean isVisible() {
		return mVisible;
	}

	public int getNo() {
		return mNo;
	}

	public boolean isUse() {
		return mUse;
	}

	public int getType() {
		return mType;
	}

	public int getZoom() {
		return mZoom;
	}

	public String getName() {
		return mName;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getIcon() {
		return mIcon;
	}

	public List<String> getFiles() {
		return mFiles;
	}

	/**
	 * The line, distance, contour and marker layers call flash first, so a reload replaces their
	 * earlier map objects.
	 */
	public abstract boolean load(Context context, GoogleMap map, String fileName);
	public abstract void update(CameraPosition cp);
	public abstract void flash();
	public abstract void show();
	public abstract void hide();

	/**
	 * Field order: number, use (1 means used), type, zoom, name, description, optional icon, then
	 * file names; fewer than six fields throws IllegalArgumentException.
	 */
	protected Layer(String[] data) {
		mFiles = new ArrayList<String>();

		int cnt = data.length;
		if (cnt < 6) {
			throw new IllegalArgumentException();
		}
		mNo = Integer.parseInt(data[0]);
		mUse = Integer.parseInt(data[1]) == 1 ? true : false;
		mType = Integer.parseInt(data[2]);
		mZoom = Integer.parseInt(data[3]);
		mName = data[4];
		mDescription = data[5];
		if (cnt > 6) {
			mIcon = data[6];
		} else {
			mIcon = null;
		}
		if (mUse) {
			for (int i = 7; i < cnt; i++) {
				mFiles.add(data[i]);
			}
		}
	}
	protected interface CsvListener {
		void parseLine(String[] line);
	}
	/**
	 * Decodes as Shift_JIS and passes each line's comma fields to the listener; the stream is
	 * closed even when the listener throws, and that exception reaches the caller. A null stream
	 * or listener returns without closing anything.
	 */
	protected static void parseCsv(InputStream input, CsvListener listener) throws Exception {
		if (input == null || listener == null) return;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(input, "Shift_JIS"));
			String line;
			while((line = reader.readLine()) != null) {
				String[] dt = line.split(",");
				listener.parseLine(dt);
			}
		} finally {
			if (input != null) {
				try{ input.close(); } catch(Exception e) {}
			}
		}
	}

	/**
	 * Returns null when the string has fewer than three fields or the type matches no TYPE_
	 * constant.
	 */
	public static Layer create(String data) {
		Layer layer = null;
		String[] d = data.split(",");
		if (d.length < 3) {
			// Illegalな文字列
		} else {
			// A non-integer type throws NumberFormatException, and a known type with only three to
			// five fields throws IllegalArgumentException from the constructor.
			int type = Integer.parseInt(d[2]);
			switch(type) {
			case Layer.TYPE_LINE:
				layer = new LineLayer(d);
				break;
			case Layer.TYPE_DISTANCE:
				layer = new DistanceLayer(d);
				break;
			case Layer.TYPE_CONTOUR:
				layer = new ContourLayer(d);
				break;
			case Layer.TYPE_ICON:
				layer = new IconLayer(d);
				break;
			case Layer.TYPE_MARKER:
				layer = new MarkerLayer(d);
				break;
			case Layer.TYPE_POLYGON:
				layer = new PolygonLayer(d);
				break;
			}
		}
		return layer;
	}

	public static LatLng toLatLng(int lat, int lng) {
		// Integer millionths of a degree: 35681236 becomes 35.681236.
		return new LatLng((double)lat / 1000000d, (double)lng / 1000000d);
	}
}
