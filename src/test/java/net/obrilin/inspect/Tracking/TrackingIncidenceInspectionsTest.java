/*
 * Drives the incidence-inspection screens end to end under Robolectric, each test starting from
 * the same prepared state: a manager login, a bound InspectService, downloaded categories and
 * parcels, and a GPS fix. Tests either build inspections through the screen, by tapping grid cells
 * keyed by percent, or write them straight into the local database with storeInspection. They then
 * check three things: the figures the screens show, the rows the data sources return, and what the
 * stub server holds after upload or notify. The data sources come from DatabaseSingleton statics,
 * which TestSupport.setUp clears before every test so no rows carry over.
 */
package net.obrilin.inspect.Tracking;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.obrilin.inspect.Classes.TrackingIncidenceInspectionRow;
import net.obrilin.inspect.Model.DataSource.TrackingIncidenceInspectionsDataSource;
import net.obrilin.inspect.Model.Materialization.TrackingIncidenceGrades;
import net.obrilin.inspect.Model.Materialization.TrackingIncidenceInspection;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.TestSupport;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Views.TrackingIncidenceInspectionActivity;
import net.obrilin.inspect.Views.TrackingIncidenceInspectionGrapesGuideActivity;
import net.obrilin.inspect.Views.TrackingIncidenceInspectionViewRowsActivity;
import net.obrilin.inspect.Views.TrackingIncidenceInspectionsActivity;
import net.obrilin.inspect.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static net.obrilin.inspect.Tracking.TrackingInspectionsTest.answer;
import static net.obrilin.inspect.Tracking.TrackingInspectionsTest.click;
import static net.obrilin.inspect.Tracking.TrackingInspectionsTest.next;
import static net.obrilin.inspect.Tracking.TrackingInspectionsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Incidence inspections: from their list with a login's preferences, the downloaded
 * categories (Mildew 1, Oidium 2, Botrytis 3) and parcels, a GPS fix and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingIncidenceInspectionsTest {

    private Application app;
    private Store server;

    @Before
    public void setUp() {
        // Must run before anything else here, since it resets the server seed and the static
        // database handles the later steps use.
        server = TestSupport.setUp();
        TestSupport.login("manager");
        app = RuntimeEnvironment.getApplication();
        // Location permission and an enabled GPS provider are both granted so the gpsFix below can
        // reach the app; grades read their gps_x and gps_y from that fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TestSupport.bindService(InspectService.class);
        // Fills the local database with the categories and parcels that the spinners in the
        // inspection screen list.
        TestSupport.download();
        // The order is latitude, then longitude, so stored grades carry gps_x 1.8009 and gps_y
        // 41.6011.
        TrackingInspectionsTest.gpsFix(app, 41.6011, 1.8009);
    }

    /**
     * Builds a fresh list activity on every call, so it reloads whatever the database holds at
     * that moment.
     */
    private TrackingIncidenceInspectionsActivity list() {
        return Robolectric.buildActivity(TrackingIncidenceInspectionsActivity.class).setup().get();
    }

    private TrackingIncidenceInspectionActivity newInspection() {
        shadowOf(list()).clickMenuItem(R.id.menu_tracking_incidence_inspections_new);
        // next takes the activity that the menu click started, so it relies on that click having
        // launched exactly this screen.
        return next(app, TrackingIncidenceInspectionActivity.class);
    }

    private static View cell(TrackingIncidenceInspectionActivity activity, float percent) {
        // getButtonsIds maps a percent value to the id of its grid cell; a percent with no cell
        // would give a null id.
        return activity.findViewById(activity.getButtonsIds().get(percent));
    }

    /**
     * Each percent adds one reading, in the order given, which is the order the rows view and the
     * upload keep.
     */
    private static void tap(TrackingIncidenceInspectionActivity activity, float... percents) {
        for (float percent : percents)
            click(cell(activity, percent), R.id.btNewGrape);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** An inspection as the screen stores it, with these grades; returns its local id. */
    private long storeInspection(String name, long parcelId, double... grades) {
        TrackingIncidenceInspection inspection = new TrackingIncidenceInspection();
        inspection.name = name;
        inspection.datetime = System.currentTimeMillis();
        inspection.technician_id = 1;
        inspection.parcel_id = parcelId;
        // Category 2 is Oidium in the downloaded seed; technician_id and the coordinates match the
        // login and the GPS fix.
        inspection.category_id = 2;
        // Takes the returned object because its id is only filled in after the insert, and the
        // grades need it.
        inspection = DatabaseSingleton.getTrackingIncidenceInspectionsDataSource(app).createTrackingIncidenceInspection(inspection);
        for (double grade : grades) {
            TrackingIncidenceGrades g = new TrackingIncidenceGrades();
            g.tracking_incidence_inspection_id = inspection.id;
            g.grade = grade;
            g.gps_x = "1.8009";
            g.gps_y = "41.6011";
            DatabaseSingleton.getTrackingIncidenceGradesDataSource(app).createTrackingIncidenceGrade(g);
        }
        return inspection.id;
    }

    @Test
    public void recordAnInspectionOnTheGridAndSaveIt() {
        TrackingIncidenceInspectionActivity activity = newInspection();
        Spinner categories = activity.getSpCategory();
        assertEquals(app.getString(R.string.select_category), categories.getItemAtPosition(0).toString());
        // Position 0 holds the select_category prompt, so the loop searches by text instead of by
        // position.
        for (int i = 0; i < categories.getCount(); i++) {
            if (categories.getItemAtPosition(i).toString().equals("Mildew"))
                categories.setSelection(i);
        }
        assertEquals("North vineyard", activity.getSpParcels().getItemAtPosition(1).toString());
        activity.getSpParcels().setSelection(1);

        // Five readings, then undo removes the last one (5), leaving 0, 10, 20, 10: the 10 cell
        // counts 2 and the 5 cell drops back to 0.
        tap(activity, 0f, 10f, 20f, 10f, 5f);
        click(activity.getWindow().getDecorView(), R.id.btUndo);
        // Incidence is the share of non-zero readings, 3 of 4 = 75%; severity is their mean, 40 /
        // 4 = 10%.
        assertEquals("4", text(activity, R.id.tvCount));
        assertEquals("2", text(cell(activity, 10f), R.id.tvTotalGrapes));
        assertEquals("0", text(cell(activity, 5f), R.id.tvTotalGrapes));
        // The last readings list newest first, while the rows screen below lists them in tap
        // order.
        assertEquals("10.0%, 20.0%, 10.0%, 0.0%", text(activity, R.id.tvLastReadings));
        assertEquals(String.format("%.2f%%", 75f), text(activity, R.id.tvIncidence));
        assertEquals(String.format("%.2f%%", 10f), text(activity, R.id.tvSeverity));
        // A cell that still holds readings takes the blue shape; the 5 cell, emptied by the undo,
        // returns to the plain shape.
        assertEquals(R.drawable.shape_grape_button_blue, shadowOf(cell(activity, 10f).findViewById(R.id.btNewGrape).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.shape_grape_button, shadowOf(cell(activity, 5f).findViewById(R.id.btNewGrape).getBackground()).getCreatedFromResId());

        click(activity.getWindow().getDecorView(), R.id.btViewRows);
        TrackingIncidenceInspectionViewRowsActivity rows = next(app, TrackingIncidenceInspectionViewRowsActivity.class);
        assertEquals("0.0, 10.0, 20.0, 10.0", text(rows, R.id.tvValues));
        assertEquals(String.format("%.2f%%", 75f), text(rows, R.id.tvIncidence));

        click(activity.getWindow().getDecorView(), R.id.btGuide);
        TrackingIncidenceInspectionGrapesGuideActivity guide = next(app, TrackingIncidenceInspectionGrapesGuideActivity.class);
        assertEquals(app.getString(R.string.grapes_guide), guide.getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_tracking_incidence_inspections_save);
        // Confirming this dialog is what makes the upload carry notified = true.
        answer(DialogInterface.BUTTON_POSITIVE); // notify the owner
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.inspection_saved), ShadowToast.getTextOfLatestToast());

        TrackingIncidenceInspectionsDataSource inspections = DatabaseSingleton.getTrackingIncidenceInspectionsDataSource(app);
        Cursor cursor = inspections.getAllTrackingIncidenceInspections();
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        TrackingIncidenceInspection saved = inspections.cursorToTrackingIncidenceInspection(cursor);
        // sync being true shows the save also uploaded the inspection; databaseId is the server's
        // id for it.
        assertTrue(saved.sync);
        assertTrue(saved.name.startsWith("Marta_Puig_"));
        JsonObject uploaded = server.find("tracking_incidence_inspections", saved.databaseId);
        assertEquals(saved.name, Store.text(uploaded, "name"));
        // The server gets ids, not names: Mildew is category 1 and North vineyard is parcel 101.
        assertEquals(1, Store.number(uploaded, "category_id"));
        assertEquals(101, Store.number(uploaded, "parcel_id"));
        assertEquals("true", Store.text(uploaded, "notified"));
        JsonArray grades = uploaded.getAsJsonArray("grades");
        assertEquals(4, grades.size());
        // Grade index 1 is the second reading, 20, which confirms the upload keeps tap order.
        assertEquals("20.0", Store.text(grades.get(1).getAsJsonObject(), "grade"));
        assertEquals("1.8009", Store.text(grades.get(1).getAsJsonObject(), "gps_x"));
        assertEquals("41.6011", Store.text(grades.get(1).getAsJsonObject(), "gps_y"));

        // The list computes the same 75% and 10% from the stored grades rather than from the
        // screen.
        TrackingIncidenceInspectionRow row = (TrackingIncidenceInspectionRow) list().getLvTrackingIncidenceInspections().getAdapter().getItem(0);
        assertEquals(75f, row.incidence, 1e-4);
        assertEquals(10f, row.severity, 1e-4);
    }

    @Test
    public void noCategorySelectedRefusesToSave() {
        TrackingIncidenceInspectionActivity activity = newInspection();
        // A reading alone is not enough: with the spinner still on its prompt, saving shows a
        // toast, the activity stays open and no row is written.
        tap(activity, 5f);
        shadowOf(activity).clickMenuItem(R.id.menu_tracking_incidence_inspections_save);
        assertEquals(app.getString(R.string.no_category_selected), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, DatabaseSingleton.getTrackingIncidenceInspectionsDataSource(app).getAllTrackingIncidenceInspections().getCount());
    }

    @Test
    public void incidenceAndSeverityFigures() {
        // The screen: the mean of the readings and the share of the ones that are not 0.
        TrackingIncidenceInspectionActivity activity = newInspection();
        // Undoing the only reading takes both back to zero.
        tap(activity, 10f);
        // Undoing the only reading leaves zero readings, and both figures show 0 instead of
        // dividing by zero.
        click(activity.getWindow().getDecorView(), R.id.btUndo);
        assertEquals(String.format("%.2f%%", 0f), text(activity, R.id.tvIncidence));
        assertEquals(String.format("%.2f%%", 0f), text(activity, R.id.tvSeverity));

        // Two of the four readings are non-zero, so incidence is 2/4 = 50%; severity is (0.5 +
        // 100) / 4 = 25.125%.
        tap(activity, 0f, 0.5f, 100f, 0f);
        assertEquals(String.format("%.2f%%", 50f), text(activity, R.id.tvIncidence));
        assertEquals(String.format("%.2f%%", 25.125f), text(activity, R.id.tvSeverity));

        // The list: the same from the stored grades; no grades give 0 and 0.
        storeInspection("some", 0, 0, 0.5, 1);
        // An inspection with no grades at all, so the list must give 0 and 0 for it.
        storeInspection("none", 0);
        ListView rows = list().getLvTrackingIncidenceInspections();
        // Each row is matched by its name, so the check does not depend on the list order.
        for (int i = 0; i < 2; i++) {
            TrackingIncidenceInspectionRow row = (TrackingIncidenceInspectionRow) rows.getAdapter().getItem(i);
            boolean some = row.name.equals("some");
            // For some, grades 0, 0.5 and 1 give incidence 2/3 = 66.67% and severity 1.5/3 = 0.5.
            assertEquals(some ? 200f / 3 : 0f, row.incidence, 1e-4);
            assertEquals(some ? 0.5f : 0f, row.severity, 1e-4);
        }
    }

    @Test
    public void viewOneAndNotifyTheOwner() {
        long id = storeInspection("stored", 101, 0, 10, 10, 50);
        // Binds a new service instance, so the earlier one leaves the EventBus, then uploads the
        // unsent inspection; idle waits for that upload to finish.
        TestSupport.bindService(InspectService.class).checkUnsentInspections();
        TestSupport.idle();
        TrackingIncidenceInspection uploaded = DatabaseSingleton.getTrackingIncidenceInspectionsDataSource(app).getTrackingIncidenceInspection(id);
        assertTrue(uploaded.sync);

        click(row(list().getLvTrackingIncidenceInspections(), 0), R.id.ibViewInspection);
        TrackingIncidenceInspectionActivity view = next(app, TrackingIncidenceInspectionActivity.class);
        assertEquals(app.getString(R.string.view_tracking), view.getTitle().toString());
        // The stored grades 0, 10, 10 and 50 rebuild as 4 readings: two in the 10 cell, one in the
        // 50 cell, and 3 of 4 non-zero gives 75%.
        assertEquals("4", text(view, R.id.tvCount));
        assertEquals("2", text(cell(view, 10f), R.id.tvTotalGrapes));
        assertEquals("1", text(cell(view, 50f), R.id.tvTotalGrapes));
        assertEquals(String.format("%.2f%%", 75f), text(view, R.id.tvIncidence));
        assertEquals("Oidium", view.getSpCategory().getSelectedItem().toString());
        assertEquals("North vineyard", view.getSpParcels().getSelectedItem().toString());
        // An opened inspection is read-only: the spinner is disabled, the bottom options are
        // hidden, and the tap below leaves the count at 4.
        assertFalse(view.getSpCategory().isEnabled());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.llBottomOptions).getVisibility());
        tap(view, 5f);
        assertEquals("4", text(view, R.id.tvCount));

        click(view.getWindow().getDecorView(), R.id.btNotify);
        // The notify dialog asks for confirmation; the positive button sends the notification, and
        // idle waits for the server's reply.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(app.getString(R.string.ownerNotified), ShadowToast.getTextOfLatestToast());
        assertEquals("true", Store.text(server.find("tracking_incidence_inspections", uploaded.databaseId), "notified"));
        // After the server accepts the notify, the local row is marked notified as well.
        assertTrue(DatabaseSingleton.getTrackingIncidenceInspectionsDataSource(app).getTrackingIncidenceInspection(id).notified);
    }

    @Test
    public void deleteOne() {
        long first = storeInspection("first", 0, 10, 20);
        storeInspection("second", 0, 30);
        ListView rows = list().getLvTrackingIncidenceInspections();
        assertEquals(2, rows.getAdapter().getCount());
        // The inspection stored later is shown first, so first sits at position 1.
        View row = row(rows, 1);
        assertEquals("first", text(row, R.id.tvTrackingIncidenceInspectionName));

        click(row, R.id.ibRemoveInspection);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("second", text(row(rows, 0), R.id.tvTrackingIncidenceInspectionName));
        assertNull(DatabaseSingleton.getTrackingIncidenceInspectionsDataSource(app).getTrackingIncidenceInspection(first));
        // Removing an inspection also removes its grades: 3 were stored, and only second's single
        // grade remains.
        assertEquals(1, DatabaseSingleton.getTrackingIncidenceGradesDataSource(app).getAllTrackingIncidenceGrades().getCount());
    }
}
