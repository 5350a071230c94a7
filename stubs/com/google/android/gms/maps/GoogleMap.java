// Stand-in for Google Maps' GoogleMap (com.google.android.gms:play-services-maps; see
// SupportMapFragment for why the served one is not used). It draws no tiles: it keeps the markers,
// lines and camera the app sets, readable through getMarkers(), getPolylines() and
// getCameraPosition(), and passes a tap on the map view to the OnMapClickListener.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Marker.Owner markerOwner = new Marker.Owner() {
        @Override
        public void onRemove(Marker marker) {
            markers.remove(marker);
        }
    };
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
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
        Marker marker = new Marker(markerOwner, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and line. */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    /**
     * Moves the camera so that the update's bounds fill the view, less the padding. As with the real
     * map, this throws IllegalStateException while the map view has no size yet.
     */
    public void moveCamera(CameraUpdate update) {
        int width = view.getWidth() - 2 * update.padding;
        int height = view.getHeight() - 2 * update.padding;
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("The map view has no size yet: it has not been laid out");
        }
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("Padding leaves no room for the bounds");
        }
        // Web Mercator: at zoom z the world is 256 * 2^z pixels wide (pixels of density 1).
        float density = view.getResources().getDisplayMetrics().density;
        double lngSpan = update.bounds.northeast.longitude - update.bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360d;
        }
        double ySpan = Math.abs(mercatorY(update.bounds.northeast.latitude) - mercatorY(update.bounds.southwest.latitude));
        double zoomX = lngSpan == 0 ? 21 : log2(width / density * 360d / 256d / lngSpan);
        double zoomY = ySpan == 0 ? 21 : log2(height / density / 256d / ySpan);
        cameraPosition = new CameraPosition(update.bounds.getCenter(), (float) Math.max(0, Math.min(21, Math.min(zoomX, zoomY))));
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** The lines on the map, oldest first. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }
}
