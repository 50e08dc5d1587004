/*
 * Fills the template list screen: one row per stored tracking template, each carrying the count of
 * inspections linked to it. Data sources are fetched from DatabaseSingleton on every load, with
 * nothing cached between calls. The options menu only handles home, which closes the screen.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.database.Cursor;
import android.view.MenuItem;

import java.util.ArrayList;

import net.obrilin.inspect.Adapters.TrackingTemplatesRowAdapter;
import net.obrilin.inspect.Classes.TrackingTemplateRow;
import net.obrilin.inspect.Model.DataSource.TrackingInspectionDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTemplateDataSource;
import net.obrilin.inspect.Model.Materialization.TrackingTemplate;
import net.obrilin.inspect.Presenters.Interfaces.ITrackingTemplatesPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Views.TrackingTemplatesActivity;

public class TrackingTemplatesPresenterImpl implements ITrackingTemplatesPresenter {

    private TrackingTemplatesActivity trackingTemplatesActivity;

    public TrackingTemplatesPresenterImpl(TrackingTemplatesActivity trackingTemplatesActivity)
    {
        this.trackingTemplatesActivity = trackingTemplatesActivity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Any exception from menu handling is printed and swallowed, so the method still returns
        // true.
        try
        {
            switch(item.getItemId()) {
                case android.R.id.home: {
                    this.trackingTemplatesActivity.supportFinishAfterTransition();
                }
                break;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Always true, marking the event handled even for items other than home.
        return true;
    }

    /**
     * One extra query runs per template to count its inspections, and that count goes into the row
     * with the template's id, databaseId and name. With no templates an empty adapter is still
     * set, so the list shows nothing.
     */
    @Override
    public void loadMultipointInspectionTemplates()
    {
        TrackingTemplateDataSource trackingTemplateDataSource = DatabaseSingleton.getTrackingTemplateDataSource(trackingTemplatesActivity);
        TrackingInspectionDataSource trackingInspectionDataSource = DatabaseSingleton.getTrackingInspectionDataSource(trackingTemplatesActivity);

        ArrayList<TrackingTemplateRow> trackingTemplateRowArrayList = new ArrayList<>();

        Cursor cursor = trackingTemplateDataSource.getAllTrackingTemplates();

        if(cursor != null)
        {
            if(cursor.moveToFirst())
            {
                do
                {
                    TrackingTemplate trackingTemplate = trackingTemplateDataSource.cursorToTrackingTemplate(cursor);
                    // The inspections cursor is used only for its count.
                    int inspectionsCount = Functions.countAndClose(trackingInspectionDataSource.getTrackingInspectionFromTemplateDatabaseId(trackingTemplate.databaseId, 0L));

                    TrackingTemplateRow trackingTemplateRow =
                            new TrackingTemplateRow(trackingTemplate.id, trackingTemplate.databaseId, trackingTemplate.name, inspectionsCount);
                    trackingTemplateRowArrayList.add(trackingTemplateRow);

                } while(cursor.moveToNext());
            }

            // Closed whether or not the cursor had rows.
            cursor.close();
        }

        TrackingTemplatesRowAdapter trackingTemplatesRowAdapter = new TrackingTemplatesRowAdapter(trackingTemplatesActivity,
                R.layout.tracking_template_row, trackingTemplateRowArrayList);
        this.trackingTemplatesActivity.getLvTrackingTemplates().setAdapter(trackingTemplatesRowAdapter);
        // A new adapter replaces the old one on each load, so the rows always match the latest
        // query.
        trackingTemplatesRowAdapter.notifyDataSetChanged();
    }
}
