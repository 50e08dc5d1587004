/*
 * Shows the inspections of one inspection template on a Mapbox map and lets the user open one by
 * tapping it. onCreate initialises Mapbox and the MapView, and everything else waits for the
 * map-ready callback. That callback enables location tracking and registers the pin images. It
 * then asks the presenter for features and bounds, draws them through drawInspections as a GeoJSON
 * source with a symbol layer, and fits the camera. A map tap queries that layer, drops a temporary
 * marker with an info window and records the feature's ids, which the info window click passes to
 * ViewInspectionActivity. The options menu flips visibilityMine and repeats the load, draw and fit
 * steps, and the FAB recenters on the latest reported location.
 */
package net.obrilin.inspect.Views;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerPlugin;
import com.mapbox.mapboxsdk.style.functions.Function;
import com.mapbox.mapboxsdk.style.functions.stops.Stop;
import com.mapbox.mapboxsdk.style.functions.stops.Stops;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.android.location.LostLocationEngine;
import com.mapbox.services.android.telemetry.location.LocationEngine;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;
import com.mapbox.services.android.telemetry.location.LocationEnginePriority;
import com.mapbox.services.android.telemetry.permissions.PermissionsListener;
import com.mapbox.services.android.telemetry.permissions.PermissionsManager;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;

import java.util.ArrayList;
import java.util.List;

import net.obrilin.inspect.Presenters.Implementations.CustomClass.InspectMarker;
import net.obrilin.inspect.Presenters.Implementations.MapInspectionsPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IMapInspectionsPresenter;
import net.obrilin.inspect.R;

/**
 * The activity implements the location, permission and click listener interfaces itself, so it
 * registers itself with the location engine, the PermissionsManager and the FAB.
 */
public class MapInspections extends AppCompatActivity implements MapboxMap.OnMyLocationChangeListener, LocationEngineListener, PermissionsListener, View.OnClickListener {

    private MapView mapView;
    private MapboxMap map;

    private LocationEngine locationEngine;
    /**
     * Latest known device position, seeded from the engine's last location and replaced by each
     * non-null update; it stays null until one arrives, and the FAB does nothing while it is null.
     */
    private Location currentLocation;

    private LocationLayerPlugin locationPlugin;

    private PermissionsManager permissionsManager;

    private IMapInspectionsPresenter presenter;
    private ArrayList<InspectMarker> mapMarkers;
    FloatingActionButton fabMapGoTo;
    /**
     * Passed to presenter.loadInspections on every load; starts true and is flipped by the
     * visibility menu item, which also swaps that item's icon.
     */
    private boolean visibilityMine = true;
    /**
     * Template id read from the launching intent and kept so the menu toggle can reload the same
     * template; it stays 0 if the intent had no such extra.
     */
    private long inspection_template_id;
    /**
     * Fixed ids for the source and the symbol layer: the layer names its source by this id, and
     * map taps query rendered features by the layer id.
     */
    final String INSPECTIONS_NAME_LAYER = "inspections-name-layer";
    final String INSPECTIONS_NAME_SOURCE = "inspections-name-source";
    /**
     * Source currently on the map; non-null means a layer and source were added and must be
     * removed before drawInspections adds new ones under the same ids.
     */
    GeoJsonSource inspectionsSource;
    /**
     * Ids of the last tapped feature, reset to 0 when a tap clears the selection; the info window
     * click forwards them to ViewInspectionActivity.
     */
    long selectedId = 0;
    long selectedInspectionTemplateId = 0;

    /**
     * Temporary marker placed at the tapped point to carry the info window; it is separate from
     * the symbol layer.
     */
    Marker selectedMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mapbox must be given the access token before the layout holding the MapView is inflated.
        Mapbox.getInstance(this, getString(R.string.mapboxToken));
        setContentView(R.layout.activity_map_inspections);
        mapView = findViewById(R.id.mapView);
        // The MapView needs every lifecycle event forwarded, starting here with the saved state;
        // the lifecycle overrides below pass on the rest.
        mapView.onCreate(savedInstanceState);
        presenter = new MapInspectionsPresenterImpl(this);

