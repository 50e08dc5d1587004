/*
 * Robolectric tests that drive the grape-tracking inspection screens the way a user would. They
 * start from the template list, fill points in the form and take a photo through a simulated
 * camera result. They then check the local database rows and what the Store server received. setUp
 * logs in, grants location and camera, enables GPS, binds InspectService and downloads content
 * before each test. gpsFix, next, row, click and answer each end with TestSupport.idle, so posted
 * work has run before the next assertion. storeInspection writes inspections straight into the
 * database, so the list, view, map and notify tests skip the form.
 */
package net.obrilin.inspect.Tracking;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import net.obrilin.inspect.Model.DataSource.TrackingInspectionDataSource;
import net.obrilin.inspect.Model.Materialization.TrackingInspection;
import net.obrilin.inspect.Model.Materialization.TrackingInspectionGrape;
import net.obrilin.inspect.Model.Materialization.TrackingInspectionGrapeValue;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.TestSupport;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Views.MapTrackingInspectionsActivity;
import net.obrilin.inspect.Views.TrackingInspectionActivity;
import net.obrilin.inspect.Views.TrackingTemplatesActivity;
import net.obrilin.inspect.Views.ViewTrackingInspectionActivity;
import net.obrilin.inspect.Views.ViewTrackingInspectionsListActivity;
import net.obrilin.inspect.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tracking inspections: from the template list with a login's preferences, the
 * downloaded templates and parcels, a GPS fix and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingInspectionsTest {

    // Template 1 of the seed: Eggs (int, field 21), Damage (select Low;Medium;High, 22),
    // Cluster weight (float, 23). Parcel 101 (North vineyard) has its centroid at 41.6010,1.8010.
    private Application app;
    /**
     * The Store that TestSupport.setUp returns. Tests read uploads back from it with find, text
     * and number.
     */
    private Store server;
    /**
     * Server id of the logged-in manager. Inspections stored with technicianId + 1 belong to
     * someone else, and the list and map tests expect them left out.
     */
    private long technicianId;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
        TestSupport.login("manager");
        app = RuntimeEnvironment.getApplication();
        technicianId = Store.number(server.user("manager"), "id");
        // The photos directory must exist before storeInspection writes a photo file there and
        // before the camera result is saved.
        new File(Functions.getPhotosPath(app)).mkdirs();
        // Both permissions are granted up front, so the form's location and camera checks pass in
        // every test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // The GPS provider must be enabled, or gpsFix's simulated locations would not reach
        // listeners on that provider.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TestSupport.bindService(InspectService.class);
        TestSupport.download();
    }


    /**
     * Builds a GPS Location stamped with the current time and hands it to the shadow
     * LocationManager's listeners. It then idles so the app has handled the fix before this
     * returns.
     */
    static void gpsFix(Application app, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        TestSupport.idle();
    }

    /** Starts the activity the app asked for last, as Android would. */
    static <T extends Activity> T next(Application app, Class<T> type) {
        // Takes the intent the app started most recently from the application's queue. The
        // assertion fails the test if a different screen was started. setup() then runs the
        // activity through create, start and resume.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    /**
     * Asks the adapter for a fresh row with no view to reuse, so the row reflects the adapter's
     * current data. Clicks on its children reach the listeners the adapter set.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Clicks the view with the given id under root, then idles so any dialog, screen change or
     * database work it starts has finished.
     */
    static void click(View root, int id) {
        root.findViewById(id).performClick();
        TestSupport.idle();
    }

    /**
     * Clicks a button of the newest dialog. It is cast to the androidx AlertDialog, which the form
     * shows. The button is one of DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    static void answer(int button) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestSupport.idle();
    }

    /**
     * Scans every adapter row for the one whose template name matches exactly.
     */
    private View templateRow(TrackingTemplatesActivity templates, String name) {
        ListView list = templates.getLvTrackingTemplates();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (((TextView) row.findViewById(R.id.tvTrackingTemplateName)).getText().toString().equals(name))
                return row;
        }
        // Reached only when no row matched, so the failure names the missing template.
        throw new AssertionError("no template " + name);
    }

    /**
     * Opens a new inspection on the grape moth template from a freshly built template list. The
     * fix comes after the form exists, so its location listener receives it. Every point saved
     * later carries these coordinates, which is why both uploaded points show 41.6011 and 1.8009.
     */
    private TrackingInspectionActivity newInspection() {
        TrackingTemplatesActivity templates = Robolectric.buildActivity(TrackingTemplatesActivity.class).setup().get();
        click(templateRow(templates, "Grape moth tracking"), R.id.ibNewTracking);
        TrackingInspectionActivity activity = next(app, TrackingInspectionActivity.class);
        gpsFix(app, 41.6011, 1.8009);
        return activity;
    }

    /** The field row of the given type (tvType) in the form's table. */
    private static TableRow field(TableLayout table, String type) {
        // Rows are matched on their tvType text ("int", "select" or "float"), not on their
        // position in the table.
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvType)).getText().toString().equals(type))
                return row;
        }
        throw new AssertionError("no " + type + " field");
    }

    /** The count of an int row: the first child of its llNum, as clearData reads it. */
    static String counter(TableLayout table) {
        // Example: after two ibPlus clicks on a new point, this returns "2".
        return ((TextView) ((ViewGroup) field(table, "int").findViewById(R.id.llNum)).getChildAt(0)).getText().toString();
    }

    private static String counter(TrackingInspectionActivity activity) {
        return counter(activity.getTblInspectionFields());
    }

    /**
     * Makes plus clicks on the int row's ibPlus, selects spinner position damage, and types weight
     * and observations. Positions 2 and 3 are uploaded as Medium and High, so position 1 is Low.
     * Nothing is saved here: btNextGrape or btFinish stores the point.
     */
    private static void fillPoint(TrackingInspectionActivity activity, int plus, int damage, String weight, String observations) {
        TableLayout table = activity.getTblInspectionFields();
        for (int i = 0; i < plus; i++)
            click(field(table, "int"), R.id.ibPlus);
        ((Spinner) field(table, "select").getChildAt(1)).setSelection(damage);
        ((EditText) field(table, "float").getChildAt(1)).setText(weight);
        ((EditText) activity.findViewById(R.id.etObservations)).setText(observations);
    }

    /**
     * Text of a TextView looked up by id in the activity's window.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * An inspection as the form stores it (tracking_template_id holds the template's server id):
     * two points with the three fields and a photo file; returns its local id.
     */
    private long storeInspection(long technician, String name, long parcelId) throws IOException {
        // Example: with name "mine-1", the photo file is mine-1.jpg, which
        // listOfMineAndDeletingOne later expects to be gone.
        TrackingInspection inspection = new TrackingInspection();
        inspection.name = name;
        inspection.technician_id = technician;
        inspection.parcel_id = parcelId;
        // Server id of the template, matching what the form stores.
        inspection.tracking_template_id = 1;
        inspection.datetime = System.currentTimeMillis();
        inspection.photo_path_1 = name + ".jpg";
        try (FileOutputStream out = new FileOutputStream(Functions.getPhotosPath(app) + "/" + inspection.photo_path_1)) {
            // Only the file's existence is checked, so three bytes are enough.
            out.write(new byte[]{1, 2, 3});
        }
        // The returned object carries the new local id, which the points below need.
        inspection = DatabaseSingleton.getTrackingInspectionDataSource(app).createTrackingInspection(inspection);
        // Each point holds latitude, longitude, the int, select and float values, and
        // observations.
        String[][] points = {{"41.6005", "1.8005", "4", "Low", "2.5", "first"}, {"41.6015", "1.8015", "7", "High", "3.1", "second"}};
        for (String[] p : points) {
            // Id 0 before insertion; the data source returns the stored grape with its id.
            TrackingInspectionGrape grape = new TrackingInspectionGrape(0, inspection.id, p[0], p[1], p[5]);
            grape = DatabaseSingleton.getTrackingInspectionGrapesDataSource(app).createTrackingInspectionGrape(grape);
            // Field ids 21, 22 and 23 take p[2], p[3] and p[4]. Each stored inspection therefore
            // adds 2 points and 6 values.
            for (int f = 0; f < 3; f++)
                DatabaseSingleton.getTrackingInspectionGrapeValueDataSource(app).createTrackingInspectionGrapeValue(
                        new TrackingInspectionGrapeValue(0, grape.id, 21 + f, p[2 + f]));
        }
        return inspection.id;
    }

    /**
     * Opens the grape moth template's list of inspections through its ibViewTrackings button.
     */
    private ViewTrackingInspectionsListActivity myList() {
        TrackingTemplatesActivity templates = Robolectric.buildActivity(TrackingTemplatesActivity.class).setup().get();
        click(templateRow(templates, "Grape moth tracking"), R.id.ibViewTrackings);
        return next(app, ViewTrackingInspectionsListActivity.class);
    }

    @Test
    public void newInspectionOfTwoPointsWithAPhotoIsFinishedAndUploaded() {
        TrackingInspectionActivity activity = newInspection();
        assertEquals("Grape moth tracking", text(activity, R.id.tvTrackingTemplate));
        assertTrue(activity.getTrackingName().startsWith("Marta_Puig_"));
        // One table row for each of the template's three fields.
        assertEquals(3, activity.getTblInspectionFields().getChildCount());
        Spinner parcels = activity.getSpParcels();
        // Position 0 is the no-parcel entry and the parcels follow it. Selecting 1 picks North
        // vineyard, so the saved parcel_id below is 101.
        assertEquals(app.getString(R.string.no_parcel), parcels.getItemAtPosition(0).toString());
        assertEquals("North vineyard", parcels.getItemAtPosition(1).toString());
        parcels.setSelection(1);

        // Point 1: counter 2, Medium, 2.5.
        fillPoint(activity, 2, 2, "2.5", "first");
        // btNextGrape stores point 1 and resets the form to the new point "N", with one point
        // counted and the counter back at 0.
        click(activity.getWindow().getDecorView(), R.id.btNextGrape);
        assertEquals("1", text(activity, R.id.tvNumGrapes));
        assertEquals("N", text(activity, R.id.tvCurrentGrape));
        assertEquals("0", counter(activity));
        // Point 2 stays on screen unsaved until btFinish is confirmed.
        fillPoint(activity, 1, 3, "3.0", "second");

        // Item 0 of the photo dialog starts the camera. The test registers bytes at the intent's
        // EXTRA_OUTPUT uri so the app can read a picture there, then returns RESULT_OK.
        click(activity.getWindow().getDecorView(), R.id.btTakePhoto1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(app.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(new byte[]{9, 8, 7, 6}));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        TestSupport.idle();
        assertEquals(View.VISIBLE, activity.getIvPhoto1().getVisibility());

        // Answering No to finishing leaves the second point on screen, not saved.
        click(activity.getWindow().getDecorView(), R.id.btFinish);
        // Answering No must keep point 2's counter (1) and the point count (1) untouched.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1", text(activity, R.id.tvNumGrapes));
        assertEquals("1", counter(activity));

        // Two dialogs follow each other: first finish, then notify the owner. Yes to both yields
        // notified true, both locally and on the server.
        click(activity.getWindow().getDecorView(), R.id.btFinish);
        answer(DialogInterface.BUTTON_POSITIVE); // finish
        answer(DialogInterface.BUTTON_POSITIVE); // notify the owner

        TrackingInspectionDataSource inspections = DatabaseSingleton.getTrackingInspectionDataSource(app);
        Cursor cursor = inspections.getAllTrackingInspections();
        // Exactly one inspection is stored, holding both points.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        TrackingInspection saved = inspections.cursorToTrackingInspection(cursor);
        // sync is already true, so the upload ran while the dialogs were idled.
        assertTrue(saved.sync);
        assertTrue(saved.notified);
        assertEquals(101, saved.parcel_id);
        assertTrue(new File(Functions.getPhotosPath(app) + "/" + saved.photo_path_1).exists());

        // databaseId is the server id written back after the upload. It is the key for
        // server.find.
        JsonObject uploaded = server.find("tracking_inspections", saved.databaseId);
        assertEquals(saved.name, Store.text(uploaded, "name"));
        assertEquals(1, Store.number(uploaded, "tracking_template_id"));
        assertEquals(101, Store.number(uploaded, "parcel_id"));
        assertEquals(technicianId, Store.number(uploaded, "technician_id"));
        assertEquals("true", Store.text(uploaded, "notified"));
        assertTrue(uploaded.getAsJsonObject("files").has("photo_img_path_1"));
        JsonArray grapes = uploaded.getAsJsonArray("grapes");
        assertEquals(2, grapes.size());
        // Both points carry the single fix given in newInspection.
        for (int i = 0; i < 2; i++) {
            JsonObject grape = grapes.get(i).getAsJsonObject();
            assertEquals("41.6011", Store.text(grape, "gps_x"));
            assertEquals("1.8009", Store.text(grape, "gps_y"));
            assertEquals(i == 0 ? "first" : "second", Store.text(grape, "observations"));
            JsonArray values = grape.getAsJsonArray("fields_values");
            assertEquals(3, values.size());
            for (int v = 0; v < 3; v++) {
                JsonObject value = values.get(v).getAsJsonObject();
                // The expected value is found by row i and field_id - 21. Example: field 22 of
                // point 0 gives index 1, so "Medium".
                String expected = new String[][]{{"2", "Medium", "2.5"}, {"1", "High", "3.0"}}[i][(int) Store.number(value, "field_id") - 21];
                assertEquals(expected, Store.text(value, "value"));
            }
        }

        // "Same template" starts the form again on that template, with a new start time.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Choosing "same template" finishes this form and starts another one.
        assertTrue(activity.isFinishing());
        TrackingInspectionActivity again = next(app, TrackingInspectionActivity.class);
        assertEquals("Grape moth tracking", text(again, R.id.tvTrackingTemplate));
        // The new form holds its own positive start time in its bundle.
        assertTrue(again.getCurrentBundle().getLong("datetime") > 0);
    }

    @Test
    public void counterAndDeletingPoints() {
        TrackingInspectionActivity activity = newInspection();
        TableRow counter = field(activity.getTblInspectionFields(), "int");
        click(counter, R.id.ibMinus);
        assertEquals("0", counter(activity));
        click(counter, R.id.ibPlus);
        click(counter, R.id.ibPlus10);
        click(counter, R.id.ibMinus);
        assertEquals("10", counter(activity));

        // Three points with counters 10, 2 and 3; the form then shows the new point N.
        View decor = activity.getWindow().getDecorView();
        // Stores point 1 with counter 10. The loop then stores point 2 (two clicks, "point 2") and
        // point 3 (three clicks, "point 3"), with damage position 0 and an empty weight.
        click(decor, R.id.btNextGrape);
        for (int p = 2; p <= 3; p++) {
            fillPoint(activity, p, 0, "", "point " + p);
            click(decor, R.id.btNextGrape);
        }
        assertEquals("3", text(activity, R.id.tvNumGrapes));
        // The delete bar is hidden while the new point N is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.llDeleteGrape).getVisibility());

        // Two steps back from N: the first shows point 3, the second point 2, whose counter is 2.
        click(decor, R.id.ibPrevious);
        click(decor, R.id.ibPrevious);
        assertEquals("2", text(activity, R.id.tvCurrentGrape));
        assertEquals("2", counter(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llDeleteGrape).getVisibility());

        // Deleting point 2 shows point 1; deleting point 1 shows the next one (was 3) as point 1.
        click(decor, R.id.btDeleteGrape);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", text(activity, R.id.tvCurrentGrape));
        assertEquals("2", text(activity, R.id.tvNumGrapes));
        assertEquals("10", counter(activity));
        click(decor, R.id.btDeleteGrape);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", text(activity, R.id.tvNumGrapes));
        assertEquals("3", counter(activity));
        assertEquals("point 3", text(activity, R.id.etObservations));

        // Deleting the last one leaves the new point, empty.
        click(decor, R.id.btDeleteGrape);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("N", text(activity, R.id.tvCurrentGrape));
        assertEquals("0", text(activity, R.id.tvNumGrapes));
        assertEquals("0", counter(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNextGrape).getVisibility());
        assertEquals(app.getString(R.string.point_removed_correctly), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listOfMineAndDeletingOne() throws IOException {
        // Two inspections of the manager and one of another technician.
        long first = storeInspection(technicianId, "mine-1", 0);
        storeInspection(technicianId, "mine-2", 101);
        storeInspection(technicianId + 1, "someone else's", 0);

        TrackingTemplatesActivity templates = Robolectric.buildActivity(TrackingTemplatesActivity.class).setup().get();
        // The template row counts all three stored inspections, while the list below shows only
        // the two of the logged-in technician.
        assertEquals("3", ((TextView) templateRow(templates, "Grape moth tracking").findViewById(R.id.tvNumTrackings)).getText().toString());

        ViewTrackingInspectionsListActivity list = myList();
        assertEquals("Grape moth tracking", list.getTitle().toString());
        ListView rows = list.getLvInspections();
        assertEquals(2, rows.getAdapter().getCount());
        // Row 1 holds mine-1, so mine-2 comes first.
        View row = row(rows, 1);
        assertEquals("mine-1", ((TextView) row.findViewById(R.id.tvInspectionName)).getText().toString());

        click(row, R.id.ibRemoveInspection);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("mine-2", ((TextView) row(rows, 0).findViewById(R.id.tvInspectionName)).getText().toString());
        // Deleting removes the inspection, its points, their values and its photo.
        assertNull(DatabaseSingleton.getTrackingInspectionDataSource(app).getTrackingInspection(first));
        assertEquals(0, DatabaseSingleton.getTrackingInspectionGrapesDataSource(app).getAllTrackingInspectionGrapesFromInspection(first).getCount());
        // 12 = the two remaining inspections × 2 points × 3 values; mine-1's 6 values are gone.
        assertEquals(12, DatabaseSingleton.getTrackingInspectionGrapeValueDataSource(app).getAllTrackingInspectionGrapeValues().getCount());
        assertFalse(new File(Functions.getPhotosPath(app) + "/mine-1.jpg").exists());
    }

    @Test
    public void viewOneAndStepThroughItsPoints() throws IOException {
        // One inspection on parcel 101, so the view screen names North vineyard.
        storeInspection(technicianId, "mine", 101);
        ViewTrackingInspectionsListActivity list = myList();
        click(row(list.getLvInspections(), 0), R.id.ibViewInspection);
        ViewTrackingInspectionActivity view = next(app, ViewTrackingInspectionActivity.class);

        assertEquals("mine", text(view, R.id.tvTrackingName));
        assertEquals("North vineyard", text(view, R.id.tvParcel));
        assertEquals("Grape moth tracking", text(view, R.id.tvTrackingTemplate));
        String[][] expected = {{"1", "4", "Low", "2.5", "first", "41.6005"}, {"2", "7", "High", "3.1", "second", "41.6015"}};
        // Step 0 shows point 1. The first next shows point 2 (step 1), a second next stays on
        // point 2 (step 2), and previous returns to point 1 (step 3).
        for (int step = 0; step < 4; step++) {
            // next, next (stays on the last), previous
            String[] e = expected[step == 0 || step == 3 ? 0 : 1];
            TableLayout table = view.getTblInspectionFields();
            assertEquals(e[0], text(view, R.id.tvCurrentGrape));
            assertEquals("2", text(view, R.id.tvNumGrapes));
            assertEquals(e[1], counter(table));
            assertEquals(e[2], ((TextView) field(table, "select").findViewById(R.id.tvValue)).getText().toString());
            assertEquals(e[3], ((TextView) field(table, "float").getChildAt(1)).getText().toString());
            assertEquals(e[4], text(view, R.id.tvObservations));
            // The map holds only the current point's marker, placed at that point's latitude.
            Marker marker = view.getMap().getMarkers().get(0);
            assertEquals(1, view.getMap().getMarkers().size());
            assertEquals(Double.parseDouble(e[5]), marker.getPosition().getLatitude(), 1e-9);
            click(view.getWindow().getDecorView(), step < 2 ? R.id.ibNext : R.id.ibPrevious);
        }
    }

    @Test
    public void mapOfMineOpensOne() throws IOException {
        // The other technician's inspection must stay off the map, which is why one marker is
        // expected.
        long id = storeInspection(technicianId, "mine", 0);
        storeInspection(technicianId + 1, "someone else's", 0);
        ViewTrackingInspectionsListActivity list = myList();
        shadowOf(list).clickMenuItem(R.id.menu_view_inspections_map);
        MapTrackingInspectionsActivity mapActivity = next(app, MapTrackingInspectionsActivity.class);
        assertEquals("Grape moth tracking", mapActivity.getTitle().toString());

        MapView mapView = mapActivity.findViewById(R.id.mapView);
        // The second point of mine, where it is drawn (latitude 41.6015, longitude 1.8015).
        TestSupport.tap(mapView, new LatLng(41.6015, 1.8015));
        MapboxMap map = TestSupport.map(mapView);

        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertEquals("mine", marker.getTitle());
        // The info window is added as the MapView's last child.
        View window = mapView.getChildAt(mapView.getChildCount() - 1);
        assertEquals("mine", ((TextView) window).getText().toString());
        window.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The window's click starts the view screen with the local inspection id under
        // "tracking_id".
        assertEquals(id, intent.getLongExtra("tracking_id", 0));
        ViewTrackingInspectionActivity view = Robolectric.buildActivity(ViewTrackingInspectionActivity.class, intent).setup().get();
        TestSupport.idle();
        assertEquals("mine", text(view, R.id.tvTrackingName));
    }

    @Test
    public void notifyTheOwnerOfAnUploadedOne() throws IOException {
        long id = storeInspection(technicianId, "mine", 101);
        // bindService returns the service. After checkUnsentInspections the stored inspection is
        // synced, with notified still false on the server.
        TestSupport.bindService(InspectService.class).checkUnsentInspections();
        TestSupport.idle();
        TrackingInspection uploaded = DatabaseSingleton.getTrackingInspectionDataSource(app).getTrackingInspection(id);
        assertTrue(uploaded.sync);
        assertEquals("false", Store.text(server.find("tracking_inspections", uploaded.databaseId), "notified"));
        // Stored after the upload, so it stays unsent.
        storeInspection(technicianId, "unsent", 101);

        ViewTrackingInspectionsListActivity list = myList();
        ListView rows = list.getLvInspections();
        // Row 1 is the uploaded inspection, whose send-mail button is shown.
        View row = row(rows, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ibSendMail).getVisibility());
        click(row, R.id.ibSendMail);

        assertEquals(app.getString(R.string.ownerNotified), ShadowToast.getTextOfLatestToast());
        assertEquals("true", Store.text(server.find("tracking_inspections", uploaded.databaseId), "notified"));
        assertTrue(DatabaseSingleton.getTrackingInspectionDataSource(app).getTrackingInspection(id).notified);

        // The unsent one bound into that row, as the list recycles rows, has no send-mail button.
        View recycled = rows.getAdapter().getView(0, row, rows);
        assertEquals("unsent", ((TextView) recycled.findViewById(R.id.tvInspectionName)).getText().toString());
        assertEquals(View.GONE, recycled.findViewById(R.id.ibSendMail).getVisibility());
    }
}
