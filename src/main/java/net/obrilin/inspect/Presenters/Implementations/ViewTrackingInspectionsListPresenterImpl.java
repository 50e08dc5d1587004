/*
 * Lists the current technician's tracking inspections for one template and handles the list
 * screen's menu. loadInspectionsFromTemplate reads the template and queries its inspections,
 * filtered by the technician id kept in the default SharedPreferences. It turns each row into a
 * list row with objToRow and binds a new adapter to the activity's list view. The menu either goes
 * back or opens the map screen with the two template ids the list activity holds.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import java.util.ArrayList;

import net.obrilin.inspect.Adapters.ViewTrackingInspectionsRowAdapter;
import net.obrilin.inspect.Classes.TrackingInspectionRow;
import net.obrilin.inspect.Model.DataSource.TrackingInspectionDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTemplateDataSource;
import net.obrilin.inspect.Model.Materialization.TrackingInspection;
import net.obrilin.inspect.Model.Materialization.TrackingTemplate;
import net.obrilin.inspect.Presenters.Interfaces.IViewTrackingInspectionsListPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Views.MapTrackingInspectionsActivity;
import net.obrilin.inspect.Views.ViewTrackingInspectionsListActivity;

public class ViewTrackingInspectionsListPresenterImpl implements IViewTrackingInspectionsListPresenter {


    private TrackingTemplateDataSource trackingTemplateDataSource;
    private TrackingInspectionDataSource trackingInspectionDataSource;
    private ViewTrackingInspectionsListActivity viewTrackingInspectionsListActivity;


    /**
     * If initDB fails, the exception is only printed and both data sources stay null, so a later
     * load would throw.
     */
    public ViewTrackingInspectionsListPresenterImpl(ViewTrackingInspectionsListActivity viewTrackingInspectionsListActivity) {

        this.viewTrackingInspectionsListActivity = viewTrackingInspectionsListActivity;

        initDB();
    }

    private void initDB() {

        try {
            trackingTemplateDataSource = DatabaseSingleton.getTrackingTemplateDataSource(viewTrackingInspectionsListActivity);
            trackingInspectionDataSource = DatabaseSingleton.getTrackingInspectionDataSource(viewTrackingInspectionsListActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadInspectionsFromTemplate(long database_tracking_template_id) {
        // An unknown id returns null, and then nothing happens: the title and the list keep their
        // current state.
        TrackingTemplate trackingTemplate = trackingTemplateDataSource.getTrackingTemplate(database_tracking_template_id);

        SharedPreferences sp_user_data = PreferenceManager.getDefaultSharedPreferences(viewTrackingInspectionsListActivity);
        // When no technician has been stored, -1 is passed to the query unchanged.
        final long sp_technician_id = sp_user_data.getLong("sp_technician_id",-1);

        if(trackingTemplate!=null) {
            viewTrackingInspectionsListActivity.setTitle(trackingTemplate.name);
            ArrayList<TrackingInspectionRow> trackingInspectionRows = new ArrayList<>();

            // The query uses the databaseId of the template that was found, not the argument
            // itself.
            Cursor trackingInspectionCursor = trackingInspectionDataSource.getTrackingInspectionFromTemplateDatabaseId(trackingTemplate.databaseId, sp_technician_id);
            TrackingInspection trackingInspection;

            if (trackingInspectionCursor != null && trackingInspectionCursor.moveToFirst()) {
                do {
                    trackingInspection = trackingInspectionDataSource.cursorToTrackingInspection(trackingInspectionCursor);
                    trackingInspectionRows.add(trackingInspectionDataSource.objToRow(trackingInspection));
                } while (trackingInspectionCursor.moveToNext());
            }
            if (trackingInspectionCursor != null) {
                trackingInspectionCursor.close();
            }

            // Each call builds a new adapter that replaces the previous one, so reloading does not
            // append duplicate rows.
            ViewTrackingInspectionsRowAdapter adapter = new ViewTrackingInspectionsRowAdapter(viewTrackingInspectionsListActivity, R.layout.tracking_inspection_row, trackingInspectionRows);
            viewTrackingInspectionsListActivity.getLvInspections().setAdapter(adapter);

            adapter.notifyDataSetChanged();
        }



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                viewTrackingInspectionsListActivity.onBackPressed();
                break;
            case R.id.menu_view_inspections_map:
                Intent intent = new Intent();
                // Both ids come from the activity, so the map screen opens on the same template as
                // this list.
                intent.putExtra("database_tracking_template_id", viewTrackingInspectionsListActivity.getDatabase_tracking_template_id());
                intent.putExtra("tracking_template_id", viewTrackingInspectionsListActivity.getTracking_template_id());
                intent.setClass(viewTrackingInspectionsListActivity, MapTrackingInspectionsActivity.class);
                viewTrackingInspectionsListActivity.startActivity(intent);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Does nothing; the list is refreshed only when loadInspectionsFromTemplate is called.
     */
    @Override
    public void onResume() {

    }
}
