/*
 * Drives the screen where incidence grades are recorded per grape. It loads a stored inspection's
 * grades into the activity, fills the parcel and category spinners, and on save writes a new
 * inspection row plus one grade row per clicked grape value. The constructor registers a service
 * connection and opens the data sources. The bound InspectService is kept once connected and is
 * called after every save. The activity's list of clicked grape values links loading and saving:
 * getInspection adds to it and saveInspection reads it back.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

import net.obrilin.inspect.Classes.GrapeValue;
import net.obrilin.inspect.Model.DataSource.ParcelsDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingIncidenceCategoriesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingIncidenceGradesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingIncidenceInspectionsDataSource;
import net.obrilin.inspect.Model.Materialization.Parcel;
import net.obrilin.inspect.Model.Materialization.TrackingIncidenceCategory;
import net.obrilin.inspect.Model.Materialization.TrackingIncidenceGrades;
import net.obrilin.inspect.Model.Materialization.TrackingIncidenceInspection;
import net.obrilin.inspect.Presenters.Implementations.Base.ServicePresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.ITrackingIncidenceInspectionPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Utils.StringWithId;
import net.obrilin.inspect.Views.TrackingIncidenceInspectionActivity;

/**
 * Presenter that needs a bound service, so it extends ServicePresenterImpl and hands that base
 * class the connection built in setEventService.
 */
public class TrackingIncidenceInspectionPresenterImpl extends ServicePresenterImpl implements ITrackingIncidenceInspectionPresenter {

    TrackingIncidenceInspectionActivity trackingIncidenceInspectionActivity;

    TrackingIncidenceInspectionsDataSource trackingIncidenceInspectionsDataSource;
    TrackingIncidenceGradesDataSource trackingIncidenceGradesDataSource;
    TrackingIncidenceCategoriesDataSource trackingIncidenceCategoriesDataSource;
    private ParcelsDataSource parcelsDataSource;

    /**
     * Set only by serviceConnected, so it stays null until the binder arrives; saveInspection
     * dereferences it.
     */
    private InspectService inspectService;

