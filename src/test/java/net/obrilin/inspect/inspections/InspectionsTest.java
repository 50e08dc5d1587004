/*
 * Robolectric tests that drive the inspection screens one after another, each built from the
 * intent the previous screen started, and then check three things: the views, the local database
 * read through DatabaseSingleton, and the requests recorded by TestSupport.server().
 * TestSupport.idle() runs after each step that starts background work, so saves, uploads and map
 * loads finish before anything is asserted. Every test starts from the same setup: a reset, a
 * login, the photo folder, then a content download. The package-visible helpers sentValues, field
 * and find, at the end of the class, are also used by InspectionRulesTest. The private local
 * helper inserts extra synced inspections straight into the database when a test needs data the
 * download lacks.
 */
package net.obrilin.inspect.inspections;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import net.obrilin.inspect.Model.DataSource.InspectionsDataSource;
import net.obrilin.inspect.Model.Materialization.Inspections;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.TestSupport;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Utils.Views.MultiSpinner;
import net.obrilin.inspect.Views.InspectionActivity;
import net.obrilin.inspect.Views.InspectionTemplatesActivity;
import net.obrilin.inspect.Views.MainMapActivity;
import net.obrilin.inspect.Views.MapInspection;
import net.obrilin.inspect.Views.MapInspections;
import net.obrilin.inspect.Views.MapsActivity;
import net.obrilin.inspect.Views.ViewInspectionActivity;
import net.obrilin.inspect.Views.ViewInspectionsListActivity;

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
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inspections through the app's screens, its database and the stand-in server,
 * for the seed user "manager" (technician 1) after a content download.
 */
@RunWith(RobolectricTestRunner.class)
public class InspectionsTest {

    private Application app;
    /**
     * Read after the download, so tests can look up the downloaded rows by name, by server id
     * (such as "501") or by local id.
     */
    private InspectionsDataSource inspections;

    @Before
    public void setUp() {
        TestSupport.setUp();
        TestSupport.login("manager");
        app = RuntimeEnvironment.getApplication();
        // The photo folder a login creates (LoginWS)
        new File(Functions.getPhotosPath(app)).mkdirs();
        // Fills the database the screens read: two templates, and two Vineyard visit inspections,
        // Visit north (501) and Visit south (502), which every count below starts from.
        TestSupport.download();
        inspections = DatabaseSingleton.getInspectionsDataSource(app);
    }

