// Stand-in for the Google Maps Android API class Marker (it draws nothing; it keeps state).
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

/**
 * A marker added by GoogleMap.addMarker. It keeps its position, title, rotation, visibility and
 * whether its info window is shown. Equality is identity, so a marker can be a map key.
 */
public final class Marker {
    private final GoogleMap map;
    private final List<Marker> owner;
    private LatLng position;
    private final String title;
    private float rotation;
    private boolean visible;
    private boolean infoWindowShown;
    private View infoWindowView;

    /**
     * Stand-in only: the real class has no public constructor. GoogleMap.addMarker calls this
     * with itself and its list of kept markers, which remove() takes this marker out of.
     */
    public Marker(GoogleMap map, List<Marker> owner, MarkerOptions options) {
        this.map = map;
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.visible = options.isVisible();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        this.position = latlng;
    }

    public String getTitle() {
        return title;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Hiding a marker also hides its info window, as in the real class. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            infoWindowShown = false;
        }
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /**
     * Marks the window shown (and every other marker's window on the map not shown, as only one
     * is open at a time), then asks the map's InfoWindowAdapter for its view: getInfoWindow
     * first, getInfoContents if that gave null. The view is kept for getInfoWindowView().
     */
    public void showInfoWindow() {
        for (Marker other : owner) {
            if (other != this) {
                other.infoWindowShown = false;
            }
        }
        infoWindowShown = true;
        infoWindowView = null;
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        if (adapter != null) {
            infoWindowView = adapter.getInfoWindow(this);
            if (infoWindowView == null) {
                infoWindowView = adapter.getInfoContents(this);
            }
        }
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    /**
     * Stand-in only: the view the InfoWindowAdapter gave at the last showInfoWindow(), or null
     * (no adapter, or both its methods returned null).
     */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    /** Takes the marker off the map; its info window is hidden. */
    public void remove() {
        infoWindowShown = false;
        owner.remove(this);
    }
}
