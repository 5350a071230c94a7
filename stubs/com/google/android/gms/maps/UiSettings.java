// Stand-in for Google Maps' UiSettings (com.google.android.gms:play-services-maps; see
// SupportMapFragment for why the served one is not used): the map's on-screen controls, which the
// plain map does not draw.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    /** The toolbar that opens the Google Maps app for a tapped marker. */
    public void setMapToolbarEnabled(boolean enabled) {
    }
}
