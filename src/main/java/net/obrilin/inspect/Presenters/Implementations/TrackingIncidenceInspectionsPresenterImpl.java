/*
 * Builds the list of stored tracking incidence inspections, each with incidence and severity
 * figures computed from its grade rows. getCurrentInspections reads every inspection, loads its
 * grades, turns it into a row object and attaches the summary numbers. It then puts a fresh
 * adapter on the activity's list view. The options menu closes the screen or opens the
 * single-inspection screen to record a new one.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.content.Intent;
import android.database.Cursor;
import android.view.MenuItem;

import java.util.ArrayList;

import net.obrilin.inspect.Adapters.TrackingIncidenceInspectionsRowAdapter;
import net.obrilin.inspect.Classes.TrackingIncidenceInspectionRow;
import net.obrilin.inspect.Model.DataSource.TrackingIncidenceGradesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingIncidenceInspectionsDataSource;
import net.obrilin.inspect.Model.Materialization.TrackingIncidenceGrades;
import net.obrilin.inspect.Model.Materialization.TrackingIncidenceInspection;
import net.obrilin.inspect.Presenters.Interfaces.ITrackingIncidenceInspectionsPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Views.TrackingIncidenceInspectionActivity;
import net.obrilin.inspect.Views.TrackingIncidenceInspectionsActivity;

public class TrackingIncidenceInspectionsPresenterImpl implements ITrackingIncidenceInspectionsPresenter {
    TrackingIncidenceInspectionsActivity trackingIncidenceInspectionsActivity;
    TrackingIncidenceInspectionsDataSource trackingIncidenceInspectionsDataSource;
    TrackingIncidenceGradesDataSource trackingIncidenceGradesDataSource;

    public TrackingIncidenceInspectionsPresenterImpl(TrackingIncidenceInspectionsActivity trackingIncidenceInspectionsActivity)
    {
        this.trackingIncidenceInspectionsActivity = trackingIncidenceInspectionsActivity;
        initDB();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Always returns false; the items are handled by their side effects only.
        switch(item.getItemId())
        {
            case android.R.id.home:
            {
                trackingIncidenceInspectionsActivity.supportFinishAfterTransition();
            } break;
            case R.id.menu_tracking_incidence_inspections_new:
            {
                // Started without extras, so the opened screen has no inspection id and begins a
                // new inspection.
                Intent i = new Intent();
                i.setClass(this.trackingIncidenceInspectionsActivity, TrackingIncidenceInspectionActivity.class);
                this.trackingIncidenceInspectionsActivity.startActivity(i);
            }break;
        }
        return false;
    }

    /**
     * Both sources come from DatabaseSingleton and must be set before getCurrentInspections runs;
     * the constructor does this.
     */
    void initDB()
    {
        this.trackingIncidenceInspectionsDataSource = DatabaseSingleton.getTrackingIncidenceInspectionsDataSource(this.trackingIncidenceInspectionsActivity);
        this.trackingIncidenceGradesDataSource = DatabaseSingleton.getTrackingIncidenceGradesDataSource(this.trackingIncidenceInspectionsActivity);
    }

    /**
     * Rebuilds the whole list every call. Each inspection costs one extra grades query, and a null
     * or empty cursor still ends with an empty adapter being set.
     */
    @Override
    public void getCurrentInspections()
    {
        ArrayList<TrackingIncidenceInspectionRow> inspectionRows = new ArrayList<>();

        Cursor cursor = this.trackingIncidenceInspectionsDataSource.getAllTrackingIncidenceInspections();

        if (cursor != null)
        {
            if(cursor.moveToFirst())
            {
                do
                {
                    //Inspection
                    TrackingIncidenceInspection trackingIncidenceInspection =
                            this.trackingIncidenceInspectionsDataSource.cursorToTrackingIncidenceInspection(cursor);

                    //Inspection Grades
                    ArrayList<TrackingIncidenceGrades> trackingIncidenceGradesArrayList =
                            new ArrayList<>();

                    Cursor trackingGradesCursor =
                            this.trackingIncidenceGradesDataSource.getAllTrackingIncidenceGradesFromInspection(
                                    trackingIncidenceInspection.id
                            );

                    if (trackingGradesCursor != null)
                    {
                        if(trackingGradesCursor.moveToFirst())
                        {
                            do
                            {
                                TrackingIncidenceGrades trackingIncidenceGrades =
                                        this.trackingIncidenceGradesDataSource.cursorToTrackingIncidenceGrades(trackingGradesCursor);
                                trackingIncidenceGradesArrayList.add(trackingIncidenceGrades);

                            } while(trackingGradesCursor.moveToNext());
                        }
                        trackingGradesCursor.close();
                    }

                    //Inspection Row
                    TrackingIncidenceInspectionRow trackingIncidenceInspectionRow =
                            this.trackingIncidenceInspectionsDataSource.objToRow(trackingIncidenceInspection);

                    //Incidence Severity
                    IncidenceSeverity incidenceSeverity = getIncidenceSeverity(trackingIncidenceGradesArrayList);
                    trackingIncidenceInspectionRow.incidence = incidenceSeverity.incidence;
                    trackingIncidenceInspectionRow.severity = incidenceSeverity.severity;

                    inspectionRows.add(trackingIncidenceInspectionRow);

                } while(cursor.moveToNext());
            }

            // The outer cursor and each grades cursor are closed once read.
            cursor.close();
        }

        TrackingIncidenceInspectionsRowAdapter trackingIncidenceInspectionsRowAdapter = new TrackingIncidenceInspectionsRowAdapter(this.trackingIncidenceInspectionsActivity,
                R.layout.tracking_incidence_inspection_row, inspectionRows);
        this.trackingIncidenceInspectionsActivity.getLvTrackingIncidenceInspections().setAdapter(trackingIncidenceInspectionsRowAdapter);
        // A new adapter is set each time, so the list always shows the freshly read rows.
        trackingIncidenceInspectionsRowAdapter.notifyDataSetChanged();
    }

    /**
     * Severity is the mean grade over all grade rows, zeros included. Incidence is the percentage
     * of rows with a non-zero grade. Example: grades 0, 0.5 and 1 give totalGraps 3, two graded
     * rows and a sum of 1.5, so severity 0.5 and incidence about 66.67. An empty list skips the
     * division and leaves both at 0.
     */
    IncidenceSeverity getIncidenceSeverity(ArrayList<TrackingIncidenceGrades> trackingIncidenceGradesArrayList)
    {
        IncidenceSeverity incidenceSeverity = new IncidenceSeverity();

        float totalGraps = trackingIncidenceGradesArrayList.size();
        float totalGrapsCountedWithGrade = 0;
        float totalSeverity = 0;

        for (TrackingIncidenceGrades trackingIncidenceGradeTmp : trackingIncidenceGradesArrayList)
        {
            if(trackingIncidenceGradeTmp.grade != 0)
            {
                totalGrapsCountedWithGrade += 1;
            }

            totalSeverity += trackingIncidenceGradeTmp.grade;
        }

        // Guards against dividing by zero when an inspection has no grades.
        if(totalGraps > 0)
        {
            incidenceSeverity.severity = (totalSeverity/totalGraps);
            incidenceSeverity.incidence = (totalGrapsCountedWithGrade/totalGraps)*100;
        }

        return incidenceSeverity;
    }

    /**
     * Plain holder for the two figures; fields left unset stay at the float default 0.
     */
    class IncidenceSeverity
    {
        float incidence;
        float severity;
    }
}
