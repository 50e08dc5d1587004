/*
 * Shows a map where the user aims a fixed crosshair at a spot, then continues to the inspection
 * form with that spot, the device's GPS fix and a timestamp. On creation the map loads
 * asynchronously; its ready callback wires location tracking, camera and tap listeners, and starts
 * LoadParcels, whose ParcelsLoadedEvent comes back through EventBus to hide the spinner. The menu
 * toggles camera following, swaps between satellite and street styles, and cycles the inspection
 * markers through none, the current technician's only, and everyone's. Tapping a rendered
 * inspection or parcel label opens a temporary marker whose info window leads to the matching
 * detail screen.
 */
package net.obrilin.inspect.Views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerPlugin;
import com.mapbox.mapboxsdk.style.functions.Function;
import com.mapbox.mapboxsdk.style.functions.stops.Stop;
import com.mapbox.mapboxsdk.style.functions.stops.Stops;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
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
import com.mapbox.services.commons.geojson.LineString;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.geojson.Polygon;
import com.mapbox.services.commons.models.Position;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.obrilin.inspect.Model.DataSource.InspectionsDataSource;
import net.obrilin.inspect.Model.Materialization.Inspections;
import net.obrilin.inspect.Model.Materialization.Parcel;
import net.obrilin.inspect.Others.ParcelsLoadedEvent;
import net.obrilin.inspect.Presenters.Implementations.CustomClass.LoadParcels;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Utils.Views.DrawMapView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.fillColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.fillOpacity;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconSize;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textField;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textHaloBlur;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textHaloColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textHaloWidth;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textSize;

public class MapsActivity extends AppCompatActivity implements MapboxMap.OnMyLocationChangeListener, LocationEngineListener, PermissionsListener, View.OnClickListener {
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    LocationManager locationManager;
    private MapboxMap map;
    private DrawMapView mapView;
    Location currentLocation;
    Bundle inspectionBundle;
    LatLng inspectionLocation;
    Marker currentMarker;
    boolean firstTimeCamera = false;
    ImageView ivLocationPicker;
    /**
     * Template id read from the launching intent's bundle in onCreate; drawInspections uses it to
     * pick which inspections to load.
     */
    long database_inspection_template_id = 0;
    /**
     * Inspection marker cycle driven by the visibility menu item: 0 shows none, 1 shows only this
     * technician's, 2 shows all technicians'.
     */
    int inspectionsVisibility = 0;
    HashMap<Long, Inspections> markersRelationMine;
    HashMap<Long, Inspections> markersRelationOthers;
    HashMap<Long, Parcel> markersRelationParcels;
    /**
     * When true, every location fix also moves the camera; toggled by the follow menu item.
     */
    boolean follow = false;
    private Menu menu;
    FloatingActionButton fabMapGoTo;
    /**
     * Cancelable "locating" dialog shown from onResume and dismissed by the first location
     * callback that delivers a non-null fix.
     */
    ProgressDialog dialog;
    private PermissionsManager permissionsManager;
    private LocationEngine locationEngine;
    private LocationLayerPlugin locationPlugin;
    /**
     * Style ids shared between source creation, layer creation and queryRenderedFeatures; a layer
     * finds its data by the source id passed to it.
     */
    final String PARCELS_POLYGON_LAYER = "parcels-polygon-layer";
    final String PARCELS_POLYGON_SOURCE = "parcels-polygon-source";
    GeoJsonSource parcelsPolygonsSource;
    final String PARCELS_LINE_LAYER = "parcels-line-layer";
    final String PARCELS_LINE_SOURCE = "parcels-line-source";
    GeoJsonSource parcelsLineSource;
    final String PARCELS_NAME_LAYER = "parcels-name-layer";
    final String PARCELS_NAME_SOURCE = "parcels-name-source";
    GeoJsonSource parcelsNameSource;