    /**
     * The connection is registered before the data sources are opened. Both steps finish before
     * any other presenter method runs.
     */
    public TrackingIncidenceInspectionPresenterImpl(TrackingIncidenceInspectionActivity trackingIncidenceInspectionActivity)
    {
        super(trackingIncidenceInspectionActivity);
        this.trackingIncidenceInspectionActivity = trackingIncidenceInspectionActivity;
        setEventService();
        initDB();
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
     * Any exception is printed and then swallowed, so a data source whose lookup failed stays null
     * and fails later on first use.
     */
    private void initDB()
    {
        try
        {
            trackingIncidenceInspectionsDataSource = DatabaseSingleton.getTrackingIncidenceInspectionsDataSource(trackingIncidenceInspectionActivity);
            trackingIncidenceGradesDataSource = DatabaseSingleton.getTrackingIncidenceGradesDataSource(trackingIncidenceInspectionActivity);
            trackingIncidenceCategoriesDataSource
                    = DatabaseSingleton.getTrackingIncidenceCategoriesDataSource(trackingIncidenceInspectionActivity);

            parcelsDataSource = DatabaseSingleton.getParcelsDataSource(trackingIncidenceInspectionActivity);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void setEventService()
    {
        // The anonymous connection only forwards to the private handlers so that the
        // boundedService flag from the base class is updated in one place.
        super.setServiceConnection(new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder)
            {
                serviceConnected(name, binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                serviceDisconnected(name);
            }
        });
    }

    private void serviceConnected(ComponentName name, IBinder binder)
    {
        try
        {
            this.boundedService = true;
            // The cast assumes the binder comes from InspectService's LocalBinder; any other
            // binder throws ClassCastException, which the catch below prints.
            InspectService.LocalBinder localBinder = (InspectService.LocalBinder) binder;
            this.inspectService = localBinder.getService();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void serviceDisconnected(ComponentName name)
    {
        // Only the flag is cleared; the inspectService reference is kept.
        this.boundedService = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Never reassigned, so this method always returns false, even after handling home or save.
        boolean result = false;
        switch(item.getItemId())
        {
            case android.R.id.home:
            {
                trackingIncidenceInspectionActivity.supportFinishAfterTransition();
            } break;
            case R.id.menu_tracking_incidence_inspections_save:
            {
                // The boolean result of beforeSaveTracking is ignored; validation feedback reaches
                // the user through its toast or dialog.
                beforeSaveTracking();
            } break;
        }

        return result;
    }

    /**
     * Rebuilds the screen from a stored inspection: each grade row becomes a GrapeValue on the
     * activity's list, grades are counted per value to label the grade buttons, and then
     * statistics and both spinners are refreshed with the stored parcel and category preselected.
     */
    @Override
    public void getInspection(long id) {

        TrackingIncidenceInspection trackingIncidenceInspection =
                trackingIncidenceInspectionsDataSource.getTrackingIncidenceInspection(id);

        Cursor cursor = trackingIncidenceGradesDataSource.getAllTrackingIncidenceGradesFromInspection(
                trackingIncidenceInspection.id
        );

        // Keyed by grade value. Grades 0.25, 0.25 and 0.5 give {0.25=2, 0.5=1}.
        HashMap<Float, Integer> mapFrequency = new HashMap<>();

        if (cursor != null)
        {
            if(cursor.moveToFirst())
            {
                do
                {
                    TrackingIncidenceGrades trackingIncidenceGrades =
                            trackingIncidenceGradesDataSource.cursorToTrackingIncidenceGrades(cursor);

                    // The grade is turned into a String and parsed back, so every grade becomes a
                    // float key matching the keys of getButtonsIds.
                    float grade = Float.parseFloat(String.valueOf(trackingIncidenceGrades.grade));
                    int frequency = 1;
                    // gps_y holds latitude and gps_x holds longitude, the same layout
                    // saveInspection writes.
                    double lat = Double.parseDouble(trackingIncidenceGrades.gps_y);
                    double lon = Double.parseDouble(trackingIncidenceGrades.gps_x);

                    GrapeValue grapeValue = new GrapeValue(grade,new LatLng(lat,lon));

                    // First sighting of a grade stores 1; later ones add 1 to the stored count.
                    if(mapFrequency.containsKey(grade))
                    {
                        frequency = mapFrequency.get(grade);
                        mapFrequency.put(grade, frequency+1);
                    }
                    else
                    {
                        mapFrequency.put(grade, 1);
                    }

                    // Points are appended to the activity's existing list, so calling this twice
                    // on the same screen duplicates them.
                    trackingIncidenceInspectionActivity.getClickedGrapeValues().add(
                            grapeValue
                    );

                } while(cursor.moveToNext());

            }
            cursor.close();
        }

        // Every distinct grade must have an entry in getButtonsIds, and each button layout must
        // contain tvTotalGrapes; a grade with no button fails here.
        for (Map.Entry<Float, Integer> entry: mapFrequency.entrySet())
        {
            ((TextView) ((LinearLayout) trackingIncidenceInspectionActivity.findViewById(
                    trackingIncidenceInspectionActivity.getButtonsIds().get(entry.getKey())))
                    .findViewById(R.id.tvTotalGrapes))
                    .setText(String.valueOf(entry.getValue()));
        }

        // Statistics are updated only after all points are on the list so that they reflect the
        // complete set.
        this.trackingIncidenceInspectionActivity.updateStatistics();
        this.populateParcels(this.trackingIncidenceInspectionActivity.getSpParcels(), trackingIncidenceInspection.parcel_id);
        this.populateCategories(this.trackingIncidenceInspectionActivity.getSpCategory(), trackingIncidenceInspection.category_id);

        // Parcel id 0 means no parcel, so the notify-owner option is shown only when a real parcel
        // is linked.
        if(trackingIncidenceInspection.parcel_id != 0)
        {
            this.trackingIncidenceInspectionActivity.showNotifyOwner();
        }
    }

    /**
     * Category id 0 is the "select category" placeholder and blocks saving. With a parcel chosen,
     * the save waits for the user's yes or no on notifying its owner. Without one, it saves at
     * once without notification.
     */
    private boolean beforeSaveTracking()
    {
        if(trackingIncidenceInspectionActivity.getCurrentCategoryId() == 0)
        {
            Toast.makeText(trackingIncidenceInspectionActivity,
                    trackingIncidenceInspectionActivity.getString(R.string.no_category_selected), Toast.LENGTH_SHORT).show();
            return false;
        }

        if(trackingIncidenceInspectionActivity.getCurrentParcelId() != 0)
        {
            //Do you want to notify the owner about these inspection?
            new AlertDialog.Builder(trackingIncidenceInspectionActivity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.notify_owner)
                    .setMessage(R.string.notify_owner_confirmation)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            saveInspection(true);
                        }

                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            saveInspection(false);
                        }
                    }).show();
        }
        else
        {
            saveInspection(false);
        }

        // Returns true whenever validation passes, even though a dialog may still be pending and
        // nothing has been saved yet.
        return true;
    }

