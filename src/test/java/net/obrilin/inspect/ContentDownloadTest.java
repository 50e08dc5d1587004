package net.obrilin.inspect;

import android.app.Activity;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.google.gson.Gson;

import net.obrilin.inspect.Model.DTO.Response.LoginResponse;
import net.obrilin.inspect.Model.Materialization.Parcel;
import net.obrilin.inspect.Model.Materialization.TrackingTrap;
import net.obrilin.inspect.Presenters.Implementations.Async.GetContentWS;
import net.obrilin.inspect.Presenters.Interfaces.IMainMapPresenter;
import net.obrilin.inspect.Utils.Constants;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The content download (GetContentWS, as MainMapPresenterImpl runs it) against the stand-in
 * server, and the server's refusal of a wrong login.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentDownloadTest {

    private Activity activity;

    @Before
    public void setUp() {
        TestSupport.setUp();
        TestSupport.login("manager");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void download() {
        new GetContentWS(true, activity, new IMainMapPresenter() {
            @Override
            public void updateData() {
            }

            @Override
            public void checkFabPermissions() {
            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                return false;
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        TestSupport.idle();
    }

    @Test
    public void downloadLeavesTheServersContentInTheDatabase() {
        download();

        assertEquals(activity.getString(R.string.data_updated_success), ShadowToast.getTextOfLatestToast());
        assertEquals(2, DatabaseSingleton.getInspectionTemplatesDataSource(activity).getAllInspectionsTemplates().getCount());
        assertEquals(8, DatabaseSingleton.getInspectionTemplatesFieldsDataSource(activity).getAllInspectionsTemplateFields().getCount());
        assertEquals(3, DatabaseSingleton.getParcelsDataSource(activity).getAllParcels().getCount());
        Parcel parcel = DatabaseSingleton.getParcelsDataSource(activity).getParcelFromDatabaseId(101);
        assertEquals("North vineyard", parcel.name);
        assertEquals("41.6010,1.8010", parcel.centroid);
        assertEquals(2, DatabaseSingleton.getInspectionsDataSource(activity).getAllInspections().getCount());
        assertEquals(2, DatabaseSingleton.getTrackingTrapCategoriesDataSource(activity).getAllTrackingTrapCategory().getCount());
        assertEquals(3, DatabaseSingleton.getTrackingTrapDataSource(activity).getAllTrackingTrap().getCount());
        TrackingTrap trap = DatabaseSingleton.getTrackingTrapDataSource(activity).getTrackingTrapFromDatabaseId(203);
        assertEquals(2, trap.tracking_trap_category_id);
        assertEquals(1, DatabaseSingleton.getTrackingTrapTrapTemplatesDataSource(activity).getAllTrackingTrapTrapTemplatesFromTrap(203).getCount());
        assertEquals(3, DatabaseSingleton.getTrackingTrapInspectionDataSource(activity).getAllTrackingTrapInspections().getCount());
        assertTrue(DatabaseSingleton.getUserRolesDataSource(activity).canViewTasksModule());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getLong("sp_worker_id", 0));
    }

    @Test
    public void aTokenTheServerDoesNotKnowDownloadsNothing() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("sp_webapi_token", "expired").commit();

        download();

        assertEquals(activity.getString(R.string.error_download_parcels), ShadowToast.getTextOfLatestToast());
        assertEquals(0, DatabaseSingleton.getParcelsDataSource(activity).getAllParcels().getCount());
        assertFalse(DatabaseSingleton.getUserRolesDataSource(activity).canViewTasksModule());
    }

    @Test
    public void loginPostAnswersTheUserOrNothing() {
        HashMap<String, String> params = new HashMap<>();
        params.put("client_code", "DEMO");
        params.put("username", "manager");
        params.put("password", Functions.sha1Hash("secret"));
        LoginResponse login = new Gson().fromJson(Functions.performPostCall(Constants.loginUrl, params, activity), LoginResponse.class);
        assertEquals(1, login.technician_info.id);
        assertEquals("MANAGER", login.role.code);
        assertFalse(login.api_token.isEmpty());

        params.put("password", Functions.sha1Hash("wrong"));
        assertEquals("", Functions.performPostCall(Constants.loginUrl, params, activity));
    }
}
