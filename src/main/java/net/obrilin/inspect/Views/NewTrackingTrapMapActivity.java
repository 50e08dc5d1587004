/*
 * Lets the user pick a tracking-trap location on a Mapbox map by panning under a fixed target
 * image, then either saves that point on an existing trap or hands it to NewTrackingTrapActivity
 * for a new one. The map-ready callback in initUI wires camera, click and info-window listeners,
 * starts parcel loading and optionally draws the traps layer. Location comes from a LOST location
 * engine and the map's own my-location callback, and both update currentLocation, dismiss the
 * locating dialog and move the camera while follow is on. Menu items switch the map style, toggle
 * the traps layer, toggle follow mode and confirm the pick. The selection fields (selectedMarker,
 * isParcelSelected, selectedId) are written by the map click handler and read by the info-window
 * click handler.
 */
package net.obrilin.inspect.Views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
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
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.models.Position;

import java.util.ArrayList;
import java.util.List;

import net.obrilin.inspect.Model.DataSource.TrackingTrapDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapTemplatesDataSource;
import net.obrilin.inspect.Model.Materialization.TrackingTrap;
import net.obrilin.inspect.Model.Materialization.TrackingTrapTemplate;
import net.obrilin.inspect.Others.ParcelsLoadedEvent;
import net.obrilin.inspect.Presenters.Implementations.CustomClass.LoadParcels;
import net.obrilin.inspect.Presenters.Implementations.NewTrackingTrapMapActivityPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.INewTrackingTrapMapActivityPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Views.DrawMapView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The type New tracking trap map activity.
 */
public class NewTrackingTrapMapActivity extends AppCompatActivity implements MapboxMap.OnMyLocationChangeListener, LocationEngineListener, PermissionsListener, View.OnClickListener {

    /**
     * The Inspections visibility.
     */
    int inspectionsVisibility = 0;
    /**
     * Created only by enableLocationPlugin when location permissions are not yet granted, so it
     * stays null when they already were; the follow menu item only requests permissions through it
     * when it is non-null.
     */
    private PermissionsManager permissionsManager;
    private MapboxMap map;
    private DrawMapView mapView;
    private LocationLayerPlugin locationPlugin;
    /**
     * Assigned by initializeLocationEngine once permissions are granted; it stays null until then,
     * so the lifecycle methods check it before use.
     */
    private LocationEngine locationEngine;
    /**
     * The Fab map go to.
     */
    FloatingActionButton fabMapGoTo;
    /**
     * The Location picker.
     */
    ImageView ivLocationPicker;
    /**
     * The Trap location.
     */
    LatLng trapLocation;
    /**
     * The Current location.
     */
    Location currentLocation;
    /**
     * The Follow.
     */
    boolean follow = false;
    /**
     * The Location manager.
     */
    LocationManager locationManager;
    /**
     * The Dialog.
     */
    ProgressDialog dialog;
    /**
     * The Selected marker.
     */
    Marker selectedMarker;

    /**
     * The inflated options menu, kept so the style-switch branch can reset the icon of the traps
     * visibility item, which is a different item from the one selected.
     */
    private Menu menu;
    /**
     * The launching intent; its extras ("current_trap_id", "no_save_button", "load_traps_on_load",
     * "tracking_trap_category_id") are read in several places after onCreate.
     */
    private Intent currentIntent;
    /**
     * Shown while parcels load after a style switch and hidden by onEvent once a
     * ParcelsLoadedEvent carrying a list arrives.
     */
    private ProgressBar pbLoading;

    private INewTrackingTrapMapActivityPresenter presenter;


    /**
     * The Parcels name layer.
     */
    final String PARCELS_NAME_LAYER = "parcels-name-layer";

    /**
     * The Traps name layer.
     */
    final String TRAPS_NAME_LAYER = "traps-name-layer";

    /**
     * The Traps name source.
     */
    final String TRAPS_NAME_SOURCE = "traps-name-source";

    /**
     * The Traps source.
     */
    GeoJsonSource trapsSource;

    /**
     * The Is parcel selected.
     */
    boolean isParcelSelected=false;

