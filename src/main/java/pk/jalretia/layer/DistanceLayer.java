/*
 * Draws polylines from a CSV file, each with an optional icon and text label at its first and last
 * points. load reads records by their leading code: 0 sets width and color, 1 starts a line and
 * its label, 2 adds a point, 3 puts the line on the map and places the end marks. Every object
 * starts hidden and is listed so flash can remove it, show and hide can toggle it, and update can
 * turn the icons with the camera.
 */
package pk.jalretia.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import pk.jalretia.utils.FileUtils;

public class DistanceLayer extends Layer {
	private static final long serialVersionUID = 1L;
	/**
	 * Opaque blue, used until a code 0 record gives a color and whenever such a record has no
	 * color field.
	 */
	private static final int DEFAULT_LINE_COLOR = Color.argb(0xff, 0x00, 0x00, 0xff);
	private static final int DEFAULT_LINE_WIDTH = 3;
	private static final int DEFAULT_TEXT_SIZE = 24;
	private ArrayList<Polyline> mLines = null;
	private ArrayList<GroundOverlay> mIconPoints = null;
	private Bitmap mIcon = null;
	/**
	 * Label bitmaps made in load; flash recycles them.
	 */
	private ArrayList<Bitmap> mStringImages = null;
	private ArrayList<Marker> mIconString = null;
	@Override
	public boolean load(Context context, GoogleMap map, String fileName) {
		flash();

		String icon = getIcon();
		if (icon != null && !icon.isEmpty()) {
			// Without an icon name, mIcon is null and no icon overlays are placed at line ends.
			mIcon = BitmapFactory.decodeFile(FileUtils.getLocalPath(context) + icon);
		} else {
			mIcon = null;
		}

		mLines = new ArrayList<Polyline>();
		mIconPoints = new ArrayList<GroundOverlay>();
		mStringImages = new ArrayList<Bitmap>();
		mIconString = new ArrayList<Marker>();

		InputStream input = null;
		try {
			input = context.openFileInput(fileName);

			PolylineOptions po = null;
			int width = DEFAULT_LINE_WIDTH, color = DEFAULT_LINE_COLOR;
			Bitmap name = null;

			// Only the paint's alpha survives, because makeStringBitmap draws into an ALPHA_8
			// bitmap.
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLACK);
			paint.setTextSize(DEFAULT_TEXT_SIZE);

			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			String line;
			while((line = reader.readLine()) != null) {
				String[] dt = line.split(",");

				// Only IOException and its subclass are caught below, so a non-numeric field or
				// too few fields escapes load as a runtime exception.
				int no = Integer.parseInt(dt[0]);
				if (no == 0) {		// 表示情報
					// The width is truncated, so 2.7 gives 2.
					width = (int)Float.parseFloat(dt[1]);
					if (dt.length >= 4) {
						String c = dt[3];
						// Eight hex digits in alpha, blue, green, red order: 80ff0000 gives alpha
						// 0x80, blue 0xff, green 0, red 0, a semi-transparent blue.
						int ca = Integer.decode("0x" + c.substring(0, 2));
						int cb = Integer.decode("0x" + c.substring(2, 4));
						int cg = Integer.decode("0x" + c.substring(4, 6));
						int cr = Integer.decode("0x" + c.substring(6, 8));
						color = Color.argb(ca, cr, cg, cb);
					} else {
						color = DEFAULT_LINE_COLOR;
					}
				} else if (no == 2) {	// 位置情報
					// Points before any code 1 record have no line to join and are dropped.
					if (po != null) {
						po.add(toLatLng(Integer.parseInt(dt[1]), Integer.parseInt(dt[2])));
					}
				} else if (no == 1) {
					// The current style is applied here, so a later code 0 record affects only
					// lines started after it.
					po = new PolylineOptions();
					po.visible(false);
					po.color(color);
					po.width(width);
					if (dt.length >= 4) {
						name = makeStringBitmap(dt[3], paint);
					} else {
						name = null;
					}
					// name stays set until the next code 1 record and labels both ends of this
					// line at code 3.
					if (name != null) mStringImages.add(name);
				} else if (no == 3) {
					if (po != null) {
						// The line reaches the map only here, after its code 2 points have been
						// collected.
						mLines.add(map.addPolyline(po));
						List<LatLng> pos = po.getPoints();
						// Marks the first point and, when it differs, the last. With a single
						// point seek is 0 and the loop stops; with none nothing is marked.
						for (int i = 0; i < 2 && i < pos.size(); i++) {
							int seek = 0;
							if (i == 1) {
								seek = pos.size() - 1;
								if (seek <= 0) break;
							}
							LatLng ll = pos.get(seek);

							if (mIcon != null) {
								GroundOverlayOptions go = new GroundOverlayOptions();
								go.visible(false);
								go.image(BitmapDescriptorFactory.fromBitmap(mIcon));
								// The icon's pixel width is used as a width in meters, so the icon
								// keeps a fixed ground size and scales with zoom.
								go.position(new LatLng(ll.latitude, ll.longitude), mIcon.getWidth());
								mIconPoints.add(map.addGroundOverlay(go));
							}
							if (name != null) {
								MarkerOptions options = new MarkerOptions();
								options.visible(false);
								options.icon(BitmapDescriptorFactory.fromBitmap(name));
								options.position(new LatLng(ll.latitude, ll.longitude));
								options.anchor(0.5f, 0.5f);
								Marker marker = map.addMarker(options);
								mIconString.add(marker);
							}
						}
					}
				}
			}
		} catch(FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch(IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (input != null) {
				try{ input.close(); } catch(Exception e) {}
			}
		}
		return true;
	}
	@Override
	public void update(CameraPosition cp) {
		if (mIconPoints != null) {
			for (GroundOverlay g : mIconPoints) {
				// Turning each icon by the camera bearing keeps it facing the same way on screen
				// as the map rotates.
				g.setBearing(cp.bearing);
			}
		}
	}
	@Override
	public void flash() {
		if (mLines != null) {
			for (Polyline o : mLines) o.remove();
			mLines.clear();
		}
		if (mIconPoints != null) {
			for (GroundOverlay o : mIconPoints) o.remove();
			mIconPoints.clear();
		}
		if (mStringImages != null) {
			for (Bitmap b : mStringImages) b.recycle();
			mStringImages.clear();
		}
		if (mIconString != null) {
			for (Marker o : mIconString) o.remove();
			mIconString.clear();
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
		boolean vi = isVisible();
		if (mLines != null) {
			for (Polyline o : mLines) o.setVisible(vi && show);
		}
		if (mIconPoints != null) {
			for (GroundOverlay o : mIconPoints) o.setVisible(vi && show);
		}
		if (mIconString != null) {
			for (Marker o : mIconString) o.setVisible(vi && show);
		}
	}
	protected DistanceLayer(String[] data) {
		super(data);
	}
	private static Bitmap makeStringBitmap(String text, Paint paint) {
		// Adding 0.5 before the int cast rounds the measured width, e.g. 40.6 becomes 41 pixels;
		// the height spans the font's top to bottom.
		float w = paint.measureText(text) + 0.5f;
		Paint.FontMetrics fme = paint.getFontMetrics();
		float fh = fme.bottom - fme.top;
		Bitmap bitmap = Bitmap.createBitmap((int)w, (int)fh, Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(bitmap);
		// A baseline at y = -ascent puts the tops of the letters at the bitmap's top edge.
		canvas.drawText(text, 0, -paint.ascent(), paint);
		return bitmap;
	}
}
