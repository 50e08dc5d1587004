/*
 * A stand-in for Mapbox Android Services' PermissionsListener, because the served
 * mapbox-android-services and -telemetry AARs are built on the old support library, which does not
 * link beside AndroidX here (see PermissionsManager).
 */
package com.mapbox.services.android.telemetry.permissions;

import java.util.List;

public interface PermissionsListener {

    void onExplanationNeeded(List<String> permissionsToExplain);

    void onPermissionResult(boolean granted);
}
