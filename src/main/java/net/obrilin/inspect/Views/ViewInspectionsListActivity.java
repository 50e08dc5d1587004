/*
 * Lists the inspections that belong to one inspection template. The presenter is created in
 * onCreate, but data is requested only in onResume. There the template ids are read from the
 * launching intent and the presenter loads that template's inspections into the list it gets from
 * getLvInspections. The stored ids are read back by the presenter through the getters, and Back is
 * redirected to the templates screen.
 */
package net.obrilin.inspect.Views;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.obrilin.inspect.Presenters.Implementations.ViewInspectionsListPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IViewInspectionsListPresenter;
import net.obrilin.inspect.R;

public class ViewInspectionsListActivity extends AppCompatActivity {

    IViewInspectionsListPresenter presenter;

    ListView lvInspections;

    /**
     * Both ids stay 0 until onResume finds "inspection_template_id" in the intent.
     */
    private long inspection_template_id;
    private long database_inspection_template_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_inspections);

        initUI();

        presenter = new ViewInspectionsListPresenterImpl(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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

    public long getInspection_template_id() {
        return inspection_template_id;
    }

    public long getDatabase_inspection_template_id() {
        return database_inspection_template_id;
    }



    @Override
    protected void onResume() {
        super.onResume();

        // Set list view data
        presenter.onResume();

        // The intent is the same on every resume, so the list is reloaded each time the user comes
        // back, for example after closing an opened inspection. presenter.onResume runs before
        // these reads, so on the first resume it still sees 0 for both ids.
        Intent mIntent = getIntent();
        if (mIntent.hasExtra("inspection_template_id")){
            inspection_template_id = mIntent.getLongExtra("inspection_template_id",0);
            // This id is kept only for its getter; the load call takes just the template id.
            database_inspection_template_id = mIntent.getLongExtra("database_inspection_template_id",0);
            presenter.loadInspectionsFromTemplate(inspection_template_id);
        }
    }

    @Override
    public void onBackPressed() {
        // Opens the templates screen with the extra "source" set to "logged". CLEAR_TOP finishes
        // any activities above an existing instance, NO_HISTORY keeps the new one off the back
        // stack once the user leaves it, and super then finishes this list.
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), InspectionTemplatesActivity.class);
        intent.putExtra("source", "logged");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        super.onBackPressed();
    }


}
