/*
 * Shows one tracking trap's details: the activity binds its text views, inspection table and line
 * chart, and a presenter fills them through the setters and getters below. It also follows the
 * device's GPS position. When GPS is on and permission is granted, it registers itself as a
 * location listener and keeps the latest fix for the presenter to read. Button clicks, menu
 * selections and every lifecycle step go to the presenter after the framework's own handling, so
 * the presenter decides how the screen behaves.
 */
package net.obrilin.inspect.Views;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import net.obrilin.inspect.Presenters.Implementations.ViewTrackingTrapPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IViewTrackingTrapPresenter;
import net.obrilin.inspect.R;

public class ViewTrackingTrapActivity extends AppCompatActivity implements View.OnClickListener, LocationListener {
    private TextView tvCategoryName;
    private TextView tvTemplateName;
    private TextView tvTrapName;
    private TableLayout tlInspections;
    private LineChart chInspections;
    /**
     * Bundle passed in the starting intent under "inspectionBundle". It is null when that extra is
     * absent, and getInspectionBundle hands it out unchanged.
     */
    private Bundle inspectionBundle;
    private Button btUpdateLocation;
    LocationManager locationManager;
    /**
     * Latest GPS fix. It is seeded from the last known location and replaced on each
     * onLocationChanged call. This class leaves it null when GPS is off, permission is missing or
     * no fix has been cached.
     */
    Location currentLocation;
    private Intent currentIntent;
    IViewTrackingTrapPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_tracking_trap);
        currentIntent = getIntent();
        inspectionBundle = currentIntent.getBundleExtra("inspectionBundle");
        // initUI runs before the presenter is created, so the views and location state already
        // exist when the presenter is built with this activity.
        initUI();
        presenter = new ViewTrackingTrapPresenterImpl(this);
        // Builds a VM policy with no detections enabled and installs it, replacing the
        // process-wide VM policy so none of its checks apply afterwards.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    private void initUI() {
        tvCategoryName = (TextView) findViewById(R.id.tvCategoryName);
        tvTemplateName = (TextView) findViewById(R.id.tvTemplateName);
        tvTrapName = (TextView) findViewById(R.id.tvTrapName);
        tlInspections = (TableLayout) findViewById(R.id.tlInspections);
        chInspections = (LineChart) findViewById(R.id.chInspections);
        btUpdateLocation = (Button) findViewById(R.id.btUpdateLocation);
        btUpdateLocation.setOnClickListener(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, only the settings dialog is shown: no updates are registered and
        // currentLocation stays null.
        if( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ){
            buildAlertMessageNoGps();
        } else {
            // If fine location permission is missing, the request goes out with code 0 and no
            // updates are registered in this call.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        0);
            } else {
                // Asks for GPS updates at most about once every 1000 ms with a minimum distance of
                // 0, so any movement, however small, can produce a callback.
                locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 1000, 0, this );
                // getLastKnownLocation returns null when the provider has no cached fix, so
                // readers must cope with null until the first callback arrives.
                currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        }

        // The chart is styled whichever GPS branch was taken.
        initChart();
    }

    private void initChart() {
        chInspections.setBackgroundColor(Color.WHITE);

        chInspections.getDescription().setEnabled(false);

        chInspections.setTouchEnabled(true);

        // enable scaling and dragging
        chInspections.setDrawGridBackground(false);
        chInspections.setDragEnabled(true);
        chInspections.setScaleEnabled(true);

        // Pinch zoom scales both axes together instead of one at a time.
        chInspections.setPinchZoom(true);

        XAxis xAxis;
        {   // // X-Axis Style // //
            xAxis = chInspections.getXAxis();
            // Grid lines are drawn dashed: dash length 10, gap 10, phase 0.
            xAxis.enableGridDashedLine(10f, 10f, 0f);

        }
        YAxis yAxis;
        {   // // Y-Axis Style // //
            yAxis = chInspections.getAxisLeft();
            YAxis rightAxis = chInspections.getAxisRight();
            // Only the left axis draws labels and its dashed grid; the right axis is switched off.
            rightAxis.setEnabled(false);
            yAxis.enableGridDashedLine(10f, 10f, 0f);
        }
    }

    /**
     * The dialog can be cancelled and has one button, which opens the system location settings.
     * Turning GPS on there does not register updates from here, since initUI only runs from
     * onCreate.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage( R.string.gpsDisabled )
                .setCancelable(true)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity( new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS ) );
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    public void setCategoryName(String categoryName) {
        this.tvCategoryName.setText(categoryName);
    }

    public void setTemplateName(String templateName) {
        this.tvTemplateName.setText(templateName);
    }

    public void setTrapName(String trapName) {
        this.tvTrapName.setText(trapName);
    }

    /**
     * Exposed so the presenter can add rows and chart data directly.
     */
    public TableLayout getTlInspections() {
        return tlInspections;
    }

    public LineChart getChInspections() {
        return chInspections;
    }

    public Bundle getInspectionBundle() {
        return inspectionBundle;
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_view_tracking_trap, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // All menu handling, including the up arrow enabled in initUI, is left to the presenter's
        // result.
        return presenter.onOptionsItemSelected(item);
    }

    @Override protected void onStart() {
        super.onStart();
        // Each lifecycle callback runs super first, then lets the presenter react.
        presenter.onStart();
    }
    @Override public void onResume() {
        super.onResume();
        presenter.onResume();
    }
    @Override protected void onPause() {
        super.onPause();
        presenter.onPause();
    }
    @Override public void onStop() {
        super.onStop();
        presenter.onStop();
    }
    @Override public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the newest fix is kept; earlier ones are overwritten.
        currentLocation = location;
    }

    /**
     * Provider status and enable or disable events are ignored, so currentLocation keeps its last
     * value.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Returns null until a fix is available; see currentLocation.
     */
    public Location getCurrentLocation() {
        return currentLocation;
    }
}
