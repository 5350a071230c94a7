// Stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms:play-services-maps; see
// SupportMapFragment for why the served one is not used).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
