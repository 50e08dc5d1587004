/*
 * Robolectric tests that drive the login screen, the main map and the push service against the
 * data TestSupport serves, then check started intents, shared preferences, database row counts,
 * toasts and view visibility. Every test starts from setUp, which calls TestSupport.setUp and
 * grants phone-state and location permissions. The helpers typeLogin, started and openMap share
 * the app and prefs fields. Most tests call TestSupport.login before openMap, so the map opens
 * with a stored session. The source extra decides what the map does: "login" downloads the
 * content, while "logged" waits for a manual refresh.
 */
package net.obrilin.inspect.main;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.clans.fab.FloatingActionMenu;
import com.google.firebase.messaging.RemoteMessage;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import net.obrilin.inspect.R;
import net.obrilin.inspect.Services.PushNotificationService;
import net.obrilin.inspect.TestSupport;
import net.obrilin.inspect.Utils.Constants;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Views.LoginActivity;
import net.obrilin.inspect.Views.MainMapActivity;
import net.obrilin.inspect.Views.ViewParcel;
import net.obrilin.inspect.Views.ViewWorkOrderActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, the main map, refresh, my position, log out, a parcel, a push message. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * The Robolectric application, read only after TestSupport.setUp has run; system services and
     * strings are taken from it.
     */
    private Application app;
    /**
     * The default preferences hold every key the tests assert: sp_webapi_token, sp_client_code,
     * sp_role_code and sp_worker_id.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Phone-state and both location permissions are granted for every test, so the activities
        // get them without asking.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Fills the form with client code "demo", user "manager" and the given password, then clicks
     * login. The caller checks the outcome, for example whether the activity is finishing or which
     * toast was shown.
     */
    private LoginActivity typeLogin(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.etClientCode)).setText("demo");
        ((TextView) login.findViewById(R.id.etUsername)).setText("manager");
        ((TextView) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btLogin).performClick();
        // Without idling first, the login result would not yet be reflected in the preferences,
        // the toasts or the started intents.
        TestSupport.idle();
        return login;
    }

    /** The intent the activity started for that screen (the permission prompt aside), or null. */
    private static Intent started(android.app.Activity activity, Class<?> screen) {
        // Pops intents off the activity's started queue until one targets the given class. Each
        // call consumes what it reads, so a second call only sees intents started after the popped
        // ones.
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            // Intents with no component, such as implicit ones, are skipped rather than compared.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName()))
                return intent;
        }
        // Null when nothing matched; callers that read extras from the result would then fail with
        // a NullPointerException.
        return null;
    }

    private MainMapActivity openMap(String source) {
        Intent intent = new Intent(app, MainMapActivity.class).putExtra("source", source);
        // The intent is passed to buildActivity so the source extra reaches the activity, and
        // visible() attaches the views to a visible window.
        MainMapActivity map = Robolectric.buildActivity(MainMapActivity.class, intent).setup().visible().get();
        TestSupport.idle();
        return map;
    }

    @Test
    public void loginOpensTheMapWithTheUsersPreferences() {
        LoginActivity login = typeLogin("secret");

        // The password "secret" passes, and the login screen hands over to the map with source
        // "login".
        Intent next = started(login, MainMapActivity.class);
        assertEquals("login", next.getStringExtra("source"));
        assertTrue(login.isFinishing());
        assertFalse(prefs.getString("sp_webapi_token", "").isEmpty());
        assertEquals("demo", prefs.getString("sp_client_code", ""));
        // The role is stored in upper case, "MANAGER", although the user typed "manager".
        assertEquals("MANAGER", prefs.getString("sp_role_code", ""));
    }

    @Test
    public void aWrongPasswordIsRefusedAndAStoredTokenSkipsTheForm() {
        // The password "wrong" leaves the login screen open and shows the invalid-credentials
        // toast.
        LoginActivity login = typeLogin("wrong");
        assertFalse(login.isFinishing());
        assertEquals(app.getString(R.string.usernamePasswordInvalid), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.tvLink).performClick();
        // The link opens Constants.inspectUrl as the intent data; it is read straight from the
        // queue, not through started.
        assertEquals(Constants.inspectUrl, shadowOf(login).getNextStartedActivity().getDataString());

        TestSupport.login("manager");
        // With a session already stored by TestSupport.login, a new login screen goes straight to
        // the map with source "logged", and no form is filled.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = started(again, MainMapActivity.class);
        assertEquals("logged", next.getStringExtra("source"));
    }

    @Test
    public void aFreshLoginDownloadsTheContentShowsTheTaskButtonsAndSendsThePushToken() {
        TestSupport.login("manager");
        MainMapActivity map = openMap("login");

        // Row counts after the "login" download with the served data: 3 parcels, 2 inspection
        // templates, 3 tracking traps and 3 tracking-trap inspections; the worker id becomes 1.
        assertEquals(3, DatabaseSingleton.getParcelsDataSource(app).getAllParcels().getCount());
        assertEquals(2, DatabaseSingleton.getInspectionTemplatesDataSource(app).getAllInspectionsTemplates().getCount());
        assertEquals(3, DatabaseSingleton.getTrackingTrapDataSource(app).getAllTrackingTrap().getCount());
        assertEquals(3, DatabaseSingleton.getTrackingTrapInspectionDataSource(app).getAllTrackingTrapInspections().getCount());
        assertEquals(1, prefs.getLong("sp_worker_id", 0));
        // The closed floating menu keeps its buttons invisible; a role without tasks has them gone.
        assertNotEquals(View.GONE, map.findViewById(R.id.fab_inspect_tasks_new_ot).getVisibility());
        assertNotEquals(View.GONE, map.findViewById(R.id.fab_inspect_tasks_new_it).getVisibility());
        // The fresh-login path also sends the push token, which the served endpoint records.
        assertNotNull(TestSupport.server().lastFirebaseToken());
        // The loading bar is GONE once the download is done.
        assertEquals(View.GONE, map.findViewById(R.id.pbLoading).getVisibility());

        // A refresh with the menu closed leaves them hidden; opening the menu shows them.
        shadowOf(map).clickMenuItem(R.id.menu_main_map_refresh);
        TestSupport.idle();
        // After the refresh, with the menu still closed, both buttons are INVISIBLE, not GONE, so
        // they can still be shown.
        assertEquals(View.INVISIBLE, map.findViewById(R.id.fab_inspect_tasks_new_ot).getVisibility());
        assertEquals(View.INVISIBLE, map.findViewById(R.id.fab_inspect_tasks_new_it).getVisibility());
        ((FloatingActionMenu) map.findViewById(R.id.fbMenuInspect)).open(false);
        // The main looper is advanced by one second so the delayed work the menu queues when it
        // opens can run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, map.findViewById(R.id.fab_inspect_tasks_new_ot).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.fab_inspect_tasks_new_it).getVisibility());
    }

    @Test
    public void theTaskButtonsStayHiddenForARoleWithoutTasks() {
        TestSupport.login("tech");
        MainMapActivity map = openMap("login");

        // For "tech" both task buttons are GONE, while the tracking templates button stays
        // available.
        assertEquals(View.GONE, map.findViewById(R.id.fab_inspect_tasks_new_ot).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.fab_inspect_tasks_new_it).getVisibility());
        assertNotEquals(View.GONE, map.findViewById(R.id.fab_inspect_tracking_templates).getVisibility());
    }

    @Test
    public void refreshWithAnUnknownTokenDownloadsNothing() {
        TestSupport.login("manager");
        // The token is replaced by one the served data does not know; commit writes it at once,
        // before the map opens.
        prefs.edit().putString("sp_webapi_token", "expired").commit();
        MainMapActivity map = openMap("logged");
        shadowOf(map).clickMenuItem(R.id.menu_main_map_refresh);
        TestSupport.idle();

        // A refresh with that token shows the parcel download error and stores no parcel, 0 rows.
        assertEquals(app.getString(R.string.error_download_parcels), ShadowToast.getTextOfLatestToast());
        assertEquals(0, DatabaseSingleton.getParcelsDataSource(app).getAllParcels().getCount());
    }

    @Test
    public void refreshThenATapOnAParcelOpensItsView() {
        TestSupport.login("manager");
        MainMapActivity map = openMap("logged");
        // The source "logged" skips the automatic download, so the table starts empty and only the
        // refresh fills it.
        assertEquals(0, DatabaseSingleton.getParcelsDataSource(app).getAllParcels().getCount());
        shadowOf(map).clickMenuItem(R.id.menu_main_map_refresh);
        TestSupport.idle();
        assertEquals(app.getString(R.string.data_updated_success), ShadowToast.getTextOfLatestToast());

        MapView mapView = map.findViewById(R.id.mapView);
        // This point falls on the "North vineyard" parcel; the info window the tap opens is taken
        // as the MapView's last child.
        TestSupport.tap(mapView, new LatLng(41.6010, 1.8010));
        TextView infoWindow = (TextView) mapView.getChildAt(mapView.getChildCount() - 1);
        assertEquals("North vineyard", infoWindow.getText().toString());
        // Clicking the info window starts ViewParcel, and started finds its intent among the map's
        // started activities.
        infoWindow.performClick();

        Intent next = started(map, ViewParcel.class);
        // ViewParcel is built from the captured intent, so it gets the extras the map put in.
        ViewParcel parcel = Robolectric.buildActivity(ViewParcel.class, next).setup().get();
        assertEquals("North vineyard", ((TextView) parcel.findViewById(R.id.tvParcelname)).getText().toString());
        // The "no fields" label is GONE for this parcel.
        assertEquals(View.GONE, parcel.findViewById(R.id.tvParcelNoFields).getVisibility());
    }

    @Test
    public void myPositionZoomsToTheLastFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.605);
        fix.setLongitude(1.805);
        fix.setTime(System.currentTimeMillis());
        // The fix is simulated before the map opens, so it is already the last known GPS location
        // when "my position" is pressed.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestSupport.login("manager");
        MainMapActivity map = openMap("logged");

        shadowOf(map).clickMenuItem(R.id.menu_maps_fix);
        TestSupport.idle();

        MapboxMap mapboxMap = TestSupport.map((MapView) map.findViewById(R.id.mapView));
        assertEquals(41.605, mapboxMap.getCameraPosition().target.getLatitude(), 1e-9);
        assertEquals(1.805, mapboxMap.getCameraPosition().target.getLongitude(), 1e-9);
        // The camera centres on the fix, 41.605 and 1.805, at zoom 21.
        assertEquals(21, mapboxMap.getCameraPosition().zoom, 1e-9);
    }

    @Test
    public void logoutAfterConfirmingClearsEverythingAndReturnsToLogin() {
        TestSupport.login("manager");
        MainMapActivity map = openMap("login");
        assertEquals(3, DatabaseSingleton.getParcelsDataSource(app).getAllParcels().getCount());

        // Logout first shows a confirmation dialog; nothing is cleared until its positive button
        // is clicked.
        shadowOf(map).clickMenuItem(R.id.menu_main_map_logout);
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        // Confirming empties the token and the parcel and template tables, starts the login screen
        // and finishes the map.
        assertEquals("", prefs.getString("sp_webapi_token", ""));
        assertEquals(0, DatabaseSingleton.getParcelsDataSource(app).getAllParcels().getCount());
        assertEquals(0, DatabaseSingleton.getInspectionTemplatesDataSource(app).getAllInspectionsTemplates().getCount());
        assertNotNull(started(map, LoginActivity.class));
        assertTrue(map.isFinishing());
    }

    @Test
    public void aPushMessageGivesANotificationThatOpensTheWorkOrder() {
        TestSupport.login("manager");
        Bundle data = new Bundle();
        data.putString("from", "push");
        data.putString("type", "view_work_order");
        data.putString("id", "301");
        data.putString("title", "New work order");
        data.putString("body", "Prune the north vineyard");
        PushNotificationService service = Robolectric.setupService(PushNotificationService.class);
        // The Bundle becomes the data of the RemoteMessage. The type "view_work_order" with id
        // "301" selects the work-order screen.
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 is read here and again after the second message, so the test needs the newest
        // notification to be first in the list.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New work order", shadowOf(notification).getContentTitle().toString());
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        // The saved intent that opens the screen is the last element in the array; any earlier
        // intents come before it.
        Intent detail = intents[intents.length - 1];
        assertEquals(ViewWorkOrderActivity.class.getName(), detail.getComponent().getClassName());
        // The id string "301" arrives as the long extra tasks_work_order_id, 301.
        assertEquals(301, detail.getLongExtra("tasks_work_order_id", 0));

        // A message of any other type opens the map
        data.putString("type", "message");
        data.putString("title", "Weather alert");
        service.onMessageReceived(new RemoteMessage(data));
        notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Weather alert", shadowOf(notification).getContentTitle().toString());
        intents = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MainMapActivity.class.getName(), intents[intents.length - 1].getComponent().getClassName());

        // A new token is sent to the server, where it replaces the token recorded at login.
        service.onNewToken("token-from-push");
        TestSupport.idle();
        assertEquals("token-from-push", TestSupport.server().lastFirebaseToken());
    }
}
