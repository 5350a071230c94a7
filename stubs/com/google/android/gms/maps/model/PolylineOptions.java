// Stand-in for Google Maps' PolylineOptions (com.google.android.gms:play-services-maps; see
// SupportMapFragment for why the served one is not used): what GoogleMap.addPolyline draws.
package com.google.android.gms.maps.model;

public final class PolylineOptions {

    public PolylineOptions add(LatLng... points) {
        return this;
    }

    /** Width in pixels. */
    public PolylineOptions width(float width) {
        return this;
    }

    /** Colour as ARGB. */
    public PolylineOptions color(int color) {
        return this;
    }
}
