/*
 * Shows one inspection on a map, chosen by the inspection_id extra. The presenter draws the
 * inspection onto the map and returns the bounds to frame. Without bounds, the camera centers on
 * the inspection's own coordinates instead.
 */
package net.obrilin.inspect.Views;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import net.obrilin.inspect.Model.Materialization.Inspections;
import net.obrilin.inspect.Presenters.Implementations.MapInspectionPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IMapInspectionPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.Views.DrawMapView;

public class MapInspection extends AppCompatActivity
{
    private DrawMapView mapView;
    private IMapInspectionPresenter presenter;
    long inspection_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mapbox is set up before the layout is inflated, and the map view gets its onCreate call
        // before the map is requested.
        Mapbox.getInstance(this, getString(R.string.mapboxToken));
        setContentView(R.layout.activity_map_inspection);
        mapView = findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        presenter = new MapInspectionPresenterImpl(this);
        initUI();
    }

    private void initUI() {
        // Enable the back button
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull MapboxMap map) {
                map.getUiSettings().setAttributionEnabled(false);
                map.getUiSettings().setLogoEnabled(false);
                Intent intent = getIntent();
                // Without the extra nothing is loaded and the camera keeps its default position.
                if(intent.hasExtra("inspection_id")) {
                    inspection_id = intent.getLongExtra("inspection_id", 0);
                    LatLngBounds bounds = presenter.loadInspection(inspection_id, map);
                    if (bounds != null) {
                        // Fits the bounds with 200 pixels of padding on each side.
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
                    } else {
                        if (presenter.getInspection() != null) {
                            Inspections inspection = presenter.getInspection();
                            // The y text is used as latitude and x as longitude. Text that is not
                            // a number makes parseDouble throw.
                            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(inspection.y), Double.parseDouble(inspection.x))));
                        }
                    }
                }
            }
        });
    }

    public void setActivityTitle(String title) {
        setTitle(title);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation finishes the activity, with any shared-element transition. The call to
        // super still runs for every item.
        switch(item.getItemId()){
            case android.R.id.home:
                supportFinishAfterTransition();
        }

        return super.onOptionsItemSelected(item);
    }

    public DrawMapView getMapView() {
        return mapView;
    }
}
