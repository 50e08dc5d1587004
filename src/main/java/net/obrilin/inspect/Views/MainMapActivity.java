/*
 * Shows the parcel map as the main screen, built only once the phone-state permission is granted:
 * initMap runs from onCreate, from the permission callback or from onResume, whichever first sees
 * the grant. When the map is ready it starts location tracking, lets a tap select a parcel with a
 * marker whose info window opens the parcel view, and starts a background parcel load. The end of
 * that load arrives as a ParcelsLoadedEvent over EventBus. The floating buttons open the other
 * modules, and the presenter handles the options menu. The map, selected marker, selected id and
 * current location are shared between these callbacks.
 */
package net.obrilin.inspect.Views;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.services.android.location.LostLocationEngine;
import com.mapbox.services.android.telemetry.location.LocationEngine;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;
import com.mapbox.services.android.telemetry.location.LocationEnginePriority;
import com.mapbox.services.android.telemetry.permissions.PermissionsListener;
import com.mapbox.services.android.telemetry.permissions.PermissionsManager;
import com.mapbox.services.commons.geojson.Feature;

import java.util.List;

import net.obrilin.inspect.Others.ParcelsLoadedEvent;
import net.obrilin.inspect.Presenters.Implementations.CustomClass.LoadParcels;
import net.obrilin.inspect.Presenters.Implementations.MainMapPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IMainMapPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Views.DrawMapView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Listens to its own floating buttons, to location permission results and to location updates, so
 * the activity itself is passed as the listener for each.
 */
public class MainMapActivity extends AppCompatActivity implements View.OnClickListener, PermissionsListener, LocationEngineListener
{
    IMainMapPresenter presenter;
    ProgressBar pbLoading;

    //FloatingActionButtons
    FloatingActionMenu fbMenu;
    FloatingActionButton fabInspectionsTemplates;
    FloatingActionButton fabTrackingTemplates;
    FloatingActionButton fabTrackingControlPoint;
    FloatingActionButton fabInspectTasksNewOT;
    FloatingActionButton fabInspectTasksNewIT;
    FloatingActionButton fabIncidenceInspections;

    private LocationEngine locationEngine;

    final String PARCELS_POLYGON_LAYER = "parcels-polygon-layer";
    final String PARCELS_POLYGON_SOURCE = "parcels-polygon-source";
    final String PARCELS_LINE_LAYER = "parcels-line-layer";
    final String PARCELS_LINE_SOURCE = "parcels-line-source";
    /**
     * Only the name layer is queried, on map taps, and its features must carry title and id
     * properties for selection to work.
     */
    final String PARCELS_NAME_LAYER = "parcels-name-layer";
    final String PARCELS_NAME_SOURCE  = "parcels-name-source";

    MapboxMap map;
    DrawMapView mapView;
    Marker selectedMarker;
    /**
     * Database id of the tapped parcel. It is 0 when a tap found no parcel.
     */
    long selectedId = 0;

    /**
     * Last known device position, replaced only by non-null fixes. While it is null, zooming to it
     * does nothing.
     */
    Location currentLocation;

    private PermissionsManager permissionsManager;
    /**
     * Kept because initMap may run later, from onRequestPermissionsResult or onResume, where the
     * original bundle is not a parameter.
     */
    private Bundle savedInstanceState;

