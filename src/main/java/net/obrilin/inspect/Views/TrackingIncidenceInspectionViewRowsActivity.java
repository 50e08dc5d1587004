/*
 * Shows the readings passed from the inspection screen, already ordered oldest first, as a
 * comma-separated line, with the incidence and severity it computed. The screen holds no state
 * beyond those intent extras and does not recompute anything.
 */
package net.obrilin.inspect.Views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.obrilin.inspect.R;

/**
 * View the clicked grapes values during the inspection
 */
public class TrackingIncidenceInspectionViewRowsActivity extends AppCompatActivity {

    TextView tvIncidence,tvSeverity, tvValues;
    float incidence,severity;
    String [] clickedGrapeValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_incidence_inspection_view_rows);

        Intent intent = getIntent();

        // Without the extra, an empty array makes the joined text empty rather than failing on a
        // null array.
        if(intent.hasExtra("clickedGrapeValues")){
            clickedGrapeValues = intent.getStringArrayExtra("clickedGrapeValues");
        }else{
            clickedGrapeValues = new String[0];
        }
        // Missing extras default to 0, which is shown as "0.00%".
        incidence = intent.getFloatExtra("incidence",0);
        severity = intent.getFloatExtra("severity",0);

        initUI();
    }

    private void initUI() {
        tvIncidence = (TextView) findViewById(R.id.tvIncidence);
        tvSeverity = (TextView) findViewById(R.id.tvSeverity);
        tvValues = (TextView) findViewById(R.id.tvValues);

        String text = TextUtils.join(", ", clickedGrapeValues);
        tvValues.setText(text);
        tvIncidence.setText(roundOffTo2DecPlaces(incidence)+"%");
        tvSeverity.setText(roundOffTo2DecPlaces(severity)+"%");

        //setting home as back button
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.readings);
    }

    /**
     * Round a double number to 2 decimal places
     * @param val double value
     * @return String representing the rounded double value
     */
    String roundOffTo2DecPlaces(double val) {
        // With no Locale given, the decimal separator follows the device default.
        return String.format("%.2f", val);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            // Only the home arrow is handled; false is returned in every case, even after
            // finishing.
            supportFinishAfterTransition();
        }
        return false;
    }
}
