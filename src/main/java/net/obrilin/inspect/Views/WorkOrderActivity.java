/*
 * Work order form whose values move between the screen and the presenter. onCreate binds the
 * views, then passes two optional long extras to a new presenter, and the presenter reaches the
 * form only through the public getters and setters. Spinner getters cast each selection to
 * StringWithId and return its id. The lifecycle callbacks and menu selections are forwarded to the
 * presenter, each before the matching superclass call.
 */
package net.obrilin.inspect.Views;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.obrilin.inspect.Presenters.Implementations.WorkOrderPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IWorkOrderPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Utils.StringWithId;
import net.obrilin.inspect.Utils.Views.TreeLinearLayout;

/**
 * Creates a work order, blank or from a template (extra tasks_work_order_template_id), or edits
 * one (extra tasks_work_order_id). The presenter fills the form and saves it from the menu.
 */
public class WorkOrderActivity extends AppCompatActivity {

    /**
     * Created in onCreate; every lifecycle callback and menu selection below dereferences it.
     */
    private IWorkOrderPresenter presenter;
    private EditText etName;
    private EditText etDate;
    private Spinner spResponsible;
    private Spinner spUrgent;
    private TreeLinearLayout llUbicationsTreeView;
    private TreeLinearLayout llResourcesTreeView;
    private LinearLayout llTasks;
    private View btAddTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_order);
        // Runs before the presenter is built, so every view the presenter reaches through the
        // getters is already bound.
        initUI();
        // Both extras default to 0 when absent; with neither set, loadData receives (0, 0), and it
        // alone decides what each combination means.
        long templateId = getIntent().getLongExtra("tasks_work_order_template_id", 0);
        long workOrderId = getIntent().getLongExtra("tasks_work_order_id", 0);
        presenter = new WorkOrderPresenterImpl(this);
        presenter.loadData(templateId, workOrderId);
        // Called only after loadData has been given both ids.
        presenter.setupAddTaskButton();
    }

    private void initUI() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.work_order);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        etName = (EditText) findViewById(R.id.etName);
        etDate = (EditText) findViewById(R.id.etDate);
        spResponsible = (Spinner) findViewById(R.id.spResponsible);
        spUrgent = (Spinner) findViewById(R.id.spUrgent);
        llUbicationsTreeView = (TreeLinearLayout) findViewById(R.id.llUbicationsTreeView);
        llResourcesTreeView = (TreeLinearLayout) findViewById(R.id.llResourcesTreeView);
        llTasks = (LinearLayout) findViewById(R.id.llTasks);
        // Kept as a plain View, so this lookup works whatever view type the layout uses for the
        // button.
        btAddTask = findViewById(R.id.btAddTask);

        // The date is picked, not typed; the picker opens on today and writes the readable form.
        etDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on the current date in the default time zone, not on the
                // date already shown in the field.
                Calendar c = Calendar.getInstance();
                // The chosen date is first built as a zero-padded ISO string, e.g. month index 2
                // and day 9 give the "-03-09" part, and Locale.US keeps the digits ASCII before
                // the readable conversion.
                new DatePickerDialog(WorkOrderActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months start at 0.
                        setDate(Functions.convertIsoDateToReadable(
                                String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    public String getName() {
        return etName.getText().toString();
    }

    public void setName(String name) {
        etName.setText(name);
    }

    /**
     * Returns the readable text as displayed, whatever setDate or the picker last wrote, not the
     * ISO form.
     */
    public String getDate() {
        return etDate.getText().toString();
    }

    public void setDate(String date) {
        etDate.setText(date);
    }

    public Spinner getSpResponsible() {
        return spResponsible;
    }

    public Spinner getSpUrgent() {
        return spUrgent;
    }

    /**
     * The id of the selected responsible, 0 when none is selected.
     */
    public long getResponsible() {
        // The cast assumes the presenter filled the adapter with StringWithId items; an empty
        // spinner has no selection and yields 0.
        StringWithId stringWithId = (StringWithId) spResponsible.getSelectedItem();
        return stringWithId != null ? stringWithId.id : 0;
    }

    /**
     * The id of the selected urgency, 0 when none is selected.
     */
    public long getUrgency() {
        // Same rule as getResponsible: 0 only when the urgency spinner has no selected item.
        StringWithId stringWithId = (StringWithId) spUrgent.getSelectedItem();
        return stringWithId != null ? stringWithId.id : 0;
    }

    public TreeLinearLayout getLlUbicationsTreeView() {
        return llUbicationsTreeView;
    }

    public TreeLinearLayout getLlResourcesTreeView() {
        return llResourcesTreeView;
    }

    /**
     * The ids come straight from the tree view's own selection, in the order it reports them.
     */
    public List<Long> getSelectedUbications() {
        return llUbicationsTreeView.getSelectedIds();
    }

    public List<Long> getSelectedResources() {
        return llResourcesTreeView.getSelectedIds();
    }

    public LinearLayout getLlTasks() {
        return llTasks;
    }

    public View getBtAddTask() {
        return btAddTask;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_work_order, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both home and any inflated menu item go to the presenter, and its boolean is returned
        // unchanged.
        return presenter.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        // The presenter hears about each lifecycle step before the superclass handles it.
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
        // The presenter is told first, while the activity's views still exist.
        presenter.onDestroy();
        super.onDestroy();
    }
}