    /**
     * The Selected id.
     */
    long selectedId = 0;

    /**
     * Trap whose location is being edited; 0, the default when the extra is absent, means a new
     * trap is being placed instead.
     */
    private long current_trap_id;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Mapbox must be initialised with the access token before setContentView inflates the
        // layout that contains the map view.
        Mapbox.getInstance(this, getString(R.string.mapboxToken));
        setContentView(R.layout.activity_new_tracking_trap_map);

        currentIntent = getIntent();
        // Read before initUI because the map-ready callback and the menu logic branch on this
        // intent.
        current_trap_id = currentIntent.getLongExtra("current_trap_id", 0);

        // initUI forwards onCreate to the map view and asks for the map asynchronously, so map
        // stays null until the ready callback runs later.
        initUI(bundle);

        presenter =
                new NewTrackingTrapMapActivityPresenterImpl(this);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // The guard keeps a recreated instance from registering twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("inspect", "onResume");
        mapView.onResume();
        presenter.onResume();
        // With GPS off the user is sent to the settings alert; otherwise, when the map is ready
        // but no fix has arrived yet, a cancelable indeterminate "locating" dialog is shown.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        } else if (currentLocation == null && map != null) {
            // Any earlier dialog is dismissed first so repeated resumes do not stack dialogs; the
            // location callbacks dismiss the one left in the field.
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = ProgressDialog.show(this, getString(R.string.locating), getString(R.string.pleaseWait), true, true);
        }
    }

    /**
     * Builds a cancelable alert whose only button opens the system location source settings;
     * nothing rechecks the provider until the next onResume.
     */
    private void buildAlertMessageNoGps() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.gpsDisabled)
                .setCancelable(true)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_tracking_trap_map, menu);
        this.menu = menu;

        // Without a save button there is nothing to confirm, which matches
        // createLocationPickerMarker leaving the target image off the map.
        if (currentIntent.hasExtra("no_save_button")) {
            menu.findItem(R.id.menu_maps_continue).setVisible(false);
        }

        // When traps are drawn on load, the visibility item's icon must start in its "shown" state
        // to agree with inspectionsVisibility being 1.
        if (currentIntent.hasExtra("load_traps_on_load")) {
            menu.findItem(R.id.menu_maps_visibility_user).setIcon(R.drawable.ic_user);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Any exception thrown by a branch is shown as a toast and printed, and the method still
        // returns true, so the item is always consumed.
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    supportFinishAfterTransition();
                    break;
                case R.id.menu_maps_continue:

                    Intent intent;
                    Bundle bundle;

                    // These hold the device position, latitude in currentGpsX and longitude in
                    // currentGpsY, and stay 0 when no fix has been received.
                    double currentGpsX = 0;
                    double currentGpsY = 0;
                    if (currentLocation != null) {
                        currentGpsX = currentLocation.getLatitude();
                        currentGpsY = currentLocation.getLongitude();
                    }
                    // If the camera has never gone idle since the map became ready, the picked
                    // point falls back to 0,0.
                    if (trapLocation == null) {
                        trapLocation = new LatLng(0, 0);
                    }

                    // A non-zero trap id means the location of that stored trap is overwritten and
                    // the screen closes; otherwise a new trap form is opened with the picked
                    // point.
                    if (current_trap_id != 0) {
                        // Existing trap: store the picked location on it
                        final TrackingTrapDataSource trackingTrapDataSource = DatabaseSingleton.getTrackingTrapDataSource(this);
                        TrackingTrap currentTrackingTrap = trackingTrapDataSource.getTrackingTrap(current_trap_id);
                        // Latitude is stored in gps_y and longitude in gps_x, the same order
                        // drawTraps reads when it builds GeoJSON positions.
                        currentTrackingTrap.gps_y = String.valueOf(trapLocation.getLatitude());
                        currentTrackingTrap.gps_x = String.valueOf(trapLocation.getLongitude());
                        // Marks the new coordinates as not yet sent so the presenter's pending
                        // check can pick them up.
                        currentTrackingTrap.sync_location_pending = true;
                        trackingTrapDataSource.updateTrackingTrap(currentTrackingTrap);
                        Toast.makeText(this, R.string.location_updated, Toast.LENGTH_SHORT).show();
                        presenter.checkUnsentInspections();

                        supportFinishAfterTransition();
                    } else {
                        bundle = new Bundle();
                        intent = new Intent();
                        intent.setClass(this, NewTrackingTrapActivity.class);
                        // The picked point is passed as gps_y latitude and gps_x longitude;
                        // "current_gps_y" receives the device latitude and "current_gps_x" the
                        // longitude, both 0 without a fix.
                        bundle.putDouble("gps_y", trapLocation.getLatitude());
                        bundle.putDouble("gps_x", trapLocation.getLongitude());
                        bundle.putDouble("current_gps_y", currentGpsX);
                        bundle.putDouble("current_gps_x", currentGpsY);
                        intent.putExtra("trapBundle", bundle);

                        startActivity(intent);
                    }
                    break;
                case R.id.menu_maps_follow:
                    // Turning follow on only changes the flag and icon; the camera starts tracking
                    // at the next location callback, and permissions are requested if the manager
                    // exists.
                    if (follow) {
                        follow = false;
                        item.setIcon(R.drawable.ic_target_white);
                    } else {
                        follow = true;
                        item.setIcon(R.drawable.ic_target_gps);
                        if (permissionsManager != null) {
                            permissionsManager.requestLocationPermissions(this);
                        }
                    }
                    break;
                case R.id.menu_maps_fix:
                    if (currentLocation != null) {
                        setCameraPosition(currentLocation);
                    }
                    break;
                case R.id.menu_maps_switch:
                    // The traps layer and source are removed before the style changes, which also
                    // resets trapsSource to null, so the visibility state is forced back to 0 and
                    // its icon to "hidden".
                    clearMarkers(map);
                    inspectionsVisibility = 0;
                    menu.findItem(R.id.menu_maps_visibility_user).setIcon(R.drawable.ic_no_inspections);
                    // Toggles between the two style URLs; any style other than satellite-streets,
                    // including the layout's initial one, switches to satellite-streets, and the
                    // item's icon shows the style it would switch to next.
                    if (map.getStyleUrl().equals(getString(R.string.mapbox_style_satellite_streets))) {
                        map.setStyleUrl(getString(R.string.mapbox_style_mapbox_streets));
                        item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_satellite));
                    } else {
                        map.setStyleUrl(getString(R.string.mapbox_style_satellite_streets));
                        item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_map));
                    }
                    // Parcels are loaded again for the new style on the serial executor; the
                    // progress bar stays visible until onEvent hides it.
                    pbLoading.setVisibility(View.VISIBLE);
                    (new LoadParcels(map, mapView, this)).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

                    break;
                case R.id.menu_maps_visibility_user:
                    // 0 means the traps layer is hidden and 1 shown; each press flips between
                    // them, and any other value leaves everything unchanged.
                    switch (inspectionsVisibility) {
                        case 0:
                            inspectionsVisibility = 1;
                            item.setIcon(R.drawable.ic_user);
                            drawTraps(map);
                            break;
                        case 1:
                            inspectionsVisibility = 0;
                            item.setIcon(R.drawable.ic_no_inspections);
                            clearMarkers(map);
                            break;
                    }
                    break;
            }


        } catch (final Exception e) {
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return true;
    }

    @SuppressWarnings({"MissingPermission"})
    private void enableLocationPlugin() {
        // With permissions granted the engine starts and the map's own location display is turned
        // on; otherwise only the manager is created and nothing is requested here.
        if (PermissionsManager.areLocationPermissionsGranted(this)) {
            initializeLocationEngine();
            map.setMyLocationEnabled(true);
        } else {
            permissionsManager = new PermissionsManager(this);
        }
    }

    @SuppressWarnings({"MissingPermission"})
    private void initializeLocationEngine() {

        // A LOST-based engine at high accuracy; activate starts it connecting, and onConnected
        // runs once that completes.
        locationEngine = new LostLocationEngine(NewTrackingTrapMapActivity.this);
        locationEngine.setPriority(LocationEnginePriority.HIGH_ACCURACY);
        locationEngine.activate();

        // Both the map's my-location callback and the engine listener feed location, so either one
        // can dismiss the locating dialog.
        map.setOnMyLocationChangeListener(this);
        locationEngine.addLocationEngineListener(this);
        // The last known fix, possibly null on a fresh device, seeds currentLocation so the camera
        // can jump there before any update arrives.
        currentLocation = locationEngine.getLastLocation();
        if (currentLocation != null) {
            setCameraPosition(currentLocation);
        }
    }

    /**
     * Animates to the given fix at zoom level 21, so every recentre (follow, fix item, floating
     * button) ends at the same close zoom.
     */
    private void setCameraPosition(final Location location) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 21));
    }

    @Override
    public void onExplanationNeeded(final List<String> permissionsToExplain) {

    }

    @SuppressWarnings({"MissingPermission"})
    @Override
    public void onConnected() {
        // Continuous updates are requested from the engine only when follow is already on at
        // connection time; otherwise the engine provides just its last location.
        if (follow) {
            locationEngine.requestLocationUpdates();
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        // Every non-null engine fix is stored, unlike onMyLocationChange, which stores only while
        // following.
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
    public void onPermissionResult(final boolean granted) {
        // Refusing permission closes the activity, since the location features cannot work without
        // it.
        if (granted) {
            enableLocationPlugin();
        } else {
            Toast.makeText(this, "You didn't grant location permissions.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        // Forwards the system result so the manager can call back onPermissionResult.
        permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // locationPlugin is only null-checked and forwarded lifecycle calls here.
        if (locationPlugin != null) {
            locationPlugin.onStart();
        }
        // The map view and presenter both receive every lifecycle call, forwarded right after the
        // matching super call.
        mapView.onStart();
        presenter.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        presenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Engine updates stop whenever the activity is hidden; the engine itself is deactivated
        // only in onDestroy.
        if (locationEngine != null) {
            locationEngine.removeLocationUpdates();
        }
        if (locationPlugin != null) {
            locationPlugin.onStop();
        }
        mapView.onStop();
        presenter.onStop();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view stores its camera and state in the same bundle that initUI passes back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // locationEngine exists only if permissions were granted while the map was ready, hence
        // the null check.
        if (locationEngine != null) {
            locationEngine.deactivate();
        }
        presenter.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onClick(final View view) {
        // Only the floating "go to" button is handled; it recentres on the last fix and does
        // nothing before the first one.
        switch (view.getId()) {
            case R.id.fabMapGoTo:
                if (currentLocation != null) {
                    setCameraPosition(currentLocation);
                }
                break;


            default:
                break;
        }
    }

    @SuppressWarnings({"MissingPermission"})
    @Override
    public void onMyLocationChange(final Location location) {

        // A map fix always dismisses the locating dialog but replaces currentLocation and moves
        // the camera only while follow is on.
        if (location != null) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (follow) {
                currentLocation = location;
                setCameraPosition(location);
            }
        }
    }

    /**
     * Wires the map view, the floating button, the map-ready callback, the picker image and the
     * action bar; listeners needing the map are attached only inside the callback.
     */
    private void initUI(final Bundle savedInstanceState) {
        mapView = findViewById(R.id.mapView);

        fabMapGoTo = findViewById(R.id.fabMapGoTo);
        fabMapGoTo.setOnClickListener(this);
        // The map view must get onCreate with the saved state before getMapAsync and before the
        // other forwarded lifecycle calls.
        mapView.onCreate(savedInstanceState);


        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull final MapboxMap mapboxMap) {
                map = mapboxMap;
                map.getUiSettings().setAttributionEnabled(false);
                map.getUiSettings().setLogoEnabled(false);
                map.getUiSettings().setCompassEnabled(true);
                // Location setup needs map, so it runs here rather than in onCreate.
                enableLocationPlugin();

                // The picked location is read once now and again every time the camera stops, so
                // trapLocation always matches the point under the target image after a pan.
                trapLocation = getLatLngFromMarker();
                map.setOnCameraIdleListener(new MapboxMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        trapLocation = getLatLngFromMarker();
                    }
                });

                map.setOnCameraMoveListener(new MapboxMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        // Any move closes and removes the popup marker; the selection id and flag
                        // are only reset by the next map click.
                        if (selectedMarker != null) {
                            selectedMarker.hideInfoWindow();
                            selectedMarker.remove();
                        }
                    }
                });
                map.setOnInfoWindowClickListener(new MapboxMap.OnInfoWindowClickListener() {
                    @Override
                    public boolean onInfoWindowClick(@NonNull final Marker marker) {
                        // isParcelSelected and selectedId were set by the last map click; a parcel
                        // opens its detail screen with selectedId as the parcel id.
                        if (isParcelSelected) {
                            Intent intent = new Intent();
                            intent.setClass(NewTrackingTrapMapActivity.this, ViewParcel.class);
                            intent.putExtra("database_parcel_id", selectedId);
                            startActivity(intent);
                        } else {
                            final TrackingTrapDataSource trackingTrapDataSource = DatabaseSingleton.getTrackingTrapDataSource(NewTrackingTrapMapActivity.this);
                            final TrackingTrapTemplatesDataSource trackingTrapTemplatesDataSource = DatabaseSingleton.getTrackingTrapTemplatesDataSource(NewTrackingTrapMapActivity.this);

                            // For traps, selectedId is the "trap_id" property the traps layer
                            // stored, i.e. the trap's id field.
                            final TrackingTrap trackingTrap = trackingTrapDataSource.getTrackingTrap(selectedId);

                            List<TrackingTrapTemplate> templates;

                            Bundle bundle = new Bundle();
                            bundle.putLong("tracking_trap_id", trackingTrap.databaseId);
                            bundle.putLong("tracking_trap_internal_id", trackingTrap.id);
                            bundle.putLong("tracking_trap_category_id", trackingTrap.tracking_trap_category_id);

                            Intent intent;

                            // Traps not yet synced are looked up by their internal id
                            if (trackingTrap.databaseId == 0) {
                                templates = trackingTrapTemplatesDataSource.getAllFromTrapInternalId(trackingTrap.id);
                                // Exactly one template opens it directly; zero or several open the
                                // template list with the same bundle, minus the template id.
                                if (templates.size() == 1) {
                                    bundle.putLong("tracking_trap_template_id", templates.get(0).databaseId);
                                    intent = new Intent();
                                    intent.setClass(NewTrackingTrapMapActivity.this, ViewTrackingTrapActivity.class);
                                    intent.putExtra("inspectionBundle", bundle);
                                    startActivity(intent);
                                } else {
                                    intent = new Intent();
                                    intent.setClass(NewTrackingTrapMapActivity.this, TrackingTrapTemplatesActivity.class);

                                    intent.putExtra("inspectionBundle", bundle);
                                    startActivity(intent);
                                }
                            } else {
                                templates = trackingTrapTemplatesDataSource.getAllFromTrapDatabaseId(trackingTrap.databaseId);
                                if (templates.size() == 1) {
                                    bundle.putLong("tracking_trap_template_id", templates.get(0).databaseId);
                                    intent = new Intent();
                                    intent.setClass(NewTrackingTrapMapActivity.this, ViewTrackingTrapActivity.class);
                                    intent.putExtra("inspectionBundle", bundle);
                                    startActivity(intent);
                                } else {
                                    intent = new Intent();
                                    intent.setClass(NewTrackingTrapMapActivity.this, TrackingTrapTemplatesActivity.class);

                                    intent.putExtra("inspectionBundle", bundle);
                                    startActivity(intent);
                                }
                            }
                        }

                        // Returning true consumes the click.
                        return true;
                    }
                });
                map.setOnMapClickListener(new MapboxMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(@NonNull LatLng point) {
                        // The clicked coordinate is projected back to a screen pixel because
                        // rendered features are queried in screen space.
                        final PointF pixel = map.getProjection().toScreenLocation(point);
                        List<Feature> features = map.queryRenderedFeatures(pixel, TRAPS_NAME_LAYER);
                        List<Feature> featuresParcel = map.queryRenderedFeatures(pixel, PARCELS_NAME_LAYER);

                        // The previous popup is removed and the selection cleared on every click,
                        // so clicking empty map just deselects.
                        if (selectedMarker != null) {
                            selectedMarker.hideInfoWindow();
                            selectedMarker.remove();
                            isParcelSelected = false;
                            selectedId = 0;
                        }

                        // A trap feature wins over a parcel feature at the same pixel because
                        // traps are checked first.
                        if (!features.isEmpty()) {
                            Feature feature = features.get(0);
                            // The marker icon is loaded from the app assets using the feature's
                            // "icona" value, and the title becomes the info-window text.
                            selectedMarker = map.addMarker(new MarkerViewOptions()
                                    .position(point)
                                    .icon(IconFactory.getInstance(NewTrackingTrapMapActivity.this)
                                            .fromAsset(feature.getProperties().get("icona").getAsString()))
                                    .title(feature.getProperties().get("title").getAsString()));
                            selectedMarker.showInfoWindow(map, mapView);
                            isParcelSelected = false;
                            // The id property is stored as a string, so it is parsed back; a
                            // non-numeric value would throw NumberFormatException inside the click
                            // handler.
                            selectedId = Long.parseLong(feature.getProperties().get("trap_id").getAsString());
                        } else if (!featuresParcel.isEmpty()) {
                            Feature feature = featuresParcel.get(0);
                            selectedMarker = map.addMarker(new MarkerViewOptions()
                                    .position(point)
                                    .title(feature.getProperties().get("title").getAsString()));
                            selectedMarker.showInfoWindow(map, mapView);
                            isParcelSelected = true;
                            // Parcels use their "id" property, read from whatever the parcels
                            // layer put on the feature.
                            selectedId = Long.parseLong(feature.getProperties().get("id").getAsString());
                        }

                    }
                });

                (new LoadParcels(map, mapView, NewTrackingTrapMapActivity.this)).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

                // Traps are drawn immediately when requested by the caller, matching the icon set
                // in onCreateOptionsMenu.
                if (currentIntent.hasExtra("load_traps_on_load")) {
                    inspectionsVisibility = 1;
                    drawTraps(map);
                }
            }

        });

        // Runs right after getMapAsync returns, before the map is ready, so the image is already
        // in place when the first location is read.
        createLocationPickerMarker();

        final ActionBar toolbar = getSupportActionBar();
        // The title is blanked and the home button enabled; its click finishes through
        // supportFinishAfterTransition in onOptionsItemSelected.
        toolbar.setTitle("");
        toolbar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Adds the target image centred over the map view; the map moves beneath it and the picked
     * point stays at screen centre.
     */
    private void createLocationPickerMarker() {
        ivLocationPicker = new ImageView(this);
        ivLocationPicker.setImageResource(R.drawable.ic_target);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        ivLocationPicker.setLayoutParams(params);
        // Without a save button the image is never added, so it is never laid out; its left, width
        // and bottom stay 0 and getLatLngFromMarker then reads the top-left corner of the map.
        if (!currentIntent.hasExtra("no_save_button")) {
            mapView.addView(ivLocationPicker);
        }
    }

    private LatLng getLatLngFromMarker() {
        // Uses the horizontal centre of the image and its bottom edge, the tip of the target; for
        // left 500 and width 48 the pixel x is 500 + 48 / 2 = 524 with integer division, at y
        // equal to the image's bottom.
        return map.getProjection().fromScreenLocation(new PointF(ivLocationPicker.getLeft() + ivLocationPicker.getWidth() / 2, ivLocationPicker.getBottom()));
    }


    /**
     * Removes the traps layer before its source, since a source cannot be removed while a layer
     * still uses it, then nulls trapsSource so a second call does nothing.
     */
    private void clearMarkers(MapboxMap map) {

        if (trapsSource != null) {
            map.removeLayer(TRAPS_NAME_LAYER);
            map.removeSource(trapsSource);
            trapsSource = null;
        }
    }

    private void drawTraps(MapboxMap map) {

        // The source id is constant, so any earlier copy must be gone before a new source with the
        // same id is added.
        clearMarkers(map);

        Bitmap ic_pin_mine = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pin_mine);

        // Registers the bitmap under the name the features' "icona" property holds, which the
        // symbol layer resolves through "{icona}".
        map.addImage("ic_pin_mine", ic_pin_mine);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        long technician_id = prefs.getLong("sp_technician_id", -1);

        Cursor cursorTraps;
        final TrackingTrapDataSource trackingTrapDataSource = DatabaseSingleton.getTrackingTrapDataSource(this);
        // With a category extra only that category's traps are drawn; otherwise every stored trap
        // is.
        if (currentIntent.hasExtra("tracking_trap_category_id")) {
            cursorTraps = trackingTrapDataSource.getAllTrackingTrapsFromCategoryId(
                    currentIntent.getLongExtra("tracking_trap_category_id", 0));
        } else {
            cursorTraps = trackingTrapDataSource.getAllTrackingTrap();
        }

        final List<Feature> symbolLayerTrapList = new ArrayList<>();
        Position trapPosition = null;

        // A null or empty cursor produces an empty collection, and the source and layer are still
        // added with no symbols.
        if (cursorTraps != null && cursorTraps.moveToFirst()) {
            TrackingTrap tmpTrackingTrap;
            do {
                tmpTrackingTrap = trackingTrapDataSource.cursorToTrackingTrap(cursorTraps);
                // GeoJSON positions take longitude then latitude, so gps_x comes first; a
                // non-numeric value makes parseDouble throw and aborts the whole draw.
                trapPosition = Position.fromCoordinates(Double.parseDouble(tmpTrackingTrap.gps_x), Double.parseDouble(tmpTrackingTrap.gps_y));
                Feature feature = Feature.fromGeometry(Point.fromCoordinates(trapPosition));
                // Each feature keeps the trap id, title and icon name as string properties; the
                // click handler parses "trap_id" back to a long.
                feature.addStringProperty("trap_id", String.valueOf(tmpTrackingTrap.id));
                feature.addStringProperty("title", tmpTrackingTrap.name);
                feature.addStringProperty("icona", "ic_pin_mine");


                symbolLayerTrapList.add(feature);


            } while (cursorTraps.moveToNext());
        }
        if (cursorTraps != null) {
            cursorTraps.close();
        }

        FeatureCollection symbolLayerTrapCollection = FeatureCollection.fromFeatures(symbolLayerTrapList);

        // Clustering is off so each trap is a separate symbol that can be hit by the click query.
        GeoJsonOptions options = new GeoJsonOptions().withCluster(false);
        if (trapsSource != null) {
            map.removeLayer(TRAPS_NAME_LAYER);
            map.removeSource(trapsSource);
        }
        trapsSource = new GeoJsonSource(TRAPS_NAME_SOURCE, symbolLayerTrapCollection, options);
        map.addSource(trapsSource);

        SymbolLayer symbolLayerTrap = new SymbolLayer(TRAPS_NAME_LAYER, TRAPS_NAME_SOURCE);
        // The icon image comes from each feature's "icona" property, and icon size is chosen
        // categorically on a "selected" property: true gives 2, false gives 1.
        symbolLayerTrap.setProperties(
                PropertyFactory.iconImage("{icona}"),
                PropertyFactory.iconSize(
                    Function.property(
                        "selected",
                        Stops.categorical(
                            Stop.stop(true, PropertyFactory.iconSize(2f)),
                                Stop.stop(false, PropertyFactory.iconSize(1f))
                        )
                    )
                )
        );

        map.addLayer(symbolLayerTrap);
    }

    /**
     * On event.
     *
     * @param parcelsLoadedEvent the parcels loaded event
     */
    @Subscribe
    public void onEvent(ParcelsLoadedEvent parcelsLoadedEvent) {
        // A list hides the progress bar; a null list only shows an error toast and leaves the bar
        // visible.
        if (parcelsLoadedEvent.parcelList != null) {
            pbLoading.setVisibility(View.GONE);
        } else {
            Toast.makeText(this, "Error al carregar les parcel\u00b7les", Toast.LENGTH_SHORT).show();
        }
    }
}
