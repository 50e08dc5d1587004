/*
 * Lists the inspections of one tracking template. The presenter is made in onCreate, and each
 * onResume reads the template ids from the intent and asks the presenter to load that template's
 * inspections into the list it reads through getLvInspections. The ids are kept for the presenter
 * to read through the getters. Back always leads to the tracking templates screen.
 */
package net.obrilin.inspect.Views;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.obrilin.inspect.Presenters.Implementations.ViewTrackingInspectionsListPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IViewTrackingInspectionsListPresenter;
import net.obrilin.inspect.R;

public class ViewTrackingInspectionsListActivity extends AppCompatActivity {

    IViewTrackingInspectionsListPresenter presenter;

    ListView lvInspections;

    /**
     * Both ids stay 0 until onResume finds "tracking_template_id". The database id alone defaults
     * to 0 if only it is missing.
     */
    private long tracking_template_id;
    private long database_tracking_template_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_tracking_inspections_list);

        initUI();
        presenter = new ViewTrackingInspectionsListPresenterImpl(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the same menu resource as the inspections list screen, so the presenter receives
        // the same item ids.
        getMenuInflater().inflate(R.menu.menu_view_inspections, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return presenter.onOptionsItemSelected(item);
    }

    private void initUI(){
        lvInspections = (ListView) findViewById(R.id.lvInspections);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public ListView getLvInspections(){return lvInspections;}

    public long getTracking_template_id(){
        return tracking_template_id;
    }

    public long getDatabase_tracking_template_id() {
        return database_tracking_template_id;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set list view data
        presenter.onResume();

        // presenter.onResume runs before these reads, so on the first resume it sees 0 for both
        // ids; later resumes see the values stored last time. The list is reloaded on every return
        // to this screen.
        Intent mIntent = getIntent();
        if (mIntent.hasExtra("tracking_template_id")){
            tracking_template_id = mIntent.getLongExtra("tracking_template_id",0);
            database_tracking_template_id = mIntent.getLongExtra("database_tracking_template_id",0);
            presenter.loadInspectionsFromTemplate(tracking_template_id);
        }
    }

    @Override
    public void onBackPressed() {
        // No "source" extra is passed here. The flags finish activities above an existing
        // templates screen and keep the new one off the back stack, and super then finishes this
        // list.
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), TrackingTemplatesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        super.onBackPressed();
    }

}
