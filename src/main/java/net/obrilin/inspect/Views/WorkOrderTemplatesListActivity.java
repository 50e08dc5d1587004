/*
 * Shows the work order templates in a vertical RecyclerView, whose adapter is built in initUI and
 * gets its rows when the presenter calls setWorkOrderTemplates after onCreate asks it to load
 * them. Menu selections go to the presenter. So do onStart through onDestroy, with the presenter's
 * hook running before the matching super call.
 */
package net.obrilin.inspect.Views;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.obrilin.inspect.Adapters.WorkOrderTemplatesListAdapter;
import net.obrilin.inspect.Classes.WorkOrderTemplateRow;
import net.obrilin.inspect.Presenters.Implementations.WorkOrderTemplatesListPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IWorkOrderTemplatesListPresenter;
import net.obrilin.inspect.R;

/**
 * Lists the work order templates; tapping one opens a new work order filled from it.
 */
public class WorkOrderTemplatesListActivity extends AppCompatActivity {

    private IWorkOrderTemplatesListPresenter presenter;
    private WorkOrderTemplatesListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_order_templates_list);
        // initUI runs before the presenter is created, so the adapter field is already set if
        // loadWorkOrderTemplates delivers rows straight away through setWorkOrderTemplates.
        initUI();
        presenter = new WorkOrderTemplatesListPresenterImpl(this);
        presenter.loadWorkOrderTemplates();
    }

    private void initUI() {
        // getSupportActionBar is null when the theme has no action bar, and the title and up arrow
        // are then skipped.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.work_order_templates);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // This adapter is the only one the list gets, so every later setWorkOrderTemplates call
        // must reach this instance.
        adapter = new WorkOrderTemplatesListAdapter(this);
        RecyclerView rvWorkOrderTemplates = (RecyclerView) findViewById(R.id.rvWorkOrderTemplates);
        rvWorkOrderTemplates.setLayoutManager(new LinearLayoutManager(this));
        rvWorkOrderTemplates.setAdapter(adapter);
    }

    /**
     * Forwards the rows to the adapter created in initUI, so calling this before onCreate would
     * find a null adapter.
     */
    public void setWorkOrderTemplates(List<WorkOrderTemplateRow> workOrderTemplateRows) {
        adapter.setWorkOrderTemplateRows(workOrderTemplateRows);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The presenter's return value is the handled flag the framework gets, including for
        // android.R.id.home from the up arrow enabled in initUI.
        return presenter.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        // The presenter hook runs before super here, and in each lifecycle override below.
        presenter.onStart();
        super.onStart();
    }

    @Override
    protected void onResume() {
        presenter.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        presenter.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        presenter.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }
}
