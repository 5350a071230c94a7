// Stand-in for Google Maps' CameraPosition (com.google.android.gms:play-services-maps; see
// SupportMapFragment for why the served one is not used): where the map looks.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
