// Stand-in for Google Maps' Marker (com.google.android.gms:play-services-maps; see SupportMapFragment
// for why the served one is not used): a marker on a GoogleMap, which keeps its state.
package com.google.android.gms.maps.model;

public final class Marker {

    /** Called by remove(), to take the marker off its map. */
    public interface Owner {
        void onRemove(Marker marker);
    }

    private final Owner owner;
    private final BitmapDescriptor icon;
    private final boolean flat;
    private LatLng position;
    private float rotation;
    private float anchorU = 0.5f;
    private float anchorV = 1f;
    private float zIndex;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.icon = options.getIcon();
        this.flat = options.isFlat();
        this.position = options.getPosition();
        this.rotation = options.getRotation();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /** The point of the icon, as fractions of its width and height, that sits on the position. */
    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    public float getZIndex() {
        return zIndex;
    }

    /** Markers with a higher z-index are drawn above the others. */
    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isFlat() {
        return flat;
    }

    public void remove() {
        owner.onRemove(this);
    }
}
