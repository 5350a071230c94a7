/*
 * Holds a map position together with a bearing value. The position is fixed at construction, while
 * the bearing can be replaced later through setBearing.
 */
package com.obnodex.android.trackflight.model.pojo;

import com.google.android.gms.maps.model.LatLng;

public class Marker {
    private LatLng position;
    private float bearing;

    public Marker(LatLng position, float bearing) {
        this.position = position;
        this.bearing = bearing;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }
}
