/*
 * Shows one tracking inspection with a map, a fields table, three photos and stepping between its
 * grapes. onCreate sets up Mapbox, reads the tracking ids from the intent and binds the views. The
 * presenter's loadTemplateData runs only after the map is ready, so getMap is usable from then on.
 * The presenter drives the screen through the setters, clearData and fillData. Photo taps and the
 * previous/next buttons go to presenter.onClick, and the map view receives each lifecycle event
 * this activity forwards.
 */
package net.obrilin.inspect.Views;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.obrilin.inspect.Model.Materialization.TrackingInspectionGrape;
import net.obrilin.inspect.Model.Materialization.TrackingInspectionGrapeValue;
import net.obrilin.inspect.Presenters.Implementations.ViewTrackingInspectionPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IViewTrackingInspectionPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.Views.DrawMapView;

public class ViewTrackingInspectionActivity extends AppCompatActivity implements View.OnClickListener {

    // Variables related with presenter
    IViewTrackingInspectionPresenter presenter;

    // Variables related with UI
    private TextView tvTrackingTemplate, tvParcel, tvTrackingName, tvCurrentGrape, tvNumGrapes, tvObservations;
    private TableLayout tblInspectionFields;
    private ImageView ivPhoto1, ivPhoto2, ivPhoto3;
    private ImageButton ibPrevious, ibNext;

    // Map variables
    private DrawMapView mapView;
    private MapboxMap map;

    // Data variables
    long tracking_id, database_tracking_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize Mapbox
        Mapbox.getInstance(this, getString(R.string.mapboxToken));
        setContentView(R.layout.activity_view_tracking_inspection);

        presenter = new ViewTrackingInspectionPresenterImpl(this);

        // Get the inspection data
        Intent mIntent = getIntent();
        // The ids are read before initUI, so the map-ready callback sees the right tracking_id.
        // Without the extra, both ids stay 0 and the template is loaded for id 0.
        if (mIntent.hasExtra("tracking_id")) {
            tracking_id = mIntent.getLongExtra("tracking_id", 0);
            database_tracking_id = mIntent.getLongExtra("database_tracking_id", 0);
        }

        initUI(savedInstanceState);

