/*
 * Reads a Shift_JIS CSV of coded records and draws the polylines it describes: code 0 sets width
 * and color, 1 starts a line, 2 adds a point, 3 adds the line to the map. The lines are listed so
 * flash removes them and show or hide toggles them; camera moves are ignored.
 */
package pk.jalretia.layer;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LineLayer extends Layer {
	private static final long serialVersionUID = 1L;
	private ArrayList<Polyline> mLines = null;
	@Override
	public boolean load(Context context, GoogleMap map, String fileName) {
		flash();
		mLines = new ArrayList<Polyline>();

		InputStream input = null;
		boolean result = true;
		try {
			input = context.openFileInput(fileName);

			PolylineOptions o = null;
			// Until a code 0 record arrives, lines are 1 pixel wide and fully transparent.
			float width = 1.0f; int color = 0x00000000;

			BufferedReader reader = new BufferedReader(new InputStreamReader(input, "Shift_JIS"));
			String line;
			while((line = reader.readLine()) != null) {
				String[] dt = line.split(",");

				// Outside code 0 records only file and IO errors are caught, so a bad code or
				// point field escapes load as a runtime exception.
				int no = Integer.parseInt(dt[0]);
				if (no == 2) {
					if (o != null) o.add(toLatLng(Integer.parseInt(dt[1]), Integer.parseInt(dt[2])));
				} else if (no == 1) {
					o = new PolylineOptions();
					// Unlike the other layers, a new line takes the current layer flag instead of
					// starting hidden.
					o.visible(isVisible());
					o.color(color); o.width(width);
				} else if (no == 3) {
					if (o != null) mLines.add(map.addPolyline(o));
				} else if (no == 0) {
					try {
						// A width with a decimal point is truncated: 2.5 gives 2.
						if (dt[1].indexOf(".") > -1) {
							width = (int)Float.parseFloat(dt[1]);
						} else {
							width = Integer.parseInt(dt[1]);
						}
						if (dt.length >= 4) {
							String c = dt[3];
							// Digits run alpha, blue, green, red: ff0000ff gives opaque red.
							int ca = Integer.decode("0x" + c.substring(0, 2));
							int cb = Integer.decode("0x" + c.substring(2, 4));
							int cg = Integer.decode("0x" + c.substring(4, 6));
							int cr = Integer.decode("0x" + c.substring(6, 8));
							color = Color.argb(ca, cr, cg, cb);
						} else {
							color = Color.BLACK;
						}
					} catch(Exception e) {
						e.printStackTrace();
						return false;
					}
				}
			}
		} catch(FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		} catch(IOException e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (input != null) {
				try { input.close(); } catch(Exception e) {}
			}
		}
		return result;
	}

	@Override
	public void update(CameraPosition cp) { }

	@Override
	public void flash() {
		if (mLines != null) {
			for (Polyline o : mLines) o.remove();
			mLines.clear();
		}
	}

	@Override
	public void show() {
		view(true);
	}

	@Override
	public void hide() {
		view(false);
	}

	private void view(boolean show) {
		if (mLines != null) {
			boolean vi = isVisible();
			for (Polyline o : mLines) {
				o.setVisible(vi && show);
			}
		}
	}
	protected LineLayer(String[] data) {
		super(data);
	}
}
