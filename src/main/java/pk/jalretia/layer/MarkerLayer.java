/*
 * Places one marker per CSV line, all sharing an icon decoded from the file named by the layer's
 * icon field. load parses through Layer.parseCsv, creating each marker hidden and, if an adapter
 * was set, registering it there; flash later removes both and frees the icon. setMarkerAdapter
 * must be called before load for markers to be registered.
 */
package pk.jalretia.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import pk.jalretia.MarkerInfoWindowAdapter;
import pk.jalretia.utils.FileUtils;

public class MarkerLayer extends Layer {
	private static final long serialVersionUID = 1L;

	private MarkerInfoWindowAdapter mMarkerAdapter = null;
	private Bitmap mIcon = null;
	private ArrayList<Marker> mMarkers = null;

	@Override
	public boolean load(final Context context, final GoogleMap map, String fileName) {
		flash();
		mIcon = BitmapFactory.decodeFile(FileUtils.getLocalPath(context) + getIcon());
		mMarkers = new ArrayList<Marker>();
		boolean result;
		try {
			parseCsv(context.openFileInput(fileName), new CsvListener() {
				@Override
				public void parseLine(String[] line) {
					// Fields: latitude, longitude, a text passed to the adapter, then the title;
					// lines with fewer than four fields are skipped.
					if (line.length >= 4) {
						MarkerOptions options = new MarkerOptions();
						options.icon(BitmapDescriptorFactory.fromBitmap(mIcon));
						options.position(toLatLng(Integer.parseInt(line[0]), Integer.parseInt(line[1])));
						options.title(line[3]);
						options.visible(false);
						// Centers the icon on the position.
						options.anchor(0.5f, 0.5f);
						Marker marker = map.addMarker(options);
						mMarkers.add(marker);
						if (mMarkerAdapter != null) mMarkerAdapter.setMarkerInfo(marker, line[3], line[2]);
					}
				}
			});
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	@Override
	public void update(CameraPosition cp) { }

	@Override
	public void flash() {
		// Takes the markers off the map and the adapter and frees the shared icon bitmap.
		if (mMarkers != null) {
			for (Marker marker : mMarkers) marker.remove();
			if (mMarkerAdapter != null) {
				for (Marker marker : mMarkers) mMarkerAdapter.removeMarker(marker);
			}
			mMarkers.clear();
		}
		if (mIcon != null) {
			mIcon.recycle();
			mIcon = null;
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

	public void view(boolean show) {
		if (mMarkers != null) {
			boolean vi = isVisible();
			// A marker shows only when both the layer flag and the request are true.
			for (Marker o : mMarkers) o.setVisible(vi && show);
		}
	}

	protected MarkerLayer(String[] data) {
		super(data);
	}

	public void setMarkerAdapter(MarkerInfoWindowAdapter adapter) {
		mMarkerAdapter = adapter;
	}
}
