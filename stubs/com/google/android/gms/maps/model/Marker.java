// Stand-in for Google Maps' Marker (com.google.android.gms:play-services-maps; see SupportMapFragment
// for why the served one is not used): a marker on a GoogleMap, which the plain map does not draw.
package com.google.android.gms.maps.model;

public final class Marker {

    public Marker() {
    }

    public void setPosition(LatLng position) {
    }

    public void setRotation(float rotation) {
    }

    /** The point of the icon, as fractions of its width and height, that sits on the position. */
    public void setAnchor(float anchorU, float anchorV) {
    }

    /** Markers with a higher z-index are drawn above the others. */
    public void setZIndex(float zIndex) {
    }

    public void remove() {
    }
}
