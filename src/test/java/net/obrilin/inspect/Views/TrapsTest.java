/*
 * Robolectric tests of the trap screens: categories, a category's traps, a trap's templates and
 * history, the inspection form, and the map screen for placing, moving or opening traps. setUp
 * logs in, makes the photos directory, downloads the seed content and binds InspectService, so
 * each test starts with traps and inspections in the database. The tests move between screens with
 * start and next, which build the started activity from its intent and idle. They read results
 * back from views (rows, cells), from the Store server (last, find, list) and from the data
 * sources. takePhoto and jpeg feed the camera flow with a real JPEG.
 */
package net.obrilin.inspect.Views;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import net.obrilin.inspect.Model.DataSource.TrackingTrapDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapInspectionDataSource;
import net.obrilin.inspect.Model.Materialization.TrackingTrap;
import net.obrilin.inspect.Model.Materialization.TrackingTrapInspection;
import net.obrilin.inspect.Model.Materialization.TrackingTrapTrapTemplate;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.TestSupport;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Traps (control points): each test starts at the categories screen after a login and
 * the content download, walks the screens as a user would and lets the app upload to the stand-in
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class TrapsTest {

    /**
     * The application, used for permissions, the photos path, strings and the data sources.
     */
    private Application app;
    /**
     * The Store from TestSupport.setUp, which receives everything the app uploads.
     */
    private Store server;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
        TestSupport.login("manager");
        app = RuntimeEnvironment.getApplication();
        new File(Functions.getPhotosPath(app)).mkdirs(); // as LoginWS does
        TestSupport.download();
        // Bound after the download, so its uploads work on the downloaded rows.
        TestSupport.bindService(InspectService.class);
    }

    @Test
    public void categoriesShowHowManyTrapsTheyHave() {
        // Each entry joins a category's name and its trap count. Example: "Chromatic traps 1" is
        // name "Chromatic traps" with 1 trap.
        ListView list = categories().getLvTrackingTrapCategories();
        assertEquals(Arrays.asList("Chromatic traps 1", "Pheromone traps 2"),
                rows(list, R.id.tvTrackingTrapCategoryName, R.id.tvNumInspections));
    }

    @Test
    public void aCategoryListsItsTrapsWithTheirInspectionCounts() {
        // Category row 1 is the pheromone category. Its traps are shown with their inspection
        // counts.
        TrackingTrapActivity traps = traps(1);
        assertEquals("Pheromone traps", traps.getTitle().toString());
        assertEquals(Arrays.asList("Trap N1 3", "Trap S1 0"),
                rows(traps.getLvTrackingTraps(), R.id.tvTrackingTrapName, R.id.tvNumInspections));
    }

    @Test
    public void trapsAreSortedByDistanceWhenThePositionIsKnownAndThoseWithoutOneComeLast() {
        // A trap with no gps_x or gps_y, placed in the category that traps(1) opens.
        TrackingTrap noPosition = new TrackingTrap();
        noPosition.name = "Trap X";
        noPosition.tracking_trap_category_id = 1;
        DatabaseSingleton.getTrackingTrapDataSource(app).createTrackingTrap(noPosition);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location nearS1 = new Location(LocationManager.GPS_PROVIDER);
        nearS1.setLatitude(41.5915);
        nearS1.setLongitude(1.8110);
        nearS1.setTime(System.currentTimeMillis());
        // The fix sits near Trap S1 and is given before traps(1) builds the list. S1 comes first,
        // N1 second, and the trap with no position last.
        shadowOf(locationManager).simulateLocation(nearS1);

        assertEquals(Arrays.asList("Trap S1", "Trap N1", "Trap X"), rows(traps(1).getLvTrackingTraps(), R.id.tvTrackingTrapName));
    }

    @Test
    public void aTrapWithSeveralTemplatesLetsTheUserChooseOne() {
        // Row 1 of S1's template list is "Sticky count". Its three fields fill the form's table.
        TrackingTrapInspectionActivity form = newInspectionOfTrapS1(1);

        assertEquals("Trap S1", ((TextView) form.findViewById(R.id.tvInspectionTrap)).getText().toString());
        assertEquals("Sticky count", ((TextView) form.findViewById(R.id.tvInspectionTemplate)).getText().toString());
        assertEquals("Pheromone traps", ((TextView) form.findViewById(R.id.tvInspectionCategory)).getText().toString());
        assertEquals(Arrays.asList("Insects", "Coverage", "Changed on"), rows(form.getTblInspectionFields(), R.id.tvNameField));
    }

    @Test
    public void aValueOutsideTheFieldsThresholdsIsMarkedAsTheUserLeavesTheField() {
        TableLayout fields = newInspectionOfTrapS1(1).getTblInspectionFields();
        // The inputs are found by tag, a Long holding the field id.
        EditText insects = (EditText) fields.findViewWithTag(34L);
        EditText coverage = (EditText) fields.findViewWithTag(35L);

        // Moving focus to coverage triggers the check on insects. "60" and "-1" get the error ">0
        // <50", while "50" clears it. The value is passed as the assertion message.
        for (String value : new String[]{"60", "-1", "50"}) {
            insects.requestFocus();
            insects.setText(value);
            coverage.requestFocus();
            assertEquals(value, value.equals("50") ? null : ">0    <50", insects.getError() == null ? null : insects.getError().toString());
        }
    }

    @Test
    public void anInspectionWithValuesAndAPhotoIsSavedAndUploaded() throws IOException {
        // Trap N1's history menu starts a new inspection on its one template.
        ViewTrackingTrapActivity history = historyOfTrapN1();
        shadowOf(history).clickMenuItem(R.id.menu_tracking_trap_inspections_new);
        TrackingTrapInspectionActivity form = next(history, TrackingTrapInspectionActivity.class);
        TableLayout fields = form.getTblInspectionFields();
        ((EditText) fields.findViewWithTag(31L)).setText("25");
        ((Spinner) fields.findViewWithTag(32L)).setSelection(2);
        ((EditText) fields.findViewWithTag(33L)).setText("Lure fine");
        ((EditText) form.findViewById(R.id.etInspectionObservations)).setText("Many moths");
        takePhoto(form);
        // A removed photo's slot takes a new one: the finger reaches its take-photo button again
        TestSupport.touch(form.findViewById(R.id.ibRemovePhoto1), false);
        // The second photo replaces the one removed just before, and the slot ends up visible.
        takePhoto(form);
        assertEquals(View.VISIBLE, form.getIvPhoto1().getVisibility());

        // Saving stores the inspection and uploads it; the idle lets the upload finish.
        form.findViewById(R.id.btSave).performClick();
        TestSupport.idle();

        // last returns the newest upload. fieldValues orders its values by field ids 31, 32 and
        // 33, so spinner position 2 shows as "Yes".
        JsonObject sent = server.last("tracking_trap_inspections");
        assertEquals(201, Store.number(sent, "tracking_trap_id"));
        assertEquals("Many moths", Store.text(sent, "observations"));
        assertTrue(Store.text(sent, "name").startsWith("Marta_Puig_"));
        assertEquals("[25, Yes, Lure fine]", fieldValues(sent).toString());
        assertTrue(sent.getAsJsonObject("files").has("photo_img_path_1"));
        // The local row is found by the server id the upload wrote back. sync true shows the
        // upload was recorded.
        TrackingTrapInspection saved = DatabaseSingleton.getTrackingTrapInspectionDataSource(app)
                .getTrackingTrapInspectionFromDatabaseId(String.valueOf(Store.number(sent, "id")));
        assertTrue(saved.sync);
        assertTrue(new File(Functions.getPhotosPath(app), saved.photo_path_1).exists());
        // back on the trap's history, which now holds four inspections between header and summary
        assertEquals(6, next(form, ViewTrackingTrapActivity.class).getTlInspections().getChildCount());
    }

    @Test
    public void anInspectionOfATrapNotYetUploadedGoesUpWithTheTrapsNewServerId() {
        // Two traps made on the device with sync_create_pending set. Each is linked to template 1
        // through its local id, because neither has a server id yet.
        for (String name : new String[]{"Trap N2", "Trap N3"}) {
            TrackingTrap trap = new TrackingTrap();
            trap.name = name;
            trap.tracking_trap_category_id = 1;
            trap.gps_x = "1.8010";
            trap.gps_y = "41.6015";
            trap.sync_create_pending = true;
            trap = DatabaseSingleton.getTrackingTrapDataSource(app).createTrackingTrap(trap);
            TrackingTrapTrapTemplate link = new TrackingTrapTrapTemplate();
            link.tracking_trap_template_id = 1;
            link.tracking_trap_internal_id = trap.id;
            DatabaseSingleton.getTrackingTrapTrapTemplatesDataSource(app).createTrackingTrapTrapTemplate(link);
        }

        TrackingTrapActivity traps = traps(1);
        row(traps.getLvTrackingTraps(), 2).performClick(); // the list runs by name: N1, N2, N3, S1
        ViewTrackingTrapActivity history = next(traps, ViewTrackingTrapActivity.class);
        shadowOf(history).clickMenuItem(R.id.menu_tracking_trap_inspections_new);
        TrackingTrapInspectionActivity form = next(history, TrackingTrapInspectionActivity.class);
        assertEquals("Trap N3", ((TextView) form.findViewById(R.id.tvInspectionTrap)).getText().toString());
        ((EditText) form.getTblInspectionFields().findViewWithTag(31L)).setText("3");
        // Saving uploads the pending trap before its inspection. The inspection's tracking_trap_id
        // then matches the id the server gave Trap N3.
        form.findViewById(R.id.btSave).performClick();
        TestSupport.idle();

        JsonObject uploadedTrap = server.last("tracking_traps");
        assertEquals("Trap N3", Store.text(uploadedTrap, "name"));
        assertEquals(Store.number(uploadedTrap, "id"), Store.number(server.last("tracking_trap_inspections"), "tracking_trap_id"));
    }

    @Test
    public void aTrapsHistoryShowsItsInspectionsSummaryChartAndImages() throws IOException {
        // A real JPEG saved as the photo of the seed inspection with server id 601.
        File photo = new File(Functions.getPhotosPath(app), "week22.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(jpeg());
        out.close();
        TrackingTrapInspectionDataSource inspections = DatabaseSingleton.getTrackingTrapInspectionDataSource(app);
        TrackingTrapInspection week22 = inspections.getTrackingTrapInspectionFromDatabaseId("601");
        week22.photo_path_1 = photo.getName();
        inspections.updateTrackingTrapInspection(week22);

        ViewTrackingTrapActivity history = historyOfTrapN1();

        assertEquals("Moth count", ((TextView) history.findViewById(R.id.tvTemplateName)).getText().toString());
        TableLayout table = history.getTlInspections();
        // A header row, three inspection rows and a summary row.
        assertEquals(5, table.getChildCount());
        assertEquals("[Moths, Lure changed, Notes, Observations, Date, Images]", cells((TableRow) table.getChildAt(0)).toString());
        // Only the first five cells are compared, since the sixth holds the images. The date is
        // built with the same getDate pattern, so the time zone matches.
        assertEquals(Arrays.asList("5", "No", "", "", Functions.getDate(1716796800000L, "dd/MM/yyyy HH:mm")),
                cells((TableRow) table.getChildAt(1)).subList(0, 5));
        // Row 4 is the summary, holding incidence (I) and severity (S) as percentages.
        assertEquals("I: 66.67%\nS: 5.67%", cells((TableRow) table.getChildAt(4)).get(0));
        assertEquals(View.VISIBLE, history.getChInspections().getVisibility());

        ((TableRow) table.getChildAt(1)).getChildAt(5).performClick();
        ViewTrackingTrapInspectionImagesActivity images = next(history, ViewTrackingTrapInspectionImagesActivity.class);
        assertEquals("Trap N1 week 22", images.getTitle().toString());
        assertNotNull(((ImageView) images.findViewById(R.id.ivPhoto1)).getDrawable());
        assertNull(((ImageView) images.findViewById(R.id.ivPhoto2)).getDrawable());
    }

    @Test
    public void aTrapMovedOnTheMapIsStoredAndUploaded() {
        ViewTrackingTrapActivity history = historyOfTrapN1();
        // btUpdateLocation opens the map screen to pick the trap's new position.
        history.findViewById(R.id.btUpdateLocation).performClick();
        NewTrackingTrapMapActivity mapScreen = next(history, NewTrackingTrapMapActivity.class);
        // The camera target is the point that continue takes as the new location.
        map(mapScreen).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.6050, 1.8050), 18));

        // Continue stores the new location and uploads it. The idle lets that upload finish.
        shadowOf(mapScreen).clickMenuItem(R.id.menu_maps_continue);
        TestSupport.idle();

        assertEquals(app.getString(R.string.location_updated), ShadowToast.getTextOfLatestToast());
        assertTrue(mapScreen.isFinishing());
        // 201 is Trap N1's server id. gps_y holds the latitude and gps_x the longitude, and both
        // must fall within 0.0005 of the target.
        JsonObject trap = server.find("tracking_traps", 201);
        assertEquals(41.6050, Double.parseDouble(Store.text(trap, "gps_y")), 0.0005);
        assertEquals(1.8050, Double.parseDouble(Store.text(trap, "gps_x")), 0.0005);
        // The move is also recorded once in trap_moves, and the pending flag is cleared after the
        // upload.
        assertEquals(1, server.list("trap_moves").size());
        assertFalse(DatabaseSingleton.getTrackingTrapDataSource(app).getTrackingTrapFromDatabaseId(201).sync_location_pending);
    }

    @Test
    public void aNewTrapIsCreatedAtThePickedPointUploadedAndListed() throws Exception {
        TrackingTrapCategoriesActivity categories = categories();
        categories.findViewById(R.id.fab_tracking_trap_categories_menu_new_trap).performClick();
        NewTrackingTrapMapActivity mapScreen = next(categories, NewTrackingTrapMapActivity.class);
        // The camera target is the new trap's position, and the form opened next gets it.
        map(mapScreen).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.6105, 1.7910), 18));
        shadowOf(mapScreen).clickMenuItem(R.id.menu_maps_continue);
        NewTrackingTrapActivity form = next(mapScreen, NewTrackingTrapActivity.class);

        // the parcel nearest to the picked point comes preselected
        assertEquals("Old orchard", form.getSpParcel().getSelectedItem().toString());
        ((EditText) form.findViewById(R.id.etName)).setText("Sticky O2");
        ((EditText) form.findViewById(R.id.etEmail)).setText("owner11@example.com");
        // Category spinner position 0 is uploaded as category id 2.
        form.getSpTrapCategory().setSelection(0);
        form.getMspTrapTemplates().performClick();
        AlertDialog templates = ShadowAlertDialog.getLatestAlertDialog();
        // Picking list item 1 in the multi-select dialog makes templateIds [2].
        templates.getListView().performItemClick(null, 1, 1);
        templates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        form.findViewById(R.id.etEndDate).performClick();
        DatePickerDialog endDate = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 11 is the 12 in the dd/MM/yyyy text parsed
        // below.
        endDate.updateDate(2026, 11, 31);
        endDate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        form.findViewById(R.id.btSave).performClick();
        TestSupport.idle();

        assertEquals(app.getString(R.string.tracking_trap_created), ShadowToast.getTextOfLatestToast());
        JsonObject sent = server.last("tracking_traps");
        assertEquals("Sticky O2", Store.text(sent, "name"));
        assertEquals(2, Store.number(sent, "tracking_trap_category_id"));
        assertEquals(103, Store.number(sent, "parcel_id"));
        assertEquals("[2]", sent.get("templateIds").toString());
        assertEquals("owner11@example.com", Store.text(sent, "emails"));
        // end_date is sent in seconds: the parsed local-midnight milliseconds divided by 1000.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse("31/12/2026").getTime() / 1000,
                Store.number(sent, "end_date"));
        assertTrue(Math.abs(Double.parseDouble(Store.text(sent, "gps_y")) - 41.6105) < 0.0005);
        assertTrue(Math.abs(Double.parseDouble(Store.text(sent, "gps_x")) - 1.7910) < 0.0005);
        TrackingTrapDataSource traps = DatabaseSingleton.getTrackingTrapDataSource(app);
        assertEquals("Sticky O2", traps.getTrackingTrapFromDatabaseId(Store.number(sent, "id")).name);
        // After saving, the form returns to categories, and the chromatic category now counts two
        // traps.
        assertEquals(Arrays.asList("Chromatic traps 2", "Pheromone traps 2"), rows(next(form, TrackingTrapCategoriesActivity.class)
                .getLvTrackingTrapCategories(), R.id.tvTrackingTrapCategoryName, R.id.tvNumInspections));
    }

    @Test
    public void theTrapsMapShowsTheCategorysTrapsAndATapOpensOne() {
        TrackingTrapActivity traps = traps(1);
        shadowOf(traps).clickMenuItem(R.id.menu_view_traps_map);
        NewTrackingTrapMapActivity mapScreen = next(traps, NewTrackingTrapMapActivity.class);
        // Opened from the trap list, the map screen hides its continue item and only shows traps.
        assertFalse(shadowOf(mapScreen).getOptionsMenu().findItem(R.id.menu_maps_continue).isVisible());
        MapboxMap map = map(mapScreen);
        LatLng trapN1 = new LatLng(41.6012, 1.8008);
        // Centres on Trap N1 so the tap below lands on its marker.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(trapN1, 17));

        MapView mapView = (MapView) mapScreen.findViewById(R.id.mapView);
        TestSupport.tap(mapView, trapN1);
        assertEquals("Trap N1", map.getMarkers().get(0).getTitle());
        // The info window is the MapView's last child. Clicking it opens that trap's history.
        TextView infoWindow = (TextView) mapView.getChildAt(mapView.getChildCount() - 1);
        assertEquals("Trap N1", infoWindow.getText().toString());

        infoWindow.performClick();
        assertEquals("Trap N1", next(mapScreen, ViewTrackingTrapActivity.class).getTitle().toString());
    }

    private TrackingTrapCategoriesActivity categories() {
        // Starts the categories screen from an explicit intent.
        return start(TrackingTrapCategoriesActivity.class, new Intent(app, TrackingTrapCategoriesActivity.class));
    }

    private TrackingTrapActivity traps(int categoryRow) {
        TrackingTrapCategoriesActivity categories = categories();
        // Clicking a category row starts its trap list, which next then builds.
        row(categories.getLvTrackingTrapCategories(), categoryRow).performClick();
        return next(categories, TrackingTrapActivity.class);
    }

    /**
     * Trap N1 has one template, so its row opens that template's history straight away.
     */
    private ViewTrackingTrapActivity historyOfTrapN1() {
        TrackingTrapActivity traps = traps(1);
        // Row 0 is Trap N1; with one template, its history opens directly.
        row(traps.getLvTrackingTraps(), 0).performClick();
        ViewTrackingTrapActivity history = next(traps, ViewTrackingTrapActivity.class);
        assertEquals("Trap N1", history.getTitle().toString());
        return history;
    }

    /**
     * Trap S1 has two templates: its row opens the template list, whose row starts an inspection.
     */
    private TrackingTrapInspectionActivity newInspectionOfTrapS1(int templateRow) {
        TrackingTrapActivity traps = traps(1);
        // Row 1 is Trap S1, whose two templates lead to a template list first.
        row(traps.getLvTrackingTraps(), 1).performClick();
        TrackingTrapTemplatesActivity templates = next(traps, TrackingTrapTemplatesActivity.class);
        assertEquals("Trap S1", templates.getTitle().toString());
        assertEquals(Arrays.asList("Moth count 0", "Sticky count 0"),
                rows(templates.getLvTrackingTrapTemplates(), R.id.tvTrackingTrapName, R.id.tvNumInspections));
        // The row's new-inspection button starts the form on that template.
        row(templates.getLvTrackingTrapTemplates(), templateRow).findViewById(R.id.ibNewTrackingTrapInspection).performClick();
        return next(templates, TrackingTrapInspectionActivity.class);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume; the idle lets loaders and posted work finish.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    /**
     * Brings up the screen that the given one started last, as Android would.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the intent that the given activity started, not one from the application's queue.
        // The assertion fails if another screen was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static View row(ListView list, int position) {
        // A fresh row from the adapter with no view to reuse, so it shows current data and carries
        // the adapter's listeners.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Each row's texts in the given views, space-separated; a TableLayout's rows are its children.
     */
    private static List<String> rows(ViewGroup list, int... ids) {
        List<String> rows = new ArrayList<>();
        // A ListView gives its rows through the adapter, while any other group gives its children
        // directly.
        int count = list instanceof ListView ? ((ListView) list).getAdapter().getCount() : list.getChildCount();
        for (int i = 0; i < count; i++) {
            View row = list instanceof ListView ? row((ListView) list, i) : list.getChildAt(i);
            StringBuilder text = new StringBuilder();
            // Texts are joined with single spaces, so ids for name and count give, for example,
            // "Trap N1 3".
            for (int id : ids)
                text.append(text.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
            rows.add(text.toString());
        }
        return rows;
    }

    private static List<String> cells(TableRow row) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++)
            cells.add(row.getChildAt(i) instanceof TextView ? ((TextView) row.getChildAt(i)).getText().toString() : "");
        return cells;
    }

    private List<String> fieldValues(JsonObject inspection) {
        List<String> values = new ArrayList<>();
        // Values come out in field-id order 31, 32, 33, whatever their order in the JSON. A field
        // that was not sent is simply absent.
        for (long fieldId : new long[]{31, 32, 33}) {
            for (int i = 0; i < inspection.getAsJsonArray("fields").size(); i++) {
                JsonObject value = inspection.getAsJsonArray("fields").get(i).getAsJsonObject();
                if (Store.number(value, "field_id") == fieldId)
                    values.add(Store.text(value, "value"));
            }
        }
        return values;
    }

    /**
     * The map of a map screen, once its view is ready.
     */
    private static MapboxMap map(Activity mapScreen) {
        // Returns the MapboxMap of the screen's mapView through TestSupport.map.
        return TestSupport.map((MapView) mapScreen.findViewById(R.id.mapView));
    }

    /**
     * Taps photo 1's slot and answers the camera the form starts with a picture written where it
     * was asked.
     */
    private void takePhoto(TrackingTrapInspectionActivity form) throws IOException {
        // Granted on each call, so the camera flow does not depend on earlier tests or setup.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        TestSupport.touch(form.findViewById(R.id.btTakePhoto1), false);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Item 0 of the photo dialog starts the camera for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The JPEG bytes are registered at the intent's EXTRA_OUTPUT uri, where the form reads the
        // picture after RESULT_OK.
        shadowOf(app.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(jpeg()));
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
    }

    private static byte[] jpeg() {
        // A 64×48 green bitmap compressed at quality 90, which yields bytes that decode as an
        // image. That is why the images screen gets a drawable for ivPhoto1.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }
}
