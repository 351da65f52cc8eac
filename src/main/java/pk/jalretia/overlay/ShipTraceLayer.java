/*
 * Draws a ship's recorded track on a Google Map as a red polyline, with a rotated ship marker at
 * the last recorded point. attach creates both map objects hidden and then starts a loader over
 * the trace content URI. Each finished cursor goes to loadTrack, which rebuilds the line and moves
 * the marker. Whether they show depends on both the layer's own visible flag and the shown flag
 * set by show and hide. attach creates the map objects before starting the loader because
 * loadTrack uses them without a null check when rows exist.
 */
package pk.jalretia.overlay;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import pk.jalretia.R;
import pk.jalretia.data.TraceTable;

public class ShipTraceLayer extends Layer implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final String[] DEFAULT_ARGS = new String[] { "-1", "1",
			"-1", "-1", "", "", null };

	private Context context;
	private Polyline polyline;
	private Marker marker;
	private Bitmap shipIcon;
	/**
	 * Holds the last show or hide request, so later loads keep that state when they make the
	 * objects visible.
	 */
	private boolean shown;

	public ShipTraceLayer() {
		super(DEFAULT_ARGS);
		setVisible(true);
		shown = false;
	}

	/**
	 * Returns a clockwise angle in degrees from dst back toward src, treating latitude and
	 * longitude as flat axes; with dst as the previous fix, 0 means heading north, 90 east, 180
	 * south and 270 west.
	 */
	private static float computeBearing(LatLng src, LatLng dst) {
		float angle = 0.0f;
		// Axis-aligned cases; identical points fall into the first branch and give 0.
		if ((dst.latitude <= src.latitude) && (dst.longitude == src.longitude)) {
			angle = 0.0f;
		} else if ((dst.latitude == src.latitude)
				&& (dst.longitude < src.longitude)) {
			angle = 90.0f;
		} else if ((dst.latitude > src.latitude)
				&& (dst.longitude == src.longitude)) {
			angle = 180.0f;
		} else if ((dst.latitude == src.latitude)
				&& (dst.longitude > src.longitude)) {
			angle = 270.0f;
		}
		// Quadrant cases; longitude differs in each branch, so the ratio is finite. For example,
		// dst 1° south and 1° west of src gives 90 − atan(1) = 45, which is north-east.
		if ((dst.latitude < src.latitude) && (dst.longitude < src.longitude)) {
			angle = (float) (90.0 - Math.toDegrees(Math.atan((src.latitude - dst.latitude)
					/ (src.longitude - dst.longitude))));
		} else if ((dst.latitude > src.latitude)
				&& (dst.longitude < src.longitude)) {
			angle = (float) (90.0 + Math.toDegrees(Math.atan((dst.latitude - src.latitude)
					/ (src.longitude - dst.longitude))));
		} else if ((dst.latitude > src.latitude)
				&& (dst.longitude > src.longitude)) {
			angle = (float) (270.0 - Math.toDegrees(Math.atan((dst.latitude - src.latitude)
					/ (dst.longitude - src.longitude))));
		} else if ((dst.latitude < src.latitude)
				&& (dst.longitude > src.longitude)) {
			angle = (float) (270.0 + Math.toDegrees(Math.atan((src.latitude - dst.latitude)
					/ (dst.longitude - src.longitude))));
		}
		return angle;
	}

	/**
	 * The null checks let show or hide run before attach has created the map objects.
	 */
	private void updateVisibility(boolean visible) {
		shown = visible;
		if (polyline != null) {
			polyline.setVisible(isVisible() && visible);
		}
		if (marker != null) {
			marker.setVisible(isVisible() && visible);
		}
	}

	/**
	 * Turns every cursor row into a point in cursor order and treats the final row as the ship's
	 * current position.
	 */
	public void loadTrack(Loader<Cursor> loader, Cursor cursor) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		if (cursor.moveToFirst()) {
			do {
				points.add(new LatLng(cursor.getDouble(cursor.getColumnIndex("latitude")), cursor.getDouble(cursor.getColumnIndex("longitude"))));
			} while (cursor.moveToNext());

			polyline.setPoints(points);
			polyline.setVisible(isVisible() && shown);

			// The list is non-empty here because moveToFirst succeeded.
			LatLng lastPoint = points.get(points.size() - 1);
			float bearing = 0.0f;
			// With a single row there is no previous point, so the marker keeps a bearing of 0.
			if (cursor.getCount() >= 2) {
				LatLng previousPoint = points.get(points.size() - 2);
				bearing = computeBearing(lastPoint, previousPoint);
			}
			marker.setPosition(lastPoint);
			marker.setRotation(bearing);
			marker.setVisible(isVisible() && shown);
		} else {
			// An empty cursor clears the line and hides both objects even when shown is true, so
			// an emptied table leaves nothing on the map.
			if (polyline != null) {
				polyline.setPoints(points);
				polyline.setVisible(false);
			}
			if (marker != null) {
				marker.setVisible(false);
			}
		}
	}

	@Override
	public void onCameraMove(CameraPosition position) {
	}

	/**
	 * Stores the context for onCreateLoader to use later, and returns true in every case.
	 */
	public boolean attach(Context context, LoaderManager loaderManager,
			GoogleMap map) {
		this.context = context;
		shipIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ship);

		final PolylineOptions traceOptions = new PolylineOptions();
		traceOptions.color(Color.argb(255, 255, 0, 0));
		traceOptions.width(5);
		// Both objects start hidden and appear only after a load while the layer is shown.
		traceOptions.visible(false);
		polyline = map.addPolyline(traceOptions);

		final MarkerOptions shipOptions = new MarkerOptions();
		shipOptions.visible(false);
		shipOptions.icon(BitmapDescriptorFactory.fromBitmap(shipIcon));
		// Centre anchoring makes the rotation turn around the middle of the ship icon.
		shipOptions.anchor(0.5f, 0.5f);
		// A position is required to add the marker; loadTrack moves it to the newest point.
		shipOptions.position(new LatLng(0, 0));

		marker = map.addMarker(shipOptions);

		loaderManager.initLoader(0, null, this);
		return true;
	}

	@Override
	public boolean load(Context context, GoogleMap map, String fileName) {
		return true;
	}

	@Override
	public void show() {
		updateVisibility(true);
	}

	@Override
	public void hide() {
		updateVisibility(false);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Queries all columns and all rows, with no selection and no sort order.
		return new CursorLoader(context, TraceTable.TRACE.contentUri, null, null, null,
				null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// CursorLoader delivers again when the provider's data changes, so the drawing follows new
		// trace rows.
		loadTrack(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

}
