// Stand-in for Google Maps' GoogleMap (com.google.android.gms:play-services-maps; see
// SupportMapFragment for why the served one is not used). It draws no tiles, markers or lines: it
// keeps the camera the app moves, and passes a tap on the map view, at the camera's target, to the
// OnMapClickListener.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0));
    private OnMapClickListener onMapClickListener;

    GoogleMap(View view) {
        this.view = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMapClickListener != null) {
                    onMapClickListener.onMapClick(cameraPosition.target);
                }
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker();
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline();
    }

    /** Removes every marker and line. */
    public void clear() {
    }

    /**
     * Moves the camera to the centre of the update's bounds. As with the real map, this throws
     * IllegalStateException while the map view has no size yet, or when the padding leaves no room.
     */
    public void moveCamera(CameraUpdate update) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("The map view has no size yet: it has not been laid out");
        }
        if (view.getWidth() - 2 * update.padding <= 0 || view.getHeight() - 2 * update.padding <= 0) {
            throw new IllegalStateException("Padding leaves no room for the bounds");
        }
        cameraPosition = new CameraPosition(update.bounds.getCenter());
    }
}
