/*
 * Builds the list of templates attached to one trap, whose ids are read from the activity's
 * bundle. The trap's database id decides every lookup: zero means the trap is addressed by its
 * internal id, and any other value means by its database id. The same choice applies to the trap,
 * its templates and each template's inspection query. Each row carries the template's ids, its
 * name and an inspection count, and the rows go into a new adapter on the activity's list view.
 * The trap's name becomes the screen title.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import net.obrilin.inspect.Adapters.TrackingTrapTemplatesRowAdapter;
import net.obrilin.inspect.Classes.TrackingTrapTemplateRow;
import net.obrilin.inspect.Model.DataSource.TrackingTrapDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapInspectionDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapTemplatesDataSource;
import net.obrilin.inspect.Model.Materialization.TrackingTrap;
import net.obrilin.inspect.Model.Materialization.TrackingTrapTemplate;
import net.obrilin.inspect.Presenters.Interfaces.ITrackingTrapTemplatesPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Views.TrackingTrapTemplatesActivity;

public class TrackingTrapTemplatesPresenterImpl implements ITrackingTrapTemplatesPresenter {

    private TrackingTrapTemplatesActivity trackingTrapTemplatesActivity;

    public TrackingTrapTemplatesPresenterImpl(TrackingTrapTemplatesActivity context)
    {
        this.trackingTrapTemplatesActivity = context;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            int id = menuItem.getItemId();
            // Only home is acted on. The method returns true for every item, and exceptions are
            // printed and swallowed.
            if (id == android.R.id.home) {

                trackingTrapTemplatesActivity.supportFinishAfterTransition();
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }

    /*
    Load the templates for the trap.
     */
    @Override
    public void loadTrackingTrapTemplates() {

        Bundle bundle = trackingTrapTemplatesActivity.getCurrentBundle();
        // Bundle.getLong returns 0 when the key is absent, so a missing "tracking_trap_id" takes
        // the same path as an explicit 0 below.
        long trackingTrapDatabaseId = bundle.getLong("tracking_trap_id");
        long trackingTrapInternalId = bundle.getLong("tracking_trap_internal_id");
        TrackingTrap trackingTrap = null;

        //Get data sources
        TrackingTrapTemplatesDataSource ttDS = DatabaseSingleton.getTrackingTrapTemplatesDataSource(trackingTrapTemplatesActivity);
        TrackingTrapInspectionDataSource trackingTrapInspectionDS = DatabaseSingleton.getTrackingTrapInspectionDataSource(trackingTrapTemplatesActivity);
        TrackingTrapDataSource trackingTrapDS = DatabaseSingleton.getTrackingTrapDataSource(trackingTrapTemplatesActivity);
        List<TrackingTrapTemplate> trackingTrapTemplates = null;

        //Get by trap ids
        if(trackingTrapDatabaseId == 0){
            trackingTrap = trackingTrapDS.getTrackingTrap(trackingTrapInternalId);
            trackingTrapTemplates = ttDS.getAllFromTrapInternalId(trackingTrapInternalId);
        } else {
            trackingTrap = trackingTrapDS.getTrackingTrapFromDatabaseId(trackingTrapDatabaseId);
            trackingTrapTemplates = ttDS.getAllFromTrapDatabaseId(trackingTrapDatabaseId);
        }

        // The title comes from whichever of the two trap lookups ran above and is set before any
        // rows are built.
        this.trackingTrapTemplatesActivity.setTitle(trackingTrap.name);

        List<TrackingTrapTemplateRow> rows = new ArrayList<TrackingTrapTemplateRow>();

        //Add rows
        for (TrackingTrapTemplate trackingTrapTemplate: trackingTrapTemplates) {


            int inspectionCount = 0;
            Cursor inspections;
            // The inspection query follows the same id choice as the trap and is always paired
            // with the template's databaseId. As a result, each template's count covers only
            // inspections of this one trap.
            if(trackingTrapDatabaseId == 0) {
                inspections = trackingTrapInspectionDS.getTrackingTrapInspectionFromTemplateAndTrapInternalId(trackingTrapTemplate.databaseId, trackingTrapInternalId, 0);
            } else {
                inspections = trackingTrapInspectionDS.getTrackingTrapInspectionFromTemplateAndTrap(trackingTrapTemplate.databaseId, trackingTrapDatabaseId, 0);
            }
            inspectionCount = Functions.countAndClose(inspections);

            TrackingTrapTemplateRow ttRow = new TrackingTrapTemplateRow(trackingTrapTemplate.id, trackingTrapTemplate.databaseId, trackingTrapTemplate.name, inspectionCount);
            rows.add(ttRow);
        }
        // Rows keep the order of the list returned by the templates data source; nothing here
        // re-sorts them.
        TrackingTrapTemplatesRowAdapter ttRowAdapter =  new TrackingTrapTemplatesRowAdapter(trackingTrapTemplatesActivity, R.layout.tracking_trap_template_row, rows);
        trackingTrapTemplatesActivity.getLvTrackingTrapTemplates().setAdapter(ttRowAdapter);
        ttRowAdapter.notifyDataSetChanged();

    }


}
