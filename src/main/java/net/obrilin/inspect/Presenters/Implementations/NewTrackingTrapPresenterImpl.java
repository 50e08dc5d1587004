/*
 * Drives the screen that creates a new tracking trap. It binds to InspectService through
 * ServicePresenterImpl. On the first connection, while trackingTrap is still null, it fetches the
 * data sources and calls loadData. loadData creates a trap holding the GPS position from the
 * activity's bundle and fills the category spinner, the template list and the parcel spinner,
 * sorting parcels by distance from that position. When the save button is clicked and the fields
 * validate, the form values are copied into the trap, which is inserted along with one link row
 * per chosen template. The service is then asked to check unsent inspections before the categories
 * screen opens and this one finishes.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import net.obrilin.inspect.Model.DataSource.ParcelsDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapCategoriesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapTemplatesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapTrapTemplatesDataSource;
import net.obrilin.inspect.Model.Materialization.Parcel;
import net.obrilin.inspect.Model.Materialization.TrackingTrap;
import net.obrilin.inspect.Model.Materialization.TrackingTrapCategory;
import net.obrilin.inspect.Model.Materialization.TrackingTrapTemplate;
import net.obrilin.inspect.Model.Materialization.TrackingTrapTrapTemplate;
import net.obrilin.inspect.Presenters.Implementations.Base.ServicePresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.INewTrackingTrapPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Utils.StringWithId;
import net.obrilin.inspect.Views.NewTrackingTrapActivity;
import net.obrilin.inspect.Views.TrackingTrapCategoriesActivity;

/**
 * Presenter for the activity NewTrackingTrapActivity
 */
public class NewTrackingTrapPresenterImpl extends ServicePresenterImpl implements INewTrackingTrapPresenter{

    /**
     * The activity provides the bundle, the form getters, the widgets and the context for database
     * access and intents.
     */
    private NewTrackingTrapActivity newTrackingTrapActivity;

    //region Data sources
    private TrackingTrapDataSource trackingTrapDataSource;
    private TrackingTrapCategoriesDataSource trackingTrapCategoriesDataSource;
    private TrackingTrapTemplatesDataSource trackingTrapTemplatesDataSource;
    private ParcelsDataSource parcelsDataSource;
    /**
     * Stores one link row per template chosen for a saved trap.
     */
    private TrackingTrapTrapTemplatesDataSource trackingTrapTrapTemplatesDataSource;
    //endregion

    private TrackingTrap trackingTrap;
    /**
     * This is set in serviceConnected; saveTrackingTrap calls it directly.
     */
    private InspectService inspectService;

    public NewTrackingTrapPresenterImpl(NewTrackingTrapActivity newTrackingTrapActivity){
        super(newTrackingTrapActivity);
        this.newTrackingTrapActivity = newTrackingTrapActivity;
        // This only registers the connection callbacks; the data sources and the form lists are
        // loaded later, when the service connects.
        setEventService();
    }

    /**
     * The lifecycle methods forward to ServicePresenterImpl unchanged.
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
     * Call to populate the UI fields
     */
    @Override
    public void loadData() {
        // Each call starts a fresh trap, dropping any earlier one.
        this.trackingTrap = new TrackingTrap();
        Bundle bundle = newTrackingTrapActivity.getCurrentBundle();
        // A missing key defaults to 0, so the string becomes "0.0"; a stored 41.5 becomes "41.5".
        trackingTrap.gps_x = String.valueOf(bundle.getDouble("gps_x", 0));
        trackingTrap.gps_y = String.valueOf(bundle.getDouble("gps_y", 0));

        // This must run after the coordinates are set, because populateParcels measures distances
        // from the trap's gps values.
        populateTrapCategories();
        populateTrapTemplates();
        populateParcels();
    }

    /**
     * Creates list of the available categories
     */
    private void populateTrapCategories(){
        Cursor trapCategories = trackingTrapCategoriesDataSource.getAllTrackingTrapCategory();
        // A null or empty cursor leaves the spinner without an adapter.
        if (trapCategories != null && trapCategories.moveToFirst()) {
            List<StringWithId> templateArrayList = new ArrayList<>();
            do {
                TrackingTrapCategory trackingTrapCategory = trackingTrapCategoriesDataSource.cursorToTrackingTrapCategory(trapCategories);
                templateArrayList.add(new StringWithId(trackingTrapCategory.name, trackingTrapCategory.databaseId));
            } while(trapCategories.moveToNext());

            // The cursor is closed here when it had rows; an empty cursor is closed below.
            trapCategories.close();

            // Each StringWithId pairs the shown name with the category's database id.
            ArrayAdapter<StringWithId> arrayAdapter = new ArrayAdapter<>(newTrackingTrapActivity, android.R.layout.simple_list_item_1, templateArrayList);
            newTrackingTrapActivity.getSpTrapCategory().setAdapter(arrayAdapter);
        } else if (trapCategories != null) {
            trapCategories.close();
        }
    }

