/*
 * A stand-in for Mapbox Android Services' PermissionsManager, because the served
 * mapbox-android-services and -telemetry AARs are built on the old support library, which does not
 * link beside AndroidX here. Checks and asks for the location permissions (fine and coarse)
 * through AndroidX: the activity's onRequestPermissionsResult hands the answer back here, and the
 * listener hears whether the first permission asked for was granted.
 */
package com.mapbox.services.android.telemetry.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsManager {

    private static final int LOCATION_PERMISSIONS_REQUEST_CODE = 0;
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private final PermissionsListener listener;

    public PermissionsManager(PermissionsListener listener) {
        this.listener = listener;
    }

    /**
     * True when either location permission is granted.
     */
    public static boolean areLocationPermissionsGranted(Context context) {
        for (String permission : LOCATION_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells the listener first which permissions the system says need explaining, if any.
     */
    public void requestLocationPermissions(Activity activity) {
        List<String> toExplain = new ArrayList<>();
        for (String permission : LOCATION_PERMISSIONS) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                toExplain.add(permission);
            }
        }
        if (!toExplain.isEmpty()) {
            listener.onExplanationNeeded(toExplain);
        }
        ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, LOCATION_PERMISSIONS_REQUEST_CODE);
    }

    /**
     * Answers of other requests are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == LOCATION_PERMISSIONS_REQUEST_CODE) {
            listener.onPermissionResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
