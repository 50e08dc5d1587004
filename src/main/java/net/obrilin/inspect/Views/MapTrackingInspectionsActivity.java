/*
 * Shows the tracked inspections of one tracking template on a Mapbox map and opens one when its
 * info window is tapped. onCreate initialises Mapbox and the MapView, and the map-ready callback
 * registers the pin image. The callback then gets features and bounds from the presenter, draws
 * them through drawInspections as a GeoJSON source with a symbol layer, and fits the camera. A map
 * tap queries that layer, places a temporary marker with an info window and records the feature's
 * tracking ids, which the info window click passes to ViewTrackingInspectionActivity. There is no
 * location tracking or visibility toggle here.
 */
package net.obrilin.inspect.Views;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.style.functions.Function;
import com.mapbox.mapboxsdk.style.functions.stops.Stop;
import com.mapbox.mapboxsdk.style.functions.stops.Stops;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;

import java.util.List;

import net.obrilin.inspect.Presenters.Implementations.MapTrackingInspectionsPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IMapTrackingInspectionsPresenter;
import net.obrilin.inspect.R;

public class MapTrackingInspectionsActivity extends AppCompatActivity {

    private MapView mapView;
    private MapboxMap map;
    private IMapTrackingInspectionsPresenter presenter;
    /**
     * Read from the intent's 'tracking_template_id' extra; it stays 0 when that extra is absent,
     * and then nothing is loaded.
     */
    private long tracking_template_id;
    /**
     * The layer and source ids: the tap query searches this layer by id, and the layer finds its
     * source by id.
     */
    final String INSPECTIONS_NAME_LAYER = "inspections-name-layer";
    final String INSPECTIONS_NAME_SOURCE = "inspections-name-source";
    /**
     * Non-null once a source has been added; drawInspections then removes the old layer and source
     * before reusing the ids.
     */
    GeoJsonSource inspectionsSource;
    /**
     * Ids of the tapped feature, 0 when nothing is selected; the info window click forwards them.
     */
    long selectedId = 0;
    long selectedTrackingTemplateId = 0;

    Marker selectedMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token must be set before the layout with the MapView is inflated, and the MapView
        // then receives each lifecycle event forwarded by the overrides below.
        Mapbox.getInstance(this, getString(R.string.mapboxToken));
        setContentView(R.layout.activity_map_tracking_inspections);
        mapView = findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        presenter = new MapTrackingInspectionsPresenterImpl(this);

        initUI();
    }

    private void initUI() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // All map work waits for this callback, so map stays null until it runs.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull MapboxMap mapboxMap) {
                mapboxMap.getUiSettings().setAttributionEnabled(false);
                mapboxMap.getUiSettings().setLogoEnabled(false);
                map = mapboxMap;

                mapboxMap.setOnCameraMoveListener(new MapboxMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        if(selectedMarker != null) {
                            selectedMarker.hideInfoWindow();
                            selectedMarker.remove();
                            }
                    }
                });
                // Only 'ic_pin_mine' is registered here, so the layer's '{icona}' lookup can find
                // only that image.
                mapboxMap.addImage("ic_pin_mine", BitmapFactory.decodeResource(getResources(), R.drawable.ic_pin_mine));

                final Intent intent = getIntent();

                if (intent.hasExtra("tracking_template_id")) {
                    tracking_template_id = intent.getLongExtra("tracking_template_id", 0);
                    // The presenter supplies the features and their enclosing bounds. With null
                    // bounds the camera is left alone; otherwise it fits them with 200 pixels of
                    // padding.
                    MapTrackingInspectionsPresenterImpl.InspectionsResult inspections = presenter.loadInspections(tracking_template_id, mapboxMap);
                    drawInspections(inspections.featuresList);
                    if (inspections.latLngBounds != null) {
                        mapboxMap.moveCamera(CameraUpdateFactory.newLatLngBounds(inspections.latLngBounds, 200));
                    }
                    // finestra informativa su click
                    mapboxMap.setOnInfoWindowClickListener(new MapboxMap.OnInfoWindowClickListener() {
                        @Override
                        public boolean onInfoWindowClick(@NonNull Marker marker) {
                            Intent intentInfo = new Intent();
                            intentInfo.setClass(MapTrackingInspectionsActivity.this, ViewTrackingInspectionActivity.class);
                            intentInfo.putExtra("tracking_id", selectedId);
                            intentInfo.putExtra("database_tracking_template_id", selectedTrackingTemplateId);
                            startActivity(intentInfo);
                            return false;
                        }
                    });

                }
                mapboxMap.setOnMapClickListener(new MapboxMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(@NonNull LatLng point) {
                        // Clears the previous selection before querying, so a tap on empty map
                        // leaves no marker and both ids at 0.
                        if (selectedMarker != null) {
                            selectedMarker.hideInfoWindow();
                            selectedMarker.remove();
                            selectedId = 0;
                            selectedTrackingTemplateId = 0;
                            }

                        // The tap is projected to a screen pixel because rendered features are
                        // queried in screen space, limited to the inspections layer.
                        final PointF pixel = map.getProjection().toScreenLocation(point);
                        List<Feature> features = map.queryRenderedFeatures(pixel, INSPECTIONS_NAME_LAYER);
                        if (!features.isEmpty()) {
                            // The first feature hit is used: 'icona' names the marker's asset icon
                            // and 'title' the info window text.
                            Feature feature = features.get(0);
                            selectedMarker = map.addMarker(new MarkerViewOptions()
                                    .position(point)
                                    .icon(IconFactory.getInstance(MapTrackingInspectionsActivity.this).fromAsset(feature.getProperties().get("icona").getAsString()))
                                    .title(feature.getProperties().get("title").getAsString()));
                            selectedMarker.showInfoWindow(map, mapView);
                            // 'tracking_id' and 'tracking_template_id' are stored as strings and
                            // parsed; a missing or non-numeric value throws from this listener.
                            selectedId = Long.parseLong(feature.getProperties().get("tracking_id").getAsString());
                            selectedTrackingTemplateId = Long.parseLong(feature.getProperties().get("tracking_template_id").getAsString());
                        }

                    }
                });
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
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
        mapView.onDestroy();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    public void setActivityTitle(String activityTitle) {
        setTitle(activityTitle);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled; exceptions are printed and swallowed, and true is
        // always returned.
        try {
            int id = item.getItemId();
            switch (id) {
                ///action bar back button (func like as onBackPressed)
                case android.R.id.home:
                    supportFinishAfterTransition();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Removes the layer first, then the source, since the layer reads from it; before the first
     * draw there is nothing to remove.
     */
    private void clearMarkers(MapboxMap mapboxMap) {
        if (inspectionsSource != null) {
            mapboxMap.removeLayer(INSPECTIONS_NAME_LAYER);
            mapboxMap.removeSource(inspectionsSource);
        }
    }

    /**
     * Swaps the drawn features for the given list, unclustered, under the same source and layer
     * ids.
     */
    private void drawInspections(List<Feature> inspections) {
        clearMarkers(map);
        FeatureCollection featureCollection = FeatureCollection.fromFeatures(inspections);
        GeoJsonOptions options = new GeoJsonOptions().withCluster(false);
        if (inspectionsSource != null) {
            map.removeLayer(INSPECTIONS_NAME_LAYER);
            map.removeSource(inspectionsSource);
        }
        inspectionsSource = new GeoJsonSource(INSPECTIONS_NAME_SOURCE, featureCollection, options);
        map.addSource(inspectionsSource);

        // The icon image comes from each feature's 'icona'; 'selected' true draws it at size 2.0,
        // false at 1.0.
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