    /**
     * Creates list of the available templates
     */
    private void populateTrapTemplates(){
        // Reads every trap template; the variable keeps its name from the category method.
        Cursor trapCategories = trackingTrapTemplatesDataSource.getAllTrackingTrapTemplates();
        if (trapCategories != null && trapCategories.moveToFirst()) {
            List<StringWithId> templateArrayList = new ArrayList<>();
            do {
                TrackingTrapTemplate trackingTrapTemplate = trackingTrapTemplatesDataSource.cursorToTrackingTrapTemplate(trapCategories);
                templateArrayList.add(new StringWithId(trackingTrapTemplate.name, trackingTrapTemplate.databaseId));
            } while(trapCategories.moveToNext());

            trapCategories.close();

            // The list receives name and database id pairs, so selections can be saved as template
            // ids.
            newTrackingTrapActivity.getMspTrapTemplates().setKeyEntries(templateArrayList);
        } else if (trapCategories != null) {
            trapCategories.close();
        }
    }

    /**
     * Creates list of the available parcels
     */
    private void populateParcels(){
        // The try ensures the cursor is closed in finally even if a centroid fails to parse.
        Cursor parcels = parcelsDataSource.getAllParcels();
        try {
        if (parcels != null && parcels.moveToFirst()) {
            Map<Double, ArrayList<StringWithId>> parcelsAL = new HashMap<> ();
            // Copying into a TreeMap makes entries iterate in ascending key order, so the smallest
            // distance comes first.
            parcelsAL = new TreeMap<Double, ArrayList<StringWithId>> (parcelsAL);
            do {
                Parcel parcel = parcelsDataSource.cursorToParcel(parcels);
                StringWithId stringWithId = new StringWithId(parcel.name, parcel.databaseId);
                if (parcel.centroid != null) {
                    // The centroid is expected as "latitude,longitude". A missing comma gives an
                    // ArrayIndexOutOfBoundsException, and bad numbers give a
                    // NumberFormatException.
                    String[] centroidGPS = parcel.centroid.split(",");

                    // The argument order is lat1, lat2, lon1, lon2, then two zeros; the trap keeps
                    // its latitude in gps_y and its longitude in gps_x.
                    double distance = Functions.distance(Double.parseDouble(trackingTrap.gps_y),Double.parseDouble(centroidGPS[0]), Double.parseDouble(trackingTrap.gps_x), Double.parseDouble(centroidGPS[1]), 0.0, 0.0);

                    // Parcels at exactly the same distance share one list and keep their cursor
                    // order.
                    if (!parcelsAL.containsKey(distance)) {
                        ArrayList<StringWithId> parcelAL = new ArrayList<> ();
                        parcelAL.add(stringWithId);
                        parcelsAL.put(distance, parcelAL);
                    } else {
                        parcelsAL.get(distance).add(stringWithId);
                    }
                } else {
                    // Parcels without centroid are sorted after the ones with a known distance
                    Random rand = new Random();
                    // nextInt(200000000) yields 0 to 199,999,999, so the key falls between
                    // 800,000,000 and 999,999,999, and the order among these parcels changes on
                    // each load.
                    double randNumber = rand.nextInt(1000000000-800000000) + 800000000;

                    // A repeated random key appends to the existing list instead of replacing it.
                    if (!parcelsAL.containsKey(randNumber)) {

                        ArrayList<StringWithId> parcelAL = new ArrayList<> ();
                        parcelAL.add(stringWithId);
                        parcelsAL.put(randNumber, parcelAL);
                    } else {
                        parcelsAL.get(randNumber).add(stringWithId);
                    }
                }
            } while(parcels.moveToNext());

            List<StringWithId> parcelsStringWithIdList = new ArrayList<> ();
            // The first entry always means no parcel and carries id 0.
            parcelsStringWithIdList.add(new StringWithId(newTrackingTrapActivity.getString(R.string.no_parcel), 0L));
            for (Map.Entry<Double, ArrayList<StringWithId>> entry : parcelsAL.entrySet()) {
                parcelsStringWithIdList.addAll(entry.getValue());
            }

            ArrayAdapter<StringWithId> arrayAdapter = new ArrayAdapter<> (newTrackingTrapActivity, android.R.layout.simple_list_item_1, parcelsStringWithIdList);
            Spinner spParcel = newTrackingTrapActivity.getSpParcel();
            spParcel.setAdapter(arrayAdapter);
            // Index 1 is preselected when at least one parcel exists. For parcels at 120 and 40
            // plus one without a centroid, the list is no-parcel, the 40 parcel, the 120 parcel
            // and then the random one, so the 40 parcel is selected.
            if (parcelsStringWithIdList.size() > 1) {
                spParcel.setSelection(1, true);
            }
        }
        } finally {
            if (parcels != null) {
                parcels.close();
            }
        }
    }

