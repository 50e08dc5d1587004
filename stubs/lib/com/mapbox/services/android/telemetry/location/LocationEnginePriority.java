/*
 * A stand-in for Mapbox Android Services' LocationEnginePriority, because the served
 * mapbox-android-services and -telemetry AARs are built on the old support library and the LOST
 * client, which do not link beside AndroidX here (see location.LostLocationEngine).
 */
package com.mapbox.services.android.telemetry.location;

public final class LocationEnginePriority {

    /**
     * Fixes from GPS; any other priority takes network fixes.
     */
    public static final int HIGH_ACCURACY = 3;

    private LocationEnginePriority() {
    }
}