        initUI();
    }

    private void initUI() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        fabMapGoTo = findViewById(R.id.fabMapGoTo);
        fabMapGoTo.setOnClickListener(MapInspections.this);

        // All work that needs the MapboxMap waits for this callback, so map stays null until it
        // runs, and the methods that use map assume it has.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull MapboxMap mapboxMap) {
                mapboxMap.getUiSettings().setAttributionEnabled(false);
                mapboxMap.getUiSettings().setLogoEnabled(false);
                // Assigned before enableLocationPlugin, which reads map.
                map = mapboxMap;
                enableLocationPlugin();
                // Registers the pin bitmaps under names that the layer's '{icona}' token can
                // resolve to through each feature's 'icona' property.
                mapboxMap.addImage("ic_pin_mine", BitmapFactory.decodeResource(getResources(), R.drawable.ic_pin_mine));
                mapboxMap.addImage("ic_pin_others", BitmapFactory.decodeResource(getResources(), R.drawable.ic_pin_others));
                mapboxMap.setOnCameraMoveListener(new MapboxMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        if(selectedMarker != null) {
                            selectedMarker.hideInfoWindow();
                            selectedMarker.remove();
                            }
                    }
                });
                final Intent intent = getIntent();

                if (intent.hasExtra("inspection_template_id")) {
                    inspection_template_id = intent.getLongExtra("inspection_template_id", 0);
                    // The presenter returns the features to draw and the bounds enclosing them;
                    // when the bounds are null the camera stays where it is.
                    MapInspectionsPresenterImpl.InspectionsResult inspections = presenter.loadInspections(inspection_template_id, mapboxMap, visibilityMine);
                    drawInspections(inspections.featuresList);
                    if (inspections.latLngBounds != null) {
                        // Fits all drawn inspections in view, with 200 pixels of padding.
                        mapboxMap.moveCamera(CameraUpdateFactory.newLatLngBounds(inspections.latLngBounds, 200));
                    }
                    // finestra informativa su click
                    mapboxMap.setOnInfoWindowClickListener(new MapboxMap.OnInfoWindowClickListener() {
                        @Override
                        public boolean onInfoWindowClick(@NonNull Marker marker) {
                            Intent intentInfo = new Intent();
                            intentInfo.setClass(MapInspections.this, ViewInspectionActivity.class);
                            intentInfo.putExtra("inspection_id", selectedId);
                            intentInfo.putExtra("database_inspection_template_id", selectedInspectionTemplateId);
                            startActivity(intentInfo);
                            return false;
                        }
                    });

                }
                mapboxMap.setOnMapClickListener(new MapboxMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(@NonNull LatLng point) {
                        // Rendered features are queried in screen space, so the tapped LatLng is
                        // projected to a pixel and only the inspections layer is searched.
                        final PointF pixel = map.getProjection().toScreenLocation(point);
                        List<Feature> features = map.queryRenderedFeatures(pixel, INSPECTIONS_NAME_LAYER);
                        // The earlier selection is removed first, so at most one temporary marker
                        // exists, and a tap on empty map leaves both ids at 0.
                        if (selectedMarker != null) {
                            selectedMarker.hideInfoWindow();
                            selectedMarker.remove();
                            selectedId = 0;
                            selectedInspectionTemplateId = 0;
                            }

                        if (!features.isEmpty()) {
                            // The first feature returned is used; its 'icona' property also serves
                            // as the asset path for the marker icon, and 'title' becomes the info
                            // window title.
                            Feature feature = features.get(0);
                            selectedMarker = map.addMarker(new MarkerViewOptions()
                                    .position(point)
                                    .icon(IconFactory.getInstance(MapInspections.this).fromAsset(feature.getProperties().get("icona").getAsString()))
                                    .title(feature.getProperties().get("title").getAsString()));
                            selectedMarker.showInfoWindow(map, mapView);
                            // The ids are stored as strings in the feature properties and parsed
                            // here; a missing property or a non-numeric value throws from this
                            // listener.
                            selectedId = Long.parseLong(feature.getProperties().get("inspection_id").getAsString());
                            selectedInspectionTemplateId = Long.parseLong(feature.getProperties().get("inspection_template_id").getAsString());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (locationPlugin != null) {
            locationPlugin.onStart();
        }
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (locationPlugin != null) {
            locationPlugin.onStop();
        }
        mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationEngine != null) {
            locationEngine.removeLocationEngineListener(this);
            locationEngine.deactivate();
        }
        mapView.onDestroy();
    }

    // onClick FAB per riportare la mappa alla posizione
    @Override
    public void onClick(View v) {
        // Only the FAB is registered here; it recenters at zoom 16 once a location has been
        // received and otherwise ignores the click.
        switch (v.getId()) {
            case R.id.fabMapGoTo:
                if (currentLocation != null) {
                    setCameraPosition(currentLocation);
                }
                break;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    public void setActivityTitle(String activityTitle) {
        setTitle(activityTitle);
    }

    public void setMarkers(ArrayList<InspectMarker> mapMarkers) {
        this.mapMarkers = mapMarkers;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_map_inspections, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any exception, including one from the reload, is printed and swallowed, and the method
        // always reports the item as handled by returning true.
        try {
            int id = item.getItemId();
            switch (id) {
                ///action bar back button (func like as onBackPressed)
                case android.R.id.home:
                    supportFinishAfterTransition();
                    break;
                // pulsante in alto a destra, visualizzazione markers
                case R.id.menu_map_inspections_visibility_user:
                    // mie/ tutti
                    // Repeats the load, draw and fit steps of onMapReady with the new flag;
                    // drawInspections replaces the previous layer and source rather than adding to
                    // them.
                    MapInspectionsPresenterImpl.InspectionsResult inspections = this.presenter.loadInspections(inspection_template_id, map, !visibilityMine);
                    drawInspections(inspections.featuresList);
                    if (visibilityMine) {
                        // The icon shows the mode now active: ic_users once visibilityMine is
                        // false, ic_user once it is true.
                        visibilityMine = false;
                        item.setIcon(R.drawable.ic_users);
                    } else {
                        visibilityMine = true;
                        item.setIcon(R.drawable.ic_user);
                    }

                    if (inspections.latLngBounds != null) {
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(inspections.latLngBounds, 200));
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    // Mappe
    // abilita il plugin mappa
    private void enableLocationPlugin() {
        // Check if permissions are enabled
        if (PermissionsManager.areLocationPermissionsGranted(this)) {
            // Create an instance of LOST location engine
            initializeLocationEngine();
            // Relies on map already being set, as do the calls in initializeLocationEngine.
            map.setMyLocationEnabled(true);
            locationPlugin = new LocationLayerPlugin(mapView, map, locationEngine);
            locationPlugin.setLocationLayerEnabled(4);
        } else {
            // Only this branch assigns permissionsManager, so onRequestPermissionsResult depends
            // on it having run.
            permissionsManager = new PermissionsManager(this);
        }
    }

    //Motore di localizzazione
    @SuppressWarnings("MissingPermission")
    private void initializeLocationEngine() {
        // The engine is activated, stored in the field and given this activity as listener. Its
        // last known location then seeds currentLocation and, if present, moves the camera there.
        LostLocationEngine locationEngine = new LostLocationEngine(this);
        locationEngine.setPriority(LocationEnginePriority.HIGH_ACCURACY);
        locationEngine.activate();
        MapInspections.this.locationEngine = locationEngine;
        map.setOnMyLocationChangeListener(MapInspections.this);
        locationEngine.addLocationEngineListener(MapInspections.this);


        Location lastLocation = locationEngine.getLastLocation();
        currentLocation = lastLocation;
        if (lastLocation != null) {
            setCameraPosition(lastLocation);
        }

    }

    @Override
    public void onMyLocationChange(@Nullable Location location) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Null updates are ignored, so the FAB keeps the last good position.
        if (location != null) {
            currentLocation = location;
        }
    }

    @Override
    @SuppressWarnings({"MissingPermission"})
    public void onConnected() {
        locationEngine.requestLocationUpdates();
    }

    //permissionsListener
    @Override
    public void onExplanationNeeded(List<String> permissionsToExplain) {
    }

    @Override
    public void onPermissionResult(boolean granted) {
        // On a grant the whole location setup is retried; on a refusal a toast is shown and the
        // activity finishes.
        if (granted) {
            enableLocationPlugin();
        } else {
            Toast.makeText(this, "You didn't grant location permissions.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // riporta la camera alla posizione passata
    private void setCameraPosition(Location location) {
        // Animated move centred on the location at zoom 16, used for the first fix and for the
        // FAB.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(location.getLatitude(), location.getLongitude()), 16));
    }

    /**
     * Removes the layer before its source, because the layer draws from it. Before the first draw,
     * while inspectionsSource is null, it does nothing.
     */
    private void clearMarkers(MapboxMap mapboxMap) {
        if (inspectionsSource != null) {
            mapboxMap.removeLayer(INSPECTIONS_NAME_LAYER);
            mapboxMap.removeSource(inspectionsSource);
        }
    }

    /**
     * Replaces whatever was drawn with the given features: the old layer and source go, then a new
     * source is added under the fixed id with a symbol layer on top of it.
     */
    private void drawInspections(List<Feature> inspections) {
        clearMarkers(map);
        FeatureCollection featureCollection = FeatureCollection.fromFeatures(inspections);
        // Clustering is off, so every inspection is drawn as its own symbol.
        GeoJsonOptions options = new GeoJsonOptions().withCluster(false);
        if (inspectionsSource != null) {
            map.removeLayer(INSPECTIONS_NAME_LAYER);
            map.removeSource(inspectionsSource);
        }
        inspectionsSource = new GeoJsonSource(INSPECTIONS_NAME_SOURCE, featureCollection, options);
        map.addSource(inspectionsSource);

        // The icon name comes from each feature's 'icona' property and must match an image added
        // in onMapReady. The icon size follows the boolean 'selected' property: a feature with
        // selected true is drawn at 2.0, one with false at 1.0.
        SymbolLayer layer = new SymbolLayer(INSPECTIONS_NAME_LAYER, INSPECTIONS_NAME_SOURCE).
                withProperties(
                        PropertyFactory.iconImage("{icona}"),
                        PropertyFactory.iconSize(
                                Function.property("selected", Stops.categorical(
                                        Stop.stop(true, PropertyFactory.iconSize(2.0f)),
                                        Stop.stop(false, PropertyFactory.iconSize(1.0f))
                                ))
                        )
                );
        map.addLayer(layer);

    }
}
