/*
 * A stand-in for the Mapbox map SDK's MapView, because the SDK (5.x, served) draws through native
 * code built for Android devices, which cannot load here. A FrameLayout that holds one MapboxMap
 * and hands it to getMapAsync callbacks once the view has a size (as the real map is ready only
 * once laid out). It draws the map's content plainly (no tiles): fill, line and symbol layers,
 * polylines, markers and the device location. A tap calls the map click listener with the point
 * under it; a drag pans the camera (camera move listener on each step, idle listener at the end).
 * The camera is kept in the saved instance state.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.Geometry;
import com.mapbox.services.commons.geojson.LineString;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.geojson.Polygon;
import com.mapbox.services.commons.models.Position;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    /**
     * Size of the pin drawn for a marker without an icon.
     */
    public static final int PIN_SIZE_DP = 24;

    private static final String STATE_LATITUDE = "mapbox_camera_latitude";
    private static final String STATE_LONGITUDE = "mapbox_camera_longitude";
    private static final String STATE_ZOOM = "mapbox_camera_zoom";

    private final MapboxMap mapboxMap;
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean stopped;
    private boolean destroyed;

    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mapboxMap = new MapboxMap(this);
    }

    //region Lifecycle

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ZOOM)) {
            mapboxMap.setCameraPosition(new CameraPosition(new LatLng(
                    savedInstanceState.getDouble(STATE_LATITUDE), savedInstanceState.getDouble(STATE_LONGITUDE)),
                    savedInstanceState.getDouble(STATE_ZOOM)));
        }
    }

    public void onStart() {
        stopped = false;
        mapboxMap.onStart();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
        stopped = true;
        mapboxMap.onStop();
    }

    public void onDestroy() {
        destroyed = true;
        mapboxMap.onStop();
        pendingCallbacks.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        outState.putDouble(STATE_LATITUDE, camera.target.getLatitude());
        outState.putDouble(STATE_LONGITUDE, camera.target.getLongitude());
        outState.putDouble(STATE_ZOOM, camera.zoom);
    }

    /**
     * Nothing to free: this stand-in keeps no tile cache.
     */
    public void onLowMemory() {
    }

    boolean isStopped() {
        return stopped;
    }

    //endregion

    //region Map ready

    public void getMapAsync(OnMapReadyCallback callback) {
        pendingCallbacks.add(callback);
        if (getWidth() > 0 && getHeight() > 0) {
            postReady();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getWidth() > 0 && getHeight() > 0 && !pendingCallbacks.isEmpty()) {
            postReady();
        }
    }

    private void postReady() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
                pendingCallbacks.clear();
                for (OnMapReadyCallback callback : callbacks) {
                    if (!destroyed) {
                        callback.onMapReady(mapboxMap);
                    }
                }
            }
        });
    }

    //endregion

    //region Gestures

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a one-finger drag that pans and a tap are handled here. Pinch zoom, rotation, tilt,
        // double-tap zoom and fling, which the Mapbox MapView all handles, fall through to the
        // FrameLayout and leave the camera as it is.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    CameraPosition camera = mapboxMap.getCameraPosition();
                    double scale = mapboxMap.getProjection().pixelsPerDegree(camera.zoom);
                    mapboxMap.setCameraPosition(new CameraPosition(new LatLng(
                            camera.target.getLatitude() + (event.getY() - lastY) / scale,
                            camera.target.getLongitude() - (event.getX() - lastX) / scale), camera.zoom));
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    mapboxMap.notifyCameraIdle();
                } else {
                    performClick();
                    mapboxMap.onMapClick(mapboxMap.getProjection().fromScreenLocation(new PointF(event.getX(), event.getY())));
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    mapboxMap.notifyCameraIdle();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    //endregion

    //region Drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String style = mapboxMap.getStyleUrl();
        // The style URL only chooses between two plain background colours here. A URL containing
        // "satellite" gives the dark one; any other URL, or none, gives the light one. The Mapbox
        // MapView instead loads the style and renders its tiles.
        canvas.drawColor(style != null && style.contains("satellite") ? Color.rgb(58, 74, 52) : Color.rgb(236, 232, 222));
        float density = getResources().getDisplayMetrics().density;
        Projection projection = mapboxMap.getProjection();
        for (Layer layer : mapboxMap.getLayers()) {
            Source source = mapboxMap.getSourceOf(layer);
            if (source instanceof GeoJsonSource) {
                for (Feature feature : ((GeoJsonSource) source).getFeatures()) {
                    drawFeature(canvas, layer, feature, projection, density);
                }
            }
        }
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        for (PolylineOptions polyline : mapboxMap.getPolylines()) {
            line.setColor(polyline.getColor());
            line.setStrokeWidth(polyline.getWidth() * density);
            Path path = new Path();
            for (LatLng point : polyline.getPoints()) {
                PointF at = projection.toScreenLocation(point);
                if (path.isEmpty()) {
                    path.moveTo(at.x, at.y);
                } else {
                    path.lineTo(at.x, at.y);
                }
            }
            canvas.drawPath(path, line);
        }
        Paint pin = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Marker marker : mapboxMap.getMarkers()) {
            PointF at = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            if (icon != null) {
                canvas.drawBitmap(icon, at.x - icon.getWidth() / 2f, at.y - icon.getHeight(), null);
            } else {
                float radius = PIN_SIZE_DP * density / 2;
                pin.setColor(Color.rgb(214, 48, 49));
                canvas.drawCircle(at.x, at.y - radius, radius * 0.8f, pin);
                canvas.drawLine(at.x, at.y - radius, at.x, at.y, pin);
            }
        }
        Location location = mapboxMap.getMyLocation();
        if (location != null) {
            PointF at = projection.toScreenLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            pin.setColor(Color.WHITE);
            canvas.drawCircle(at.x, at.y, 9 * density, pin);
            pin.setColor(Color.rgb(33, 118, 255));
            canvas.drawCircle(at.x, at.y, 6 * density, pin);
        }
    }

    private void drawFeature(Canvas canvas, Layer layer, Feature feature, Projection projection, float density) {
        Geometry<?> geometry = feature.getGeometry();
        if (layer instanceof FillLayer && geometry instanceof Polygon) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color(layer.getValue("fill-color", feature), Color.BLACK));
            Object opacity = layer.getValue("fill-opacity", feature);
            paint.setAlpha(Math.round(255 * (opacity instanceof Number ? ((Number) opacity).floatValue() : 1f)));
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            for (List<Position> ring : ((Polygon) geometry).getCoordinates()) {
                addLine(path, ring, projection);
                path.close();
            }
            canvas.drawPath(path, paint);
        } else if (layer instanceof LineLayer && (geometry instanceof LineString || geometry instanceof Polygon)) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(color(layer.getValue("line-color", feature), Color.BLACK));
            Object width = layer.getValue("line-width", feature);
            paint.setStrokeWidth((width instanceof Number ? ((Number) width).floatValue() : 1f) * density);
            Path path = new Path();
            if (geometry instanceof LineString) {
                addLine(path, ((LineString) geometry).getCoordinates(), projection);
            } else {
                for (List<Position> ring : ((Polygon) geometry).getCoordinates()) {
                    addLine(path, ring, projection);
                }
            }
            canvas.drawPath(path, paint);
        } else if (layer instanceof SymbolLayer && geometry instanceof Point) {
            PointF at = projection.toScreenLocation(MapboxMap.toLatLng(((Point) geometry).getCoordinates()));
            Object iconName = layer.getValue("icon-image", feature);
            Bitmap icon = iconName != null ? mapboxMap.getImage(iconName.toString()) : null;
            if (icon != null) {
                Object size = layer.getValue("icon-size", feature);
                float scale = size instanceof Number ? ((Number) size).floatValue() : 1f;
                float width = icon.getWidth() * scale;
                float height = icon.getHeight() * scale;
                canvas.drawBitmap(icon, null, new RectF(at.x - width / 2, at.y - height / 2, at.x + width / 2, at.y + height / 2), null);
            }
            Object text = layer.getValue("text-field", feature);
            if (text != null && !text.toString().isEmpty()) {
                Paint paint = mapboxMap.textPaint(layer, feature, density);
                float baseline = at.y + paint.getTextSize() / 3;
                Object haloWidth = layer.getValue("text-halo-width", feature);
                if (haloWidth instanceof Number && ((Number) haloWidth).floatValue() > 0) {
                    Paint halo = new Paint(paint);
                    halo.setStyle(Paint.Style.STROKE);
                    halo.setStrokeWidth(2 * Math.min(((Number) haloWidth).floatValue() * density, paint.getTextSize() / 4));
                    halo.setColor(color(layer.getValue("text-halo-color", feature), Color.TRANSPARENT));
                    canvas.drawText(text.toString(), at.x, baseline, halo);
                }
                paint.setColor(color(layer.getValue("text-color", feature), Color.BLACK));
                canvas.drawText(text.toString(), at.x, baseline, paint);
            }
        }
    }

    private static void addLine(Path path, List<Position> positions, Projection projection) {
        for (int i = 0; i < positions.size(); i++) {
            PointF at = projection.toScreenLocation(MapboxMap.toLatLng(positions.get(i)));
            if (i == 0) {
                path.moveTo(at.x, at.y);
            } else {
                path.lineTo(at.x, at.y);
            }
        }
    }

    /**
     * A colour property: an int as given, or a text such as "#3388ff".
     */
    private static int color(Object value, int fallback) {
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof String) {
            return Color.parseColor((String) value);
        }
        return fallback;
    }

    //endregion
}
