// Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms:play-services-maps; see
// SupportMapFragment for why the served one is not used): an image for a marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    Bitmap getBitmap() {
        return bitmap;
    }
}
