// Stand-in for Google Maps' MarkerOptions (com.google.android.gms:play-services-maps; see
// SupportMapFragment for why the served one is not used): what GoogleMap.addMarker makes a marker from.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    /** Rotation in degrees clockwise. */
    public MarkerOptions rotation(float rotation) {
        return this;
    }

    /** A flat marker lies on the map and turns with it. */
    public MarkerOptions flat(boolean flat) {
        return this;
    }
}
