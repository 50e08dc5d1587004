/*
 * A stand-in for the Mapbox map SDK's Icon, because the SDK draws through native code built for
 * Android devices, which cannot load here (see maps.MapView). The picture of a marker, made by
 * IconFactory; its bitmap is null when the picture could not be read.
 */
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Bitmap;

public class Icon {

    private final Bitmap bitmap;

    Icon(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
