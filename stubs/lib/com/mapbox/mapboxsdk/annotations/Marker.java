/*
 * A stand-in for the Mapbox map SDK's Marker, because the SDK draws through native code built for
 * Android devices, which cannot load here (see maps.MapView). A pin at a point of the map, drawn by
 * the MapView. Its info window is a small view over the map showing the title; a tap on it goes to
 * the map's OnInfoWindowClickListener, and the window closes unless that listener returns true.
 * One info window is open at a time.
 */
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Color;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public class Marker {

    private LatLng position;
    private final String title;
    private final Icon icon;
    private MapboxMap mapboxMap;
    private TextView infoWindow;

    public Marker(LatLng position, String title, Icon icon) {
        this.position = position;
        this.title = title;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Set by the map the marker is added to (null once removed).
     */
    public void setMapboxMap(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        if (mapboxMap != null) {
            mapboxMap.updateMarker(this);
        }
    }

    public boolean isInfoWindowShown() {
        return infoWindow != null;
    }

    /**
     * Opens the info window above the marker, closing any other one open on the map.
     */
    public void showInfoWindow(final MapboxMap mapboxMap, MapView mapView) {
        for (Marker other : mapboxMap.getMarkers()) {
            other.hideInfoWindow();
        }
        hideInfoWindow();
        TextView window = new TextView(mapView.getContext());
        float density = mapView.getResources().getDisplayMetrics().density;
        int padding = Math.round(8 * density);
        window.setPadding(padding, padding, padding, padding);
        window.setBackgroundColor(Color.WHITE);
        window.setTextColor(Color.BLACK);
        window.setText(title);
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapboxMap.OnInfoWindowClickListener listener = mapboxMap.getOnInfoWindowClickListener();
                if (listener == null || !listener.onInfoWindowClick(Marker.this)) {
                    hideInfoWindow();
                }
            }
        });
        window.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        window.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        PointF anchor = mapboxMap.getProjection().toScreenLocation(position);
        int markerHeight = icon != null && icon.getBitmap() != null ? icon.getBitmap().getHeight() : Math.round(MapView.PIN_SIZE_DP * density);
        window.setTranslationX(anchor.x - window.getMeasuredWidth() / 2f);
        window.setTranslationY(anchor.y - markerHeight - window.getMeasuredHeight());
        mapView.addView(window);
        infoWindow = window;
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            if (infoWindow.getParent() instanceof FrameLayout) {
                ((FrameLayout) infoWindow.getParent()).removeView(infoWindow);
            }
            infoWindow = null;
        }
    }

    /**
     * Takes the marker and its info window off the map.
     */
    public void remove() {
        hideInfoWindow();
        if (mapboxMap != null) {
            mapboxMap.removeMarker(this);
        }
    }
}
