/*
 * A stand-in for the Mapbox map SDK's IconFactory, because the SDK draws through native code built
 * for Android devices, which cannot load here (see maps.MapView). Reads marker pictures from the
 * app's resources or assets. An asset that cannot be opened gives no icon (null), so the marker
 * shows the default pin.
 */
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public final class IconFactory {

    private static IconFactory instance;

    private final Context context;

    private IconFactory(Context context) {
        this.context = context;
    }

    public static synchronized IconFactory getInstance(Context context) {
        if (instance == null) {
            instance = new IconFactory(context.getApplicationContext());
        }
        return instance;
    }

    public Icon fromResource(int resourceId) {
        return new Icon(BitmapFactory.decodeResource(context.getResources(), resourceId));
    }

    public Icon fromAsset(String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return new Icon(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            return null;
        }
    }
}
