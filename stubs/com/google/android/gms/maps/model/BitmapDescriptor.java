// Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms:play-services-maps; see
// SupportMapFragment for why the served one is not used): an image for a marker, which the plain map
// does not draw.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
