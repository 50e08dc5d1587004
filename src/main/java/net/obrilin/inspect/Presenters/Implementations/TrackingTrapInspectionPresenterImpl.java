/*
 * Runs a trap inspection form and saves it, with fields that come from a template. The form is
 * built only after the InspectService binding arrives: the first connection opens the data
 * sources, reads the template, category and trap ids from the activity's bundle, and inflates one
 * row per template field. Each field view gets a generated id and a tag holding its template
 * field's databaseId, and fieldsRelation keeps those ids so saving can find the views again. Photo
 * buttons go through a camera permission check to the activity, and savePhoto records the copied
 * file names on the inspection. Saving writes the inspection row, then one value row per field,
 * and then needs the connected service to check unsent inspections.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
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
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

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
import java.util.concurrent.atomic.AtomicInteger;

import net.obrilin.inspect.Model.DataSource.TrackingTrapCategoriesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapInspectionDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapInspectionFieldValuesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapTemplatesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapTemplatesFieldsDataSource;
import net.obrilin.inspect.Model.Materialization.TrackingTrap;
import net.obrilin.inspect.Model.Materialization.TrackingTrapCategory;
import net.obrilin.inspect.Model.Materialization.TrackingTrapInspection;
import net.obrilin.inspect.Model.Materialization.TrackingTrapInspectionFieldValue;
import net.obrilin.inspect.Model.Materialization.TrackingTrapTemplate;
import net.obrilin.inspect.Model.Materialization.TrackingTrapTemplateField;
import net.obrilin.inspect.Presenters.Implementations.Base.ServicePresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.ITrackingTrapInspectionPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Utils.StringWithValue;
import net.obrilin.inspect.Utils.Views.MultiSpinner;
import net.obrilin.inspect.Views.TrackingTrapInspectionActivity;

public class TrackingTrapInspectionPresenterImpl  extends ServicePresenterImpl implements ITrackingTrapInspectionPresenter {
    /**
     * Static, so view ids are shared by every presenter instance in the process. It starts at 1
     * and is advanced only by generateViewId's compare-and-set loop.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    /**
     * The screen this presenter drives; it serves as the Android context and gives access to the
     * form's widgets.
     */
    private TrackingTrapInspectionActivity trackingTrapInspectionActivity;

    /**
     * These stay null until initDB runs on the first service connection, so nothing that reads
     * them may run before then.
     */
    private TrackingTrapTemplatesDataSource trackingTrapTemplatesDataSource;
    private TrackingTrapCategoriesDataSource trackingTrapCategoriesDataSource;
    private TrackingTrapTemplatesFieldsDataSource trackingTrapTemplatesFieldsDataSource;
    private TrackingTrapInspectionDataSource trackingTrapInspectionDataSource;
    private TrackingTrapInspectionFieldValuesDataSource trackingTrapInspectionFieldValuesDataSource;
    private TrackingTrapDataSource trackingTrapDataSource;

    private TrackingTrapTemplate trackingTrapTemplate;
    private TrackingTrapCategory trackingTrapCategory;
    private TrackingTrap trackingTrap;
    /**
     * Stays null until loadTemplateData runs; serviceConnected reads null as "form not built yet",
     * so a later reconnection does not rebuild the rows.
     */
    private TrackingTrapInspection trackingTrapInspection;
    private InspectService inspectService;
    /**
     * Set again to the current millisecond on every take-photo press and passed to selectImage
     * along with the slot number; before any press it holds the construction time.
     */
    public long tempId = System.currentTimeMillis();

    /**
     * Maps each generated view id to the template field's id. saveInspection reads only the keys,
     * and it takes the saved field id from the view's tag. HashMap order is unspecified, so values
     * are written in no fixed order.
     */
    private HashMap<Integer, Long> fieldsRelation = new HashMap<>();

    /**
     * The ServiceConnection is registered during construction, so it is in place for whatever
     * binding the base class performs.
     */
    public TrackingTrapInspectionPresenterImpl(TrackingTrapInspectionActivity trackingTrapInspectionActivity){
        super(trackingTrapInspectionActivity);
        this.trackingTrapInspectionActivity = trackingTrapInspectionActivity;
        setEventService();
    }

    /**
     * The lifecycle callbacks add nothing of their own and only forward to ServicePresenterImpl.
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
     * Each data source comes from DatabaseSingleton. If one getter throws, the exception is
     * printed and swallowed, and that source and all those after it stay null.
     */
    private void initDB(){
        try {
            trackingTrapTemplatesDataSource = DatabaseSingleton.getTrackingTrapTemplatesDataSource(trackingTrapInspectionActivity);
            trackingTrapTemplatesFieldsDataSource = DatabaseSingleton.getTrackingTrapTemplatesFieldsDataSource(trackingTrapInspectionActivity);
            trackingTrapInspectionDataSource = DatabaseSingleton.getTrackingTrapInspectionDataSource(trackingTrapInspectionActivity);
            trackingTrapInspectionFieldValuesDataSource = DatabaseSingleton.getTrackingTrapInspectionFieldValuesDataSource(trackingTrapInspectionActivity);
            trackingTrapCategoriesDataSource = DatabaseSingleton.getTrackingTrapCategoriesDataSource(trackingTrapInspectionActivity);
            trackingTrapDataSource = DatabaseSingleton.getTrackingTrapDataSource(trackingTrapInspectionActivity);
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void setEventService(){
        // Both callbacks delegate to the outer presenter's private handlers, which keeps the
        // binding logic in one place.
        super.setServiceConnection(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                TrackingTrapInspectionPresenterImpl.this.serviceConnected(name,service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                TrackingTrapInspectionPresenterImpl.this.serviceDisconnected(name);
            }
        });
    }

    /**
     * The cast to InspectService.LocalBinder only holds for a binder from the in-process
     * InspectService. The inherited boundedService flag is set before anything else, so it is true
     * even if the loading below throws.
     */
    private void serviceConnected(ComponentName name, IBinder service){
        try {
            boundedService = true;
            InspectService.LocalBinder binder = (InspectService.LocalBinder) service;
            inspectService = binder.getService();

            if(trackingTrapInspection==null) {
                // initDB must come first, because loadTemplateData reads from every data source it
                // fills.
                initDB();

                loadTemplateData(
                        trackingTrapInspectionActivity.getTvInspectionTemplate(),
                        trackingTrapInspectionActivity.getTblInspectionFields(),
                        trackingTrapInspectionActivity.getTvInspectionCategory(),
                        trackingTrapInspectionActivity.getTvInspectionTrap(),
                        trackingTrapInspectionActivity.getCurrentBundle()
                );
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Only the flag is cleared. inspectService keeps its last reference, which saveInspection
     * still calls.
     */
    private void serviceDisconnected(ComponentName name){
        boundedService = false;
    }

    /**
     * Bundle.getLong returns 0 for a missing key, so a missing trap id falls through to the
     * internal-id lookup below. The views passed in receive the template, category and trap names.
     * A fresh inspection object is created on every call.
     */
    @Override
    public void loadTemplateData(TextView trackingTrapTemplate, TableLayout tableLayout, TextView trackingTrapCategory, TextView trackingTrap, Bundle extras){
        this.trackingTrapInspection = new TrackingTrapInspection();
        //Recuperamos el trackingTrapTemplate_id, lo buscamos en la BD y lo cargamos junto a sus parámetros
        long tracking_trap_template_id = extras.getLong("tracking_trap_template_id");
        long tracking_trap_id = extras.getLong("tracking_trap_id");
        long tracking_trap_internal_id = extras.getLong("tracking_trap_internal_id");
        long tracking_trap_category_id = extras.getLong("tracking_trap_category_id");

        this.trackingTrapTemplate = trackingTrapTemplatesDataSource.getTrackingTrapTemplateFromDatabaseId(tracking_trap_template_id);
        this.trackingTrapCategory = trackingTrapCategoriesDataSource.getTrackingTrapCategoryFromDatabaseId(tracking_trap_category_id);
        // A trap not yet synced has no server id (0) and is found by its internal id.
        if (tracking_trap_id == 0) {
            this.trackingTrap = trackingTrapDataSource.getTrackingTrap(tracking_trap_internal_id);
        } else {
            this.trackingTrap = trackingTrapDataSource.getTrackingTrapFromDatabaseId(tracking_trap_id);
        }

        // Both trap ids are stored, so an inspection of a trap that has not been synced keeps a
        // server id of 0 along with its internal id.
        this.trackingTrapInspection.tracking_trap_template_id = tracking_trap_template_id;
        this.trackingTrapInspection.tracking_trap_id = tracking_trap_id;
        this.trackingTrapInspection.tracking_trap_internal_id = tracking_trap_internal_id;

        // Integer division truncates milliseconds to whole seconds: 12,345,678 ms becomes 12,345.
        this.trackingTrapInspection.datetime = (new Date().getTime()) /1000;//seconds
        // This needs datetime already set, because the default name embeds it.
        trackingTrapInspectionActivity.setInspectionName(getDefaultInspectionName());
        trackingTrapTemplate.setText(this.trackingTrapTemplate.name);
        trackingTrapCategory.setText(this.trackingTrapCategory.name);
        trackingTrap.setText(this.trackingTrap.name);
        // Rows are added to the table only after the header texts are filled.
        populateFields(tableLayout);
    }

    /**
     * Dispatches on the clicked view's id. Each photo action exists three times, once per photo
     * slot 1 to 3.
     */
    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btSaveNotify:
                saveInspection(true);

                break;
            case R.id.btSave:
                saveInspection(false);
                break;
            // Every press makes a new tempId, so each capture request carries its own id alongside
            // the slot number.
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
            // The path is the photos directory plus the stored name. When photo_path_1 is null,
            // Java string concatenation yields ".../null", which normally does not exist. In that
            // case only the buttons are swapped back, and the stored name is cleared only when the
            // file was actually there.
            case R.id.ibRemovePhoto1:
                File file1 = new File(Functions.getPhotosPath(trackingTrapInspectionActivity)+"/"+trackingTrapInspection.photo_path_1);
                if(file1.exists()) {
                    file1.delete();
                    this.trackingTrapInspection.photo_path_1 = null;
                    trackingTrapInspectionActivity.getIvPhoto1().setImageDrawable(null);
                }
                trackingTrapInspectionActivity.getIbRemovePhoto1().setVisibility(View.GONE);
                trackingTrapInspectionActivity.getBtTakePhoto1().setVisibility(View.VISIBLE);
                break;
            case R.id.ibRemovePhoto2:
                File file2 = new File(Functions.getPhotosPath(trackingTrapInspectionActivity)+"/"+trackingTrapInspection.photo_path_2);
                if(file2.exists()) {
                    file2.delete();
                    this.trackingTrapInspection.photo_path_2 = null;
                    trackingTrapInspectionActivity.getIvPhoto2().setImageDrawable(null);
                }
                trackingTrapInspectionActivity.getIbRemovePhoto2().setVisibility(View.GONE);
                trackingTrapInspectionActivity.getBtTakePhoto2().setVisibility(View.VISIBLE);
                break;
            case R.id.ibRemovePhoto3:
                File file3 = new File(Functions.getPhotosPath(trackingTrapInspectionActivity)+"/"+trackingTrapInspection.photo_path_3);
                if(file3.exists()) {
                    file3.delete();
                    this.trackingTrapInspection.photo_path_3 = null;
                    trackingTrapInspectionActivity.getIvPhoto3().setImageDrawable(null);
                }
                trackingTrapInspectionActivity.getIbRemovePhoto3().setVisibility(View.GONE);
                trackingTrapInspectionActivity.getBtTakePhoto3().setVisibility(View.VISIBLE);
                break;
            case R.id.ivPhoto1:
                Intent intent1 = new Intent();
                intent1.setAction(android.content.Intent.ACTION_VIEW);
                intent1.setDataAndType(Uri.parse("file://"+Functions.getPhotosPath(trackingTrapInspectionActivity)+"/"+trackingTrapInspection.photo_path_1), "image/*");
                trackingTrapInspectionActivity.startActivity(intent1);
                break;
            case R.id.ivPhoto2:
                Intent intent2 = new Intent();
                intent2.setAction(android.content.Intent.ACTION_VIEW);
                intent2.setDataAndType(Uri.parse("file://"+Functions.getPhotosPath(trackingTrapInspectionActivity)+"/"+trackingTrapInspection.photo_path_2), "image/*");
                trackingTrapInspectionActivity.startActivity(intent2);
                break;
            case R.id.ivPhoto3:
                Intent intent3 = new Intent();
                intent3.setAction(android.content.Intent.ACTION_VIEW);
                intent3.setDataAndType(Uri.parse("file://"+Functions.getPhotosPath(trackingTrapInspectionActivity)+"/"+trackingTrapInspection.photo_path_3), "image/*");
                trackingTrapInspectionActivity.startActivity(intent3);
                break;
        }
    }

    /**
     * Without the CAMERA grant this only asks for it, with request code 0, and does not open the
     * picker afterwards. With the grant, it goes straight to selectImage.
     */
    private void checkPermissionsBeforeTakePhoto(int photoRef, long photoId){
        if ( ContextCompat.checkSelfPermission(trackingTrapInspectionActivity, android.Manifest.permission.CAMERA ) != PackageManager.PERMISSION_GRANTED  ) {
            ActivityCompat.requestPermissions( trackingTrapInspectionActivity, new String[]{ android.Manifest.permission.CAMERA }, 0 );
        }
        else{
            trackingTrapInspectionActivity.selectImage(photoRef, photoId);
        }
    }

    /**
     * Copies the chosen image into the photos directory under a random 10-character name that
     * keeps the source extension. Only the file name is stored, in the slot given by photoRef (1
     * to 3). Other photoRef values store nothing, and the fromGallery argument is not used.
     */
    @Override
    public void savePhoto(String path, int photoRef, boolean fromGallery){
        File sourceFile = new File(path);
        // lastIndexOf gives -1 when there is no dot, and substring(0) then returns the whole name.
        // So "photo.a.jpg" gives "jpg", while "IMG001" gives "IMG001" as the extension.
        int i = sourceFile.getName().lastIndexOf('.');
        String sourceExtension = sourceFile.getName().substring(i+1);

        //Random file name, original extension kept
        File toFile = new File(Functions.getPhotosPath(trackingTrapInspectionActivity)+"/"+Functions.getRandomString(10)+"."+sourceExtension);

        // A missing source file, a failed copy or a missing copy leaves the slot unchanged. An
        // IOException is printed and swallowed.
        if (sourceFile.exists()) {
            try {
                Functions.copy(sourceFile, toFile);
                if(toFile.exists()) {
                    switch (photoRef) {
                        case (1):
                            this.trackingTrapInspection.photo_path_1 = toFile.getName();
                            break;
                        case (2):
                            this.trackingTrapInspection.photo_path_2 = toFile.getName();
                            break;
                        case (3):
                            this.trackingTrapInspection.photo_path_3 = toFile.getName();
                            break;
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds the inspection header from the form and preferences, inserts it, and then inserts one
     * value row per generated field. The technician id defaults to -1 when the preference is
     * absent. Zeroing the id and clearing sync make the row a new, unsent record.
     */
    private void saveInspection(boolean notify){
        this.trackingTrapInspection.notified = notify;
        this.trackingTrapInspection.name = trackingTrapInspectionActivity.getInspectionName();
        this.trackingTrapInspection.observations = trackingTrapInspectionActivity.getInspectionObservations();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(trackingTrapInspectionActivity);
        this.trackingTrapInspection.technician_id = prefs.getLong("sp_technician_id", -1);
        this.trackingTrapInspection.id = 0;//Reset the id
        this.trackingTrapInspection.sync = false;
        this.trackingTrapInspection.owner_visible = trackingTrapInspectionActivity.getOwnerVisible();
        Location location = trackingTrapInspectionActivity.getCurrentLocation();
        // Longitude goes into gps_x and latitude into gps_y, both as strings. With no location,
        // both keep whatever they held before.
        if(location!=null){
            this.trackingTrapInspection.gps_x = String.valueOf(location.getLongitude());
            this.trackingTrapInspection.gps_y = String.valueOf(location.getLatitude());
        }

        // The returned object replaces the current one, and its id is what each field value below
        // references. For that reason the insert has to come before the loop.
        this.trackingTrapInspection = trackingTrapInspectionDataSource.createTrackingTrapInspection(this.trackingTrapInspection);

        for (Map.Entry<Integer, Long> entry : fieldsRelation.entrySet()){
            // Looks the view up by the generated id that populateFields assigned.
            View field = (View)trackingTrapInspectionActivity.getTblInspectionFields().findViewById(entry.getKey());
            String value = "";
            long tracking_trap_templates_field_id = 0;
            if(field instanceof EditText) {//Campo lineal (string/int/float/date)
                EditText et = (EditText) field;
                value = et.getText().toString();
                // The tag holds the boxed template field databaseId set in populateFields, and the
                // cast unboxes it.
                tracking_trap_templates_field_id = (long)et.getTag();
            }else if(field instanceof Switch){//Boolean
                Switch sw = (Switch) field;
                // Booleans are stored as "1" or "0".
                value = sw.isChecked()?"1":"0";
                tracking_trap_templates_field_id = (long)sw.getTag();
            }else if(field instanceof MultiSpinner){//Select múltiple
                ArrayList<String> available_values = new ArrayList<>();
                MultiSpinner msp = ((MultiSpinner)field);
                // Keeps the entries whose selected flag is set and joins them with ";". For
                // example, entries A, B, C with selections true, false, true give "A;C". With no
                // selections the value is an empty string.
                boolean sel[] = msp.getSelected();
                CharSequence entries[] = msp.getEntries();
                for(int i = 0;i<msp.getEntries().length;i++){
                    if(sel[i]){
                        available_values.add(entries[i].toString());
                    }
                }
                // The list is copied into a String[] so it can be passed to TextUtils.join.
                String[] av_final = new String[available_values.size()];
                Object[] av = available_values.toArray();
                for(int i=0; i < av.length;i++){
                    av_final[i] = (String)av[i];
                }
                value = TextUtils.join(";", av_final);
                tracking_trap_templates_field_id = (long)msp.getTag();
            }else{//Select normal
                Spinner sp = (Spinner)field ;
                value = sp.getSelectedItem()!=null?((StringWithValue)sp.getSelectedItem()).value:"";
                tracking_trap_templates_field_id = (long)sp.getTag();
            }

            TrackingTrapInspectionFieldValue trackingTrapInspectionFieldValue = new TrackingTrapInspectionFieldValue();
            trackingTrapInspectionFieldValue.tracking_trap_inspection_id = trackingTrapInspection.id;
            trackingTrapInspectionFieldValue.tracking_trap_templates_field_id = tracking_trap_templates_field_id;
            trackingTrapInspectionFieldValue.value = value;

            trackingTrapInspectionFieldValuesDataSource.createTrackingTrapInspectionFieldValue(trackingTrapInspectionFieldValue);
        }

        // The service check runs only after all rows are written, and the activity is then
        // finished.
        inspectService.checkUnsentInspections();
        trackingTrapInspectionActivity.finishInspection();
    }

    /**
     * A listener is attached only when the template field has thresholds. It runs on both gaining
     * and losing focus. Empty text leaves any current error as it is, and text that is not a
     * number throws NumberFormatException, which is printed and ignored.
     */
    private void handleFieldThresholds(final TrackingTrapTemplateField trackingTrapTemplateField, final EditText editText){
        if(trackingTrapTemplateField.hasThresholds()) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    EditText editText1 = (EditText) v;
                    if (!editText1.getText().toString().isEmpty()) {
                        try {
                            double d = Double.parseDouble(editText1.getText().toString());
                            if (!checkFieldThresholds(trackingTrapTemplateField, d)) {
                                editText1.setError(trackingTrapTemplateField.getHumanReadableThresholds());
                            } else {
                                editText1.setError(null);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Both bounds are inclusive, and an empty bound string means no limit on that side. With min
     * "0" and max "10", the value 10 passes while 10.5 and -1 fail. A bound that cannot be parsed
     * throws NumberFormatException to the caller.
     */
    private boolean checkFieldThresholds(TrackingTrapTemplateField trackingTrapTemplateField, double value){
        if(!trackingTrapTemplateField.threshold_min.isEmpty()){
            if(value<Double.parseDouble(trackingTrapTemplateField.threshold_min)){
                return false;
            }
        }
        if(!trackingTrapTemplateField.threshold_max.isEmpty()){
            if(value>Double.parseDouble(trackingTrapTemplateField.threshold_max)){
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the form by inflating a layout per field type into the table. It records every
     * created field view in fieldsRelation so saveInspection can read it back.
     */
    private void populateFields(final TableLayout tblInspectionFields){
        LayoutInflater inflater = LayoutInflater.from(trackingTrapInspectionActivity);
        View fieldRow;
        TextView tvName;
        EditText etField;
        Spinner spField;
        Switch swField;
        MultiSpinner mspMultipleField;

        // Each template field becomes one row in the table. The cursor is always closed when done.
        Cursor trackingTrapTemplateFieldCursor = trackingTrapTemplatesFieldsDataSource.getAllInspectionsTemplateFieldsFromTemplate(trackingTrapTemplate.databaseId);
        try {
        if(trackingTrapTemplateFieldCursor != null && trackingTrapTemplateFieldCursor.moveToFirst()){
            do{
                TrackingTrapTemplateField trackingTrapTemplateField = trackingTrapTemplatesFieldsDataSource.cursorToTrackingTrapTemplateField(trackingTrapTemplateFieldCursor);
                // The id is drawn before the type is checked, so skipped fields still consume a
                // counter value.
                int id = generateViewId();
                tvName = null;

                // Types are matched as exact, case-sensitive strings; any other value goes to
                // default.
                switch (trackingTrapTemplateField.type){
                    case "string":
                        fieldRow = inflater.inflate(R.layout.inspection_field_row,tblInspectionFields, false);
                        tvName = (TextView) fieldRow.findViewById(R.id.tvNameField);

                        etField = (EditText) fieldRow.findViewById(R.id.etField);
                        etField.setHint(trackingTrapTemplateField.name);
                        // Text fields accept several lines, while the numeric types below restrict
                        // the keyboard and get threshold checking.
                        etField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                        etField.setId(id);
                        etField.setTag(trackingTrapTemplateField.databaseId);
                        break;
                    case "int":
                        fieldRow = inflater.inflate(R.layout.inspection_field_row,tblInspectionFields, false);
                        tvName = (TextView) fieldRow.findViewById(R.id.tvNameField);

                        etField = (EditText) fieldRow.findViewById(R.id.etField);
                        etField.setHint(trackingTrapTemplateField.name);
                        etField.setId(id);
                        etField.setTag(trackingTrapTemplateField.databaseId);
                        etField.setInputType(InputType.TYPE_CLASS_NUMBER);
                        handleFieldThresholds(trackingTrapTemplateField, etField);
                        break;
                    case "float":
                        fieldRow = inflater.inflate(R.layout.inspection_field_row,tblInspectionFields, false);
                        tvName = (TextView) fieldRow.findViewById(R.id.tvNameField);

                        etField = (EditText) fieldRow.findViewById(R.id.etField);
                        etField.setHint(trackingTrapTemplateField.name);
                        etField.setId(id);
                        etField.setTag(trackingTrapTemplateField.databaseId);
                        etField.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                        handleFieldThresholds(trackingTrapTemplateField, etField);
                        break;
                    case "date":
                        fieldRow = inflater.inflate(R.layout.inspection_field_row,tblInspectionFields, false);
                        tvName = (TextView) fieldRow.findViewById(R.id.tvNameField);

                        final EditText etFieldDate = (EditText) fieldRow.findViewById(R.id.etField);
                        etFieldDate.setHint(trackingTrapTemplateField.name);
                        etFieldDate.setId(id);
                        etFieldDate.setTag(trackingTrapTemplateField.databaseId);
                        etFieldDate.setInputType(InputType.TYPE_DATETIME_VARIATION_DATE);
                        // Making the field non-focusable but clickable means a tap opens the date
                        // picker rather than the keyboard.
                        etFieldDate.setFocusable(false);
                        etFieldDate.setClickable(true);
                        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener(){

                            @Override
                            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                                updateLabel(i, i1, i2);
                            }

                            private void updateLabel(int year, int month, int day){
                                // DatePicker months are 0-based, so one is added before
                                // zero-padding. Day 5 with month index 2 gives "05/03/" followed
                                // by the year.
                                month+=1;
                                String sDay = day<10?"0"+day:String.valueOf(day);
                                String sMonth = month<10?"0"+month:String.valueOf(month);
                                etFieldDate.setText(sDay + "/" + sMonth + "/" + year);
                            }

                        };

                        // The picker opens on today's date, unless the field already holds a date
                        // in dd/MM/yyyy form, which is the form updateLabel writes. If parsing
                        // fails, today's values are kept.
                        etFieldDate.setOnClickListener(new View.OnClickListener() {
                            String separator = "/";
                            String format = "dd"+separator+"MM"+separator+"yyyy";
                            Date cDate;

                            @Override
                            public void onClick(View v) {
                                String currentDate = etFieldDate.getText().toString();
                                int cYear = Calendar.getInstance().get(Calendar.YEAR);
                                int cMonth = Calendar.getInstance().get(Calendar.MONTH);
                                int cDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                                if(!currentDate.isEmpty()){
                                    try {
                                        cDate = new SimpleDateFormat(format, new Locale("es","ES")).parse(currentDate);
                                        Calendar c = Calendar.getInstance();
                                        c.setTime(cDate);
                                        cYear = c.get(Calendar.YEAR);
                                        cMonth = c.get(Calendar.MONTH);
                                        cDay = c.get(Calendar.DAY_OF_MONTH);
                                    }catch (ParseException pe){
                                        pe.printStackTrace();
                                    }
                                }
                                DatePickerDialog datePicker = new DatePickerDialog(trackingTrapInspectionActivity, date, cYear, cMonth, cDay);
                                datePicker.show();
                            }
                        });
                        break;
                    case "boolean":
                        // Booleans use their own row layout, which holds a Switch instead of an
                        // EditText.
                        fieldRow = inflater.inflate(R.layout.inspection_field_row_boolean, tblInspectionFields, false);
                        tvName = (TextView) fieldRow.findViewById(R.id.tvNameField);

                        swField = (Switch) fieldRow.findViewById(R.id.swField);
                        swField.setId(id);
                        swField.setTag(trackingTrapTemplateField.databaseId);
                        break;
                    case "select_multiple":
                        fieldRow = inflater.inflate(R.layout.inspection_field_row_select_multiple, tblInspectionFields, false);
                        tvName = (TextView) fieldRow.findViewById(R.id.tvNameField);

                        List<StringWithValue> lstItems = new ArrayList<StringWithValue>();
                        // String.split drops trailing empty strings, so "A;B;" gives the two
                        // entries A and B.
                        String[] items = trackingTrapTemplateField.available_values.split(";");

                        mspMultipleField = (MultiSpinner)fieldRow.findViewById(R.id.mspMultipleField);
                        mspMultipleField.setId(id);
                        mspMultipleField.setTag(trackingTrapTemplateField.databaseId);
                        mspMultipleField.setEntries(items);
                        break;
                    case "select":
                        fieldRow = inflater.inflate(R.layout.inspection_field_row_select, tblInspectionFields, false);
                        tvName = (TextView) fieldRow.findViewById(R.id.tvNameField);

                        List<StringWithValue> lstItems2 = new ArrayList<StringWithValue>();

                        // This changes the in-memory field object. "A;B" becomes " ;A;B" and
                        // splits into a single-space option followed by A and B, so the spinner
                        // can start with a blank choice.
                        trackingTrapTemplateField.available_values = " ;"+trackingTrapTemplateField.available_values;//Prepend an empty option
                        String[] items2 = trackingTrapTemplateField.available_values.split(";");

                        for (int j = 0; j < items2.length; ++j) {
                            lstItems2.add(new StringWithValue(items2[j], items2[j]));
                        }
                        spField = (Spinner)fieldRow.findViewById(R.id.spField);
                        spField.setId(id);
                        spField.setTag(trackingTrapTemplateField.databaseId);
                        // The adapter shows the StringWithValue items in Android's simple one-line
                        // list row.
                        ArrayAdapter<StringWithValue> adapter = new ArrayAdapter<StringWithValue>(trackingTrapInspectionActivity, android.R.layout.simple_list_item_1, lstItems2);
                        spField.setAdapter(adapter);
                        break;
                    default:
                        fieldRow = null;
                        // Inside a do-while, continue jumps to the moveToNext condition, so an
                        // unknown type skips only the registration and addView for that row.
                        continue;

                }

                // Registering the id here is what lets saveInspection find the view. The stored
                // value is the field's id, not its databaseId.
                fieldsRelation.put(id, trackingTrapTemplateField.id);
                // Fields of any other type were skipped above, so tvName is set here.
                tvName.setText(trackingTrapTemplateField.name);

                tblInspectionFields.addView(fieldRow);

            }while(trackingTrapTemplateFieldCursor.moveToNext());
        }
        } finally {
            // The cursor is closed in finally, so an exception while building rows still releases
            // it.
            if (trackingTrapTemplateFieldCursor != null) trackingTrapTemplateFieldCursor.close();
        }
    }

    /**
     * Returns the current counter and stores the next value, retrying when another thread changed
     * the counter between the get and the compare-and-set. At 0x00FFFFFF it returns 0x00FFFFFF and
     * stores 1.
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
     * Gives the id of the most recent take-photo press, or the construction time if no photo
     * button has been pressed.
     */
    public long getTempId(){
        return tempId;
    }

    /**
     * Builds the default name as firstname_surname_timestamp, with the timestamp in yyyyMMddHHmmss
     * form from Functions.getDate. Missing preferences give empty strings, so the name then starts
     * with "__".
     */
    private String getDefaultInspectionName(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(trackingTrapInspectionActivity);
        final String separator = "_";
        StringBuilder name = new StringBuilder();
        String technicianFirstName = prefs.getString("sp_technician_name", "");
        String technicianLastName = prefs.getString("sp_technician_first_surname", "");

        name.append(technicianFirstName)
                .append(separator)
                .append(technicianLastName)
                .append(separator)
                .append(Functions.getDate(trackingTrapInspection.datetime* 1000,"yyyyMMddHHmmss"));//Convert seconds to milliseconds
        return name.toString();
    }
}
