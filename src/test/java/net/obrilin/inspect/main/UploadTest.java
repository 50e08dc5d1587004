/*
 * Tests that InspectService posts inspections stored locally and not yet synced, logged in as
 * "tech". The upload runs either when the service gets a start command or when a connectivity
 * broadcast arrives after the service is created. Each test reads the last JSON the served
 * "inspections" endpoint received. The first test also checks that the local row is then marked
 * synced and holds the server id.
 */
package net.obrilin.inspect.main;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;

import net.obrilin.inspect.Model.DataSource.InspectionsDataSource;
import net.obrilin.inspect.Model.Materialization.Inspections;
import net.obrilin.inspect.Model.Materialization.InspectionsFieldsValues;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.TestSupport;
import net.obrilin.inspect.Utils.DatabaseSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** InspectService uploads the work that waits in SQLite. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private Context app;
    private InspectionsDataSource inspections;

    @Before
    public void setUp() {
        TestSupport.setUp();
        // The login happens before the data source is read, so stored rows belong to the "tech"
        // session.
        TestSupport.login("tech");
        app = RuntimeEnvironment.getApplication();
        inspections = DatabaseSingleton.getInspectionsDataSource(app);
    }

    /** Stores an inspection with one field value, as InspectionPresenterImpl saves one. */
    private Inspections unsent(String name) {
        // A new inspection with a single field value of "12"; its sync flag stays false until an
        // upload succeeds.
        Inspections inspection = inspections.createInspection(new Inspections(0, 0, 1, 1, 3, name, null, null, null,
                "-3.7", "40.4", "-3.7", "40.4", System.currentTimeMillis(), false, true));
        InspectionsFieldsValues value = new InspectionsFieldsValues();
        // The value is linked through the id that createInspection returned, not the 0 passed in.
        value.inspection_id = inspection.id;
        value.inspection_template_field_id = 1;
        value.value = "12";
        DatabaseSingleton.getInspectionsFieldsValuesDataSource(app).createInspectionFieldValue(value);
        return inspection;
    }

    @Test
    public void serviceStartUploadsUnsentInspections() {
        Inspections local = unsent("Upload on start");
        // startCommand with flags 0 and start id 1 triggers the upload of everything waiting.
        Robolectric.buildService(InspectService.class).create().startCommand(0, 1);
        TestSupport.idle();

        JsonObject sent = TestSupport.server().last("inspections");
        assertEquals("Upload on start", sent.get("name").getAsString());
        Inspections stored = inspections.getInspection(local.id);
        assertTrue(stored.sync);
        // After the upload, the local row keeps the id that the server returned in its databaseId.
        assertEquals(sent.get("id").getAsLong(), stored.databaseId);
    }

    @Test
    public void connectivityChangeRetriesTheUpload() {
        // The service is created and idled before the inspection exists, so any upload it starts
        // on creation finds nothing to send.
        Robolectric.buildService(InspectService.class).create();
        TestSupport.idle();
        unsent("Upload on reconnect");

        // Only this broadcast can send the row stored after creation.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idle();

        assertEquals("Upload on reconnect", TestSupport.server().last("inspections").get("name").getAsString());
    }
}
