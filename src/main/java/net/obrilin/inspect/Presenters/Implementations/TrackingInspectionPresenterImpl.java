/*
 * Runs the screen for recording a tracking inspection: a set of points, each with a GPS position,
 * observations and one value per template field, plus up to three photos and an optional parcel.
 * The data sources are set up only once InspectService is bound; the service callback then loads
 * the template from the activity's bundle and builds one input row per template field. Each
 * recorded point is kept in memory in savedGrapes, and indexSavedGrapes selects the point on
 * screen; when the index equals the list size, the screen shows the empty form for a new point. On
 * finish, the inspection row is written first, then each point with the new inspection id, then
 * each value with its point's id. fieldsRelation links the view ids generated for the input rows
 * to template field ids, and saveGrape reads the screen through it.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.obrilin.inspect.Model.DataSource.ParcelsDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingInspectionDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingInspectionGrapeValueDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingInspectionGrapesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTemplateDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTemplateFieldDataSource;
import net.obrilin.inspect.Model.Materialization.Parcel;
import net.obrilin.inspect.Model.Materialization.TrackingInspection;
import net.obrilin.inspect.Model.Materialization.TrackingInspectionGrape;
import net.obrilin.inspect.Model.Materialization.TrackingInspectionGrapeValue;
import net.obrilin.inspect.Model.Materialization.TrackingTemplate;
import net.obrilin.inspect.Model.Materialization.TrackingTemplateField;
import net.obrilin.inspect.Presenters.Implementations.Base.ServicePresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.ITrackingInspectionPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Utils.StringWithId;
import net.obrilin.inspect.Utils.StringWithValue;
import net.obrilin.inspect.Views.TrackingInspectionActivity;

/**
 * Presenter behind TrackingInspectionActivity; the base class supplies the service binding, while
 * this class fills in the connection callbacks and keeps all per-inspection state in memory until
 * saveTracking writes it.
 */
public class TrackingInspectionPresenterImpl extends ServicePresenterImpl implements ITrackingInspectionPresenter {
    /**
     * Stays null until loadTemplateData first runs; serviceConnected tests it so that a later
     * reconnect does not rebuild the inspection or add the field rows a second time.
     */
    private TrackingInspection currentInspection;
    private InspectService inspectService;
    /**
     * Timestamp taken again on every take-photo button press and passed along with the slot number
     * to selectImage; getTempId exposes the latest value.
     */
    public long tempId = System.currentTimeMillis();
    private TrackingTemplateDataSource trackingTemplateDataSource;
    private TrackingTemplateFieldDataSource trackingTemplateFieldDataSource;
    private TrackingTemplate currentTemplate;
    private ParcelsDataSource parcelsDataSource;
    /**
     * Key is the id that generateViewId gave an input view; value is the template field's database
     * id, which is also stored as that view's tag.
     */
    private HashMap<Integer, Long> fieldsRelation = new HashMap<>();
    private TrackingInspectionDataSource trackingInspectionDataSource;
    private TrackingInspectionGrapesDataSource trackingInspectionGrapesDataSource;
    private TrackingInspectionGrapeValueDataSource trackingInspectionGrapeValueDataSource;
    /**
     * Points recorded so far, in the order they were added; they only reach the database in
     * saveTracking.
     */
    ArrayList<GrapesAndValues> savedGrapes = new ArrayList<GrapesAndValues>();
    /**
     * Ranges from 0 to savedGrapes.size(); a value equal to the size means the new-point form is
     * showing. For example, with 3 saved points, index 1 shows point "2" and index 3 shows "N".
     */
    int indexSavedGrapes = 0;
    /**
     * Static, so every presenter instance draws ids from one shared counter; it starts at 1
     * because 0 is not used as a view id here.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    private TrackingInspectionActivity trackingInspectionActivity;
    /**
     * Installs the ServiceConnection through setEventService straight away, so the binding
     * callbacks are routed into this presenter.
     */
    public TrackingInspectionPresenterImpl(TrackingInspectionActivity activity) {
        super(activity);
        trackingInspectionActivity = activity;
        setEventService();
    }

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
     * Takes each data source from DatabaseSingleton in this order; if one call throws, the
     * exception is only printed and that source and the ones after it stay null.
     */
    private void initDB() {
        try {
            trackingInspectionDataSource = DatabaseSingleton.getTrackingInspectionDataSource(trackingInspectionActivity);
            trackingTemplateDataSource = DatabaseSingleton.getTrackingTemplateDataSource(trackingInspectionActivity);
            trackingInspectionGrapesDataSource = DatabaseSingleton.getTrackingInspectionGrapesDataSource(trackingInspectionActivity);
            trackingInspectionGrapeValueDataSource = DatabaseSingleton.getTrackingInspectionGrapeValueDataSource(trackingInspectionActivity);
            trackingTemplateFieldDataSource =  DatabaseSingleton.getTrackingTemplateFieldDataSource(trackingInspectionActivity);
            parcelsDataSource = DatabaseSingleton.getParcelsDataSource(trackingInspectionActivity);
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void setEventService() {
        // Each anonymous callback only forwards to a private method of the presenter, so the
        // connection logic lives in serviceConnected and serviceDisconnected.
        super.setServiceConnection(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                serviceConnected(className, service);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                serviceDisconnected(componentName);
            }
        });
    }

