/*
 * A stand-in for the Mapbox map SDK's CameraUpdate, because the SDK draws through native code built
 * for Android devices, which cannot load here (see maps.MapView). A camera change made by
 * CameraUpdateFactory; the map asks it for the position it leads to from the map's present one.
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {

    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
