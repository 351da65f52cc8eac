// Stand-in for the Google Maps Android API class PolygonOptions (it draws nothing; it keeps state).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings for a new polygon. Defaults as in the real class: no points, transparent fill, opaque
 * black stroke of width 10, visible.
 */
public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<LatLng>();
    private int fillColor = 0x00000000;
    private int strokeColor = 0xff000000;
    private float strokeWidth = 10.0f;
    private boolean visible = true;

    public PolygonOptions() {
    }

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public PolygonOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /** The points added so far, in order; like the real class, this is the kept list itself. */
    public List<LatLng> getPoints() {
        return points;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isVisible() {
        return visible;
    }
}