    /**
     * The cast assumes the binder is InspectService's LocalBinder; any exception here, including
     * one from the loading steps below, is caught and printed.
     */
    private void serviceConnected(ComponentName className, IBinder service) {
        try {
            boundedService = true;
            // We've bounded to InspectService, cast the IBinder and get InspectService instance
            InspectService.LocalBinder binder = (InspectService.LocalBinder) service;
            inspectService = binder.getService();

            // Database access and template loading are done here, after binding, because
            // saveTracking later needs inspectService and every load step needs the data sources
            // that initDB fills in.
            if(currentInspection==null) {
                initDB();
                loadTemplateData(trackingInspectionActivity.getTvTrackingTemplate(),
                        trackingInspectionActivity.getTblInspectionFields(),
                        trackingInspectionActivity.getSpParcels(),
                        trackingInspectionActivity.getCurrentBundle());
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only clears the bound flag; inspectService keeps its last value.
     */
    private void serviceDisconnected(ComponentName arg0) {
        boundedService = false;
    }

    /**
     * Expects the bundle to carry the database template id and a datetime; Bundle.getLong returns
     * 0 for any missing key.
     */
    @Override
    public void loadTemplateData(TextView tvTemplateName,
                                 TableLayout tblInspectionFields,
                                 Spinner spParcels,
                                 Bundle bundle)
    {
        // A fresh inspection object replaces any earlier one; photos and parcel are filled in
        // later, before saving.
        currentInspection = new TrackingInspection();

        long tracking_template_id = bundle.getLong("tracking_template_id");
        long database_tracking_template_id = bundle.getLong("database_tracking_template_id");
        long datetime = bundle.getLong("datetime");

        // The lookup is by database id, and that same database id, not tracking_template_id, is
        // stored on the inspection.
        currentTemplate = trackingTemplateDataSource.getTrackingTemplateFromDatabaseId(database_tracking_template_id);
        currentInspection.tracking_template_id = database_tracking_template_id;
        currentInspection.datetime = datetime;

        // Pre-fills the editable name; saveTracking reads it back from the activity, so the user's
        // changes are kept.
        trackingInspectionActivity.setTrackingName(getDefaultInspectionName());

        tvTemplateName.setText(currentTemplate.name);

        populateFields(tblInspectionFields);
    }

    /**
     * A parcel id of 0 is the "no parcel" entry that populateParcels puts first, so the
     * owner-notification question is asked only when a real parcel is chosen; the answer becomes
     * the inspection's notified flag.
     */
    private void beforeSaveTracking() {
        if (trackingInspectionActivity.getCurrentParcelId()!=0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(trackingInspectionActivity);
            alertDialog
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.notify_owner)
                    .setMessage(R.string.notify_owner_confirmation)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            saveTracking(true);
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            saveTracking(false);
                        }
                    })
                    .show();
        }
        else{
            saveTracking(false);
        }
    }

    /**
     * Dispatches all the screen's buttons by view id; ids not listed fall through to the default
     * case and do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            // Stores the form as a new point; saveGrape refuses without a location fix.
            case R.id.btNextGrape:
                saveGrape();
                break;
            case R.id.ibNext:
                nextGrape();
                break;
            case R.id.ibPrevious:
                previousGrape();
                break;
            // Deletion waits for a yes in the dialog; choosing no only closes it.
            case R.id.btDeleteGrape:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(trackingInspectionActivity);
                alertDialog
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.delete_point)
                        .setMessage(R.string.delete_point_confirmation)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                deleteGrape();
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
                break;
            // Each photo slot gets a new tempId before the permission check, so the id passed to
            // selectImage is unique to this press.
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
            case R.id.ivPhoto1:
                Intent intent1 = new Intent();
                intent1.setAction(android.content.Intent.ACTION_VIEW);
                intent1.setDataAndType(Uri.parse("file://"+ Functions.getPhotosPath(trackingInspectionActivity) + "/" + currentInspection.photo_path_1), "image/*");
                trackingInspectionActivity.startActivity(intent1);
                break;
            case R.id.ivPhoto2:
                Intent intent2= new Intent();
                intent2.setAction(android.content.Intent.ACTION_VIEW);
                intent2.setDataAndType(Uri.parse("file://"+ Functions.getPhotosPath(trackingInspectionActivity) + "/" + currentInspection.photo_path_2), "image/*");
                trackingInspectionActivity.startActivity(intent2);
                break;
            case R.id.ivPhoto3:
                Intent intent3= new Intent();
                intent3.setAction(android.content.Intent.ACTION_VIEW);
                intent3.setDataAndType(Uri.parse("file://"+ Functions.getPhotosPath(trackingInspectionActivity) + "/" + currentInspection.photo_path_3), "image/*");
                trackingInspectionActivity.startActivity(intent3);
                break;
            // The file is deleted and the slot cleared only if the file exists; the remove and
            // take-photo buttons are switched back either way.
            case R.id.ibRemovePhoto1:
                File photo1 = new File(Functions.getPhotosPath(trackingInspectionActivity) + "/" + currentInspection.photo_path_1);
                if(photo1.exists()) {
                    photo1.delete();
                    currentInspection.photo_path_1 = null;
                    trackingInspectionActivity.getIvPhoto1().setImageDrawable(null);
                }
                trackingInspectionActivity.getIbRemovePhoto1().setVisibility(View.GONE);
                trackingInspectionActivity.getBtTakePhoto1().setVisibility(View.VISIBLE);
                break;
            case R.id.ibRemovePhoto2:
                File photo2 = new File(Functions.getPhotosPath(trackingInspectionActivity) + "/" + currentInspection.photo_path_2);
                if(photo2.exists()) {
                    photo2.delete();
                    currentInspection.photo_path_2 = null;
                    trackingInspectionActivity.getIvPhoto2().setImageDrawable(null);
                }
                trackingInspectionActivity.getIbRemovePhoto2().setVisibility(View.GONE);
                trackingInspectionActivity.getBtTakePhoto2().setVisibility(View.VISIBLE);
                break;
            case R.id.ibRemovePhoto3:
                File photo3 = new File(Functions.getPhotosPath(trackingInspectionActivity) + "/" + currentInspection.photo_path_3);
                if(photo3.exists()) {
                    photo3.delete();
                    currentInspection.photo_path_3 = null;
                    trackingInspectionActivity.getIvPhoto3().setImageDrawable(null);
                }
                trackingInspectionActivity.getIbRemovePhoto3().setVisibility(View.GONE);
                trackingInspectionActivity.getBtTakePhoto3().setVisibility(View.VISIBLE);
                break;
            // Finishing needs confirmation; the yes handler may first store the on-screen point
            // and then goes through beforeSaveTracking.
            case R.id.btFinish:
                final AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(trackingInspectionActivity);
                alertDialog2
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.finish_tracking)
                        .setMessage(R.string.finish_tracking_confirmation)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Once confirmed, an on-screen new point is stored first. If there is no
                                // location fix, saveGrape returns early and that point is not included.
                                if (indexSavedGrapes == savedGrapes.size()) {
                                    saveGrape();
                                }
                                beforeSaveTracking();
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();

                break;
            default:
                break;
        }
    }

    /**
     * If the camera permission is missing, the request is made with request code 0 and this method
     * does not open the picker; selectImage runs only when the permission is already granted.
     */
    private void checkPermissionsBeforeTakePhoto(int i, long tempId2) {
        // Check permissions
        if (ContextCompat.checkSelfPermission(trackingInspectionActivity,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(trackingInspectionActivity,
                    new String[]{Manifest.permission.CAMERA},
                    0);
        }
        else {
            // Permission has already been granted
            trackingInspectionActivity.selectImage(i, tempId2);
        }
    }

    /**
     * Copies the file into the photos folder under a random 10-character name that keeps the
     * source extension. With no dot in the name, lastIndexOf gives -1 and substring(0) uses the
     * whole name, so "IMG" becomes "<random>.IMG". The slot (cual 1, 2 or 3) is updated only when
     * the source exists and the copy produced the destination; an IOException is printed and
     * leaves the slot as it was.
     */
    @Override
    public void savePhoto(String from, int cual, boolean fromGallery)
    {
        // copy the picked image into the photos folder under a random name
        File source = new File(from);
        int lastDot = source.getName().lastIndexOf('.');
        String extension = source.getName().substring(lastDot + 1);

        File destination = new File(Functions.getPhotosPath(trackingInspectionActivity) + "/" + Functions.getRandomString(10) + "." + extension);

        if(source.exists()) {
            try {
                Functions.copy(source, destination);
                if (destination.exists()) {
                    switch (cual) {
                        case 1: {
                            currentInspection.photo_path_1 = destination.getName();
                            break;
                        }
                        case 2: {
                            currentInspection.photo_path_2 = destination.getName();
                            break;
                        }
                        case 3: {
                            currentInspection.photo_path_3 = destination.getName();
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The order matters: the inspection is created first so that its database id can be set on
     * every point, and each point is created before its values so that they can carry the point's
     * id.
     */
    private void saveTracking(boolean alertOwner) {
        // save inspection
        currentInspection.parcel_id = trackingInspectionActivity.getCurrentParcelId();
        currentInspection.name = trackingInspectionActivity.getTrackingName();
        currentInspection.notified = alertOwner;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(trackingInspectionActivity);
        // Falls back to -1 when no technician id has been stored in the default preferences.
        currentInspection.technician_id = sharedPref.getLong("sp_technician_id", -1);
        currentInspection.id = 0; // isn't synced yet
        currentInspection.sync = false; // to sync
        currentInspection.owner_visible = false;  // not notified yet

        // The returned object replaces currentInspection, so currentInspection.id below is the id
        // the database assigned.
        currentInspection = trackingInspectionDataSource.createTrackingInspection(currentInspection);

        for(GrapesAndValues val : savedGrapes) {
            val.grape.tracking_inspection_id = currentInspection.id;
            TrackingInspectionGrape saved = trackingInspectionGrapesDataSource.createTrackingInspectionGrape(val.grape);
            for(TrackingInspectionGrapeValue value : val.grapeValues) {
                value.tracking_inspection_grape_id = saved.id;
                trackingInspectionGrapeValueDataSource.createTrackingInspectionGrapeValue(value);
            }
        }

        // check unsent inspections
        inspectService.checkUnsentInspections();

        // Passes the template's two ids and the chosen parcel on to the activity's post-save step.
        trackingInspectionActivity.trackingOptions(
                currentTemplate.id,
                currentTemplate.databaseId,
                currentInspection.parcel_id);

        Toast.makeText(trackingInspectionActivity, trackingInspectionActivity.getString(R.string.tracking_saved_successfully), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a point from the current location and every mapped input view. Without a location fix
     * it only shows a toast and returns, and nothing in the state changes.
     */
    private void saveGrape() {
        GrapesAndValues gv = new GrapesAndValues();

        Location loc = trackingInspectionActivity.getCurrentLocation();
        if(loc == null)
        {
            Toast.makeText(trackingInspectionActivity, trackingInspectionActivity.getString(R.string.cannot_get_location), Toast.LENGTH_SHORT).show();
            return;
        }
        TrackingInspectionGrape grape = new TrackingInspectionGrape();
        // Latitude goes into gps_x and longitude into gps_y, both stored as decimal strings.
        grape.gps_x = String.valueOf(loc.getLatitude());
        grape.gps_y = String.valueOf(loc.getLongitude());
        grape.observations = trackingInspectionActivity.getObservations();
        gv.grape = grape;

        // HashMap iteration order is not defined, so the values are added in no fixed field order;
        // each value carries its field id, so they can still be matched.
        for(Map.Entry<Integer, Long> entry : fieldsRelation.entrySet())
        {
            String value;
            long field_id;

            // Looks the input up by the generated id within the fields table; its tag holds the
            // template field's database id.
            View v = trackingInspectionActivity.getTblInspectionFields().findViewById(entry.getKey());

            // Counter rows (int) and decimal inputs (float) both match here, since EditText is a
            // TextView subclass, so both are read as their text.
            if(v instanceof TextView){
                value = ((TextView)v).getText().toString();
                field_id = (long)v.getTag();
            }
            else if(v instanceof EditText){
                value = ((EditText)v).getText().toString();
                field_id = (long)v.getTag();
            }
            else{
                // Select rows are spinners; an empty selection stores "", and the blank first
                // option stores " ".
                value = ((Spinner)v).getSelectedItem() != null ? ((StringWithValue)((Spinner)v).getSelectedItem()).value : "";
                field_id = (long)v.getTag();
            }

            TrackingInspectionGrapeValue val = new TrackingInspectionGrapeValue();
            val.tracking_templates_field_id = field_id;
            val.value = value;
            gv.addVaue(val);
        }

        // After the point is added the index is raised, so it again equals the list size and the
        // screen is back on a new-point form; for example, size 2 with index 2 becomes size 3 with
        // index 3.
        savedGrapes.add(gv);
        trackingInspectionActivity.clearData();
        Toast.makeText(trackingInspectionActivity, trackingInspectionActivity.getString(R.string.point_added_correctly), Toast.LENGTH_SHORT).show();

        // set controls on screen
        trackingInspectionActivity.setNumGrapes(savedGrapes.size());
        // "N" is the label the screen uses for the unsaved new point.
        trackingInspectionActivity.setCurrentGrape("N");
        indexSavedGrapes++;
    }

    /**
     * Moves forward through the points. For example, with size 3, index 1 moves to 2 and shows
     * point "3"; index 2 moves to 3 and returns to the new-point form; index 3 matches neither
     * case and does nothing.
     */
    private void nextGrape() {
        if(indexSavedGrapes + 1 < savedGrapes.size() )
        {
            trackingInspectionActivity.clearData();

            GrapesAndValues gv = savedGrapes.get(++indexSavedGrapes);
            // Clears the form first so that the stored point's values replace whatever was on
            // screen.
            trackingInspectionActivity.fillData(gv.grape, gv.grapeValues);
            trackingInspectionActivity.setCurrentGrape(String.valueOf(indexSavedGrapes + 1));
            trackingInspectionActivity.hideNextButton();
            trackingInspectionActivity.showDeleteButton();
        }
        else if (indexSavedGrapes + 1 == savedGrapes.size()) {
            indexSavedGrapes++;
            trackingInspectionActivity.clearData();
            trackingInspectionActivity.setCurrentGrape("N");
            trackingInspectionActivity.showNextButton();
            trackingInspectionActivity.hideDeleteButton();
        }
    }

    /**
     * Moves back one point and shows it; from the new-point form (index equal to size) this opens
     * the last saved point, so size 3 with index 3 moves to index 2 and shows "3". At index 0
     * nothing happens.
     */
    private void previousGrape() {
        if(savedGrapes.size() > 0)
        {
            if(indexSavedGrapes > 0)
            {
                trackingInspectionActivity.clearData();

                GrapesAndValues gv = savedGrapes.get(--indexSavedGrapes);
                trackingInspectionActivity.fillData(gv.grape, gv.grapeValues);
                trackingInspectionActivity.setCurrentGrape(String.valueOf(indexSavedGrapes + 1));
                trackingInspectionActivity.hideNextButton();
                trackingInspectionActivity.showDeleteButton();
            }
        }
    }

    /**
     * Removes the point at the current index once the user confirms. At index 0 the index stays
     * put: a single point clears the list and returns to the new-point form (index 0 equals size
     * 0), and otherwise the next point slides into slot 0 and is shown. At a higher index the
     * index steps back one, so size 3 with index 2 becomes size 2 with index 1, showing point "2".
     */
    private void deleteGrape() {
        if(indexSavedGrapes==0)
        {
            if(savedGrapes.size()==1)
            {
                savedGrapes.clear();

                trackingInspectionActivity.clearData();
                trackingInspectionActivity.setCurrentGrape("N");
                trackingInspectionActivity.setNumGrapes(savedGrapes.size());

                trackingInspectionActivity.showNextButton();
                trackingInspectionActivity.hideDeleteButton();
            }
            else
            {
                savedGrapes.remove(indexSavedGrapes);
                final ArrayList<GrapesAndValues> temp = new ArrayList<>();
                temp.addAll(savedGrapes);

                trackingInspectionActivity.fillData(savedGrapes.get(indexSavedGrapes).grape, savedGrapes.get(indexSavedGrapes).grapeValues);
                trackingInspectionActivity.setCurrentGrape(String.valueOf(indexSavedGrapes + 1));
                trackingInspectionActivity.setNumGrapes(savedGrapes.size());
                trackingInspectionActivity.hideNextButton();
                trackingInspectionActivity.showDeleteButton();
            }
            Toast.makeText(trackingInspectionActivity, trackingInspectionActivity.getString(R.string.point_removed_correctly), Toast.LENGTH_SHORT).show();
        }
        else if(indexSavedGrapes > 0)
        {
            savedGrapes.remove(indexSavedGrapes);
            indexSavedGrapes--;
            final ArrayList<GrapesAndValues> temp = new ArrayList<>();
            temp.addAll(savedGrapes);

            trackingInspectionActivity.fillData(savedGrapes.get(indexSavedGrapes).grape, savedGrapes.get(indexSavedGrapes).grapeValues);
            trackingInspectionActivity.setCurrentGrape(String.valueOf(indexSavedGrapes + 1));
            trackingInspectionActivity.setNumGrapes(savedGrapes.size());
            trackingInspectionActivity.hideNextButton();
            trackingInspectionActivity.showDeleteButton();
            Toast.makeText(trackingInspectionActivity, trackingInspectionActivity.getString(R.string.point_removed_correctly), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds one row to the table for each field of the current template. Only the types "int"
     * (counter with -1, +1 and +10), "select" (spinner) and "float" (decimal text) get a row. The
     * cursor is closed after the loop; a null cursor adds nothing.
     */
    private void populateFields(TableLayout tblInspectionFields) {
        LayoutInflater layoutInflater = LayoutInflater.from(trackingInspectionActivity);

        View row = null;
        Cursor itf = trackingTemplateFieldDataSource.getAllInspectionsTemplateFieldsFromTemplate(currentTemplate.databaseId);
        if(itf != null)
        {
            if(itf.moveToFirst())
            {
                do
                {
                    TrackingTemplateField field = trackingTemplateFieldDataSource.cursorToTrackingTemplateField(itf);
                    // The same generated id is set on the input view and used as the
                    // fieldsRelation key, which is how saveGrape finds this input later.
                    int viewId = generateViewId();
                    TextView textView = null;

                    switch(field.type)
                    {
                        case "int":
                            row = layoutInflater.inflate(R.layout.tracking_field_row, tblInspectionFields, false);
                            textView = row.findViewById(R.id.tvNameField);

                            ImageButton ibPlus =  row.findViewById(R.id.ibPlus);
                            ImageButton ibMinus =  row.findViewById(R.id.ibMinus);
                            Button ibPlus10 =  row.findViewById(R.id.ibPlus10);

                            TextView tvNum = row.findViewById(R.id.tvNum);
                            tvNum.setId(viewId);
                            tvNum.setTag(field.databaseId);

                            ibPlus.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Finds the counter through the button's parent layout, taking
                                    // the first child of llNum; parseInt throws
                                    // NumberFormatException if that text is not an integer.
                                    LinearLayout llNum = (LinearLayout)((LinearLayout)v.getParent()).findViewById(R.id.llNum);
                                    TextView tvNum = (TextView)llNum.getChildAt(0);
                                    int num = Integer.parseInt(tvNum.getText().toString()) + 1;
                                    tvNum.setText(String.valueOf(num));
                                }
                            });

                            ibMinus.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LinearLayout llNum = (LinearLayout)((LinearLayout)v.getParent()).findViewById(R.id.llNum);
                                    TextView tvNum = (TextView)llNum.getChildAt(0);
                                    int num = Integer.parseInt(tvNum.getText().toString());
                                    // The counter stops at zero: 0 stays 0, while 3 becomes 2.
                                    if(num > 0) {
                                        num -= 1;
                                        tvNum.setText(String.valueOf(num));
                                    }
                                }
                            });

                            ibPlus10.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LinearLayout llNum = (LinearLayout)((LinearLayout)v.getParent()).findViewById(R.id.llNum);
                                    TextView tvNum = (TextView)llNum.getChildAt(0);
                                    // Adds 10 with no upper limit: 7 becomes 17.
                                    int num = Integer.parseInt(tvNum.getText().toString()) + 10;
                                    tvNum.setText(String.valueOf(num));
                                }
                            });

                            break;
                        case "select":
                            {
                                row = layoutInflater.inflate(R.layout.tracking_field_row_select, tblInspectionFields, false);
                                textView = row.findViewById(R.id.tvNameField);

                                List<StringWithValue> spinnerArray = new ArrayList<>();

                                // Adds a blank first option, so "a;b" becomes " ;a;b" and splits
                                // into " ", "a" and "b"; the user can leave the field unset, which
                                // is stored as " ".
                                field.available_values = " ;" + field.available_values;
                                String [] avalibleValues = field.available_values.split(";");
                                for(int j = 0; j < avalibleValues.length; j++)
                                {
                                    spinnerArray.add(new StringWithValue(avalibleValues[j], avalibleValues[j]));
                                }

                                Spinner spField = row.findViewById(R.id.spField);
                                spField.setId(viewId);
                                spField.setTag(field.databaseId);

                                ArrayAdapter<StringWithValue> spinnerArrayAdapter = new  ArrayAdapter<StringWithValue>(trackingInspectionActivity, android.R.layout.simple_list_item_1, spinnerArray);
                                spField.setAdapter(spinnerArrayAdapter);
                            }
                            break;
                        case "float":
                            row = layoutInflater.inflate(R.layout.tracking_field_row_et, tblInspectionFields, false);
                            textView = row.findViewById(R.id.tvNameField);

                            EditText etField = row.findViewById(R.id.etField);
                            etField.setHint(field.name);
                            etField.setId(viewId);
                            etField.setTag(field.databaseId);
                            // Numeric keyboard that allows a decimal point; no sign flag is set.
                            etField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            break;
                        default:
                            // In a do-while loop, continue jumps to the moveToNext test, so a
                            // field of an unknown type is skipped without a row or a mapping.
                            row = null;
                            continue;
                    }

                    // Reached only for the three known types, so textView and row are set by then.
                    fieldsRelation.put(viewId, field.databaseId);
                    textView.setText(field.name);
                    tblInspectionFields.addView(row);
                }
                while(itf.moveToNext());
            }
            itf.close();
        }
    }

    /**
     * Builds the parcel list only once, while the spinner has no adapter, and only after initDB
     * has set parcelsDataSource. Parcels are ordered by distance from currentLocation through a
     * TreeMap keyed on distance, and each key holds a list so that parcels at equal distance are
     * all kept. Entry 0 is "no parcel", with id 0.
     */
    @Override
    public void populateParcels(Spinner spParcels, Location currentLocation) {
        if(spParcels.getAdapter()==null) {
            if(parcelsDataSource!=null)
            {
                Cursor cparcels = parcelsDataSource.getAllParcels();
                spParcels.setAdapter(null);
                if (cparcels != null && cparcels.moveToFirst()) {
                    List<StringWithId> spinnerArray = new ArrayList<>();
                    HashMap<Double, ArrayList<StringWithId>> hm = new HashMap<>();
                    TreeMap<Double, ArrayList<StringWithId>> sorted = new TreeMap<>(hm);

                    do {
                        Parcel parcel = parcelsDataSource.cursorToParcel(cparcels);
                        StringWithId s = new StringWithId(parcel.name, parcel.databaseId);
                        if (parcel.centroid != null) {
                            // create list of parcels ordered by distance from closest to farer
                            String[] arrayparcelCentroid = parcel.centroid.split(",");
                            // Passes the two latitudes, then the two longitudes, followed by two
                            // zeros.
                            double distance = Functions.distance(currentLocation.getLatitude(), Double.parseDouble(arrayparcelCentroid[0]), currentLocation.getLongitude(), Double.parseDouble(arrayparcelCentroid[1]), 0, 0);
                            if (!sorted.containsKey(distance)) {
                                ArrayList<StringWithId> whichParcel = new ArrayList<>();
                                whichParcel.add(s);
                                sorted.put(distance, whichParcel);
                            } else {
                                ArrayList<StringWithId> whichParcel = sorted.get(distance);
                                whichParcel.add(s);
                            }
                        }
                        else {
                            // parcels without centroid get a large random key so they sort after the located ones
                            Random r = new Random();
                            int Low = 800000000;
                            int High = 1000000000;
                            // r.nextInt(200000000) + 800000000 gives a key from 800000000 up to
                            // 999999999, far above the other distances, so these parcels come last
                            // and in random order among themselves.
                            double distance = r.nextInt(High-Low) + Low;
                            if (!sorted.containsKey(distance)) {
                                ArrayList<StringWithId> whichParcel = new ArrayList<>();
                                whichParcel.add(s);
                                sorted.put(distance, whichParcel);
                            } else {
                                ArrayList<StringWithId> whichParcel = sorted.get(distance);
                                whichParcel.add(s);
                            }
                        }
                    } while (cparcels.moveToNext());
                    cparcels.close();

                    // The "no parcel" entry goes in before the sorted parcels, so it is always
                    // first.
                    spinnerArray.add(new StringWithId(trackingInspectionActivity.getString(R.string.no_parcel), 0));
                    for (Map.Entry<Double, ArrayList<StringWithId>> entry : sorted.entrySet()) {
                        Double key = entry.getKey();
                        ArrayList<StringWithId> value = entry.getValue();
                        spinnerArray.addAll(value);
                    }

                    ArrayAdapter<StringWithId> spinnerArrayAdapter = new ArrayAdapter<>(trackingInspectionActivity, android.R.layout.simple_list_item_1, spinnerArray);
                    spParcels.setAdapter(spinnerArrayAdapter);
                } else {
                    if (cparcels != null) {
                        cparcels.close();
                    }
                    // With no parcels at all the activity is closed after a toast.
                    Toast.makeText(trackingInspectionActivity, R.string.no_parcels, Toast.LENGTH_LONG).show();
                    trackingInspectionActivity.finish();
                }
                // Runs on both the filled and the empty path, but not when the data source is
                // null.
                trackingInspectionActivity.hideProgressBarParcels();
            }
        }
    }

    /**
     * Lock-free counter: it reads the value, works out the next one and retries if another thread
     * changed it in between. It returns the value it read, so ids run 1, 2, 3 and so on. After
     * 0x00FFFFFF is returned, the counter is set back to 1.
     */
    public int generateViewId() {

            for (; ; ) {

                final int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
    }

    public long getTempId() {
        return tempId;
    }

    /**
     * Builds "name_surname_yyyyMMddHHmmss" from the technician preferences and the current time;
     * missing preferences give empty parts, so the name then starts with "__".
     */
    private String getDefaultInspectionName()
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(trackingInspectionActivity);
        StringBuilder sb = new StringBuilder();
        String sp_technician_name = sharedPref.getString("sp_technician_name", "");
        String sp_technician_first_surname = sharedPref.getString("sp_technician_first_surname", "");
        sb.append(sp_technician_name)
                .append("_")
                .append(sp_technician_first_surname)
                .append("_")
                .append(Functions.getDate(new Date().getTime(), "yyyyMMddHHmmss"));
        return sb.toString();
    }

    @Override
    public HashMap<Integer, Long> getFieldsRelation() {
        return fieldsRelation;
    }

    @Override
    public ArrayList<GrapesAndValues> getSavedGrapes() {
        return savedGrapes;
    }

    @Override
    public void setSavedGrapes(ArrayList<GrapesAndValues> savedGrapes) {
        this.savedGrapes = savedGrapes;
    }

    @Override
    public int getIndexSavedGrapes() {
        return indexSavedGrapes;
    }

    @Override
    public void setIndexSavedGrapes(int indexSavedGrapes) {
        this.indexSavedGrapes = indexSavedGrapes;
    }

    /**
     * One in-memory point: the grape, which gets its inspection id only in saveTracking, plus its
     * field values in the order they were added.
     */
    public class GrapesAndValues implements Parcelable {
        public TrackingInspectionGrape grape;
        public ArrayList<TrackingInspectionGrapeValue> grapeValues = new ArrayList<TrackingInspectionGrapeValue>();

        /**
         * Appends to grapeValues; saveGrape calls it once per mapped field.
         */
        public void addVaue(TrackingInspectionGrapeValue value)
        {
            grapeValues.add(value);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(android.os.Parcel dest, int flags) {

        }
    }
}
