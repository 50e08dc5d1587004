package net.obrilin.inspect.inspections;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import net.obrilin.inspect.Model.Materialization.Inspections;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.TestSupport;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Views.InspectionActivity;
import net.obrilin.inspect.Views.InspectionTemplatesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules a new inspection rests on: what an untouched field of each type stores and
 * sends, and the order of the parcels offered for the picked point.
 */
@RunWith(RobolectricTestRunner.class)
public class InspectionRulesTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.setUp();
        TestSupport.login("manager");
        app = RuntimeEnvironment.getApplication();
        TestSupport.download();
    }

    @Test
    public void untouchedFieldsAreStoredAndSentEmptyAndTheOwnerIsNotified() {
        // The template also has a field of a type this form has no row for (a trap form's "boolean"): it is left out
        JsonObject irrigated = new JsonObject();
        irrigated.addProperty("field_id", 19);
        irrigated.addProperty("name", "Irrigated");
        irrigated.addProperty("type", "boolean");
        irrigated.addProperty("available_values", "");
        TestSupport.server().find("inspections_templates", 1).getAsJsonArray("fields").add(irrigated);
        TestSupport.download();
        InspectionActivity form = form(1.8112, 41.5911, -1);
        assertEquals(6, form.getTblInspectionFields().getChildCount());
        form.findViewById(R.id.btSaveNotify).performClick();
        TestSupport.idle();

        // The select's leading blank entry is a space; the others give ""
        Map<Long, String> expected = new HashMap<>();
        expected.put(11L, " ");
        expected.put(12L, "");
        expected.put(13L, "");
        expected.put(14L, "");
        expected.put(15L, "");
        expected.put(16L, "");
        JsonObject sent = TestSupport.server().last("inspections");
        assertEquals(expected, InspectionsTest.sentValues(sent));
        assertEquals("true", sent.get("notified").getAsString());
        Inspections saved = DatabaseSingleton.getInspectionsDataSource(app).getInspectionFromName(form.getInspectionName());
        assertTrue(saved.notified && saved.sync);
        for (Map.Entry<Long, String> value : expected.entrySet())
            assertEquals(value.getValue(), DatabaseSingleton.getInspectionsFieldsValuesDataSource(app)
                    .getInspectionsFieldsValueFromTemplateField(value.getKey(), saved.id).value);

        // "Another template" goes back to the template list
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(1);
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(InspectionTemplatesActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(form.isFinishing());
    }

    @Test
    public void parcelsNearestToThePickedPointComeFirst() {
        // At the Old orchard's centroid: it comes first and is preselected
        InspectionActivity form = form(1.7907, 41.6107, -1);
        assertEquals("[No parcel, Old orchard, North vineyard, South vineyard]", items(form.getSpParcels()));
        assertEquals("Old orchard", form.getSpParcels().getSelectedItem().toString());

        // A parcel passed on (a new inspection with the same template) is preselected instead
        form = form(1.7907, 41.6107, 102);
        assertEquals("[No parcel, Old orchard, North vineyard, South vineyard]", items(form.getSpParcels()));
        assertEquals("South vineyard", form.getSpParcels().getSelectedItem().toString());
    }

    /** The new-inspection form for Vineyard visit at the point, as MapsActivity starts it. */
    private InspectionActivity form(double x, double y, long parcelId) {
        Bundle bundle = new Bundle();
        bundle.putLong("inspection_template_id", DatabaseSingleton.getInspectionTemplatesDataSource(app).getInspectionTemplateFromDatabaseId(1).id);
        bundle.putLong("database_inspection_template_id", 1);
        bundle.putDouble("x", x);
        bundle.putDouble("y", y);
        bundle.putDouble("x_gps", x);
        bundle.putDouble("y_gps", y);
        bundle.putLong("datetime", 1717236000L);
        if (parcelId != -1)
            bundle.putLong("parcel_id", parcelId);
        TestSupport.bindService(InspectService.class);
        InspectionActivity form = Robolectric.buildActivity(InspectionActivity.class,
                new Intent(app, InspectionActivity.class).putExtra("inspectionBundle", bundle)).setup().get();
        TestSupport.idle();
        return form;
    }

    private static String items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            items.add(spinner.getAdapter().getItem(i).toString());
        return items.toString();
    }
}
