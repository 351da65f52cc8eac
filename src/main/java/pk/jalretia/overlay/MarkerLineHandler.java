/*
 * Turns each data line into a hidden marker on the map and records it in the owning MarkerLayer's
 * list and adapter.
 */
package pk.jalretia.overlay;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

class MarkerLineHandler implements LineHandler {
    final MarkerLayer owner;
    private final GoogleMap map;

    MarkerLineHandler(MarkerLayer layer, GoogleMap googleMap) {
        owner = layer;
        map = googleMap;
    }

    @Override
    public void onLine(String[] fields) {

        // Fields are latitude, longitude in millionths of a degree, info text and title. Lines
        // with fewer than four fields are skipped.
        if (4 <= fields.length) {
            MarkerOptions marker = new MarkerOptions();
            marker.icon(BitmapDescriptorFactory.fromBitmap(owner.icon));
            marker.position(Layer.toLatLng(Integer.parseInt(fields[0]), Integer.parseInt(fields[1])));

            marker.title(fields[3]);
            marker.visible(false);
            // Centres the icon on the point.
            marker.anchor(0.5f, 0.5f);
            Marker m = map.addMarker(marker);
            owner.markers.add(m);
            if (owner.markerAdapter != null) {
                owner.markerAdapter.setMarkerInfo(m, fields[3], fields[2]);

            }
        }
    }
}
