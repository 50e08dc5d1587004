/*
 * Shows the traps of one category, whose database id comes from the activity's bundle, and titles
 * the screen with the category name. loadTrackingTraps picks one of two builders: without a
 * current location, traps are listed in cursor order; with one, they are ordered by ascending
 * distance key through a TreeMap. Both builders make the same row per trap, with inspection and
 * template counts looked up by internal id when the trap's databaseId is zero and by database id
 * otherwise. Each builder installs a new adapter on the list view. The menu handler closes the
 * activity on home, or opens the map activity for the same category.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import net.obrilin.inspect.Adapters.TrackingTrapsRowAdapter;
import net.obrilin.inspect.Classes.TrackingTrapRow;
import net.obrilin.inspect.Model.DataSource.TrackingTrapCategoriesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapInspectionDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapTemplatesDataSource;
import net.obrilin.inspect.Model.Materialization.TrackingTrap;
import net.obrilin.inspect.Model.Materialization.TrackingTrapCategory;
import net.obrilin.inspect.Presenters.Interfaces.ITrackingTrapsPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Views.NewTrackingTrapMapActivity;
import net.obrilin.inspect.Views.TrackingTrapActivity;

public class TrackingTrapsPresenterImpl implements ITrackingTrapsPresenter {

    private TrackingTrapActivity trackingTrapActivity;

    public TrackingTrapsPresenterImpl(TrackingTrapActivity context)
    {
        this.trackingTrapActivity = context;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            int id = menuItem.getItemId();
            if (id == android.R.id.home) {
                trackingTrapActivity.supportFinishAfterTransition();
            } else if(id == R.id.menu_view_traps_map) {
                Bundle bundle = trackingTrapActivity.getCurrentBundle();
                // A missing key yields 0, which is passed on unchanged to the map activity.
                long trackingTrapCategoryId = bundle.getLong("tracking_trap_category_id");

                Intent intentNewTrackingTrapMap = new Intent();
                intentNewTrackingTrapMap.setClass(trackingTrapActivity, NewTrackingTrapMapActivity.class);
                intentNewTrackingTrapMap.putExtra("tracking_trap_category_id", trackingTrapCategoryId);
                intentNewTrackingTrapMap.putExtra("no_save_button", true);
                intentNewTrackingTrapMap.putExtra("load_traps_on_load", true);
                trackingTrapActivity.startActivity(intentNewTrackingTrapMap);
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }
        // Returns true for every item, including ids that neither branch handles. Exceptions are
        // printed and swallowed.
        return true;
    }

    @Override
    public void loadTrackingTraps() {
        Bundle bundle = trackingTrapActivity.getCurrentBundle();

        long trackingTrapCategoryId = bundle.getLong("tracking_trap_category_id");

        TrackingTrapCategoriesDataSource trackingTrapCategoriesDS =  DatabaseSingleton.getTrackingTrapCategoriesDataSource(trackingTrapActivity);
        // The category name becomes the title. The same bundle is handed to whichever builder
        // runs, so both read the same category id.
        TrackingTrapCategory ttc = trackingTrapCategoriesDS.getTrackingTrapCategoryFromDatabaseId(trackingTrapCategoryId);
        trackingTrapActivity.setTitle(ttc.name);

        // The location is read once per call, so a single load never mixes the two orderings.
        Location currentLocation = trackingTrapActivity.getCurrentLocation();

        //If no location load unsorted.
        if(currentLocation == null) {
            loadTrackingTrapsNoLocation(bundle);
        }
        //If location load by location.
        else
        {
            loadTrackingTrapsLocationSorted(bundle, currentLocation);
        }

    }

    /**
     * Load all traps of the category without location sorting
     */
    private void loadTrackingTrapsNoLocation(Bundle bundle)
    {
        long trackingTrapCategoryId = bundle.getLong("tracking_trap_category_id");


        //Get the data sources
        TrackingTrapDataSource ttDS =  DatabaseSingleton.getTrackingTrapDataSource(trackingTrapActivity);
        TrackingTrapInspectionDataSource trackingTrapInspectionDS =  DatabaseSingleton.getTrackingTrapInspectionDataSource(trackingTrapActivity);
        TrackingTrapTemplatesDataSource trackingTrapTemplatesDS = DatabaseSingleton.getTrackingTrapTemplatesDataSource(trackingTrapActivity);
        List<TrackingTrapRow> rows = new ArrayList<TrackingTrapRow>();

        //Loop through traps
        Cursor oTrapsFromCategoryCursor = ttDS.getAllTrackingTrapsFromCategoryId(trackingTrapCategoryId);
        if(oTrapsFromCategoryCursor != null) {
            if (oTrapsFromCategoryCursor.moveToFirst()) {
                do {
                    //Convert the trap we are on.
                    TrackingTrap trap = ttDS.cursorToTrackingTrap(oTrapsFromCategoryCursor);

                    // Both counts use the id the trap is keyed by: a zero databaseId means the
                    // trap is queried by its local id (trap.id) instead.
                    int iInspectionsCount, iTrapTemplatesCount;
                    //Get the count of the inspections in the trap
                    if(trap.databaseId == 0)
                    {
                        iInspectionsCount = Functions.countAndClose(trackingTrapInspectionDS.getTrackingTrapInspectionFromTrapInternalId(trap.id, 0));
                        // The template count is the size of the returned list, while the
                        // inspection count goes through Functions.countAndClose on a cursor.
                        iTrapTemplatesCount = trackingTrapTemplatesDS.getAllFromTrapInternalId(trap.id).size();
                    } else {
                        iInspectionsCount = Functions.countAndClose(trackingTrapInspectionDS.getTrackingTrapInspectionFromTrap(trap.databaseId, 0));
                        iTrapTemplatesCount = trackingTrapTemplatesDS.getAllFromTrapDatabaseId(trap.databaseId).size();
                    }

                    TrackingTrapRow ttRow = new TrackingTrapRow(trap.id, trap.databaseId, trap.name, iInspectionsCount, iTrapTemplatesCount);
                    rows.add(ttRow);
                } while (oTrapsFromCategoryCursor.moveToNext());
            }
            // The cursor is closed after all rows have been built from it.
            oTrapsFromCategoryCursor.close();
        }
        //Set the list adapter
        TrackingTrapsRowAdapter ttRowAdapter = new TrackingTrapsRowAdapter(trackingTrapActivity, R.layout.tracking_trap_row, rows);
        // Rows appear in the order the category cursor returned them, since no sorting happens on
        // this path.
        trackingTrapActivity.getLvTrackingTraps().setAdapter(ttRowAdapter);
        ttRowAdapter.notifyDataSetChanged();
    }

    /*
    Load traps sorted by distance from the location.
     */
    private void loadTrackingTrapsLocationSorted(Bundle bundle, Location currentLocation)
    {
        long trackingTrapCategoryId = bundle.getLong("tracking_trap_category_id");

        //Get the data sources
        TrackingTrapDataSource ttDS =  DatabaseSingleton.getTrackingTrapDataSource(trackingTrapActivity);
        TrackingTrapInspectionDataSource trackingTrapInspectionDS =  DatabaseSingleton.getTrackingTrapInspectionDataSource(trackingTrapActivity);
        TrackingTrapTemplatesDataSource trackingTrapTemplatesDS = DatabaseSingleton.getTrackingTrapTemplatesDataSource(trackingTrapActivity);
        // The TreeMap is built from an empty HashMap, so it starts empty and orders keys by
        // natural Double order, smallest first. Each key holds a list because several traps can
        // share exactly the same distance.
        Map<Double, List<TrackingTrapRow>> distanceSortedRows = new TreeMap<Double, List<TrackingTrapRow>>(new HashMap<Double, List<TrackingTrapRow>>());

        //Loop through traps
        Cursor oTrapsFromCategoryCursor = ttDS.getAllTrackingTrapsFromCategoryId(trackingTrapCategoryId);
        if(oTrapsFromCategoryCursor != null) {
            if (oTrapsFromCategoryCursor.moveToFirst()) {
                do {
                    //Convert the trap we are on.
                    TrackingTrap trap = ttDS.cursorToTrackingTrap(oTrapsFromCategoryCursor);

                    int iInspectionsCount, iTrapTemplatesCount;
                    //Get the count of the inspections in the trap
                    if(trap.databaseId == 0)
                    {
                        iInspectionsCount = Functions.countAndClose(trackingTrapInspectionDS.getTrackingTrapInspectionFromTrapInternalId(trap.id, 0));
                        iTrapTemplatesCount = trackingTrapTemplatesDS.getAllFromTrapInternalId(trap.id).size();
                    } else {
                        iInspectionsCount = Functions.countAndClose(trackingTrapInspectionDS.getTrackingTrapInspectionFromTrap(trap.databaseId, 0));
                        iTrapTemplatesCount = trackingTrapTemplatesDS.getAllFromTrapDatabaseId(trap.databaseId).size();
                    }
                    TrackingTrapRow ttRow = new TrackingTrapRow(trap.id, trap.databaseId, trap.name, iInspectionsCount, iTrapTemplatesCount);
                    // A distance is computed only when both coordinate strings are present; a trap
                    // missing either one goes to the else branch. gps_y is parsed and passed as
                    // the latitude and gps_x as the longitude, alongside the current location's
                    // matching values.
                    if(trap.gps_x != null && trap.gps_y != null) {
                        //Get distance
                        double calcDistance = Functions.distance(currentLocation.getLatitude(), Double.parseDouble(trap.gps_y), currentLocation.getLongitude(), Double.parseDouble(trap.gps_x), 0, 0);
                        //assign to map by distance
                        if (!distanceSortedRows.containsKey(calcDistance)) {
                            // A new list is started the first time a distance is seen. Later traps
                            // at the same distance are appended in the else branch, which keeps
                            // cursor order among ties.
                            List<TrackingTrapRow> distList = new ArrayList<TrackingTrapRow>();
                            distList.add(ttRow);
                            distanceSortedRows.put(calcDistance, distList);
                        } else {
                            distanceSortedRows.get(calcDistance).add(ttRow);
                        }
                    } else {
                        //Traps without GPS get a large random distance so they sort last.
                        Random rand = new Random();
                        // nextInt(200000000) yields 0 to 199,999,999, so the key lands between
                        // 800,000,000 and 999,999,999 and is always a whole number stored as a
                        // Double.
                        double nextDist = rand.nextInt(200000000) + 800000000;
                        if (!distanceSortedRows.containsKey(nextDist)) {
                            nextDist = rand.nextInt(200000000) + 800000000;
                            // If the newly drawn key is already in the map, its existing list is
                            // reused, so a put here never drops traps already stored under that
                            // key.
                            List<TrackingTrapRow> distList = distanceSortedRows.containsKey(nextDist) ? distanceSortedRows.get(nextDist) : new ArrayList<TrackingTrapRow>();
                            distList.add(ttRow);
                            distanceSortedRows.put(nextDist, distList);
                        } else {
                            distanceSortedRows.get(nextDist).add(ttRow);
                        }
                    }
                } while (oTrapsFromCategoryCursor.moveToNext());
            }//moveToFirst
            // The cursor is closed after every trap has been added to the map.
            oTrapsFromCategoryCursor.close();
        }//null check

        // Iterating the TreeMap's entries walks the keys in ascending order and flattens each tie
        // list in place. For example, A at 5.2, B at 1.0 and C at 5.2 in cursor order give the map
        // {1.0:[B], 5.2:[A,C]} and the list B, A, C.
        List<TrackingTrapRow> allRows = new ArrayList<TrackingTrapRow>();
        for(Map.Entry<Double, List<TrackingTrapRow>> next: distanceSortedRows.entrySet())
        {
            allRows.addAll(next.getValue());
        }

        //Set the list adapter
        TrackingTrapsRowAdapter ttRowAdapter = new TrackingTrapsRowAdapter(trackingTrapActivity, R.layout.tracking_trap_row, allRows);
        // This uses the same adapter class and row layout as the unsorted path, so only the row
        // order differs between the two.
        trackingTrapActivity.getLvTrackingTraps().setAdapter(ttRowAdapter);
        ttRowAdapter.notifyDataSetChanged();
    }

}
