/*
 * A stand-in for Mapbox Android Services' LocationEngine, because the served
 * mapbox-android-services and -telemetry AARs are built on the old support library and the LOST
 * client, which do not link beside AndroidX here (see location.LostLocationEngine). A source of
 * device locations that tells its listeners.
 */
package com.mapbox.services.android.telemetry.location;

import android.location.Location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class LocationEngine {

    protected final List<LocationEngineListener> locationListeners = new CopyOnWriteArrayList<>();
    protected int priority;

    public abstract void activate();

    public abstract void deactivate();

    public abstract Location getLastLocation();

    public abstract void requestLocationUpdates();

    public abstract void removeLocationUpdates();

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void addLocationEngineListener(LocationEngineListener listener) {
        if (!locationListeners.contains(listener)) {
            locationListeners.add(listener);
        }
    }

    public boolean removeLocationEngineListener(LocationEngineListener listener) {
        return locationListeners.remove(listener);
    }
}
