// Stand-in for Google Maps' PolylineOptions (com.google.android.gms:play-services-maps; see
// SupportMapFragment for why the served one is not used): what GoogleMap.addPolyline draws.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();
    private float width = 10f;
    private int color = 0xff000000;

    public PolylineOptions add(LatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    /** Width in pixels. */
    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    /** Colour as ARGB. */
    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
