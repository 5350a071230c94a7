/*
 * Pairs the source and destination map coordinates of a route in one holder. Both are set at
 * construction and read through getters.
 */
package com.obnodex.android.trackflight.model.pojo;

import com.google.android.gms.maps.model.LatLng;

public class MapData {
    private LatLng sourcePosition;
    private LatLng destinationPosition;

    public MapData(LatLng sourcePosition, LatLng destinationPosition) {
        this.sourcePosition = sourcePosition;
        this.destinationPosition = destinationPosition;
    }

    public LatLng getSourcePosition() {
        return sourcePosition;
    }

    public LatLng getDestinationPosition() {
        return destinationPosition;
    }
}