    /**
     * Always inserts a new inspection, never updates one. The inspection is created first because
     * every grade row needs its generated id, then the grades are written and the service is told
     * to send pending inspections before the screen closes.
     */
    void saveInspection(boolean notifyCurrentParcelOwner)
    {
        TrackingIncidenceInspection newTrackingIncidenceInspection = new TrackingIncidenceInspection();

        Iterator<GrapeValue> it =
                trackingIncidenceInspectionActivity.getClickedGrapeValues().iterator();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(trackingIncidenceInspectionActivity);

        newTrackingIncidenceInspection.datetime = new Date().getTime();

        newTrackingIncidenceInspection.name = getDefaultInspectionName();

        // -1 is stored when no technician id has been saved in the default preferences.
        newTrackingIncidenceInspection.technician_id =
                sharedPreferences.getLong("sp_technician_id", -1);

        newTrackingIncidenceInspection.parcel_id =
               trackingIncidenceInspectionActivity.getCurrentParcelId();

        newTrackingIncidenceInspection.category_id =
                trackingIncidenceInspectionActivity.getCurrentCategoryId();

        newTrackingIncidenceInspection.owner_visible = false;
        newTrackingIncidenceInspection.notified = false;
        newTrackingIncidenceInspection.sync = false;

        newTrackingIncidenceInspection.notified = notifyCurrentParcelOwner;

        // The returned inspection supplies the id used below; the object built above is not used
        // after this call.
        TrackingIncidenceInspection inspection = trackingIncidenceInspectionsDataSource.createTrackingIncidenceInspection(
                newTrackingIncidenceInspection
        );

        while(it.hasNext())
        {
            TrackingIncidenceGrades newTrackingGrade = new TrackingIncidenceGrades();

            GrapeValue tmpGrapeValue = it.next();

            newTrackingGrade.tracking_incidence_inspection_id =
                    inspection.id;

            newTrackingGrade.grade = tmpGrapeValue.percent;
            // Longitude goes to gps_x and latitude to gps_y, the layout getInspection reads back.
            newTrackingGrade.gps_x = String.valueOf(tmpGrapeValue.location.getLongitude());
            newTrackingGrade.gps_y = String.valueOf(tmpGrapeValue.location.getLatitude());

            trackingIncidenceGradesDataSource.createTrackingIncidenceGrade(newTrackingGrade);
        }

        // Needs the service to have connected; if the binding has not completed yet,
        // inspectService is still null here.
        inspectService.checkUnsentInspections();

        Toast.makeText(trackingIncidenceInspectionActivity,
                trackingIncidenceInspectionActivity.getString(R.string.inspection_saved), Toast.LENGTH_SHORT).show();

        // The screen closes only after the inspection and all of its grades are written.
        trackingIncidenceInspectionActivity.supportFinishAfterTransition();
    }

