/*
 * Help screen opened from the incidence inspection screen's guide button. It only shows how to
 * take the readings; the text lives in the layout's string resource and nothing is passed in.
 */
package net.obrilin.inspect.Views;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.obrilin.inspect.R;

public class TrackingIncidenceInspectionGrapesGuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_incidence_inspection_grapes_guide);

        //setting home as back button
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.grapes_guide);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
        }
        return false;
    }
}
