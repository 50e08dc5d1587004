/*
 * A stand-in for Mapbox Android Services' LocationEngineListener, because the served
 * mapbox-android-services and -telemetry AARs are built on the old support library and the LOST
 * client, which do not link beside AndroidX here (see location.LostLocationEngine).
 */
package com.mapbox.services.android.telemetry.location;

import android.location.Location;

public interface LocationEngineListener {

    /**
     * The engine is ready for requestLocationUpdates.
     */
    void onConnected();

    void onLocationChanged(Location location);
}