    //Standard way to name an inspection
    //NAME + "_" + SURNAME + "_" + CURRENTDATETIME(YYYYMMDDHHMMSS)
    private String getDefaultInspectionName()
    {
       // Missing name or surname give empty strings, so the result is then just "__" followed by
       // the timestamp.
       SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(trackingIncidenceInspectionActivity);

       StringBuilder stringBuilder = new StringBuilder();

       String name = sharedPreferences.getString("sp_technician_name", "");
       String surname = sharedPreferences.getString("sp_technician_first_surname", "");

       // The parts are joined as name, underscore, surname, underscore, then the current time
       // formatted as yyyyMMddHHmmss.
       stringBuilder
                .append(name)
                .append("_")
                .append(surname)
                .append("_")
                .append(Functions.getDate(new Date().getTime(),"yyyyMMddHHmmss"));

        return stringBuilder.toString();
    }

    /**
     * Fills the category spinner with a placeholder with id 0 followed by every stored category in
     * cursor order, then preselects categorySelectTo unless it is -1. With no categories the
     * activity is closed.
     */
    @Override
    public void populateCategories(Spinner spCategory, long categorySelectTo)
    {
        Cursor cursor = trackingIncidenceCategoriesDataSource.getAll();

        StringWithId stringWithIdSelected = null;

        // Clearing the adapter first means the spinner stays empty if the no-categories branch is
        // taken.
        spCategory.setAdapter(null);

        if(cursor != null && cursor.moveToFirst())
        {
            List<StringWithId> sw = new ArrayList<>();
            Map<Double,ArrayList<StringWithId>> distances = new HashMap<>( );
            SortedMap<Double,ArrayList<StringWithId>> sortedDistances = new TreeMap<>(distances);

            // The placeholder has id 0, which is the value beforeSaveTracking rejects as no
            // category.
            sw.add(new StringWithId(trackingIncidenceInspectionActivity.getString(R.string.select_category),0));

            do
            {
                TrackingIncidenceCategory category =
                        trackingIncidenceCategoriesDataSource.cursorToObj(cursor);

                StringWithId tmpString = new StringWithId(category.name, category.databaseId);

                // Identity is decided by databaseId; the matching entry object is kept so indexOf
                // can find it in the list below.
                if(category.databaseId == categorySelectTo)
                    stringWithIdSelected = tmpString;

                sw.add(tmpString);

            } while(cursor.moveToNext());

            // Closed here once the rows are read; the else branch closes it as well.
            cursor.close();

            ArrayAdapter<StringWithId> adp = new ArrayAdapter<>(trackingIncidenceInspectionActivity,
                    android.R.layout.simple_list_item_1, sw);

            spCategory.setAdapter(adp);

            // -1 means no preselection. Any other value selects the index of the matched entry.
            if(!(categorySelectTo == -1))
            {
                int position = sw.indexOf(stringWithIdSelected);
                spCategory.setSelection(position, true);
            }
        }
        else
        {
            Toast.makeText(trackingIncidenceInspectionActivity,
                    trackingIncidenceInspectionActivity.getString(R.string.no_categories), Toast.LENGTH_LONG).show();

            if (cursor != null)
                cursor.close();

            // Without categories no inspection can be saved, so the screen is closed instead of
            // left half-filled.
            trackingIncidenceInspectionActivity.finish();
        }
    }

