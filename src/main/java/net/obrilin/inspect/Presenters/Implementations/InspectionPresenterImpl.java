/*
 * Drives the inspection form: once the bound InspectService connects, it opens the shared data
 * sources, reads the launching Bundle and builds the form. The form has a parcel spinner ordered
 * by distance to the inspection point and one dynamic row per template field. User input then
 * flows back through onClick, which handles photo viewing, taking and removal, and the two save
 * buttons. saveInspection writes the inspection row first, then one value row per generated field
 * view, and finally asks the service to check unsent inspections. State shared across these
 * methods is held in currentInspection, currentTemplate, fieldsRelation and tempId, and loading
 * must happen before saving because saving needs the data sources and the template.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.obrilin.inspect.Model.DataSource.InspectionTemplatesDataSource;
import net.obrilin.inspect.Model.DataSource.InspectionTemplatesFieldsDataSource;
import net.obrilin.inspect.Model.DataSource.InspectionsDataSource;
import net.obrilin.inspect.Model.DataSource.InspectionsFieldsValuesDataSource;
import net.obrilin.inspect.Model.DataSource.ParcelsDataSource;
import net.obrilin.inspect.Model.Materialization.InspectionTemplates;
import net.obrilin.inspect.Model.Materialization.InspectionTemplatesFields;
import net.obrilin.inspect.Model.Materialization.Inspections;
import net.obrilin.inspect.Model.Materialization.InspectionsFieldsValues;
import net.obrilin.inspect.Model.Materialization.Parcel;
import net.obrilin.inspect.Presenters.Implementations.Base.ServicePresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IInspectionPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Utils.StringWithId;
import net.obrilin.inspect.Utils.StringWithValue;
import net.obrilin.inspect.Utils.Views.MultiSpinner;
import net.obrilin.inspect.Views.InspectionActivity;

public class InspectionPresenterImpl extends ServicePresenterImpl implements IInspectionPresenter{

    /**
     * The activity this presenter controls; it also serves as the Context for data sources,
     * preferences, dialogs, toasts and the photos directory.
     */
    private InspectionActivity inspectionActivity;

    /**
     * All five data source fields stay null until initDB runs from serviceConnected, and every
     * loading and saving method below assumes it already has.
     */
    private InspectionTemplatesDataSource inspectionTemplatesDataSource;
    private InspectionTemplatesFieldsDataSource inspectionTemplatesFieldsDataSource;
    private ParcelsDataSource parcelsDataSource;
    private InspectionsDataSource inspectionsDataSource;
    private InspectionsFieldsValuesDataSource inspectionsFieldsValuesDataSource;

    /**
     * Loaded in loadTemplateData from the local template id; its id drives the fields query and
     * both ids are passed to the activity after a save.
     */
    private InspectionTemplates currentTemplate;
    /**
     * Null until loadTemplateData runs, which serviceConnected relies on to build the form only
     * once. It is filled by savePhoto, the remove-photo clicks and saveInspection, and
     * saveInspection replaces it with the object createInspection returns.
     */
    private Inspections currentInspection;

    /**
     * Reset to the current time on every take-photo click and handed to selectImage; getTempId
     * lets the activity read the latest value.
     */
    public long tempId = System.currentTimeMillis();

    private InspectService inspectService;

    /**
     * Key is the generated view id of each field row, value is the template field's local id;
     * saveInspection iterates the keys and reads the field id from each view's tag instead.
     */
    private HashMap<Integer, Long> fieldsRelation = new HashMap<>();

    /**
     * Static, so view ids keep increasing across every presenter instance in the process; it
     * starts at 1 because 0 is not used as an id.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * The service connection is registered with the base class during construction, so it is in
     * place before any binding callback can arrive.
     */
    public InspectionPresenterImpl(InspectionActivity inspectionActivity){
        super(inspectionActivity);
        this.inspectionActivity = inspectionActivity;
        setEventService();
    }

    /**
     * These lifecycle callbacks only forward to the base class; this class adds no work of its own
     * at these points.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fetches the shared data sources from DatabaseSingleton. Any exception is printed and
     * swallowed, which leaves the remaining fields null, so later loading would then fail.
     */
    private void initDB(){
        try {
            inspectionTemplatesDataSource = DatabaseSingleton.getInspectionTemplatesDataSource(inspectionActivity);
            inspectionTemplatesFieldsDataSource = DatabaseSingleton.getInspectionTemplatesFieldsDataSource(inspectionActivity);
            parcelsDataSource = DatabaseSingleton.getParcelsDataSource(inspectionActivity);
            inspectionsDataSource = DatabaseSingleton.getInspectionsDataSource(inspectionActivity);
            inspectionsFieldsValuesDataSource = DatabaseSingleton.getInspectionsFieldsValuesDataSource(inspectionActivity);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the two private handlers in an anonymous ServiceConnection so the base class can bind
     * with it.
     */
    @Override
    public void setEventService() {
        super.setServiceConnection(new ServiceConnection(){
            //Use this to check the service's state
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                serviceConnected(name, service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                serviceDisconnected(name);
            }
        });
    }

    /**
     * Sets the inherited boundedService flag and takes the service from the LocalBinder. A binder
     * of another type throws ClassCastException, which is caught and printed. The form is built
     * only while currentInspection is null, so a reconnect does not wipe what the user entered.
     */
    private void serviceConnected(ComponentName name, IBinder service){
        try {
            boundedService = true;
            InspectService.LocalBinder binder = (InspectService.LocalBinder) service;
            inspectService = binder.getService();
            if (currentInspection == null){
                initDB();
                loadTemplateData(inspectionActivity.getTvInspectionTemplate(),
                        inspectionActivity.getTblInspectionFields(),
                        inspectionActivity.getSpParcels(),
                        inspectionActivity.getCurrentBundle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only clears the flag; inspectService keeps its last reference.
     */
    private void serviceDisconnected(ComponentName name) { boundedService = false; }

    /**
     * Missing Bundle keys read as 0, except parcel_id, which defaults to -1, meaning no parcel is
     * preselected. The local template id is used to look the template up, while the database
     * template id is what gets stored on the inspection.
     */
    @Override
    public void loadTemplateData(TextView tvInspectionTemplate, TableLayout tblInspectionFields, Spinner spParcels, Bundle b) {
        currentInspection = new Inspections();

        long currentInspectionTemplateId = b.getLong("inspection_template_id");
        long databaseInspectionTemplateId = b.getLong("database_inspection_template_id");
        double x = b.getDouble("x");
        double y = b.getDouble("y");
        double x_gps = b.getDouble("x_gps");
        double y_gps = b.getDouble("y_gps");
        long datetime = b.getLong("datetime");
        long parcel_id = b.getLong("parcel_id", -1);

        currentTemplate = inspectionTemplatesDataSource.getInspectionTemplate(currentInspectionTemplateId);

        currentInspection.inspection_template_id = databaseInspectionTemplateId;
        // Coordinates are stored as strings; populateParcels parses them back, so they must be set
        // before populateParcels is called below.
        currentInspection.x = String.valueOf(x);
        currentInspection.y = String.valueOf(y);
        currentInspection.x_gps = String.valueOf(x_gps);
        currentInspection.y_gps = String.valueOf(y_gps);
        currentInspection.datetime = datetime;

        // Must come after datetime is set, because the default name is built from it.
        inspectionActivity.setInspectionName(getDefaultInspectionName());
        tvInspectionTemplate.setText(currentTemplate.name);
        populateParcels(spParcels, parcel_id);
        populateFields(tblInspectionFields);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivPhoto1:
                Intent intent1 = new Intent();
                intent1.setAction(android.content.Intent.ACTION_VIEW);
                intent1.setDataAndType(Uri.parse("file://" + Functions.getPhotosPath(inspectionActivity) + "/" + currentInspection.photo_path_1), "image/*");
                inspectionActivity.startActivity(intent1);
                break;
            case R.id.ivPhoto2:
                Intent intent2 = new Intent();
                intent2.setAction(android.content.Intent.ACTION_VIEW);
                intent2.setDataAndType(Uri.parse("file://" + Functions.getPhotosPath(inspectionActivity) + "/" + currentInspection.photo_path_2), "image/*");
                inspectionActivity.startActivity(intent2);
                break;
            case R.id.ivPhoto3:
                Intent intent3 = new Intent();
                intent3.setAction(android.content.Intent.ACTION_VIEW);
                intent3.setDataAndType(Uri.parse("file://" + Functions.getPhotosPath(inspectionActivity) + "/" + currentInspection.photo_path_3), "image/*");
                inspectionActivity.startActivity(intent3);
                break;
            // Both save buttons take the same path and differ only in the notified flag written to
            // the inspection.
            case R.id.btSave:
                saveInspection(false);
                break;
            case R.id.btSaveNotify:
                saveInspection(true);
                break;
            // A fresh tempId is taken before each capture so every selectImage call receives its
            // own timestamp.
            case R.id.btTakePhoto1:
                tempId = System.currentTimeMillis();
                checkPermissionsBeforeTakePhoto(1, tempId);
                break;
            case R.id.btTakePhoto2:
                tempId = System.currentTimeMillis();
                checkPermissionsBeforeTakePhoto(2, tempId);
                break;
            case R.id.btTakePhoto3:
                tempId = System.currentTimeMillis();
                checkPermissionsBeforeTakePhoto(3, tempId);
                break;
            // The file is deleted and the slot and image cleared only if the file exists; the
            // remove and take buttons are toggled in either case, so the slot always returns to
            // its empty look.
            case R.id.ibRemovePhoto1:
                File file1 = new File(Functions.getPhotosPath(inspectionActivity) + "/" + currentInspection.photo_path_1);
                if (file1.exists()){
                    file1.delete();
                    currentInspection.photo_path_1 = null;
                    inspectionActivity.getIvPhoto1().setImageDrawable(null);
                }
                inspectionActivity.getIbRemovePhoto1().setVisibility(View.GONE);
                inspectionActivity.getBtTakePhoto1().setVisibility(View.VISIBLE);
                break;
            case R.id.ibRemovePhoto2:
                File file2 = new File(Functions.getPhotosPath(inspectionActivity) + "/" + currentInspection.photo_path_2);
                if (file2.exists()){
                    file2.delete();
                    currentInspection.photo_path_2 = null;
                    inspectionActivity.getIvPhoto2().setImageDrawable(null);
                }
                inspectionActivity.getIbRemovePhoto2().setVisibility(View.GONE);
                inspectionActivity.getBtTakePhoto2().setVisibility(View.VISIBLE);
                break;
            case R.id.ibRemovePhoto3:
                File file3 = new File(Functions.getPhotosPath(inspectionActivity) + "/" + currentInspection.photo_path_3);
                if (file3.exists()){
                    file3.delete();
                    currentInspection.photo_path_3 = null;
                    inspectionActivity.getIvPhoto3().setImageDrawable(null);
                }
                inspectionActivity.getIbRemovePhoto3().setVisibility(View.GONE);
                inspectionActivity.getBtTakePhoto3().setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Without the camera permission it only requests it with request code 0 and does not call
     * selectImage; with the permission granted it goes straight to the picker.
     */
    private void checkPermissionsBeforeTakePhoto(int photoNumber, long tempId) {
        if (ContextCompat.checkSelfPermission(inspectionActivity,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(inspectionActivity,
                    new String[]{Manifest.permission.CAMERA}, 0);
        }else {
            inspectionActivity.selectImage(photoNumber, tempId);
        }
    }

    /**
     * Copies the chosen image into the photos directory under a random 10-character name that
     * keeps the extension, and records only the file name in the slot. For "img.jpg" the extension
     * is "jpg". With no dot, lastIndexOf gives -1 and substring(0) takes the whole name, so
     * "photo" becomes "<random>.photo".
     */
    @Override
    public void savePhoto(String imagePath, int photoNumber, boolean fromGallery) {
        File or = new File(imagePath);
        int index = or.getName().lastIndexOf('.');
        String extension = or.getName().substring(index + 1);
        File dest = new File(Functions.getPhotosPath(inspectionActivity) + "/" +
                Functions.getRandomString(10) + "." + extension);

        // If the source is missing or the copy throws, the slot keeps its previous value. A
        // photoNumber outside 1 to 3 still copies the file but records nothing.
        if (or.exists()){
            try {
                Functions.copy(or, dest);
                if (dest.exists()){
                    switch (photoNumber){
                        case 1:
                            currentInspection.photo_path_1 = dest.getName();
                            break;
                        case 2:
                            currentInspection.photo_path_2 = dest.getName();
                            break;
                        case 3:
                            currentInspection.photo_path_3 = dest.getName();
                            break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void saveInspection(boolean notify) {
        currentInspection.parcel_id = inspectionActivity.getCurrentParcelId();
        currentInspection.notified = notify;

        currentInspection.name = inspectionActivity.getInspectionName();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(inspectionActivity);
        // Falls back to -1 when no technician id was stored in preferences.
        currentInspection.technician_id = settings.getLong("sp_technician_id", -1);

        // The id is reset to 0 and sync set to false before inserting, so the new row is a fresh,
        // unsent record; checkUnsentInspections runs after the field values are written.
        currentInspection.id = 0;
        currentInspection.sync = false;
        currentInspection.owner_visible = inspectionActivity.getOwnerVisible();

        // The returned object replaces currentInspection because its id is needed as inspection_id
        // for every field value row below.
        currentInspection = inspectionsDataSource.createInspection(currentInspection);

        // HashMap iteration order is unspecified, so field values are inserted in no particular
        // order. Each view is found by the generated id it was given in populateFields.
        for (HashMap.Entry<Integer, Long> entry : fieldsRelation.entrySet()){
            View view = inspectionActivity.getTblInspectionFields().findViewById(entry.getKey());
            String value;
            long field_id;

            // The view class decides how the value is read. EditText covers the string, int, float
            // and date rows, and anything else that is not a MultiSpinner is treated as a select
            // Spinner. The (long) casts need the tag to be the boxed long that populateFields
            // stored.
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                value = editText.getText().toString();
                field_id = (long) editText.getTag();
            } else if (view instanceof MultiSpinner){
                MultiSpinner multiSpinner = (MultiSpinner) view;
                boolean[] selItems = multiSpinner.getSelected();
                CharSequence[] values = multiSpinner.getEntries();
                List<String> valuesList = new ArrayList<>();

                // Collects the checked entries in entry order. Entries A, B, C with A and C
                // selected give "A;C"; nothing selected gives "".
                for (int i = 0; i < multiSpinner.getEntries().length; i++)
                    if(selItems[i]) valuesList.add(values[i].toString());

                // Copies the list into a String[] one element at a time before joining with
                // semicolons.
                Object[] os = valuesList.toArray();
                String[] str = new String[valuesList.size()];
                for (int i = 0; i < os.length; i++) str[i] = (String) os[i];

                value = TextUtils.join(";", str);
                field_id = (long) multiSpinner.getTag();
            }else {
                Spinner spinner = (Spinner) view;
                // The leading " " entry added in populateFields means an untouched select saves a
                // single space. An empty adapter, with nothing selected, saves "".
                value = spinner.getSelectedItem() != null ? ((StringWithValue) spinner.getSelectedItem()).value : "";
                field_id = (long) spinner.getTag();
            }

            InspectionsFieldsValues inspectionFieldsValues = new InspectionsFieldsValues();
            inspectionFieldsValues.inspection_id = currentInspection.id;
            inspectionFieldsValues.inspection_template_field_id = field_id;
            inspectionFieldsValues.value = value;

            inspectionsFieldsValuesDataSource.createInspectionFieldValue(inspectionFieldsValues);
        }

        // Uses the service reference obtained in serviceConnected; this call is only reached after
        // the inspection and all its field values are written.
        inspectService.checkUnsentInspections();

        // Hands both template ids and the chosen parcel to the activity, which decides what
        // happens after the save.
        inspectionActivity.inspectionOptions(currentTemplate.id,
                currentTemplate.databaseId,
                currentInspection.parcel_id);
    }

    /**
     * Adds one table row per template field of the current template. Each input gets a fresh
     * generated id, a tag holding the field's database id and an entry in fieldsRelation. An empty
     * or null cursor adds no rows.
     */
    private void populateFields(TableLayout tableLayout){
        LayoutInflater inflater = LayoutInflater.from(inspectionActivity);

        Cursor cursorIt = inspectionTemplatesFieldsDataSource.getAllInspectionsTemplateFieldsFromTemplate(currentTemplate.id);
        if (cursorIt == null || !cursorIt.moveToFirst()) {
            if (cursorIt != null) cursorIt.close();
            return;
        }

        do{
            InspectionTemplatesFields field = inspectionTemplatesFieldsDataSource.cursorToInspectionTemplateField(cursorIt);
            View itemView;
            TextView tvName = null;
            // Shadows the tempId field; this value is only the view id for the current row.
            int tempId = generateViewId();

            // An unknown type hits continue, which in a do-while jumps to the moveToNext
            // condition, so that field gets no row and no fieldsRelation entry.
            switch (field.type){
                case "select":
                    itemView = inflater.inflate(R.layout.inspection_field_row_select, tableLayout, false);
                    tvName = (TextView) itemView.findViewById(R.id.tvNameField);
                    List<StringWithValue> spinnerItems = new ArrayList<>();

                    // Leading blank entry allows leaving the field unselected
                    field.avaiable_values = " ;" + field.avaiable_values;

                    // "Low;High" becomes " ;Low;High", which splits into " ", "Low" and "High".
                    // split drops trailing empty strings, so "Low;High;" gives the same three
                    // entries.
                    String[] values = field.avaiable_values.split(";");

                    for (int i = 0; i < values.length; i++) {
                        spinnerItems.add(new StringWithValue(values[i], values[i]));
                    }

                    Spinner spnDynamic = (Spinner) itemView.findViewById(R.id.spField);

                    spnDynamic.setId(tempId);
                    spnDynamic.setTag(field.databaseId);
                    ArrayAdapter<StringWithValue> adapter = new ArrayAdapter<StringWithValue>(inspectionActivity,
                            android.R.layout.simple_list_item_1, spinnerItems);
                    spnDynamic.setAdapter(adapter);

                    break;
                case "select_multiple":
                    itemView = inflater.inflate(R.layout.inspection_field_row_select_multiple, tableLayout, false);
                    tvName = (TextView) itemView.findViewById(R.id.tvNameField);
                    List<String> multiSpinnerItems = new ArrayList<>();

                    String[] mutiValues;

                    // No blank entry is added here, because selecting nothing already produces an
                    // empty value on save.
                    mutiValues = (field.avaiable_values).split(";");

                    MultiSpinner spnMultiDynamic = (MultiSpinner) itemView.findViewById(R.id.mspMultipleField);

                    spnMultiDynamic.setId(tempId);
                    spnMultiDynamic.setTag(field.databaseId);
                    spnMultiDynamic.setEntries(mutiValues);

                    break;
                case "string":
                    itemView = inflater.inflate(R.layout.inspection_field_row, tableLayout, false);
                    tvName = (TextView) itemView.findViewById(R.id.tvNameField);

                    EditText etDynamic = (EditText) itemView.findViewById(R.id.etField);
                    etDynamic.setHint(field.name);

                    // Free text that may span several lines.
                    etDynamic.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

                    etDynamic.setId(tempId);
                    etDynamic.setTag(field.databaseId);

                    break;

                case "int":
                    itemView = inflater.inflate(R.layout.inspection_field_row, tableLayout, false);
                    tvName = (TextView) itemView.findViewById(R.id.tvNameField);

                    EditText etDynamicInt = (EditText) itemView.findViewById(R.id.etField);
                    etDynamicInt.setHint(field.name);

                    etDynamicInt.setId(tempId);
                    etDynamicInt.setTag(field.databaseId);
                    // Digits only, with no decimal point or sign.
                    etDynamicInt.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case "date":
                    itemView = inflater.inflate(R.layout.inspection_field_row, tableLayout, false);
                    tvName = (TextView) itemView.findViewById(R.id.tvNameField);

                    final EditText etFieldDate = (EditText) itemView.findViewById(R.id.etField);
                    etFieldDate.setHint(field.name);

                    etFieldDate.setId(tempId);
                    etFieldDate.setTag(field.databaseId);

                    // Making the field non-focusable but clickable means a tap opens the date
                    // picker below instead of the keyboard.
                    etFieldDate.setInputType(InputType.TYPE_DATETIME_VARIATION_DATE);
                    etFieldDate.setFocusable(false);
                    etFieldDate.setClickable(true);

                    // The picker reports a 0-based month, so it is incremented before use; day and
                    // month are zero-padded into dd/MM/yyyy. Day 5 with month index 2 becomes
                    // "05/03/" followed by the year.
                    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            monthOfYear++;
                            String strDay;
                            String strMonth;

                            if(dayOfMonth < 10){
                                strDay = "0" + dayOfMonth;
                            }
                            else{ strDay = String.valueOf(dayOfMonth); }

                            if(monthOfYear < 10){
                                strMonth = "0" + monthOfYear;
                            }
                            else{ strMonth = String.valueOf(monthOfYear); }

                            etFieldDate.setText(strDay + "/" + strMonth + "/" + year);
                        }
                    };

                    // The picker opens on today's date unless the field already holds text. That
                    // text is parsed with the same dd/MM/yyyy pattern the listener writes, and a
                    // parse failure is printed and falls back to today.
                    etFieldDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int year;
                            int month;
                            int day;

                            String etDate = etFieldDate.getText().toString();
                            Calendar c = Calendar.getInstance();

                            year = c.get(Calendar.YEAR);
                            month = c.get(Calendar.MONTH);
                            day = c.get(Calendar.DAY_OF_MONTH);

                            // Open the picker on the date already entered, if any
                            if (!etDate.isEmpty()){
                                Date date = null;
                                try {
                                    date = new SimpleDateFormat("dd/MM/yyyy", new Locale("es", "ES")).parse(etDate);
                                    c.setTime(date);
                                    year = c.get(Calendar.YEAR);
                                    month = c.get(Calendar.MONTH);
                                    day = c.get(Calendar.DAY_OF_MONTH);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                            DatePickerDialog datePickerDialog = new DatePickerDialog(inspectionActivity, dateListener,
                                    year, month, day);
                            // The neutral button empties the field, so saveInspection then stores
                            // "" for this date.
                            datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, inspectionActivity.getString(R.string.clear),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            etFieldDate.setText("");
                                        }
                                    });
                            datePickerDialog.show();
                        }
                    });

                    break;
                case "float":
                    itemView = inflater.inflate(R.layout.inspection_field_row, tableLayout, false);
                    tvName = (TextView) itemView.findViewById(R.id.tvNameField);

                    EditText etDynamicFloat = (EditText) itemView.findViewById(R.id.etField);
                    etDynamicFloat.setHint(field.name);

                    etDynamicFloat.setId(tempId);
                    etDynamicFloat.setTag(field.databaseId);
                    etDynamicFloat.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    break;
                default:
                    itemView = null;
                    continue;
            }

            // Only the handled types reach here, so tvName is always set by the time it is used
            // below.
            fieldsRelation.put(tempId, field.id);

            tvName.setText(field.name);

            tableLayout.addView(itemView);
        } while (cursorIt.moveToNext());

        cursorIt.close();
    }

    /**
     * Fills the parcel spinner with a "no parcel" entry first, followed by every parcel in
     * ascending key order. With no parcels it shows a toast and finishes the activity.
     */
    private void populateParcels(Spinner spParcels, long parcel_id){
        Cursor cursorIt = parcelsDataSource.getAllParcels();
        StringWithId selectedParcel = null;

        // Clears any previous adapter before the parcel query.
        spParcels.setAdapter(null);

        if (cursorIt == null || !cursorIt.moveToFirst()) {
            if (cursorIt != null) cursorIt.close();
            Toast.makeText(inspectionActivity,
                    R.string.no_parcels,
                    Toast.LENGTH_LONG).show();
            inspectionActivity.finish();
            return;
        }

        List<StringWithId> spinnerItems = new ArrayList<>();
        // Stays empty; it only seeds the TreeMap below, which therefore starts empty and keeps its
        // keys sorted.
        Map<Double, List<StringWithId>> orderedParcels = new HashMap<>();

        // Parcels keyed by distance to the inspection point; parcels without a centroid
        // get a large random key so they sort after the located ones
        Map<Double, List<StringWithId>> orderedParcelsArray = new TreeMap<>(orderedParcels);
        do{
            Parcel parcel = parcelsDataSource.cursorToParcel(cursorIt);
            StringWithId sis = new StringWithId(parcel.name, parcel.databaseId);
            // Remembers the parcel whose database id matches the preselected one, so it can be
            // selected after the adapter is set.
            if (parcel.databaseId == parcel_id) {
                selectedParcel = sis;
            }

            if (parcel.centroid != null){
                // The centroid string is split on a comma; its first part is passed alongside the
                // inspection y and its second alongside x. Parcels with an equal key share one
                // list, which keeps them in cursor order.
                String[] centroid = parcel.centroid.split(",");
                double dist = Functions.distance(Double.parseDouble(currentInspection.y),
                        Double.parseDouble(centroid[0]),
                        Double.parseDouble(currentInspection.x),
                        Double.parseDouble(centroid[1]),
                        0, 0);
                if (!orderedParcelsArray.containsKey(dist)){
                    List<StringWithId> arr = new ArrayList<>();
                    arr.add(sis);
                    orderedParcelsArray.put(dist, arr);
                }else{
                    orderedParcelsArray.get(dist).add(sis);
                }
            }else{
                // nextInt(200000000) returns 0 to 199999999, so the key falls between 800000000
                // and 999999999. A new Random is created for each parcel, and a repeated key
                // simply appends to that key's list.
                Random rd = new Random();
                double aux = rd.nextInt(200000000) + 800000000;
                if (!orderedParcelsArray.containsKey(aux)){
                    List<StringWithId> arr = new ArrayList<>();
                    arr.add(sis);
                    orderedParcelsArray.put(aux, arr);
                }else{
                    orderedParcelsArray.get(aux).add(sis);
                }
            }

        } while (cursorIt.moveToNext());

        cursorIt.close();
        // Index 0 is always the "no parcel" entry with id 0, so real parcels start at index 1.
        spinnerItems.add(new StringWithId(inspectionActivity.getString(R.string.no_parcel), 0));

        // The TreeMap iterates keys in ascending order, so the smallest keys, that is the nearest
        // parcels, come first.
        for (Map.Entry<Double, List<StringWithId>> parcel : orderedParcelsArray.entrySet()) {
            Double key = parcel.getKey();
            spinnerItems.addAll(parcel.getValue());
        }

        ArrayAdapter<StringWithId> adapter = new ArrayAdapter<>(inspectionActivity,
                android.R.layout.simple_list_item_1, spinnerItems);
        spParcels.setAdapter(adapter);

        // With no matching preselected parcel, index 1, the first parcel after "no parcel", is
        // chosen. With a match, its index is looked up, and the same instance that was added to
        // the list is the one searched for. The list always holds at least one parcel here,
        // because an empty cursor returns early.
        if (selectedParcel == null && spinnerItems.size() > 1){ spParcels.setSelection(1,true); }
        else if(parcel_id != -1 && selectedParcel != null){
            spParcels.setSelection(spinnerItems.indexOf(selectedParcel), true);
        }

    }

    /**
     * A compare-and-set loop that returns the current counter value and advances it, retrying if
     * another thread changed it in between. When the counter holds 0x00FFFFFF (16777215), that
     * value is returned and the counter is set back to 1.
     */
    public int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Lets the activity read the timestamp last passed to selectImage.
     */
    public long getTempId() {return tempId;}

    /**
     * Builds "<name>_<surname>_<yyyyMMddHHmmss>" from preferences, where missing names leave empty
     * parts such as "__<timestamp>". datetime is multiplied by 1000 before formatting, so the
     * Bundle value is treated as seconds.
     */
    private String getDefaultInspectionName(){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(inspectionActivity);

        StringBuilder name = new StringBuilder();
        String firstName = settings.getString("sp_technician_name", "");
        String lastName = settings.getString("sp_technician_first_surname", "");

        name.append(firstName).append("_").append(lastName).append("_")
                .append(Functions.getDate(currentInspection.datetime * 1000, "yyyyMMddHHmmss"));

        return name.toString();
    }

}