    /**
     * Called only from serviceConnected, before loadData, which depends on these fields.
     */
    private void initDB(){
        trackingTrapDataSource = DatabaseSingleton.getTrackingTrapDataSource(newTrackingTrapActivity);
        trackingTrapCategoriesDataSource = DatabaseSingleton.getTrackingTrapCategoriesDataSource(newTrackingTrapActivity);
        trackingTrapTemplatesDataSource = DatabaseSingleton.getTrackingTrapTemplatesDataSource(newTrackingTrapActivity);
        parcelsDataSource =DatabaseSingleton.getParcelsDataSource(newTrackingTrapActivity);
        trackingTrapTrapTemplatesDataSource= DatabaseSingleton.getTrackingTrapTrapTemplatesDataSource(newTrackingTrapActivity);
    }

    /***
     * Saves the new tracking trap and returns to the categories list
     * @param v View clicked
     */
    @Override
    public void onClick(View v) {
        // Only btSave is handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.btSave:
                // If validation fails, nothing is saved and the screen stays open.
                if(newTrackingTrapActivity.validateFields()){
                    saveTrackingTrap();
                    Toast.makeText(newTrackingTrapActivity, R.string.tracking_trap_created, Toast.LENGTH_SHORT).show();

                    Intent myIntent = new Intent();
                    myIntent.setClass(newTrackingTrapActivity, TrackingTrapCategoriesActivity.class);
                    // CLEAR_TOP reuses an existing categories activity and removes the activities
                    // above it, while NO_HISTORY keeps the started activity off the back stack
                    // once it is left.
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    newTrackingTrapActivity.startActivity(myIntent);

                    newTrackingTrapActivity.supportFinishAfterTransition();
                }
                break;
        }
    }

    /***
     * Saves the new tracking trap to the database
     */
    private void saveTrackingTrap() {
        // The pending-creation flag is set before the insert, so it is stored with the row.
        trackingTrap.sync_create_pending = true;
        trackingTrap.name = newTrackingTrapActivity.getName();
        // Converts milliseconds to whole seconds, so 1500000000123 ms becomes 1500000000.
        trackingTrap.created_date = (new Date()).getTime() / 1000L;
        trackingTrap.end_date = newTrackingTrapActivity.getEndDate();
        trackingTrap.tracking_trap_category_id = newTrackingTrapActivity.getTrapCategory();
        trackingTrap.parcel_id = newTrackingTrapActivity.getParcel();
        trackingTrap.emails = newTrackingTrapActivity.getEmail();

        // The returned trap replaces the field, because its id is needed for the link rows below.
        trackingTrap = trackingTrapDataSource.createTrackingTrap(trackingTrap);

        // An empty template selection creates no link rows.
        for (long templateId : newTrackingTrapActivity.getTemplateIds()) {
            TrackingTrapTrapTemplate trackingTrapTrapTemplate = new TrackingTrapTrapTemplate();
            trackingTrapTrapTemplate.tracking_trap_template_id = templateId;
            trackingTrapTrapTemplate.tracking_trap_internal_id = trackingTrap.id;
            trackingTrapTrapTemplatesDataSource.createTrackingTrapTrapTemplate(trackingTrapTrapTemplate);
        }

        // This runs after all inserts, so the check sees the new trap and its links.
        inspectService.checkUnsentInspections();
    }

    /**
     * Sets the connection callbacks for the inspect service
     */
    @Override
    public void setEventService() {
        // These callbacks route connection events to the private handlers below.
        super.setServiceConnection(new ServiceConnection() {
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
     * Created connection with the service
     * @param name searlized name
     * @param service binder for the local service
     */
    private void serviceConnected(ComponentName name, IBinder service){
        try
        {
            // The inherited flag marks the service as bound.
            boundedService = true;

            // A binder of another type throws here; the catch prints it, leaving inspectService
            // null and the form unloaded.
            InspectService.LocalBinder localBinder = (InspectService.LocalBinder) service;
            inspectService = localBinder.getService();

            // trackingTrap is null only before the first load, so a reconnect keeps the current
            // trap and the lists rather than reloading them.
            if(trackingTrap == null){
                initDB();
                loadData();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Name of the terminated service
     * @param name Searizlized name
     */
    private void serviceDisconnected(ComponentName name){
        // inspectService keeps its last reference after a disconnect.
        boundedService = false;
    }
}
