/*
 * A stand-in for Mapbox Android Services' LostLocationEngine, because the served
 * mapbox-android-services and -telemetry AARs are built on the old support library and the LOST
 * client, which do not link beside AndroidX here. A plain engine over the device's
 * android.location.LocationManager: activate connects and then (from the main looper, as the
 * client connects) calls each listener's onConnected; updates come from the GPS provider at
 * HIGH_ACCURACY priority and from the network provider otherwise, every second; the last location
 * is the newer of the two providers' last known fixes. The caller checks the location permission.
 */
package com.mapbox.services.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.services.android.telemetry.location.LocationEngine;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;
import com.mapbox.services.android.telemetry.location.LocationEnginePriority;

public class LostLocationEngine extends LocationEngine {

    private static final long INTERVAL_MILLIS = 1000;

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean updating;

    private final LocationListener updatesListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            for (LocationEngineListener listener : locationListeners) {
                listener.onLocationChanged(location);
            }
        }
    };

    public LostLocationEngine(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void activate() {
        if (connected) {
            return;
        }
        connected = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    for (LocationEngineListener listener : locationListeners) {
                        listener.onConnected();
                    }
                }
            }
        });
    }

    @Override
    public void deactivate() {
        removeLocationUpdates();
        connected = false;
    }

    @Override
    @SuppressWarnings("MissingPermission")
    public Location getLastLocation() {
        Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (gps == null) {
            return network;
        }
        if (network == null) {
            return gps;
        }
        return gps.getTime() >= network.getTime() ? gps : network;
    }

    /**
     * Does nothing until activated.
     */
    @Override
    @SuppressWarnings("MissingPermission")
    public void requestLocationUpdates() {
        if (!connected) {
            return;
        }
        removeLocationUpdates();
        String provider = priority == LocationEnginePriority.HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        locationManager.requestLocationUpdates(provider, INTERVAL_MILLIS, 0, updatesListener, Looper.getMainLooper());
        updating = true;
    }

    @Override
    public void removeLocationUpdates() {
        if (updating) {
            locationManager.removeUpdates(updatesListener);
            updating = false;
        }
    }
}
