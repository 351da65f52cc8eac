// Stand-in for the Google Maps Android API class Polyline (it draws nothing; it keeps state).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A polyline added by GoogleMap.addPolyline. It keeps a copy of its points, its colour, width and
 * visibility.
 */
public final class Polyline {
    private final List<Polyline> owner;
    private List<LatLng> points;
    private final int color;
    private final float width;
    private boolean visible;

    /**
     * Stand-in only: the real class has no public constructor. GoogleMap.addPolyline calls this
     * with its list of kept polylines, which remove() takes this polyline out of.
     */
    public Polyline(List<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        this.points = new ArrayList<LatLng>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
        this.visible = options.isVisible();
    }

    /** A copy of the points, as in the real class. */
    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    /** Replaces the points with a copy of the given list. */
    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        owner.remove(this);
    }
}
