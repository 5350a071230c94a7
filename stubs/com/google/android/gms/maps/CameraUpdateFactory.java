// Stand-in for Google Maps' CameraUpdateFactory (com.google.android.gms:play-services-maps; see
// SupportMapFragment for why the served one is not used).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Fits the bounds in the map's view, inset by padding pixels on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
