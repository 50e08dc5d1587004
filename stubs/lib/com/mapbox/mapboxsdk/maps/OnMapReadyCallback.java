/*
 * A stand-in for the Mapbox map SDK's OnMapReadyCallback, because the SDK draws through native code
 * built for Android devices, which cannot load here (see MapView).
 */
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {

    void onMapReady(MapboxMap mapboxMap);
}