    /**
     * Lists parcels nearest first. Each parcel gets a distance key from the current location to
     * its centroid, and the TreeMap orders the keys ascending; parcels with the same key share a
     * list in cursor order. A "no parcel" entry with id 0 is placed first. With no parcels the
     * activity is closed.
     */
    @Override
    public void populateParcels(Spinner spParcels, long parcelSelectedTo)
    {
        Cursor cursor = parcelsDataSource.getAllParcels();

        // May be null; then every parcel takes the random-key branch and the order is random.
        Location currentLocation = trackingIncidenceInspectionActivity.getCurrentLocation();

        StringWithId stringWithIdSelected = null;

        spParcels.setAdapter(null);

        if(cursor != null && cursor.moveToFirst())
        {
            List<StringWithId> sw = new ArrayList<>();
            Map<Double,ArrayList<StringWithId>> distances = new HashMap<Double,ArrayList<StringWithId>> ( );
            SortedMap<Double,ArrayList<StringWithId>> sortedDistances = new TreeMap<Double,ArrayList<StringWithId>> (distances);

            do
            {
                Parcel parcel = parcelsDataSource.cursorToParcel(cursor);

                StringWithId tmpString = new StringWithId(parcel.name, parcel.databaseId);

                if(parcel.databaseId == parcelSelectedTo)
                    stringWithIdSelected = tmpString;

                // A parcel with no centroid, or no current location, gets a random key instead of
                // a distance.
                if(parcel.centroid == null || currentLocation == null)
                {
                    //Parcels without a known distance get a random high sort key
                    Random r = new Random();
                    // Drawn from 800000000 up to but not including 1000000000.
                    double random = r.nextInt(1000000000 - 800000000) + 800000000;
                    if(!sortedDistances.containsKey(random))
                    {
                        ArrayList<StringWithId> newArrayList = new ArrayList<>();
                        newArrayList.add(tmpString);
                        sortedDistances.put(random,newArrayList);
                    }
                    else
                    {
                        ArrayList<StringWithId> l = sortedDistances.get(random);
                        l.add(tmpString);
                    }

                }
                else
                {
                    // The centroid is a comma-separated pair; the first part is passed next to the
                    // current latitude and the second next to the current longitude.
                    String[] sLocation = parcel.centroid.split(",");

                    double distance = Functions.distance(
                            currentLocation.getLatitude(), Double.parseDouble(sLocation[0]),
                            currentLocation.getLongitude(), Double.parseDouble(sLocation[1]),
                            0, 0
                    );

                    // Two parcels at exactly the same distance append to one list, so both stay in
                    // the spinner.
                    if(!sortedDistances.containsKey(distance))
                    {
                        ArrayList<StringWithId> newArrayList = new ArrayList<>();
                        newArrayList.add(tmpString);
                        sortedDistances.put(distance,newArrayList);
                    }
                    else
                    {
                        ArrayList<StringWithId> l = sortedDistances.get(distance);
                        l.add(tmpString);
                    }
                }

            } while(cursor.moveToNext());

            cursor.close();

            // Added before the sorted parcels, so "no parcel" is always the first spinner item.
            // Its id 0 is the value getInspection and beforeSaveTracking treat as no parcel.
            sw.add(new StringWithId(trackingIncidenceInspectionActivity.getString(R.string.no_parcel),0));

            // TreeMap iteration runs in ascending key order, so the nearest parcels come first.
            for (Map.Entry<Double, ArrayList<StringWithId>> entry : sortedDistances.entrySet())
            {
                Double key = entry.getKey();
                ArrayList<StringWithId> r = entry.getValue();
                sw.addAll(r);
            }

            ArrayAdapter<StringWithId> adp = new ArrayAdapter<>(trackingIncidenceInspectionActivity,
                    android.R.layout.simple_list_item_1, sw);

            spParcels.setAdapter(adp);

            // -1 means no preselection. Otherwise the stored parcel is selected by the index of
            // its entry in the final sorted list.
            if(!(parcelSelectedTo == -1))
            {
                int position = sw.indexOf(stringWithIdSelected);
                spParcels.setSelection(position, true);
            }
        }
        else
        {
            // With no parcels the screen is closed, the same as with no categories.
            Toast.makeText(trackingIncidenceInspectionActivity,
                    R.string.no_parcels, Toast.LENGTH_LONG).show();

            if (cursor != null)
                cursor.close();

            trackingIncidenceInspectionActivity.finish();
        }
    }
}
