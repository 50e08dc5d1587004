/*
 * A stand-in for the Mapbox location layer plugin, because it belongs to the map SDK, which draws
 * through native code built for Android devices that cannot load here (see maps.MapView). Keeps the
 * device location shown by the layer: while enabled (any mode but 0) and started, it listens to the
 * given location engine and keeps its latest fix.
 */
package com.mapbox.mapboxsdk.plugins.locationlayer;

import android.location.Location;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.services.android.telemetry.location.LocationEngine;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;

public final class LocationLayerPlugin {

    private final MapView mapView;
    private final LocationEngine locationEngine;
    private int mode;
    private boolean stopped;
    private Location location;

    private final LocationEngineListener engineListener = new LocationEngineListener() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onLocationChanged(Location newLocation) {
            if (newLocation != null) {
                location = newLocation;
                mapView.postInvalidate();
            }
        }
    };

    public LocationLayerPlugin(MapView mapView, MapboxMap mapboxMap, LocationEngine locationEngine) {
        this.mapView = mapView;
        this.locationEngine = locationEngine;
    }

    public void setLocationLayerEnabled(int locationLayerMode) {
        mode = locationLayerMode;
        listen();
    }

    public void onStart() {
        stopped = false;
        listen();
    }

    public void onStop() {
        stopped = true;
        listen();
    }

    private void listen() {
        if (mode != 0 && !stopped) {
            Location last = locationEngine.getLastLocation();
            if (last != null) {
                location = last;
            }
            locationEngine.addLocationEngineListener(engineListener);
        } else {
            locationEngine.removeLocationEngineListener(engineListener);
        }
    }
}
