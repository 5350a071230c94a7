// Stand-in for Google Maps' LatLng (com.google.android.gms:play-services-maps; the served 17.0.0 needs
// the Play services app to draw anything, see SupportMapFragment): a point in degrees, latitude kept
// within [-90, 90] and longitude wrapped into [-180, 180).
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90d, Math.min(90d, latitude));
        this.longitude = -180d <= longitude && longitude < 180d ? longitude
                : ((longitude - 180d) % 360d + 360d) % 360d - 180d;
    }
}
