/*
 * Lists saved inspections in a ListView whose contents are loaded entirely by the presenter. The
 * presenter reaches the list through the public field or its getter and also handles every menu
 * action.
 */
package net.obrilin.inspect.Views;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.obrilin.inspect.Presenters.Implementations.TrackingIncidenceInspectionsPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.ITrackingIncidenceInspectionsPresenter;
import net.obrilin.inspect.R;

public class TrackingIncidenceInspectionsActivity extends AppCompatActivity {
    /**
     * Public so that the presenter can fill it and attach adapters or listeners.
     */
    public ListView lvTrackingIncidenceInspections;
    ITrackingIncidenceInspectionsPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_incidence_inspections);
        // The presenter is created before initUI, but it only touches the ListView later, when
        // onResume asks for the inspections.
        presenter = new TrackingIncidenceInspectionsPresenterImpl(this);
        initUI();
    }

    /**
     * initialize list view for load
     */
    private void initUI() {
        lvTrackingIncidenceInspections = (ListView) findViewById(R.id.lvTrackingIncidenceInspections);

        //setting home as back button
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.trackings_percent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        getMenuInflater().inflate(R.menu.menu_tracking_incidence_inspections,menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // Menu handling, including the home arrow, is left to the presenter.
        return presenter.onOptionsItemSelected(item);
    }

    public ListView getLvTrackingIncidenceInspections() {
        return lvTrackingIncidenceInspections;
    }

    @Override
    protected void onResume() {

        // Reloading on every resume refreshes the list after returning from an inspection screen;
        // it runs before super.onResume.
        presenter.getCurrentInspections();
        super.onResume();
    }
}
