/*
 * Shows the recorded track as a red line on a Google map, with a ship marker at the newest point
 * turned toward the direction of travel. The three-argument load() creates the hidden line and
 * marker, then starts a loader whose cursor over the trace content drives onLoadFinished(). That
 * callback redraws the line, moves the marker and applies the current show state. show() and
 * hide() record that state so that later loader results keep it. flash() removes the map objects
 * and frees the icon.
 */
package pk.jalretia.layer;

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
import pk.jalretia.data.Contract;

public class TraceLayer extends Layer 
implements LoaderManager.LoaderCallbacks<Cursor>{

	private static final long serialVersionUID = 1L;
    /**
     * Fixed parameters handed to the base constructor in place of a layer definition.
     */
    private static final String[] DUMMY_PARAMS
        = new String[]{"-1", "1", "-1", "-1", "", "", null};
	private Polyline mTraceLine;
	private Marker mMarker;
	private Bitmap mIcon;
	/**
	 * Last value given through show() or hide(). It is false until show() is called, so loaded
	 * data stays hidden until then.
	 */
	private boolean mShow;

	private Context mContext;
	
	public TraceLayer() {
		super(DUMMY_PARAMS);
        visible(true);
        mShow = false;
	}

	/**
	 * Does nothing and reports success; the trace is drawn through the loader-based load() below.
	 */
	public boolean load(Context context, GoogleMap googleMap, String localFile) {

		return true;
	}

	public boolean load(Context context,
			LoaderManager loadmanager,GoogleMap googlemap){
		mContext = context;
		mIcon = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.ship);

		PolylineOptions lineOptions = new PolylineOptions();
		lineOptions.color(Color.argb(255, 255, 0, 0));
		lineOptions.width(5);
		lineOptions.visible(false);
		// The line and marker start hidden and are made visible by onLoadFinished() or show().
		mTraceLine = googlemap.addPolyline(lineOptions);

		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.visible(false);
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIcon));
		markerOptions.anchor(0.5f, 0.5f);
		markerOptions.position(new LatLng(0, 0));
		mMarker = googlemap.addMarker(markerOptions);

		// Called only after the line and marker exist, because a loader that already holds data
		// can call onLoadFinished() at once, and that method uses both.
		loadmanager.initLoader(0,null,this);

		return true;
	}
	
	@Override
	public void update(CameraPosition p) {

	}

	@Override
	public void flash() {
		if(mTraceLine != null) {
			mTraceLine.remove();
			mTraceLine = null;
		}
		if(mMarker != null) {
			mMarker.remove();
			mMarker = null;
		}
		if(mIcon != null) {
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

	private void view(boolean show) {
		mShow = show;
		if ( mTraceLine != null ){
			mTraceLine.setVisible(isVisible() && mShow ? true : false);
		}
		if ( mMarker != null ) {
			mMarker.setVisible(isVisible() && mShow ? true : false);
		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Queries every column of every trace row in the provider's default order, and the line
		// follows that order point by point.
		CursorLoader loader = new CursorLoader(
				this.mContext,
				Contract.TRACE.contentUri,
				null, //projection
				null, //selection
				null, //selectionArgs
				null);//sortOrder

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		ArrayList<LatLng> latLngs = new ArrayList<LatLng>();

		// Rows are read in cursor order, so the last row is taken as the newest position.
		if(cursor.moveToFirst()){
			// カーソルループ
			do {
				double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
				double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
				latLngs.add(new LatLng(latitude,longitude));
			}while(cursor.moveToNext());
			
			mTraceLine.setPoints(latLngs);
			
			mTraceLine.setVisible(isVisible() && mShow ? true : false);
			
			// 最新位置情報
			LatLng newLatLng = latLngs.get(latLngs.size()-1);
			// 方向算出
			float rotation = 0;
			// With a single row there is no previous point, so the marker keeps rotation 0.
			if(cursor.getCount() >= 2) {
				// ひとつ前の位置情報
				LatLng preLatLng = latLngs.get(latLngs.size()-2);
				rotation = getDirection(newLatLng, preLatLng);
			}
			mMarker.setPosition(newLatLng);
			mMarker.setRotation(rotation);

			mMarker.setVisible(isVisible() && mShow ? true : false);
		}else{
			// An empty result clears the line and hides both objects, whatever the show state.
			if(mTraceLine!=null){
				mTraceLine.setPoints(latLngs);
				mTraceLine.setVisible(false);
			}
			if(mMarker!=null){
				mMarker.setVisible(false);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {

	}

	/**
	 * Returns the heading in degrees clockwise from north for travel from p to n, treating
	 * latitude and longitude as flat axes, which matches the clockwise rotation of
	 * Marker.setRotation. For example, p (0,0) to n (1,1) takes the north-east branch: tan 1 gives
	 * 45 degrees, so rotation is 90 - 45 = 45. For p (1,0) to n (0,1) the south-east branch gives
	 * 90 + 45 = 135.
	 */
	private static float getDirection(LatLng n, LatLng p) {
		float rotation = 0;
		// Identical points also fall into this branch and yield 0.
		if(p.latitude <= n.latitude && p.longitude == n.longitude) {
			rotation = 0;
		}
		else if(p.latitude == n.latitude && p.longitude < n.longitude) {
			rotation = 90;
		}
		else if(p.latitude > n.latitude && p.longitude == n.longitude) {
			rotation = 180;
		}
		else if(p.latitude == n.latitude && p.longitude > n.longitude) {
			rotation = 270;
		}
		else if(p.latitude < n.latitude && p.longitude < n.longitude) {
			double tan = (n.latitude-p.latitude) / (n.longitude-p.longitude);
			double rad = Math.atan(tan);
			double degree = Math.toDegrees(rad);
			rotation = (float)(90 - degree);
		}
		else if(p.latitude > n.latitude && p.longitude < n.longitude) {
			double tan = (p.latitude-n.latitude) / (n.longitude-p.longitude);
			double rad = Math.atan(tan);
			double degree = Math.toDegrees(rad);
			rotation = (float)(90 + degree);
		}
		else if(p.latitude > n.latitude && p.longitude > n.longitude) {
			double tan = (p.latitude-n.latitude) / (p.longitude-n.longitude);
			double rad = Math.atan(tan);
			double degree = Math.toDegrees(rad);
			rotation = (float)(270 - degree);
		}
		else if(p.latitude < n.latitude && p.longitude > n.longitude) {
			double tan = (n.latitude-p.latitude) / (p.longitude-n.longitude);
			double rad = Math.atan(tan);
			double degree = Math.toDegrees(rad);
			rotation = (float)(270 + degree);
		}

		return rotation;
	}

}