    /**
     * The map click handler queries this layer id, and clearMarkers and drawInspections remove it,
     * so all of them must use the same string.
     */
    final String INSPECTIONS_NAME_LAYER = "inspections-name-layer";
    final String INSPECTIONS_NAME_SOURCE = "inspections-name-source";
    GeoJsonSource inspectionsSource;
    /**
     * Temporary marker for the last tapped label; selectedId and selectedInspectionTemplateId hold
     * what its info window opens, and isParcelSelected picks between a parcel and an inspection.
     */
    Marker selectedMarker;
    boolean isParcelSelected = false;
    long selectedId = 0;
    long selectedInspectionTemplateId = 0;
    private ProgressBar pbLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mapbox must be initialised with the access token before setContentView inflates a layout
        // that holds a map view.
        Mapbox.getInstance(this, getString(R.string.mapboxToken));

        setContentView(R.layout.activity_maps);
        Intent i = getIntent();
        // The launching intent must carry this bundle; it is read here and later extended and
        // forwarded to InspectionActivity.
        inspectionBundle = i.getBundleExtra("inspectionBundle");
        database_inspection_template_id = inspectionBundle.getLong("database_inspection_template_id");

        initUI(savedInstanceState);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // The guard keeps a second register call from throwing if this instance is already
        // subscribed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The spinner is shown from the style-switch menu item and hidden again by onEvent once
        // parcels load.
        pbLoading = findViewById(R.id.pbLoading);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("inspect", "onResume");
        // The map view must get each activity lifecycle call forwarded to it, as the other
        // lifecycle methods below also do.
        mapView.onResume();
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        } else {
            // A progress dialog only appears once the map is ready and no fix has arrived yet; any
            // earlier dialog is dismissed first so two never stack.
            if (currentLocation == null && map != null) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = ProgressDialog.show(this, getString(R.string.locating), getString(R.string.pleaseWait), true, true);
            }
        }
    }

    /**
     * Offers a shortcut to the system location settings; the dialog is cancelable, so the user can
     * also dismiss it and stay on the map.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.gpsDisabled)
                .setCancelable(true)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_maps, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every branch runs inside one try block, so a failure such as an unready map only shows a
     * toast; the method always returns true, marking the item as handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.menu_maps_continue:
                    // The device fix and the crosshair point are separate values: the crosshair
                    // becomes "y"/"x" and the fix becomes "y_gps"/"x_gps", with 0,0 stored for
                    // either when it is unknown.
                    Location l = this.currentLocation;
                    double x_gps = 0;
                    double y_gps = 0;
                    if (l != null) {
                        x_gps = l.getLatitude();
                        y_gps = l.getLongitude();
                    }
                    if (inspectionLocation == null) {
                        inspectionLocation = new LatLng(0, 0);
                    }
                    Intent i = new Intent();
                    i.setClass(this, InspectionActivity.class);
                    inspectionBundle.putDouble("y", inspectionLocation.getLatitude());
                    inspectionBundle.putDouble("x", inspectionLocation.getLongitude());

                    // x_gps holds the latitude here, so the key "y_gps" gets the latitude and
                    // "x_gps" the longitude, the same pairing as "y" and "x" above.
                    inspectionBundle.putDouble("y_gps", x_gps);
                    inspectionBundle.putDouble("x_gps", y_gps);
                    // Timestamp in whole seconds: 1700000000123 ms becomes 1700000000.
                    inspectionBundle.putLong("datetime", System.currentTimeMillis() / 1000);
                    i.putExtra("inspectionBundle", inspectionBundle);
                    startActivity(i);
                    break;
                case R.id.menu_maps_fix:
                    if (currentLocation != null) {
                        setCameraPosition(currentLocation);
                    }
                    break;
                // Turning follow on also asks for location permission, but only when
                // enableLocationPlugin created a permissions manager because permission was
                // missing.
                case R.id.menu_maps_follow:
                    if (follow) {
                        follow = false;
                        item.setIcon(R.drawable.ic_target_white);
                    } else {
                        follow = true;
                        item.setIcon(R.drawable.ic_target_gps);
                        if (null != permissionsManager) {
                            permissionsManager.requestLocationPermissions(this);
                        }
                    }
                    break;
                case R.id.menu_maps_switch:
                    // Changing the style drops the runtime sources and layers, so the inspection
                    // layer is cleared and the visibility cycle reset to 0 with its icon to match.
                    clearMarkers(map);
                    inspectionsVisibility=0;
                    menu.findItem(R.id.menu_maps_visibility_user).setIcon(R.drawable.ic_no_inspections);
                    // Toggles between the two style URLs; the item's icon then shows the style a
                    // tap would switch to next.
                    if (map.getStyleUrl().equals(getString(R.string.mapbox_style_satellite_streets))) {
                        map.setStyleUrl(getString(R.string.mapbox_style_mapbox_streets));
                        item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_satellite));

                    } else {
                        map.setStyleUrl(getString(R.string.mapbox_style_satellite_streets));
                        item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_map));
                    }
                    pbLoading.setVisibility(View.VISIBLE);
                    clearMarkers(map);
                    // Parcels are loaded again for the new style on the serial executor, so two
                    // switches in a row run their loads one after the other; onEvent hides the
                    // spinner afterwards.
                    new LoadParcels(map, mapView, this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    break;
                case R.id.menu_maps_visibility_user:

                    // Each tap moves one step through 0 → 1 → 2 → 0; drawInspections clears the
                    // previous layer itself before drawing, so going from mine to all replaces
                    // rather than adds markers.
                    switch (inspectionsVisibility) {
                        case 0:
                            inspectionsVisibility = 1;
                            item.setIcon(R.drawable.ic_user);
                            drawInspections(map, true);
                            break;
                        case 1:
                            inspectionsVisibility = 2;
                            item.setIcon(R.drawable.ic_users);
                            drawInspections(map, false);
                            break;
                        case 2:
                            inspectionsVisibility = 0;
                            item.setIcon(R.drawable.ic_no_inspections);
                            clearMarkers(map);
                            break;
                    }
                    break;
                case android.R.id.home:
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), InspectionTemplatesActivity.class);
                    intent.putExtra("source", "logged");
                    // Returns to the template list, clearing activities above it and keeping the
                    // new one out of the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent);
                    break;

            }
        } catch (Exception e) {
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return true;
    }

    /**
     * When permission is missing, only the manager is created here; the request is sent when
     * follow is switched on, and onPermissionResult calls back into this method once it is
     * granted.
     */
    private void enableLocationPlugin() {
        // Start the location engine if permissions are granted, otherwise prepare a permissions manager
        if (PermissionsManager.areLocationPermissionsGranted(this)) {
            initializeLocationEngine();
            map.setMyLocationEnabled(true);
        } else {
            permissionsManager = new PermissionsManager(this);
        }

    }

    @SuppressWarnings("MissingPermission")
    private void initializeLocationEngine() {
        // Location engine setup: listeners are registered after activation, and the last known
        // fix, if any, centres the camera right away.
        locationEngine = new LostLocationEngine(this);
        locationEngine.setPriority(LocationEnginePriority.HIGH_ACCURACY);
        locationEngine.activate();
        map.setOnMyLocationChangeListener(this);

        locationEngine.addLocationEngineListener(this);
        currentLocation = locationEngine.getLastLocation();
        if (currentLocation != null) {
            setCameraPosition(currentLocation);
        }
    }

    @SuppressWarnings("MissingPermission")
    private void setCameraPosition(Location location) {
        // Zoom 21 is close to street level, so the crosshair can be placed at building scale.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(location.getLatitude(), location.getLongitude()), 21.0));

    }


    /**
     * Continuous updates are only requested while follow is on; onStop removes them again.
     */
    @SuppressWarnings({"MissingPermission"})
    @Override
    public void onConnected() {
        if (follow) {
            locationEngine.requestLocationUpdates();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            currentLocation = location;
            if (dialog != null) {
                dialog.dismiss();
            }
            if (follow) {
                setCameraPosition(location);
            }
        }
    }

    @Override
    public void onExplanationNeeded(List<String> permissionsToExplain) {
    }

    /**
     * Refusing permission closes the whole activity instead of leaving a map without location.
     */
    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            enableLocationPlugin();
        } else {
            Toast.makeText(this, "You didn't grant location permissions.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The permissionsManager needs to handle the user's answer to the permission request.
        permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    @SuppressWarnings( {"MissingPermission"})
    protected void onStart() {
        super.onStart();
        if (locationPlugin != null) {
            locationPlugin.onStart();
        }
        mapView.onStart();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Location updates stop whenever the activity leaves the screen; onConnected asks for them
     * again only while follow is on.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (locationEngine != null) {
            locationEngine.removeLocationUpdates();
        }
        if (locationPlugin != null) {
            locationPlugin.onStop();
        }
        mapView.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        EventBus.getDefault().unregister(this);
        // The engine is only created when permission was granted, hence the null check before
        // deactivating it.
        if (locationEngine != null) {
            locationEngine.deactivate();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The recenter button does nothing until a first fix has been stored.
            case R.id.fabMapGoTo:
                if (currentLocation != null) {
                    setCameraPosition(currentLocation);
                }
                break;
        }
    }

    @Override
    public void onMyLocationChange(@Nullable Location location) {
        if (location != null) {
            if (dialog != null) {
                dialog.dismiss();
            }

            currentLocation = location;
            if (follow) {
                setCameraPosition(location);
            }
        }
    }

    /**
     * The map view's onCreate must run before getMapAsync; everything that needs the MapboxMap
     * instance waits inside the ready callback, so map stays null until then.
     */
    private void initUI(Bundle savedInstanceState) {
        mapView = (DrawMapView) findViewById(R.id.mapView);
        fabMapGoTo = (FloatingActionButton) findViewById(R.id.fabMapGoTo);

        fabMapGoTo.setOnClickListener(this);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {


            @Override
            public void onMapReady(final MapboxMap mapboxMap) {
                map = mapboxMap;
                mapboxMap.getUiSettings().setAttributionEnabled(false);
                mapboxMap.getUiSettings().setLogoEnabled(false);
                mapboxMap.getUiSettings().setCompassEnabled(true);

                // Location setup needs map, which was assigned on the line above, because it
                // enables the map's own location display.
                enableLocationPlugin();

                // The crosshair's point is read once now and again on every camera idle, so
                // inspectionLocation always follows the last map position the user settled on.
                inspectionLocation = getLatLngFromMarker();

                markersRelationMine = new HashMap<Long, Inspections>();
                markersRelationOthers = new HashMap<Long, Inspections>();
                markersRelationParcels = new HashMap<Long, Parcel>();
                mapboxMap.setOnCameraIdleListener(new MapboxMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        inspectionLocation = getLatLngFromMarker();
                    }
                });

                mapboxMap.setOnCameraMoveListener(new MapboxMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        // Any camera movement discards the tapped marker, since its info window
                        // would no longer sit over its label.
                        if (selectedMarker != null) {
                            selectedMarker.hideInfoWindow();
                            selectedMarker.remove();
                        }
                    }
                });

                mapboxMap.setOnInfoWindowClickListener(new MapboxMap.OnInfoWindowClickListener() {
                    @Override
                    public boolean onInfoWindowClick(@NonNull Marker marker) {

                        // isParcelSelected and selectedId were set by the last map click, so the
                        // info window opens either a parcel or an inspection detail screen.
                        if (isParcelSelected) {
                            Intent intent = new Intent();
                            intent.setClass(MapsActivity.this, ViewParcel.class);
                            intent.putExtra("database_parcel_id", selectedId);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(MapsActivity.this, ViewInspectionActivity.class);
                            intent.putExtra("inspection_id", selectedId);
                            intent.putExtra("database_inspection_template_id", selectedInspectionTemplateId);
                            startActivity(intent);
                        }

                        return true;
                    }
                });


                // Show an info window for the inspection or parcel label under the tapped point.
                mapboxMap.setOnMapClickListener(new MapboxMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(@NonNull LatLng point) {
                        final LatLng screenLocation = point;
                        // Rendered-feature queries take screen pixels, so the tapped LatLng is
                        // projected back to a screen point first.
                        PointF pointf = mapboxMap.getProjection().toScreenLocation(screenLocation);
                        List<Feature> i = mapboxMap.queryRenderedFeatures(pointf, INSPECTIONS_NAME_LAYER);
                        List<Feature> p = mapboxMap.queryRenderedFeatures(pointf, PARCELS_NAME_LAYER);
                        final LatLng latLng;

                        // A new tap always removes the previous temporary marker and resets the
                        // selection, even when nothing is hit.
                        if (selectedMarker != null) {
                            selectedMarker.hideInfoWindow();
                            selectedMarker.remove();
                            isParcelSelected = false;
                            selectedId = 0;
                            selectedInspectionTemplateId = 0;
                        }

                        // Inspections take priority: a tap that hits both an inspection icon and a
                        // parcel label selects the inspection.
                        if (!i.isEmpty()) {
                            Feature feature = i.get(0);
                            latLng = point;
                            // The icon is loaded from an asset named by the feature's "icona"
                            // property, and the ids come from the string properties that
                            // drawInspections attached to each feature.
                            selectedMarker = mapboxMap.addMarker(new MarkerViewOptions()
                                    .position(latLng)
                                    .icon(IconFactory.getInstance(MapsActivity.this).fromAsset(feature.getProperties().get("icona").getAsString()))
                                    .title(feature.getProperties().get("title").getAsString()));
                            selectedMarker.showInfoWindow(mapboxMap, mapView);

                            isParcelSelected = false;
                            selectedId = Long.parseLong(feature.getProperties().get("inspection_id").getAsString());
                            selectedInspectionTemplateId = Long.parseLong(feature.getProperties().get("inspection_template_id").getAsString());
                        } else if (!p.isEmpty()) {
                            Feature feature = p.get(0);
                            latLng = point;
                            // Parcel label features carry "title" and "id", so the marker gets no
                            // custom icon and only the parcel id is kept.
                            selectedMarker = mapboxMap.addMarker(new MarkerViewOptions()
                                    .position(latLng)
                                    .title(feature.getProperties().get("title").getAsString()));
                            selectedMarker.showInfoWindow(mapboxMap, mapView);
                            isParcelSelected = true;
                            selectedId = Long.parseLong(feature.getProperties().get("id").getAsString());
                        }

                    }
                });

                // Parcels load in the background once the map is ready; completion arrives through
                // ParcelsLoadedEvent in onEvent.
                new LoadParcels(mapboxMap, mapView, MapsActivity.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        });

        // The crosshair is added as a child view centred over the map, so it stays still while the
        // map pans underneath it.
        createLocationPickerMarker();

        ActionBar actionBar = getSupportActionBar();
        // The empty title leaves room in the action bar for the menu icons, and the up arrow is
        // handled by the android.R.id.home branch.
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }


    private void createLocationPickerMarker() {
        ivLocationPicker = new ImageView(this);
        ivLocationPicker.setImageResource(R.drawable.ic_target);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        ivLocationPicker.setLayoutParams(params);
        mapView.addView(ivLocationPicker);
    }

    /**
     * Projects the crosshair's tip to map coordinates: horizontal centre, bottom edge. With left
     * 500, width 60 and bottom 800 the pixel is (530, 800); width/2 uses integer division.
     */
    private LatLng getLatLngFromMarker() {
        return map.getProjection().fromScreenLocation(new PointF(
                ivLocationPicker.getLeft() + ivLocationPicker.getWidth() / 2, ivLocationPicker.getBottom()));
    }


    /**
     * For each parcel with coordinates, builds three features: a filled polygon, an outline line
     * string over the same points, and a labelled centroid point; these become three sources and
     * three layers.
     */
    private void drawParcels(List<Parcel> p) {
        try {

            List<Feature> polygonFeatures = new ArrayList<Feature>();
            List<Feature> lineFeatures = new ArrayList<Feature>();
            List<Feature> nameFeatures = new ArrayList<Feature>();

            for (Parcel parcel : p) {
                List<List<Position>> coordinates = new ArrayList<List<Position>>();
                if (parcel.coordinates != null && !parcel.coordinates.isEmpty()) {
                    List<Position> innerCoordinates = new ArrayList<Position>();

                    List<LatLng> parcelPoints = Functions.getPointsFromGeoJSON(parcel.coordinates);
                    ArrayList<Double> latlngs = new ArrayList<Double>();

                    for (LatLng latLng : parcelPoints) {
                        // GeoJSON positions are longitude first, while latlngs keeps latitude
                        // first for the centroid helper: points (41.0, 2.0) and (41.1, 2.1) give
                        // [41.0, 2.0, 41.1, 2.1].
                        innerCoordinates.add(Position.fromCoordinates(latLng.getLongitude(), latLng.getLatitude()));
                        latlngs.add(latLng.getLatitude());
                        latlngs.add(latLng.getLongitude());
                    }

                    // The polygon has a single outer ring made of all of the parcel's points, with
                    // no holes.
                    coordinates.add(innerCoordinates);
                    Polygon newPolygon = Polygon.fromCoordinates(coordinates);
                    LineString newLineString = LineString.fromCoordinates(innerCoordinates);

                    Feature newPolygonFeature = Feature.fromGeometry(newPolygon);
                    Feature newLineFeature = Feature.fromGeometry(newLineString);

                    polygonFeatures.add(newPolygonFeature);
                    lineFeatures.add(newLineFeature);


                    // The List<Double> is unboxed into a primitive double[] because
                    // computeCentroid takes one.
                    double[] arrayLatLng = new double[latlngs.size()];
                    Double[] arrayLatLngParsed = new Double[latlngs.size()];
                    arrayLatLngParsed = latlngs.toArray(arrayLatLngParsed);
                    for (int i = 0; i < arrayLatLngParsed.length; i++) {
                        arrayLatLng[i] = arrayLatLngParsed[i];
                    }
                    double[] center = Functions.computeCentroid(arrayLatLng);
                    // The centroid comes back latitude first, so index 1 is passed as the
                    // longitude.
                    Feature centroid = Feature.fromGeometry(Point.fromCoordinates(Position.fromCoordinates(center[1], center[0])));
                    centroid.addStringProperty("title", parcel.name);
                    // "title" feeds the symbol label and the click marker, and "id" is parsed by
                    // the map click handler as the parcel's database id.
                    centroid.addStringProperty("id", String.valueOf(parcel.databaseId));
                    nameFeatures.add(centroid);
                }
            }

            FeatureCollection polygonFeatureCollection = FeatureCollection.fromFeatures(polygonFeatures);
            FeatureCollection lineFeatureCollection = FeatureCollection.fromFeatures(lineFeatures);
            FeatureCollection nameFeatureCollection = FeatureCollection.fromFeatures(nameFeatures);

            parcelsPolygonsSource = new GeoJsonSource(PARCELS_POLYGON_SOURCE, polygonFeatureCollection);
            map.addSource(parcelsPolygonsSource);

            parcelsLineSource = new GeoJsonSource(PARCELS_LINE_SOURCE, lineFeatureCollection);
            map.addSource(parcelsLineSource);

            GeoJsonOptions options = new GeoJsonOptions().withCluster(false);
            parcelsNameSource = new GeoJsonSource(PARCELS_NAME_SOURCE, nameFeatureCollection, options);
            map.addSource(parcelsNameSource);

            // Fill, outline and label layers are added in that order, so the labels draw above the
            // lines and the lines above the fill.
            FillLayer newFillLayer = new FillLayer(PARCELS_POLYGON_LAYER, PARCELS_POLYGON_SOURCE);
            newFillLayer.setProperties(
                    fillColor(Color.parseColor("#3388ff")),
                    fillOpacity(0.3f)
            );
            map.addLayer(newFillLayer);

            LineLayer newLineLayer = new LineLayer(PARCELS_LINE_LAYER, PARCELS_LINE_SOURCE);
            newLineLayer.setProperties(
                    lineWidth(3.0f),
                    lineColor(Color.parseColor("#3388ff"))
            );
            map.addLayer(newLineLayer);

            SymbolLayer newSymbolLayer = new SymbolLayer(PARCELS_NAME_LAYER, PARCELS_NAME_SOURCE);
            newSymbolLayer.setProperties(
                    textField("{title}"),
                    textColor("#000000"),
                    textSize(12.0f),
                    textHaloColor(Color.parseColor("#FFFFFF")),
                    textHaloWidth(15.0f),
                    textHaloBlur(5.0f)
            );
            map.addLayer(newSymbolLayer);

        } catch (Exception ex) {
            Toast.makeText(this, "Error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Removes only the inspection label layer and its source; parcel layers stay. The layer goes
     * first because a source still used by a layer cannot be removed.
     */
    private void clearMarkers(MapboxMap map) {


        if (inspectionsSource != null) {
            map.removeLayer("inspections-name-layer");
            map.removeSource(inspectionsSource);
            // Nulling the field makes a second call a no-op and tells drawInspections there is
            // nothing left to remove.
            inspectionsSource = null;
        }
    }


    /**
     * Rebuilds the inspection symbol layer from the database: only_mine loads the current
     * technician's inspections, otherwise 0 is passed in place of the technician id.
     */
    private void drawInspections(MapboxMap map, boolean only_mine) {
        clearMarkers(map);
        // Images are registered under the names stored in each feature's "icona" property, which
        // the symbol layer's "{icona}" token picks at render time.
        map.addImage("ic_pin_mine", BitmapFactory.decodeResource(
                this.getResources(), R.drawable.ic_pin_mine));
        map.addImage("ic_pin_others", BitmapFactory.decodeResource(
                this.getResources(), R.drawable.ic_pin_others));

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored technician id defaults to -1 when none is saved, and the same value decides
        // which pin each inspection gets.
        long technician_id = mPrefs.getLong("sp_technician_id", -1);

        InspectionsDataSource idss = DatabaseSingleton.getInspectionsDataSource(this);
        Cursor allInspections;
        if (only_mine) {
            allInspections = idss.getInspectionsFromTemplateDatabaseId(database_inspection_template_id, technician_id);
        } else {
            allInspections = idss.getInspectionsFromTemplateDatabaseId(database_inspection_template_id, 0);
        }

        List<Feature> inspectionFeatures = new ArrayList<Feature>();
        if (allInspections != null && allInspections.moveToFirst()) {
            do {
                Inspections inspection = idss.cursorToInspection(allInspections);
                // Inspection x is used as longitude and y as latitude, matching how the continue
                // action stores the crosshair point.
                Feature inspectionFeature = Feature.fromGeometry(Point.fromCoordinates(Position.fromCoordinates(Double.parseDouble(inspection.x), Double.parseDouble(inspection.y))));
                inspectionFeature.addStringProperty("inspection_id", String.valueOf(inspection.id));
                inspectionFeature.addStringProperty("inspection_template_id", String.valueOf(inspection.inspection_template_id));
                inspectionFeature.addStringProperty("title", inspection.name);

                // Comparing against the stored technician id gives the current user's inspections
                // their own pin, also when all inspections are shown.
                if (inspection.technician_id == technician_id) {
                    inspectionFeature.addStringProperty("icona", "ic_pin_mine");
                } else {
                    inspectionFeature.addStringProperty("icona", "ic_pin_others");
                }
                inspectionFeatures.add(inspectionFeature);
            } while (allInspections.moveToNext());
        }
        if (allInspections != null) {
            allInspections.close();
        }

        FeatureCollection inspectionFeatureCollection = FeatureCollection.fromFeatures(inspectionFeatures);

        GeoJsonOptions options = new GeoJsonOptions().withCluster(false);

        if (inspectionsSource != null) {
            map.removeLayer(INSPECTIONS_NAME_LAYER);
            map.removeSource(inspectionsSource);
        }

        inspectionsSource = new GeoJsonSource(INSPECTIONS_NAME_SOURCE, inspectionFeatureCollection, options);

        map.addSource(inspectionsSource);

        SymbolLayer newSymbolLayer = new SymbolLayer(INSPECTIONS_NAME_LAYER, INSPECTIONS_NAME_SOURCE);
        newSymbolLayer.setProperties(
                iconImage("{icona}"),
                iconSize(
                        Function.property("selected", Stops.categorical(
                                Stop.stop(true, iconSize(2.0f)),
                                Stop.stop(false, iconSize(1.0f))
                        ))

                )
        );
        map.addLayer(newSymbolLayer);
    }


    @Subscribe
    public void onEvent(ParcelsLoadedEvent e) {
        if (e.parcelList != null) {
            pbLoading.setVisibility(View.GONE);
        } else {
            Toast.makeText(this, "Error al carregar les parcel·les", Toast.LENGTH_SHORT).show();
        }
    }
}
