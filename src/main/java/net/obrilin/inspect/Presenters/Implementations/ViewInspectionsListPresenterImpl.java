/*
 * Fills the inspections list screen for one template. loadInspectionsFromTemplate looks up the
 * template, shows its name as the title, turns each of that template's inspections into an
 * InspectionRow and binds the list through a new ViewInspectionsRowAdapter to the activity's list
 * view. The data sources are taken once in the constructor, and the options menu either goes back
 * or opens MapInspections with both template ids read from the activity.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.content.Intent;
import android.database.Cursor;
import android.view.MenuItem;

import java.util.ArrayList;

import net.obrilin.inspect.Adapters.ViewInspectionsRowAdapter;
import net.obrilin.inspect.Classes.InspectionRow;
import net.obrilin.inspect.Model.DataSource.InspectionTemplatesDataSource;
import net.obrilin.inspect.Model.DataSource.InspectionsDataSource;
import net.obrilin.inspect.Model.Materialization.InspectionTemplates;
import net.obrilin.inspect.Model.Materialization.Inspections;
import net.obrilin.inspect.Presenters.Interfaces.IViewInspectionsListPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Views.MapInspections;
import net.obrilin.inspect.Views.ViewInspectionsListActivity;

public class ViewInspectionsListPresenterImpl implements IViewInspectionsListPresenter {


    private ViewInspectionsListActivity viewInspectionsListActivity;

    private InspectionTemplatesDataSource inspectionTemplatesDataSource;
    private InspectionsDataSource inspectionsDataSource;

    public ViewInspectionsListPresenterImpl(ViewInspectionsListActivity activity) {
        viewInspectionsListActivity = activity;
        initDB();
    }

    /**
     * A throw from DatabaseSingleton is printed and swallowed, leaving the failing source and any
     * after it null.
     */
    private void initDB() {
        try{
            inspectionTemplatesDataSource = DatabaseSingleton.getInspectionTemplatesDataSource(viewInspectionsListActivity);
            inspectionsDataSource = DatabaseSingleton.getInspectionsDataSource(viewInspectionsListActivity);
        } catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    public void onResume() {

    }
    @Override
    public void loadInspectionsFromTemplate(long inspection_template_id) {
        // Name of the selected inspectionTemplate
        InspectionTemplates inspectionTemplates = inspectionTemplatesDataSource.getInspectionTemplate(inspection_template_id);
        // An unknown template id leaves both title and list as they were. The template is fetched
        // by the passed id, but its inspections are queried by the template's databaseId.
        if(inspectionTemplates != null) {
            viewInspectionsListActivity.setTitle(inspectionTemplates.name);
            // Create Array of the inspections
            ArrayList<InspectionRow> inspectionsRecords = new ArrayList<>();
            // Each cursor row becomes an Inspections object and then an InspectionRow via
            // objToRow; an empty cursor yields an empty list and so an empty adapter.
            Cursor inspectionsCursor = inspectionsDataSource.getInspectionsFromTemplate(inspectionTemplates.databaseId);
            if (inspectionsCursor != null) {
                if (inspectionsCursor.moveToFirst()) {
                    do {
                        Inspections inspection = inspectionsDataSource.cursorToInspection(inspectionsCursor);
                        inspectionsRecords.add(inspectionsDataSource.objToRow(inspection));
                    } while (inspectionsCursor.moveToNext());
                }
                inspectionsCursor.close();
            }
            // A new adapter is built on every call and replaces the previous one on the list view,
            // so reloading shows fresh data instead of appending to it.
            ViewInspectionsRowAdapter adapter = new ViewInspectionsRowAdapter(viewInspectionsListActivity, R.layout.inspection_row, inspectionsRecords);

            viewInspectionsListActivity.getLvInspections().setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            // Home defers to the activity's back handling; the map item forwards both the database
            // template id and the template id the activity holds. false is returned for every
            // item.
            case (android.R.id.home):
                viewInspectionsListActivity.onBackPressed();
                break;
            case (R.id.menu_view_inspections_map):
                Intent intent = new Intent();
                intent.putExtra("database_inspection_template_id",viewInspectionsListActivity.getDatabase_inspection_template_id());
                intent.putExtra("inspection_template_id",viewInspectionsListActivity.getInspection_template_id());
                intent.setClass(viewInspectionsListActivity, MapInspections.class);
                viewInspectionsListActivity.startActivity(intent);
                break;
        }
        return false;
    }
}
