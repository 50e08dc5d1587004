/*
 * Builds the list screen of trap categories. loadTrackingTrapCategories reads every category
 * through a cursor and counts the traps stored under each category's databaseId. It then hands the
 * resulting rows to a new adapter on the activity's list view. onOptionsItemSelected closes the
 * activity when the home/up item is chosen, and both methods act on the one activity given to the
 * constructor.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.database.Cursor;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import net.obrilin.inspect.Adapters.TrackingTrapCategoriesRowAdapter;
import net.obrilin.inspect.Classes.TrackingTrapCategoryRow;
import net.obrilin.inspect.Model.DataSource.TrackingTrapCategoriesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapDataSource;
import net.obrilin.inspect.Model.Materialization.TrackingTrapCategory;
import net.obrilin.inspect.Presenters.Interfaces.ITrackingTrapCategoriesPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Views.TrackingTrapCategoriesActivity;

public class TrackingTrapCategoriesPresenterImpl implements ITrackingTrapCategoriesPresenter {

    /**
     * The activity supplies the context for the data-source lookups and also owns the list view
     * and menu that this presenter drives.
     */
    private TrackingTrapCategoriesActivity trackingTrapCategoriesActivity;

    public TrackingTrapCategoriesPresenterImpl(TrackingTrapCategoriesActivity context)
    {
        this.trackingTrapCategoriesActivity = context;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            int id = menuItem.getItemId();
            // Only the home item is acted on. Any other id falls through, and the method still
            // returns true below, so every menu selection is reported as consumed. Exceptions are
            // printed and swallowed rather than passed on.
            if (id == android.R.id.home) {
                trackingTrapCategoriesActivity.supportFinishAfterTransition();
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }


    /*
    Load tracking trap categories.
     */
    @Override
    public void loadTrackingTrapCategories() {
        //Get data source
        TrackingTrapCategoriesDataSource ttDS = DatabaseSingleton.getTrackingTrapCategoriesDataSource(trackingTrapCategoriesActivity);
        TrackingTrapDataSource trackingTrapDS = DatabaseSingleton.getTrackingTrapDataSource(trackingTrapCategoriesActivity);
        List<TrackingTrapCategoryRow> rows = new ArrayList<TrackingTrapCategoryRow>();

        //Get categories.
        Cursor categoriesCursor = ttDS.getAllTrackingTrapCategory();
        // A null cursor skips straight to the adapter step, so the screen shows an empty list
        // instead of failing.
        if(categoriesCursor != null) {
            if (categoriesCursor.moveToFirst()) {
                do {

                    //Convert the category we are on.
                    TrackingTrapCategory category = ttDS.cursorToTrackingTrapCategory(categoriesCursor);
                    // Traps are matched by the category's databaseId, not by its local id, so the
                    // count reflects only traps filed under that database id.
                    int trapsInCategoryCount = Functions.countAndClose(trackingTrapDS.getAllTrackingTrapsFromCategoryId(category.databaseId));


                    TrackingTrapCategoryRow ttcRow = new TrackingTrapCategoryRow(category.id, category.databaseId, category.name, trapsInCategoryCount);
                    rows.add(ttcRow);
                } while (categoriesCursor.moveToNext());
            }
            // The cursor is closed whether or not it held any rows, after all rows have
            // been built from it.
            categoriesCursor.close();
        }
        //Set the list adapter
        TrackingTrapCategoriesRowAdapter ttcRowAdapter = new TrackingTrapCategoriesRowAdapter(trackingTrapCategoriesActivity, R.layout.tracking_trap_category_row, rows);
        // Each call installs a fresh adapter in place of any earlier one, so calling this again
        // reloads the whole list from the database.
        trackingTrapCategoriesActivity.getLvTrackingTrapCategories().setAdapter(ttcRowAdapter);
        ttcRowAdapter.notifyDataSetChanged();
    }


}
