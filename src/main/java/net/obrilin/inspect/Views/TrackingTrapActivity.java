package net.obrilin.inspect.Views;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import net.obrilin.inspect.Presenters.Implementations.TrackingTrapsPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.ITrackingTrapsPresenter;
import net.obrilin.inspect.R;

/**
 * Screen listing the traps of one category (the "inspectionBundle" extra holds
 * tracking_trap_category_id). The presenter sorts them by distance when a GPS fix is known; its
 * options menu opens the map of the category's traps.
 */
public class TrackingTrapActivity extends AppCompatActivity implements LocationListener {

    private Intent currentIntent;
    /**
     * The bundle the rows add the trap ids to before passing it on to the next screen.
     */
    private Bundle inspectionBundle;

    ITrackingTrapsPresenter presenter;
    ListView lvTrackingTraps;
    LocationManager locationManager;
    /**
     * Latest GPS fix; null while GPS is off, permission is missing or no fix is known.
     */
    Location currentLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_trap);
        currentIntent = getIntent();
        inspectionBundle = currentIntent.getBundleExtra("inspectionBundle");
        initUI();
        presenter = new TrackingTrapsPresenterImpl(this);
    }

    private void initUI() {
        lvTrackingTraps = (ListView) findViewById(R.id.lvTrackingTraps);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without GPS or its permission the traps are listed unsorted.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            } else {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
                currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
            currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume so counts and new traps show on return.
        presenter.loadTrackingTraps();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationManager.removeUpdates(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tracking_traps, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return presenter.onOptionsItemSelected(item);
    }

    public Bundle getCurrentBundle() {
        return inspectionBundle;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public ListView getLvTrackingTraps() {
        return lvTrackingTraps;
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
