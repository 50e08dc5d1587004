/*
 * Builds the inspection templates list screen and handles its Up navigation.
 * loadInspectionTemplates reads every template from the shared database sources. For each template
 * it counts the inspections linked to its databaseId and wraps id, databaseId, name and that count
 * in a row. The rows go to a new adapter set on the activity's list view. The presenter keeps only
 * the activity reference, so each load reads the tables again instead of reusing earlier results.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.content.Intent;
import android.database.Cursor;
import android.view.MenuItem;

import java.util.ArrayList;

import net.obrilin.inspect.Adapters.InspectionTemplatesRowAdapter;
import net.obrilin.inspect.Classes.InspectionTemplateRow;
import net.obrilin.inspect.Model.DataSource.InspectionTemplatesDataSource;
import net.obrilin.inspect.Model.DataSource.InspectionsDataSource;
import net.obrilin.inspect.Model.Materialization.InspectionTemplates;
import net.obrilin.inspect.Presenters.Interfaces.IInspectionTemplatesPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Views.InspectionTemplatesActivity;
import net.obrilin.inspect.Views.MainMapActivity;

public class InspectionTemplatesPresenterImpl implements IInspectionTemplatesPresenter {
    private InspectionTemplatesActivity inspectionTemplatesActivity;

    public InspectionTemplatesPresenterImpl(InspectionTemplatesActivity inspectionTemplatesActivity) {
        this.inspectionTemplatesActivity = inspectionTemplatesActivity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();

            // Only the toolbar Home item is acted on, yet true is returned for every item, and
            // also after an exception is caught and printed.
            if (id == android.R.id.home) {
                Intent intent = new Intent();
                intent.setClass( inspectionTemplatesActivity.getApplicationContext(), MainMapActivity.class );
                // NEW_TASK together with CLEAR_TASK empties the existing task so the map starts as
                // its only activity, and finish() then closes this screen as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                inspectionTemplatesActivity.startActivity(intent);
                inspectionTemplatesActivity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void loadInspectionTemplates() {
        InspectionsDataSource inspectionsDataSource = DatabaseSingleton.getInspectionsDataSource(inspectionTemplatesActivity);
        InspectionTemplatesDataSource itds = DatabaseSingleton.getInspectionTemplatesDataSource(inspectionTemplatesActivity);
        ArrayList<InspectionTemplateRow> rows = new ArrayList<>();
        Cursor c = itds.getAllInspectionsTemplates();
        // A null cursor or one with no rows leaves rows empty, but the adapter is still created
        // and set, so the list simply shows nothing.
        if (c != null) {
            try {
            if (c.moveToFirst()) {
                do {
                    InspectionTemplates inspectionTemplate = itds.cursorToInspectionTemplate(c);
                    // The count is the number of rows the inspections source returns for this
                    // template's databaseId; it is passed to the row together with the template's
                    // id, databaseId and name.
                    int counter = Functions.countAndClose(inspectionsDataSource.getInspectionsFromTemplate(inspectionTemplate.databaseId));
                    rows.add(new InspectionTemplateRow(inspectionTemplate.id, inspectionTemplate.databaseId, inspectionTemplate.name, counter));
                } while (c.moveToNext());
            }
            } finally {
                c.close();
            }
        }

        InspectionTemplatesRowAdapter nva = new InspectionTemplatesRowAdapter(inspectionTemplatesActivity, R.layout.inspection_template_row, rows);
        inspectionTemplatesActivity.getLvInspectionTemplates().setAdapter(nva);
        nva.notifyDataSetChanged();
    }
    @Override
    public void saveShowInspectionTemplates() {
        //Not implemented
    }
    @Override
    public void updateInspectionTemplates() {
        //Not implemented
    }
}
