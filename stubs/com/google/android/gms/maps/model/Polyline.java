// Stand-in for Google Maps' Polyline (com.google.android.gms:play-services-maps; see SupportMapFragment
// for why the served one is not used): a line on a GoogleMap, which the plain map does not draw.
package com.google.android.gms.maps.model;

public final class Polyline {

    public Polyline() {
    }
}
