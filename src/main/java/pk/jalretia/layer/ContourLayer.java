/*
 * Places image files on the map as ground overlays, one per CSV line of latitude, longitude and
 * file name. load builds every overlay hidden and keeps it in a list; flash removes them, and show
 * or hide toggles them. Positions are integer millionths of a degree, converted by Layer.toLatLng.
 */
package pk.jalretia.layer;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ContourLayer extends Layer {
	private static final long serialVersionUID = 1L;
	/**
	 * Overlay width in meters for GroundOverlayOptions.position; the height follows the image's
	 * aspect ratio.
	 */
	private static final int IMAGE_SCALE = 1000;
	private ArrayList<GroundOverlay> mContourImage = null;
	@Override
	public boolean load(Context context, GoogleMap map, String fileName) {
		// Removes overlays from an earlier load so a reload does not leave duplicates on the map.
		flash();
		mContourImage = new ArrayList<GroundOverlay>();
		InputStream input = null;
		boolean result = true;
		try {
			input = context.openFileInput(fileName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			String line;
			while((line = reader.readLine()) != null) {
				// String.split drops trailing empty fields, so a line like 35681236,139767125, has
				// only two fields and is skipped.
				String[] dt = line.split(",");
				if (dt.length < 3) {
					continue;
				}
				GroundOverlayOptions o = new GroundOverlayOptions();
				o.position(toLatLng(Integer.parseInt(dt[0]), Integer.parseInt(dt[1])), IMAGE_SCALE);
				o.image(BitmapDescriptorFactory.fromFile(dt[2]));
				o.visible(false);
				// Below zero so shapes at the default zIndex 0 draw over these images.
				o.zIndex(-1f);
				mContourImage.add(map.addGroundOverlay(o));
			}
		} catch(FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		} catch(IOException | NumberFormatException e) {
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
	public void update(CameraPosition cp) {
	}
	@Override
	public void flash() {
		if (mContourImage != null) {
			for (GroundOverlay go : mContourImage) {
				go.remove();
			}
			mContourImage.clear();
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
		if (mContourImage != null) {
			boolean vi = isVisible();
			for (GroundOverlay o : mContourImage) {
				// An overlay shows only when both the layer flag and the request are true, so hide
				// always hides, and show does nothing while the flag is off.
				o.setVisible(vi && show);
			}
		}
	}
	protected ContourLayer(String[] data) {
		super(data);
	}
}