    /**
     * Set once the layout and map are built, so onResume does not build them again after onCreate
     * already did.
     */
    boolean mapStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        presenter = new MainMapPresenterImpl(this);
        // Guarded so the same subscriber is never registered twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Ask for phone permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_PHONE_STATE
            }, 0);
        } else {
            initMap();
        }
    }

    /**
     * Mapbox is set up with the access token before the layout containing the map view is
     * inflated. initUI then binds the views and starts the map.
     */
    private void initMap() {
        // Setup mapbox
        Mapbox.getInstance(this, getString(R.string.mapboxToken));
        setContentView(R.layout.activity_main_map);
        initUI(savedInstanceState);
        mapStarted = true;
        // Built after onStart, as after the phone-state prompt, the map view is started here.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            mapView.onStart();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code is not checked because this activity only requests phone-state here. An
        // empty result array, as when the request is interrupted, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initMap();
        } else {
            // On denial a non-cancelable dialog offers only a button to the app's system settings
            // page. If the user grants the permission there, onResume sees it and builds the map.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.phoneAccessDisabled)
                    .setCancelable(false)
                    .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Binds the views, wires the buttons to onClick, passes the saved state to the map view and
     * configures the map once it is ready. The map field stays null until that asynchronous
     * callback runs.
     */
    void initUI(Bundle savedInstanceState)
    {
        mapView = findViewById(R.id.mapView);

        fabIncidenceInspections = findViewById(R.id.fab_inspect_incidence_inspections);
        fabInspectionsTemplates = findViewById(R.id.fab_inspect_menu_inspection_templates);
        fabTrackingTemplates = findViewById(R.id.fab_inspect_tracking_templates);
        fabTrackingControlPoint = findViewById(R.id.fab_inspect_tracking_control_point);
        fabInspectTasksNewOT = findViewById(R.id.fab_inspect_tasks_new_ot);
        fabInspectTasksNewIT = findViewById(R.id.fab_inspect_tasks_new_it);
        fbMenu = findViewById(R.id.fbMenuInspect);
        pbLoading = findViewById(R.id.pbLoading);

        fabIncidenceInspections.setOnClickListener(this);
        fabInspectionsTemplates.setOnClickListener(this);
        fabTrackingTemplates.setOnClickListener(this);
        fabTrackingControlPoint.setOnClickListener(this);
        fabInspectTasksNewOT.setOnClickListener(this);
        fabInspectTasksNewIT.setOnClickListener(this);

        checkFabPermissions();

        // The title shows the installed version name. If the package is not found, the error is
        // logged and the default title stays.
        try {
            setTitle("Inspect v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull final MapboxMap mapboxMap) {

                map = mapboxMap;

                mapboxMap.getUiSettings().setAttributionEnabled(false);
                mapboxMap.getUiSettings().setLogoEnabled(false);
                mapboxMap.getUiSettings().setCompassEnabled(true);

                // Check permissions and start tracking user location
                enableLocationPlugin();

                // Set camera move listener to deselect marker from map
                mapboxMap.setOnCameraMoveListener(new MapboxMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        // Any camera move drops the selection marker and its info window.
                        if (selectedMarker != null) {
                            selectedMarker.hideInfoWindow();
                            selectedMarker.remove();
                        }
                    }
                });

                // Open ViewParcel when tapping the info window of the selected marker
                mapboxMap.setOnInfoWindowClickListener(new MapboxMap.OnInfoWindowClickListener()
                {
                    @Override
                    public boolean onInfoWindowClick(@NonNull Marker marker)
                    {
                        // Opens the parcel view for the id stored when the parcel was tapped, not
                        // for the marker passed in.
                        Intent inspect = new Intent();
                        inspect.setClass(MainMapActivity.this, ViewParcel.class);
                        inspect.putExtra("database_parcel_id", selectedId);
                        startActivity(inspect);

                        return true;
                    }
                });

                // Map click listener: put a temporary marker on the tapped parcel and remember its database id
                mapboxMap.setOnMapClickListener(new MapboxMap.OnMapClickListener()
                {
                    @Override
                    public void onMapClick(@NonNull LatLng point)
                    {
                        // Rendered features are queried in screen pixels, so the tapped coordinate
                        // is projected first, and only the parcel name layer is searched.
                        PointF pointf = mapboxMap.getProjection().toScreenLocation(point);
                        List<Feature> features = mapboxMap.queryRenderedFeatures(pointf, PARCELS_NAME_LAYER);
                        // The previous selection is always cleared first, so a tap on empty map
                        // deselects.
                        if (selectedMarker != null) {
                            selectedMarker.hideInfoWindow();
                            selectedMarker.remove();
                            selectedId = 0;
                        }
                        // With several overlapping features the first one returned is used. Its id
                        // property must be a numeric string: "42" gives selectedId 42, while
                        // anything else makes parseLong throw.
                        if (!features.isEmpty()) {
                            Feature f = features.get(0);
                            selectedMarker = mapboxMap.addMarker(new MarkerViewOptions().position(point).title(f.getProperties().get("title").getAsString()));
                            selectedMarker.showInfoWindow(mapboxMap, mapView);
                            selectedId = Long.parseLong(f.getProperties().get("id").getAsString());
                        }
                    }
                });

                // Loads go through the serial executor, so this load and later reloads run one at
                // a time. pbLoading stays visible until a ParcelsLoadedEvent with a list arrives.
                new LoadParcels(mapboxMap, mapView, MainMapActivity.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        });
    }

    /**
     * Shows both task buttons only when the user's roles allow the tasks module and hides them
     * otherwise; while the menu is closed they stay hidden, not gone, so opening it shows them.
     * It needs initUI to have bound the buttons first.
     */
    public void checkFabPermissions() {
        if(!DatabaseSingleton.getUserRolesDataSource(this).canViewTasksModule()) {
            fabInspectTasksNewOT.setVisibility(View.GONE);
            fabInspectTasksNewIT.setVisibility(View.GONE);
        } else {
            fabInspectTasksNewOT.setVisibility(fbMenu.isOpened() ? View.VISIBLE : View.INVISIBLE);
            fabInspectTasksNewIT.setVisibility(fbMenu.isOpened() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_map, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu handling is left to the presenter, and its return value tells the framework whether
        // the item was consumed.
        return presenter.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()){
            case R.id.fab_inspect_incidence_inspections:
                Intent incidence = new Intent();
                incidence.setClass(this, TrackingIncidenceInspectionsActivity.class);
                startActivity(incidence);
                break;

            case R.id.fab_inspect_menu_inspection_templates:
                Intent templates = new Intent();
                templates.setClass(this, InspectionTemplatesActivity.class);
                startActivity(templates);
                break;

            case R.id.fab_inspect_tracking_templates:
                Intent tracking = new Intent();
                tracking.setClass(this, TrackingTemplatesActivity.class);
                startActivity(tracking);
                break;

            case R.id.fab_inspect_tracking_control_point:
                Intent controlPoint = new Intent();
                controlPoint.setClass(this, TrackingTrapCategoriesActivity.class);
                startActivity(controlPoint);
                break;

            case R.id.fab_inspect_tasks_new_ot:
                Intent ot = new Intent();
                ot.setClass(this, WorkOrdersListActivity.class);
                startActivity(ot);
                break;

            case R.id.fab_inspect_tasks_new_it:
                Intent it = new Intent();
                it.setClass(this, WorkReportsListActivity.class);
                startActivity(it);
                break;
        }
        // Closes the menu with animation after any button, including ids not matched above.
        fbMenu.close(true);
    }

    @Subscribe
    public void onEvent(ParcelsLoadedEvent evt){
        // A null list marks a failed load: the spinner stays and a short toast is shown.
        if (evt.parcelList != null) {
            pbLoading.setVisibility(View.GONE);
        } else {
            Toast.makeText(MainMapActivity.this, R.string.error_loading_parcels, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs map to be set. With location permission it starts the engine and the map's own
     * location display. Without it, only a PermissionsManager bound to this listener is created.
     */
    private void enableLocationPlugin() {
        // Check if permissions are enabled and if not request
        if (PermissionsManager.areLocationPermissionsGranted(this)) {
            // Create an instance of LOST location engine
            initializeLocationEngine();
            map.setMyLocationEnabled(true);
        } else {
            permissionsManager = new PermissionsManager(this);
        }
    }

    @SuppressWarnings({"MissingPermission"})
    private void initializeLocationEngine() {
        // The engine is activated and this activity is added as its listener. When the last known
        // location exists, the camera moves there at zoom 13.
        locationEngine = new LostLocationEngine(this);
        locationEngine.setPriority(LocationEnginePriority.HIGH_ACCURACY);
        locationEngine.activate();
        locationEngine.addLocationEngineListener(this);
        currentLocation = locationEngine.getLastLocation();
        if (currentLocation != null) {
            setCameraPosition(currentLocation, 13);
        }

    }

    /**
     * Animates to the location's coordinates at the given zoom, and needs map to be non-null.
     */
    private void setCameraPosition(Location location, double zoom) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(
            new LatLng(location.getLatitude(), location.getLongitude()), zoom));
    }

    @Override
    public void onPermissionResult(boolean granted) {
        // A granted location permission retries enableLocationPlugin. A refused one shows a long
        // toast and closes the activity.
        if (granted ) {
            enableLocationPlugin();
        } else {
            Toast.makeText(this, "You didn't grant location permissions.",Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    @SuppressWarnings({"MissingPermission"})
    public void onConnected() {
        locationEngine.requestLocationUpdates();
    }

    @Override
    public void onExplanationNeeded(List<String> permissionsToExplain) {
        // Nothing to do
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            currentLocation = location;
        }
    }

    /**
     * Zooms in further, to level 21, on the last known location. It has no effect before any fix.
     */
    public void zoomCurrentPosition()
    {
        if(currentLocation!= null) setCameraPosition(currentLocation, 21);
    }

    public void reloadParcels()
    {
        // Does nothing until the map is ready. Otherwise it queues another parcel load on the same
        // serial executor.
        if(map != null){
            new LoadParcels(map, mapView, this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start map (if no ui exist yet)
        if(!mapStarted && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            initMap();
        }
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        if (locationEngine != null) {
            locationEngine.removeLocationUpdates();
            locationEngine.removeLocationEngineListener(this);
            locationEngine.deactivate();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