    @Test
    public void templateListShowsTemplatesWithTheirInspectionCounts() {
        // Robolectric denies permissions unless they are granted, so they are granted before the
        // main map is set up for a logged-in user.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        MainMapActivity main = Robolectric.buildActivity(MainMapActivity.class,
                new Intent(app, MainMapActivity.class).putExtra("source", "logged")).setup().get();
        TestSupport.idle();
        main.findViewById(R.id.fab_inspect_menu_inspection_templates).performClick();
        // Robolectric records started activities instead of running them. Building the recorded
        // intent makes the template list receive exactly the extras that the menu button set.
        InspectionTemplatesActivity activity = Robolectric.buildActivity(InspectionTemplatesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = activity.getLvInspectionTemplates();

        // Two downloaded templates. The counts read 2 for Vineyard visit's two inspections and 0
        // for Orchard check.
        assertEquals(2, list.getAdapter().getCount());
        View vineyard = row(list, "Vineyard visit");
        assertEquals("2", text(vineyard, R.id.tvNumInspections));
        assertEquals("0", text(row(list, "Orchard check"), R.id.tvNumInspections));

        vineyard.findViewById(R.id.ibViewInspections).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewInspectionsListActivity.class.getName(), intent.getComponent().getClassName());
        // The template's server id 1 is passed on, not its local row id.
        assertEquals(1, intent.getLongExtra("database_inspection_template_id", 0));
    }

    @Test
    public void newInspectionIsPickedOnTheMapFilledInSavedAndUploaded() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.5915);
        fix.setLongitude(1.8120);
        // Simulated before MapsActivity is built, so a fix already exists when the map screen
        // starts.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);

        InspectionTemplatesActivity templates = Robolectric.buildActivity(InspectionTemplatesActivity.class).setup().get();
        row(templates.getLvInspectionTemplates(), "Vineyard visit").findViewById(R.id.ibNewInspection).performClick();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, shadowOf(templates).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        // The user pans the map under the crosshair to the South vineyard
        TestSupport.map((MapView) maps.findViewById(R.id.mapView)).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.5911, 1.8112), 18));
        // With follow off, a newer fix still becomes the inspection's GPS position
        Location newer = new Location(LocationManager.GPS_PROVIDER);
        newer.setLatitude(41.5917);
        newer.setLongitude(1.8123);
        // After the pan, this second fix must become x_gps/y_gps (1.8123, 41.5917), while x/y keep
        // the camera target (1.8112, 41.5911). Both are asserted after the save.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(newer);
        TestSupport.idle();
        // Continue passes the crosshair point, the fix and the template on to InspectionActivity
        // in the next started intent.
        shadowOf(maps).clickMenuItem(R.id.menu_maps_continue);

        // Bound before the form is built, so a save can hand the inspection to InspectService for
        // upload. InspectionRulesTest binds it again before each form it builds.
        TestSupport.bindService(InspectService.class);
        InspectionActivity form = Robolectric.buildActivity(InspectionActivity.class, shadowOf(maps).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        assertEquals("Vineyard visit", form.getTvInspectionTemplate().getText().toString());
        assertTrue(form.getInspectionName().startsWith("Marta_Puig_"));
        // The camera target lies in the South vineyard, so it is preselected. Its id 102 is
        // checked on the saved row and in the upload.
        assertEquals("South vineyard", form.getSpParcels().getSelectedItem().toString());
        // One row per template field, ids 11 to 16.
        assertEquals(6, form.getTblInspectionFields().getChildCount());

        form.setInspectionName("Visit with photo");
        // Index 3 of the stage select is stored and sent as "Veraison" for field 11.
        find(field(form, "Stage"), Spinner.class).setSelection(3);
        find(field(form, "Pests seen"), MultiSpinner.class).performClick();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        // Items 0 and 2 are checked. The value is saved and sent joined by ';' as "Mildew;Moth".
        shadowOf(choices).clickOnItem(0);
        shadowOf(choices).clickOnItem(2);
        choices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Index 1 is the row's input. Index 0 is the field's name label, found first in the
        // depth-first walk.
        find(field(form, "Notes"), TextView.class, 1).setText("Some spots");
        find(field(form, "Vines counted"), TextView.class, 1).setText("40");
        find(field(form, "Leaf wetness"), TextView.class, 1).setText("0.5");
        find(field(form, "Next visit"), TextView.class, 1).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 5 appears as "06" in the dd/MM/yyyy value of
        // field 16.
        picker.updateDate(2024, 5, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        // A photo from the camera: the camera writes into the MediaStore entry the app passed it
        form.findViewById(R.id.btTakePhoto1).performClick();
        // Item 0 of the photo source dialog picks the camera, which the next assertion confirms by
        // the capture action.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Registering bytes for the output Uri plays the camera's part. When the form reads that
        // Uri after RESULT_OK, it gets the PNG from the app's resources, and the assertion on
        // photo_path_1 below expects it to be stored as a file in the photo folder.
        shadowOf(app.getContentResolver()).registerInputStream(output,
                new ByteArrayInputStream(Files.readAllBytes(Paths.get("src/main/res/drawable/ic_nophoto.png"))));
        // The result carries no data Intent, so the form has to rely on the Uri it passed in
        // EXTRA_OUTPUT.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, form.getIvPhoto1().getVisibility());
        assertEquals(View.GONE, form.getBtTakePhoto1().getVisibility());

        // Checked here, so the upload carries owner_visible "true".
        form.findViewById(R.id.cbxOwnerVisible).performClick();
        form.findViewById(R.id.btSave).performClick();
        // Lets both the local save and InspectService's upload finish before the database and the
        // server are read.
        TestSupport.idle();

        // Stored locally, then uploaded by InspectService: the server's id comes back
        Inspections saved = inspections.getInspectionFromName("Visit with photo");
        // The most recent inspection posted to the server, with the id the server assigned.
        JsonObject sent = TestSupport.server().last("inspections");
        assertTrue(saved.sync);
        // The server's id comes back as a string and is stored as the local row's databaseId.
        assertEquals(Long.parseLong(sent.get("id").getAsString()), saved.databaseId);
        assertEquals(102, saved.parcel_id);
        assertEquals(1, saved.technician_id);
        // x/y come from the camera target, so they are compared within 0.001. The GPS strings
        // below must match exactly.
        assertEquals(41.5911, Double.parseDouble(saved.y), 0.001);
        assertEquals(1.8112, Double.parseDouble(saved.x), 0.001);
        assertEquals("41.5917", saved.y_gps);
        assertEquals("1.8123", saved.x_gps);
        // photo_path_1 holds a file name relative to the photo folder that setUp created.
        assertTrue(new File(Functions.getPhotosPath(app) + "/" + saved.photo_path_1).exists());
        assertEquals("Visit with photo", sent.get("name").getAsString());
        assertEquals(102, sent.get("parcel_id").getAsLong());
        assertEquals(saved.x, sent.get("x").getAsString());
        assertEquals(saved.y_gps, sent.get("y_gps").getAsString());
        assertEquals("true", sent.get("owner_visible").getAsString());
        // A plain save does not notify, unlike btSaveNotify in InspectionRulesTest, which sends
        // "true".
        assertEquals("false", sent.get("notified").getAsString());
        assertTrue(sent.getAsJsonObject("files").has("photo_img_path_1"));
        // Each field type's value, as stored and as sent
        Map<Long, String> expected = new HashMap<>();
        expected.put(11L, "Veraison");
        expected.put(12L, "Mildew;Moth");
        expected.put(13L, "Some spots");
        expected.put(14L, "40");
        expected.put(15L, "0.5");
        expected.put(16L, "15/06/2024");
        // Field 11 is a select, 12 a multi select, 13 text, 14 an integer, 15 a decimal and 16 a
        // date, and each one is checked both in the upload and in the stored field values.
        assertEquals(expected, sentValues(sent));
        for (Map.Entry<Long, String> value : expected.entrySet())
            assertEquals(value.getValue(), DatabaseSingleton.getInspectionsFieldsValuesDataSource(app)
                    .getInspectionsFieldsValueFromTemplateField(value.getKey(), saved.id).value);
        // The next step is offered: another inspection with this template or another one
        assertEquals(app.getString(R.string.doInspectionSameTemplate),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());

        // The server lists it (inspections/android/get): a refresh keeps one row for it
        TestSupport.download();
        // After the upload the server lists this inspection too. The count of 3 is the two
        // downloaded plus this one, so the server's copy, which has the same id, adds no fourth
        // row.
        assertEquals(3, inspections.getInspectionsFromTemplate(1).getCount());
    }

    @Test
    public void inspectionListOpensPhotosAndDeletesAnInspection() {
        // Parcel 101 is the North vineyard, and its point and fix are the same.
        Inspections withPhoto = local("Photo visit", 101, "1.8011", "41.6012", "1.8011", "41.6012");
        withPhoto.photo_path_1 = "photo1.png";
        // The photo name is set after createInspection has given the row its local id, so an
        // update stores it on that same row.
        inspections.updateInspection(withPhoto);
        File photo = new File(Functions.getPhotosPath(app), "photo1.png");
        try {
            // A real file under the stored name, so the test can check both the view intent and
            // the file's deletion. The IOException is wrapped because this test declares no
            // throws.
            Files.copy(Paths.get("src/main/res/drawable/ic_nophoto.png"), photo.toPath());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        ViewInspectionsListActivity activity = Robolectric.buildActivity(ViewInspectionsListActivity.class, templateIntent(ViewInspectionsListActivity.class)).setup().get();
        ListView list = activity.getLvInspections();
        assertEquals("Vineyard visit", activity.getTitle().toString());
        // The two downloaded inspections plus the one inserted above.
        assertEquals(3, list.getAdapter().getCount());

        View row = row(list, "Photo visit");
        row.findViewById(R.id.ivMainPhoto).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The photo opens through ACTION_VIEW on a file Uri of its path in the photo folder.
        assertEquals(Uri.fromFile(photo).toString(), view.getData().toString());

        row.findViewById(R.id.ibRemoveInspection).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(2, list.getAdapter().getCount());
        assertNull(inspections.getInspection(withPhoto.id));
        // Deleting an inspection removes its database row, its list row and its photo file.
        assertFalse(photo.exists());

        row(list, "Visit north").findViewById(R.id.ibViewInspection).performClick();
        assertEquals(ViewInspectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_view_inspections_map);
        assertEquals(MapInspections.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viewInspectionShowsTemplateParcelAndFieldValues() {
        Inspections north = inspections.getInspectionFromDatabaseId("501");
        Intent intent = new Intent(app, ViewInspectionActivity.class)
                .putExtra("inspection_id", north.id).putExtra("database_inspection_template_id", 1L);
        ViewInspectionActivity activity = Robolectric.buildActivity(ViewInspectionActivity.class, intent).setup().get();

        assertEquals("Visit north", activity.getTitle().toString());
        assertEquals("Vineyard visit", text(activity.getWindow().getDecorView(), R.id.tvInspectionTemplate));
        assertEquals("North vineyard", text(activity.getWindow().getDecorView(), R.id.tvParcelname));
        TableLayout table = activity.getTblInspectionFields();
        assertEquals(6, table.getChildCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++)
            rows.add(find(table.getChildAt(i), TextView.class, 0).getText() + "=" + find(table.getChildAt(i), TextView.class, 1).getText());
        // The message lists all rows on failure. Multi select and date values are shown in their
        // stored form.
        assertTrue(rows.toString(), rows.contains("Pests seen=Mildew;Moth") && rows.contains("Next visit=15/06/2024"));
        // Visit north has no photo, so the no-photos text is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoPhotos).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.menu_view_inspection_map);
        // The map menu passes this inspection's local id on to the single-inspection map.
        assertEquals(north.id, shadowOf(activity).getNextStartedActivity().getLongExtra("inspection_id", 0));
    }

    @Test
    public void mapOfOneInspectionShowsItsPointAndGpsFix() {
        // Point and fix in one place: one marker, the camera on it (latitude y, longitude x)
        MapInspection one = mapOf(inspections.getInspectionFromDatabaseId("501").id);
        MapboxMap map = TestSupport.map(one.getMapView());
        // Latitude comes from y and longitude from x. Equal point and fix give a single marker at
        // 41.6012, 1.8011.
        assertEquals(1, map.getMarkers().size());
        assertEquals(41.6012, map.getCameraPosition().target.getLatitude(), 1e-6);
        assertEquals(1.8011, map.getCameraPosition().target.getLongitude(), 1e-6);

        // Point and fix apart: two markers and the camera framing both
        MapInspection two = mapOf(local("Apart", 101, "1.8005", "41.6005", "1.8015", "41.6015").id);
        map = TestSupport.map(two.getMapView());
        assertEquals("Apart", two.getTitle().toString());
        assertEquals(2, map.getMarkers().size());
        assertEquals(new LatLng(41.6005, 1.8005), map.getMarkers().get(0).getPosition());
        assertEquals(41.601, map.getCameraPosition().target.getLatitude(), 1e-6);
        assertEquals(1.801, map.getCameraPosition().target.getLongitude(), 1e-6);

        // Saved with "No parcel" (id 0): both markers still, no outline
        MapInspection loose = mapOf(local("Loose", 0, "1.8030", "41.6030", "1.8012", "41.6012").id);
        assertEquals(2, TestSupport.map(loose.getMapView()).getMarkers().size());
    }

    @Test
    public void mapOfTemplateInspectionsShowsMineOrAllAndOpensOne() {
        MapInspections activity = Robolectric.buildActivity(MapInspections.class, templateIntent(MapInspections.class)).setup().get();
        TestSupport.idle();
        MapView mapView = activity.findViewById(R.id.mapView);
        MapboxMap map = TestSupport.map(mapView);
        LatLng north = new LatLng(41.6012, 1.8011);
        LatLng south = new LatLng(41.5911, 1.8112);
        // By default the layer shows only this technician's inspections: the north visit is drawn
        // and the south visit, by another technician, is not.
        assertEquals(1, shown(map, north));
        assertEquals(0, shown(map, south));

        MenuItem visibility = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_map_inspections_visibility_user);
        // The visibility item switches to every technician's inspections, so both points are then
        // drawn.
        activity.onOptionsItemSelected(visibility);
        assertEquals(1, shown(map, north));
        assertEquals(1, shown(map, south));

        // A tap on the South visit (another technician's) gives a marker whose window opens it
        TestSupport.tap(mapView, south);
        assertEquals("Visit south", map.getMarkers().get(0).getTitle());
        // The info window is found among the map view's TextViews by its text, and a click on it
        // opens that inspection.
        for (View window : children(mapView, TextView.class)) {
            if (((TextView) window).getText().toString().equals("Visit south"))
                window.performClick();
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewInspectionActivity.class.getName(), intent.getComponent().getClassName());
        // The started screen gets the local id of server inspection 502.
        assertEquals(inspections.getInspectionFromDatabaseId("502").id, intent.getLongExtra("inspection_id", 0));
    }

    @Test
    public void notifyOwnerFromTheList() {
        ViewInspectionsListActivity activity = Robolectric.buildActivity(ViewInspectionsListActivity.class, templateIntent(ViewInspectionsListActivity.class)).setup().get();
        row(activity.getLvInspections(), "Visit north").findViewById(R.id.ibSendMail).performClick();
        TestSupport.idle();

        // The notification reaches the server's record 501 and the local row, and a toast confirms
        // it.
        assertEquals("true", TestSupport.server().find("inspections", 501).get("notified").getAsString());
        assertTrue(inspections.getInspectionFromDatabaseId("501").notified);
        assertEquals(app.getString(R.string.ownerNotified), ShadowToast.getTextOfLatestToast());
    }

    // --- helpers shared with InspectionRulesTest ---


    /** The field values a posted inspection carried, by template field id. */
    static Map<Long, String> sentValues(JsonObject inspection) {
        // Keys are field_id read as long and values are read as strings. A repeated field_id keeps
        // the value that comes later in the array.
        Map<Long, String> values = new HashMap<>();
        JsonArray fields = inspection.getAsJsonArray("fields");
        for (int i = 0; i < fields.size(); i++)
            values.put(fields.get(i).getAsJsonObject().get("field_id").getAsLong(), fields.get(i).getAsJsonObject().get("value").getAsString());
        return values;
    }

    /** The form's row of the named template field. */
    static View field(InspectionActivity form, String name) {
        // Rows are matched by the exact text of tvNameField. The AssertionError names the missing
        // field, so the test fails with that name.
        TableLayout table = form.getTblInspectionFields();
        for (int i = 0; i < table.getChildCount(); i++) {
            if (text(table.getChildAt(i), R.id.tvNameField).equals(name))
                return table.getChildAt(i);
        }
        throw new AssertionError("no field " + name);
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Returns the first view of the type, which for a form row is usually its label.
        return find(root, type, 0);
    }

    /** The n-th view of the type under root, depth first. */
    static <T extends View> T find(View root, Class<T> type, int n) {
        // A preorder walk that counts root itself when it has the type. An n past the matches
        // throws from found.get.
        List<View> found = new ArrayList<>();
        collect(root, type, found);
        return type.cast(found.get(n));
    }

    private static List<View> children(View root, Class<? extends View> type) {
        List<View> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    /**
     * Adds the view before its children, which sets the order that find and children index by.
     */
    private static void collect(View view, Class<? extends View> type, List<View> found) {
        if (type.isInstance(view))
            found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /**
     * Assumes the id exists under root and names a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list row whose text includes the given text. */
    private static View row(ListView list, String text) {
        // getView with a null convertView builds a fresh row each time. A row matches only when
        // one of its TextViews' whole text equals the given text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            List<View> texts = new ArrayList<>();
            collect(row, TextView.class, texts);
            for (View t : texts) {
                if (((TextView) t).getText().toString().equals(text))
                    return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** How many inspections the inspections layer draws at the point. */
    private static int shown(MapboxMap map, LatLng at) {
        // Projects the point to the screen and counts the rendered features of
        // inspections-name-layer there, so a count of 0 means the layer hides that inspection.
        return map.queryRenderedFeatures(map.getProjection().toScreenLocation(at), "inspections-name-layer").size();
    }

    private MapInspection mapOf(long inspectionId) {
        MapInspection activity = Robolectric.buildActivity(MapInspection.class,
                new Intent(app, MapInspection.class).putExtra("inspection_id", inspectionId)).setup().get();
        // Lets the map load and draw before callers read markers and the camera.
        TestSupport.idle();
        return activity;
    }

    /** An intent with the extras the template list gives for Vineyard visit. */
    private Intent templateIntent(Class<? extends Activity> screen) {
        // Looks up the local id of the template whose server id is 1.
        long templateId = DatabaseSingleton.getInspectionTemplatesDataSource(app).getInspectionTemplateFromDatabaseId(1).id;
        return new Intent(app, screen).putExtra("inspection_template_id", templateId).putExtra("database_inspection_template_id", 1L);
    }

    /** A synced Vineyard visit inspection of the given parcel (101: North vineyard) by this technician. */
    private Inspections local(String name, long parcelId, String x, String y, String xGps, String yGps) {
        // Stored for technician 1 with the same datetime the form tests use. The returned row
        // carries the local id that createInspection assigns.
        Inspections inspection = new Inspections();
        inspection.name = name;
        inspection.inspection_template_id = 1;
        inspection.parcel_id = parcelId;
        inspection.technician_id = 1;
        inspection.x = x;
        inspection.y = y;
        inspection.x_gps = xGps;
        inspection.y_gps = yGps;
        inspection.datetime = 1717236000L;
        // Marked as synced, like downloaded rows.
        inspection.sync = true;
        return inspections.createInspection(inspection);
    }
}
