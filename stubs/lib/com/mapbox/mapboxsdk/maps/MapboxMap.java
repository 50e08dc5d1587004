/*
 * A stand-in for the Mapbox map SDK's MapboxMap, because the SDK draws through native code built for
 * Android devices, which cannot load here (see MapView). Keeps the map's content as data: markers
 * and polylines, the style's sources, layers (bottom first) and images, and the camera. Camera
 * changes take effect at once and tell the camera move and idle listeners. queryRenderedFeatures
 * answers from the features of the named layers' sources that are drawn at the point. A new style
 * drops the sources, layers and images the app added; markers and polylines stay. The map's own
 * location display follows the device through a LostLocationEngine while enabled, except while
 * the view is stopped.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.services.android.location.LostLocationEngine;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;
import com.mapbox.services.android.telemetry.location.LocationEnginePriority;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.Geometry;
import com.mapbox.services.commons.geojson.LineString;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.geojson.Polygon;
import com.mapbox.services.commons.models.Position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MapboxMap {

    /**
     * The style a map view shows until another is set.
     */
    static final String DEFAULT_STYLE_URL = "mapbox://styles/mapbox/streets-v10";

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection;

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private String styleUrl = DEFAULT_STYLE_URL;

    private final List<Marker> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Bitmap> images = new HashMap<>();

    private OnMapClickListener onMapClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;

    private boolean myLocationEnabled;
    private LostLocationEngine myLocationEngine;
    private Location myLocation;
    private final LocationEngineListener myLocationListener = new LocationEngineListener() {
        @Override
        public void onConnected() {
            myLocationEngine.requestLocationUpdates();
        }

        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
            mapView.postInvalidate();
            if (onMyLocationChangeListener != null) {
                onMyLocationChangeListener.onMyLocationChange(location);
            }
        }
    };

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        this.projection = new Projection(this, mapView);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        /**
         * True when the click was handled; otherwise the info window closes.
         */
        boolean onInfoWindowClick(Marker marker);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    //region Markers and polylines

    public Marker addMarker(MarkerOptions options) {
        return addMarker(options.getMarker());
    }

    public Marker addMarker(MarkerViewOptions options) {
        return addMarker(options.getMarker());
    }

    private Marker addMarker(Marker marker) {
        synchronized (this) {
            markers.add(marker);
        }
        marker.setMapboxMap(this);
        mapView.postInvalidate();
        return marker;
    }

    /**
     * A copy: removing markers while going through it is safe.
     */
    public synchronized List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void removeMarker(Marker marker) {
        synchronized (this) {
            markers.remove(marker);
        }
        marker.setMapboxMap(null);
        mapView.postInvalidate();
    }

    /**
     * Redraws a marker that has moved.
     */
    public void updateMarker(Marker marker) {
        mapView.postInvalidate();
    }

    /**
     * Removes every marker (with its info window) and polyline.
     */
    public void removeAnnotations() {
        for (Marker marker : getMarkers()) {
            marker.remove();
        }
        synchronized (this) {
            polylines.clear();
        }
        mapView.postInvalidate();
    }

    public void addPolyline(PolylineOptions options) {
        synchronized (this) {
            polylines.add(options);
        }
        mapView.postInvalidate();
    }

    synchronized List<PolylineOptions> getPolylines() {
        return new ArrayList<>(polylines);
    }

    //endregion

    //region Style: sources, layers, images

    /**
     * A source with the id of one already on the map takes its place.
     */
    public void addSource(Source source) {
        synchronized (this) {
            sources.put(source.getId(), source);
        }
        mapView.postInvalidate();
    }

    /**
     * Does nothing when no source has the id.
     */
    public void removeSource(String sourceId) {
        synchronized (this) {
            sources.remove(sourceId);
        }
        mapView.postInvalidate();
    }

    public void removeSource(Source source) {
        removeSource(source.getId());
    }

    synchronized Source getSourceOf(Layer layer) {
        return sources.get(layer.getSourceId());
    }

    /**
     * On top of the others; a layer with the id of one already on the map takes its place.
     */
    public void addLayer(Layer layer) {
        synchronized (this) {
            int index = indexOfLayer(layer.getId());
            if (index >= 0) {
                layers.set(index, layer);
            } else {
                layers.add(layer);
            }
        }
        mapView.postInvalidate();
    }

    /**
     * At the index in the stack, 0 being the bottom.
     */
    public void addLayerAt(Layer layer, int index) {
        synchronized (this) {
            int old = indexOfLayer(layer.getId());
            if (old >= 0) {
                layers.remove(old);
            }
            layers.add(Math.max(0, Math.min(index, layers.size())), layer);
        }
        mapView.postInvalidate();
    }

    /**
     * Does nothing when no layer has the id.
     */
    public void removeLayer(String layerId) {
        synchronized (this) {
            int index = indexOfLayer(layerId);
            if (index >= 0) {
                layers.remove(index);
            }
        }
        mapView.postInvalidate();
    }

    private int indexOfLayer(String layerId) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).getId().equals(layerId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Bottom first.
     */
    synchronized List<Layer> getLayers() {
        return new ArrayList<>(layers);
    }

    /**
     * The image symbol layers name in icon-image.
     */
    public void addImage(String name, Bitmap image) {
        synchronized (this) {
            images.put(name, image);
        }
        mapView.postInvalidate();
    }

    synchronized Bitmap getImage(String name) {
        return images.get(name);
    }

    /**
     * Drops the sources, layers and images added for the old style.
     */
    public void setStyleUrl(String url) {
        synchronized (this) {
            styleUrl = url;
            sources.clear();
            layers.clear();
            images.clear();
        }
        mapView.postInvalidate();
    }

    public synchronized String getStyleUrl() {
        return styleUrl;
    }

    //endregion

    //region Camera

    public synchronized CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        setCameraPosition(update.getCameraPosition(this));
        notifyCameraIdle();
    }

    /**
     * Lands at once, as moveCamera does.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Moves the camera and tells the move listener (also for the view's drag gesture).
     */
    void setCameraPosition(CameraPosition position) {
        synchronized (this) {
            cameraPosition = new CameraPosition(position.target,
                    Math.max(Projection.MIN_ZOOM, Math.min(Projection.MAX_ZOOM, position.zoom)));
        }
        mapView.postInvalidate();
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
    }

    void notifyCameraIdle() {
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    //endregion

    //region Listeners

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    void onMapClick(LatLng point) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return onInfoWindowClickListener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    //endregion

    //region My location

    /**
     * Shows the device's location on the map (the caller has checked the location permission).
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled && !mapView.isStopped()) {
            startMyLocation();
        } else if (!enabled) {
            stopMyLocation();
        }
    }

    void onStart() {
        if (myLocationEnabled) {
            startMyLocation();
        }
    }

    void onStop() {
        stopMyLocation();
    }

    private void startMyLocation() {
        if (myLocationEngine == null) {
            myLocationEngine = new LostLocationEngine(mapView.getContext());
            myLocationEngine.setPriority(LocationEnginePriority.HIGH_ACCURACY);
            myLocationEngine.addLocationEngineListener(myLocationListener);
            myLocationEngine.activate();
            Location last = myLocationEngine.getLastLocation();
            if (last != null) {
                myLocation = last;
            }
        }
    }

    private void stopMyLocation() {
        if (myLocationEngine != null) {
            myLocationEngine.removeLocationEngineListener(myLocationListener);
            myLocationEngine.deactivate();
            myLocationEngine = null;
        }
    }

    Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    //endregion

    //region Queries

    /**
     * The features of the named layers' sources drawn at the pixel, top layer first: a symbol
     * whose icon or text covers it, a polygon of a fill layer holding it, a line (or polygon
     * outline) of a line layer within half its width of it.
     */
    public List<Feature> queryRenderedFeatures(PointF point, String... layerIds) {
        List<String> ids = Arrays.asList(layerIds);
        List<Layer> stack = getLayers();
        List<Feature> found = new ArrayList<>();
        for (int i = stack.size() - 1; i >= 0; i--) {
            Layer layer = stack.get(i);
            Source source = getSourceOf(layer);
            if (!ids.contains(layer.getId()) || !(source instanceof GeoJsonSource)) {
                continue;
            }
            for (Feature feature : ((GeoJsonSource) source).getFeatures()) {
                if (isDrawnAt(layer, feature, point)) {
                    found.add(feature);
                }
            }
        }
        return found;
    }

    private boolean isDrawnAt(Layer layer, Feature feature, PointF point) {
        Geometry<?> geometry = feature.getGeometry();
        float density = mapView.getResources().getDisplayMetrics().density;
        if (layer instanceof SymbolLayer && geometry instanceof Point) {
            PointF at = projection.toScreenLocation(toLatLng(((Point) geometry).getCoordinates()));
            float[] box = symbolBox(layer, feature, density);
            return box[0] > 0 && Math.abs(point.x - at.x) <= box[0] / 2 && Math.abs(point.y - at.y) <= box[1] / 2;
        }
        if (layer instanceof FillLayer && geometry instanceof Polygon) {
            List<List<Position>> rings = ((Polygon) geometry).getCoordinates();
            boolean inside = false;
            for (List<Position> ring : rings) {
                if (ringContains(ring, point)) {
                    inside = !inside;
                }
            }
            return inside;
        }
        if (layer instanceof LineLayer) {
            Object width = layer.getValue("line-width", feature);
            float reach = (width instanceof Number ? ((Number) width).floatValue() : 1f) * density / 2;
            List<List<Position>> lines = new ArrayList<>();
            if (geometry instanceof LineString) {
                lines.add(((LineString) geometry).getCoordinates());
            } else if (geometry instanceof Polygon) {
                lines.addAll(((Polygon) geometry).getCoordinates());
            }
            for (List<Position> line : lines) {
                for (int j = 1; j < line.size(); j++) {
                    PointF a = projection.toScreenLocation(toLatLng(line.get(j - 1)));
                    PointF b = projection.toScreenLocation(toLatLng(line.get(j)));
                    if (distanceToSegment(point, a, b) <= reach) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Width and height in pixels of what a symbol layer draws for a point feature: its icon
     * (scaled by icon-size) and its text, centred on the point; 0 wide when it draws nothing.
     */
    float[] symbolBox(Layer layer, Feature feature, float density) {
        float width = 0;
        float height = 0;
        Object iconName = layer.getValue("icon-image", feature);
        Bitmap icon = iconName != null ? getImage(iconName.toString()) : null;
        if (icon != null) {
            Object size = layer.getValue("icon-size", feature);
            float scale = size instanceof Number ? ((Number) size).floatValue() : 1f;
            width = icon.getWidth() * scale;
            height = icon.getHeight() * scale;
        }
        Object text = layer.getValue("text-field", feature);
        if (text != null && !text.toString().isEmpty()) {
            Paint paint = textPaint(layer, feature, density);
            width = Math.max(width, paint.measureText(text.toString()));
            height = Math.max(height, paint.getTextSize());
        }
        return new float[]{width, height};
    }

    Paint textPaint(Layer layer, Feature feature, float density) {
        Object size = layer.getValue("text-size", feature);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize((size instanceof Number ? ((Number) size).floatValue() : 16f) * density);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    private boolean ringContains(List<Position> ring, PointF point) {
        boolean inside = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            PointF a = projection.toScreenLocation(toLatLng(ring.get(i)));
            PointF b = projection.toScreenLocation(toLatLng(ring.get(j)));
            if ((a.y > point.y) != (b.y > point.y)
                    && point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    private static double distanceToSegment(PointF p, PointF a, PointF b) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double lengthSquared = dx * dx + dy * dy;
        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / lengthSquared));
        return Math.hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy));
    }

    static LatLng toLatLng(Position position) {
        return new LatLng(position.getLatitude(), position.getLongitude());
    }

    //endregion
}
