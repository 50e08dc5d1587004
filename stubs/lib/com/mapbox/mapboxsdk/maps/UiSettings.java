/*
 * A stand-in for the Mapbox map SDK's UiSettings, because the SDK draws through native code built
 * for Android devices, which cannot load here (see MapView). Keeps which of the map's own controls
 * are on; this stand-in draws no logo, attribution or compass (the camera never turns).
 */
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {

    private boolean attributionEnabled = true;
    private boolean logoEnabled = true;
    private boolean compassEnabled = true;

    UiSettings() {
    }

    public void setAttributionEnabled(boolean enabled) {
        attributionEnabled = enabled;
    }

    public void setLogoEnabled(boolean enabled) {
        logoEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
