/*
 * Records each location fix as one row in the trace table, through the content resolver at
 * TraceTable.TRACE's uri. Only latitude and longitude are stored; accuracy, time and bearing are
 * dropped. Status and provider changes are ignored.
 */
package pk.jalretia;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import pk.jalretia.data.TraceTable;

/**
 * 位置の軌跡をトレーステーブルに記録するリスナ.
 */
class TraceLocationListener implements LocationListener {

    private final Context context;

    TraceLocationListener(Context context) {
        this.context = context;
    }

    @Override
    public void onLocationChanged(Location location) {
        ContentValues values = new ContentValues();
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        // Each call inserts a new row, so two fixes at the same place give two rows.
        context.getContentResolver().insert(TraceTable.TRACE.contentUri, values);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
