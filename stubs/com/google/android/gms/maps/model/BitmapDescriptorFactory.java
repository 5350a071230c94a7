// Stand-in for Google Maps' BitmapDescriptorFactory (com.google.android.gms:play-services-maps; see
// SupportMapFragment for why the served one is not used).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor();
    }
}
