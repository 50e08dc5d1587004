/*
 * A stand-in for the Mapbox map SDK's Mapbox entry point, because the SDK draws through native code
 * built for Android devices, which cannot load here (see maps.MapView). Keeps the application
 * context and the access token; nothing here goes to Mapbox's servers, so the token is only kept.
 */
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {

    private static Mapbox instance;

    private final Context context;
    private String accessToken;

    private Mapbox(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null) {
            instance = new Mapbox(context.getApplicationContext(), accessToken);
        } else {
            instance.accessToken = accessToken;
        }
        return instance;
    }
}
