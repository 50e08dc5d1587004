package net.obrilin.inspect.Views;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.obrilin.inspect.Presenters.Implementations.NewTrackingTrapPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.INewTrackingTrapPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.StringWithId;
import net.obrilin.inspect.Utils.Views.MultiSpinner;

/**
 * Form for a new trap at the point picked on NewTrackingTrapMapActivity (the "trapBundle" extra
 * holds gps_x / gps_y). The presenter fills the category, template and parcel lists once the
 * service is bound, and saves the trap when btSave is pressed.
 */
public class NewTrackingTrapActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Format of the end date text, the same one the inspection date fields use.
     */
    private static final String DATE_FORMAT = "dd/MM/yyyy";

    private EditText etName;
    private Spinner spTrapCategory;
    private MultiSpinner mspTrapTemplates;
    private Spinner spParcel;
    private EditText etEmail;
    private EditText etEndDate;
    private Button btSave;
    private Bundle trapBundle;

    INewTrackingTrapPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_tracking_trap);
        trapBundle = getIntent().getBundleExtra("trapBundle");
        initUI();
        presenter = new NewTrackingTrapPresenterImpl(this);
    }

    private void initUI() {
        etName = (EditText) findViewById(R.id.etName);
        spTrapCategory = (Spinner) findViewById(R.id.spTrapCategory);
        mspTrapTemplates = (MultiSpinner) findViewById(R.id.mspTrapTemplates);
        spParcel = (Spinner) findViewById(R.id.spParcel);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etEndDate = (EditText) findViewById(R.id.etEndDate);
        btSave = (Button) findViewById(R.id.btSave);
        btSave.setOnClickListener(this);
        etEndDate.setOnClickListener(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.etEndDate) {
            showEndDatePicker();
        } else {
            presenter.onClick(v);
        }
    }

    /**
     * Opens a date picker on the date already typed, or on today.
     */
    private void showEndDatePicker() {
        Calendar c = Calendar.getInstance();
        long endDate = getEndDate();
        if (endDate != 0) {
            c.setTimeInMillis(endDate * 1000);
        }
        DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(year, month, day);
                etEndDate.setText(new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(picked.getTime()));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
    }

    /**
     * A name, a category and at least one template are needed; the first missing one is shown.
     */
    public boolean validateFields() {
        if (getName().trim().isEmpty()) {
            etName.setError(getString(R.string.required_field));
            etName.requestFocus();
            return false;
        }
        if (spTrapCategory.getSelectedItem() == null) {
            Toast.makeText(this, R.string.select_trap_category, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (getTemplateIds().isEmpty()) {
            Toast.makeText(this, R.string.select_trap_template, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    public Bundle getCurrentBundle() {
        return trapBundle;
    }

    public Spinner getSpTrapCategory() {
        return spTrapCategory;
    }

    public MultiSpinner getMspTrapTemplates() {
        return mspTrapTemplates;
    }

    public Spinner getSpParcel() {
        return spParcel;
    }

    public String getName() {
        return etName.getText().toString();
    }

    public String getEmail() {
        return etEmail.getText().toString();
    }

    /**
     * The end date in seconds since the epoch, like the trap's created_date; 0 when none is set.
     */
    public long getEndDate() {
        String text = etEndDate.getText().toString();
        if (text.isEmpty()) {
            return 0;
        }
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(text).getTime() / 1000L;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public long getTrapCategory() {
        return ((StringWithId) spTrapCategory.getSelectedItem()).id;
    }

    /**
     * The parcel chosen, 0 for the "no parcel" entry or when there are no parcels.
     */
    public long getParcel() {
        StringWithId parcel = (StringWithId) spParcel.getSelectedItem();
        return parcel != null ? parcel.id : 0;
    }

    public List<Long> getTemplateIds() {
        return mspTrapTemplates.getSelectedKeys();
    }
}