        // Installs a VM policy built with no detections, which replaces any VM policy set earlier
        // for the whole process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

    }

    private void initUI(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvTrackingTemplate = (TextView) findViewById(R.id.tvTrackingTemplate);
        tblInspectionFields = (TableLayout) findViewById(R.id.tblInspectionFields);
        ivPhoto1 = (ImageView) findViewById(R.id.ivPhoto1);
        ivPhoto2 = (ImageView) findViewById(R.id.ivPhoto2);
        ivPhoto3 = (ImageView) findViewById(R.id.ivPhoto3);
        tvParcel = (TextView) findViewById(R.id.tvParcel);
        tvTrackingName = (TextView) findViewById(R.id.tvTrackingName);
        mapView = (DrawMapView) findViewById(R.id.mapView);
        tvCurrentGrape = (TextView) findViewById(R.id.tvCurrentGrape);
        tvNumGrapes = (TextView) findViewById(R.id.tvNumGrapes);
        tvObservations = (TextView) findViewById(R.id.tvObservations);
        ibPrevious = findViewById(R.id.ibPrevious);
        ibNext = findViewById(R.id.ibNext);
        ivPhoto1.setOnClickListener(this);
        ivPhoto2.setOnClickListener(this);
        ivPhoto3.setOnClickListener(this);
        ibPrevious.setOnClickListener(this);
        ibNext.setOnClickListener(this);

        // The map view must get its onCreate, with the saved state, before getMapAsync and before
        // the lifecycle calls forwarded below.
        mapView.onCreate(savedInstanceState);

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {

                // map stays null until this callback runs, so anything reading getMap earlier gets
                // null.
                map = mapboxMap;

                // Hides the attribution and the logo, and keeps the compass.
                map.getUiSettings().setAttributionEnabled(false);
                map.getUiSettings().setLogoEnabled(false);
                map.getUiSettings().setCompassEnabled(true);


                // Load data
                presenter.loadTemplateData(tvTrackingTemplate, tblInspectionFields, tracking_id);
            }
        });



    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        try {
            int itemId = item.getItemId();
            // The up arrow acts like Back. Any other item does nothing but still counts as
            // handled, because true is returned in every case.
            if (itemId == android.R.id.home) {
                onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }


    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle method calls the activity's super first and then forwards the event to
        // the map view, so the map starts, pauses, stops and frees its resources in step with the
        // screen.
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    public TableLayout getTblInspectionFields() {
        return tblInspectionFields;
    }

    public ImageView getIvPhoto1() {
        return ivPhoto1;
    }

    public ImageView getIvPhoto2() {
        return ivPhoto2;
    }

    public ImageView getIvPhoto3() {
        return ivPhoto3;
    }


    /**
     * Resets every row before another grape is shown. Each table child is assumed to be a TableRow
     * with a tvType label. Rows typed "int" get "0" in the first child of llNum inside
     * llFieldContent; all other rows get "" in the row's second child. The observations text is
     * emptied as well.
     */
    public void clearData() {

        for (int x = 0; x < tblInspectionFields.getChildCount(); x++) {

            TableRow row = (TableRow) tblInspectionFields.getChildAt(x);
            if (((TextView) row.findViewById(R.id.tvType)).getText().toString().equals("int")) {
                LinearLayout baseLayout = row.findViewById(R.id.llFieldContent);
                LinearLayout subLayout = baseLayout.findViewById(R.id.llNum);
                TextView tvVal = (TextView) subLayout.getChildAt(0);
                tvVal.setText("0");
            } else {
                TextView tvVal = (TextView) row.getChildAt(1);
                tvVal.setText("");
            }

        }
        tvObservations.setText("");


    }


    /**
     * Writes one grape's saved values into the table. The presenter's map has view ids as keys and
     * template field ids as values, and every value is checked against every entry, so the work
     * grows as values times fields. A value whose field id matches no entry is skipped. For
     * example, an entry 7 → 12 and a value with field id 12 put that value's text into the view
     * with id 7.
     */
    public void fillData(TrackingInspectionGrape grape, ArrayList<TrackingInspectionGrapeValue> values) {
        // Set the text in the observations text view:
        tvObservations.setText(grape.observations);

        // Get the map of the fields
        HashMap<Integer, Long> fields = presenter.getFieldsRelation();

        // Fill in the data:
        for (TrackingInspectionGrapeValue val : values) {
            for (Map.Entry<Integer, Long> entry : fields.entrySet()) {
                if (entry.getValue() == val.tracking_templates_field_id) {
                    // Get the field (either a text view or spinner):
                    View obj = findViewById(entry.getKey());
                    // Any view that is not a TextView is taken to be a Spinner, and its value goes
                    // into the tvValue view of the same row.
                    if (obj instanceof TextView) {
                        TextView tvVal = (TextView) obj;
                        tvVal.setText(val.value);
                    } else {
                        // ITS A SPINNER:
                        TableRow row = (TableRow) ((Spinner) obj).getParent();
                        ((TextView) row.findViewById(R.id.tvValue)).setText(val.value);
                    }
                }
            }
        }
    }


    public void setNumGrapes(int num) {
        // The count is converted to text because setText with a plain int would be read as a
        // string resource id.
        tvNumGrapes.setText(String.valueOf(num));
    }

    public void setCurrentGrape(String name) {
        tvCurrentGrape.setText(name);
    }

    public void setTrackingName(String name) {
        tvTrackingName.setText(name);
    }

    public TextView getTvTrackingTemplate() {
        return tvTrackingTemplate;
    }

    /**
     * Returns null until onMapReady has run.
     */
    public MapboxMap getMap() {
        return map;
    }

    public TextView getTvParcel() {
        return tvParcel;
    }
}
