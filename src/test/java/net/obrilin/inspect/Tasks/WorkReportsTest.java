/*
 * Tests the work reports screens under Robolectric. openList logs in and builds
 * WorkReportsListActivity. rows(tab) switches the ViewPager, finds that tab's fragment by the tag
 * FragmentPagerAdapter gives it, lays out its RecyclerView and returns the child rows.
 * clickToStart turns a click into the started activity by rebuilding it from the recorded intent,
 * and save presses the form's save item and expects the form to finish. Results are read back from
 * the Store returned by TestSupport.setUp, either by report id or as the last report saved.
 */
package net.obrilin.inspect.Tasks;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import net.obrilin.inspect.R;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.TestSupport;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Utils.StringWithId;
import net.obrilin.inspect.Views.NewWorkReportActivity;
import net.obrilin.inspect.Views.NewWorkReportBlankActivity;
import net.obrilin.inspect.Views.ViewWorkOrderActivity;
import net.obrilin.inspect.Views.ViewWorkReportActivity;
import net.obrilin.inspect.Views.WorkReportsListActivity;
import net.obrilin.inspect.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Work reports, from WorkReportsListActivity with a login's preferences, the
 * stand-in server answering: the tabs per state, viewing, approving and declining, a new blank
 * report with a photo, editing a sent-back report and reporting work on an opened order.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkReportsTest {

    /**
     * Pager positions of the four tabs: opened orders, then reports that are pending, on review
     * and approved.
     */
    private static final int OPENED = 0, PENDING = 1, ON_REVIEW = 2, APPROVED = 3;

    private Store server;
    /**
     * Both list fields are replaced by each openList call. The controller drives the list's
     * lifecycle, and the activity is used for view lookups.
     */
    private ActivityController<WorkReportsListActivity> listController;
    private WorkReportsListActivity list;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
        TestSupport.bindService(InspectService.class);
    }

    private void openList(String user) {
        TestSupport.login(user);
        listController = Robolectric.buildActivity(WorkReportsListActivity.class).setup();
        list = listController.get();
        TestSupport.idle();
    }

    /** The rows of one tab, as its RecyclerView lays them out. */
    private List<View> rows(int tab) {
        ViewPager pager = list.findViewById(R.id.vpWorkReports);
        pager.setCurrentItem(tab);
        TestSupport.idle();
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". The
        // tab is made current and idled first, so its fragment exists when it is looked up.
        Fragment fragment = list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + tab);
        RecyclerView rv = fragment.getView().findViewById(R.id.rvWorkReports);
        // Exact 1080 by 4000 specs give every seed row room to be laid out, since only laid-out
        // rows count as children.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            rows.add(rv.getChildAt(i));
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Goes through the decor view so both overloads use the same view lookup.
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * The name view id is passed in because order rows use tvWorkOrderName and report rows use
     * tvWorkReportName.
     */
    private View row(int tab, int nameId, String name) {
        for (View row : rows(tab)) {
            if (text(row, nameId).equals(name))
                return row;
        }
        throw new AssertionError("no row " + name);
    }

    /** Clicks the view and starts, as Android would, the activity it asked for. */
    private <T extends Activity> ActivityController<T> clickToStart(View view, Class<T> expected, Activity from) {
        view.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        TestSupport.idle();
        return controller;
    }

    /**
     * Selects by StringWithId id rather than by position. If several items match, the last one
     * wins; if none match, the selection is left unchanged.
     */
    private static void select(Spinner spinner, long id) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((StringWithId) spinner.getItemAtPosition(i)).id == id)
                spinner.setSelection(i);
        }
    }

    private void save(Activity form) {
        shadowOf(form).clickMenuItem(R.id.menu_new_work_report_save);
        TestSupport.idle();
        // The form finishing is taken as proof that the save completed after idle.
        assertTrue(form.isFinishing());
    }

    @Test
    public void tabsListOpenedOrdersAndReportsPerState() {
        openList("worker");

        // The opened tab lists orders, not reports, each with the open state label.
        List<View> orders = rows(OPENED);
        assertEquals(2, orders.size());
        assertEquals("Prune north vineyard", text(orders.get(0), R.id.tvWorkOrderName));
        assertEquals("Copper spray south", text(orders.get(1), R.id.tvWorkOrderName));
        assertEquals(list.getString(R.string.open), text(orders.get(0), R.id.tvState));
        List<View> pending = rows(PENDING);
        assertEquals(2, pending.size());
        assertEquals("Pruning day 1", text(pending.get(0), R.id.tvWorkReportName));
        // Hours are shown as whole hours and two-digit minutes, for example 6h 30m.
        assertEquals("6h 30m", text(pending.get(0), R.id.tvHours));
        assertEquals(list.getString(R.string.pending), text(pending.get(0), R.id.tvState));
        List<View> onReview = rows(ON_REVIEW);
        assertEquals(2, onReview.size());
        assertEquals(list.getString(R.string.on_revision), text(onReview.get(0), R.id.tvState));
        // A report without an order shows the without_ot text where the order name would go.
        assertEquals(list.getString(R.string.without_ot), text(row(ON_REVIEW, R.id.tvWorkReportName, "Warehouse cleanup"), R.id.tvWorkOrderName));
        List<View> approved = rows(APPROVED);
        assertEquals(1, approved.size());
        assertEquals("Harvest week", text(approved.get(0), R.id.tvWorkReportName));

        // An order's card opens the order with its "new report" action offered.
        rows(OPENED).get(0).findViewById(R.id.cvWorkReport).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ViewWorkOrderActivity.class.getName(), intent.getComponent().getClassName());
        // The order's card passes order id 301 and sets the flag that offers the new report
        // action.
        assertEquals(301, intent.getLongExtra("tasks_work_order_id", 0));
        assertTrue(intent.getBooleanExtra("show_new_it_action", false));
    }

    @Test
    public void viewingAReportShowsItsRowsOnceAfterARestart() {
        openList("worker");
        ActivityController<ViewWorkReportActivity> view = clickToStart(
                row(APPROVED, R.id.tvWorkReportName, "Harvest week").findViewById(R.id.cvWorkReport), ViewWorkReportActivity.class, list);
        ViewWorkReportActivity activity = view.get();

        assertEquals("Harvest week", text(activity, R.id.tvName));
        assertEquals("Harvest 2024", text(activity, R.id.tvOtName));
        assertEquals("Nuria Roca", text(activity, R.id.tvWorker));
        assertEquals("Marta Puig Ferrer", text(activity, R.id.tvResponsible));
        assertEquals(activity.getString(R.string.aproved), text(activity, R.id.tvState));
        LinearLayout tasks = activity.findViewById(R.id.llTasks);
        assertEquals("8h 00m", text(tasks.getChildAt(0), R.id.tvHours));

        // The restart drives the screen's load again. Unchanged counts of 1, 2 and 0 show that its
        // rows are not added twice.
        view.pause().stop().restart().start().resume();
        TestSupport.idle();
        assertEquals(1, tasks.getChildCount());
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.llUbications)).getChildCount());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.llResources)).getChildCount());
    }

    @Test
    public void theInChargeUserApprovesAndDeclinesPendingReports() {
        openList("responsible");
        ViewWorkReportActivity view = clickToStart(row(PENDING, R.id.tvWorkReportName, "Pruning day 1")
                .findViewById(R.id.cvWorkReport), ViewWorkReportActivity.class, list).get();
        // Approving as the responsible sets report 401 to state 2 and closes the screen.
        view.findViewById(R.id.bApprove).performClick();
        TestSupport.idle();
        assertTrue(view.isFinishing());
        assertEquals(2, Store.number(server.find("work_reports", 401), "state"));
        // Back on the list, its tabs reload.
        listController.pause().stop().restart().start().resume();
        TestSupport.idle();
        assertEquals(1, rows(PENDING).size());
        row(APPROVED, R.id.tvWorkReportName, "Pruning day 1");

        // openList logs in a second user in the same test and replaces both list fields.
        openList("manager");
        view = clickToStart(row(PENDING, R.id.tvWorkReportName, "Copper spray")
                .findViewById(R.id.cvWorkReport), ViewWorkReportActivity.class, list).get();
        // Declining as the manager sets report 402 to state 1.
        view.findViewById(R.id.bDecline).performClick();
        TestSupport.idle();
        assertTrue(view.isFinishing());
        assertEquals(1, Store.number(server.find("work_reports", 402), "state"));
    }

    @Test
    public void approveAndDeclineShowOnlyToTheInChargeUserOfAPendingReport() {
        TestSupport.login("responsible");
        // Each pair is a report id and 1 when the approve and decline actions should show for the
        // responsible; only report 401 shows them.
        long[][] reportAndShown = {{401, 1}, {402, 0}, {403, 0}};
        for (long[] c : reportAndShown) {
            // Builds the intent directly with the report id extra, which opens the screen without
            // going through the list.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewWorkReportActivity.class)
                    .putExtra("tasks_work_report_id", c[0]);
            ViewWorkReportActivity view = Robolectric.buildActivity(ViewWorkReportActivity.class, intent).setup().get();
            TestSupport.idle();
            assertEquals("report " + c[0], c[1] == 1, view.findViewById(R.id.llActions).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void aNewBlankReportIsSentWithItsPhoto() throws Exception {
        openList("worker");
        // Creates the folder from Functions.getPhotosPath so that it exists before the photo is
        // taken.
        new File(Functions.getPhotosPath(list)).mkdirs();
        shadowOf(list).clickMenuItem(R.id.menu_work_reports_list_new_report);
        Intent intent = shadowOf(list).getNextStartedActivity();
        NewWorkReportBlankActivity form = Robolectric.buildActivity(NewWorkReportBlankActivity.class, intent).setup().get();
        TestSupport.idle();

        assertEquals("Jordi Vila", text(form, R.id.tvUser));
        // Picks the responsible with id 3, which is saved as in_charge_user_id.
        select((Spinner) form.findViewById(R.id.spResponsible), 3);
        View task = ((LinearLayout) form.findViewById(R.id.llTasks)).getChildAt(0);
        ((TextView) task.findViewById(R.id.etName)).setText("Tidy the tools");
        ((Spinner) task.findViewById(R.id.spHours)).setSelection(1);
        ((Spinner) task.findViewById(R.id.spMinutes)).setSelection(30);

        // Photo 1 from the camera, which writes into the MediaStore entry it is handed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.btTakePhoto1).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the choice is the camera. It is started for a result with an EXTRA_OUTPUT Uri
        // to write into.
        shadowOf(choice).clickOnItem(0);
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 16 by 16 PNG with ImageIO and registers it as that Uri's content, so reading
        // the Uri returns an image, as if the camera had written it.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(form.getContentResolver()).registerInputStream(target, new ByteArrayInputStream(png.toByteArray()));
        // The result carries no data, so the form has to read the photo from the Uri it handed
        // out; the photo view then becomes visible.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, form.findViewById(R.id.ivPhoto1).getVisibility());

        save(form);
        JsonObject report = server.last("work_reports");
        assertTrue(Store.text(report, "name").startsWith("Jordi_Vila_"));
        // A new report is saved with state 0.
        assertEquals(0, Store.number(report, "state"));
        assertEquals(3, Store.number(report, "in_charge_user_id"));
        assertEquals(1.5, report.get("hours").getAsDouble(), 0.001);
        assertEquals("Tidy the tools", Store.text(report.getAsJsonArray("tasks").get(0).getAsJsonObject(), "tasks_name"));
        assertNotNull(Store.text(report, "photo_path_1"));
    }

    @Test
    public void theWorkerEditsAReportSentBackForRevision() {
        openList("worker");
        NewWorkReportBlankActivity form = clickToStart(row(ON_REVIEW, R.id.tvWorkReportName, "Pruning day 2")
                .findViewById(R.id.cvWorkReport), NewWorkReportBlankActivity.class, list).get();

        assertEquals("Pruning day 2", text(form, R.id.etName));
        assertEquals(3, ((StringWithId) ((Spinner) form.findViewById(R.id.spResponsible)).getSelectedItem()).id);
        View task = ((LinearLayout) form.findViewById(R.id.llTasks)).getChildAt(0);
        // Hours position 3 is the saved value. With minutes set to 30 the report saves 3.5 hours.
        assertEquals(3, ((Spinner) task.findViewById(R.id.spHours)).getSelectedItemPosition());
        ((Spinner) task.findViewById(R.id.spMinutes)).setSelection(30);

        save(form);
        JsonObject report = server.find("work_reports", 403);
        // Saving the revised report puts it back to state 0.
        assertEquals(0, Store.number(report, "state"));
        assertEquals(3.5, report.get("hours").getAsDouble(), 0.001);
        assertEquals(1, Store.number(report.getAsJsonArray("tasks").get(0).getAsJsonObject(), "tasks_tasks_id"));
        // The count stays at 5, so editing updated report 403 instead of adding one.
        assertEquals(5, server.list("work_reports").size());
    }

    @Test
    public void theWorkerReportsWorkOnAnOpenedOrder() {
        openList("worker");
        // The report button on an opened order's row opens NewWorkReportActivity for that order.
        NewWorkReportActivity form = clickToStart(row(OPENED, R.id.tvWorkOrderName, "Prune north vineyard")
                .findViewById(R.id.bAddIt), NewWorkReportActivity.class, list).get();

        assertEquals("Prune north vineyard", text(form, R.id.tvOtName));
        LinearLayout tasks = form.findViewById(R.id.llTasks);
        assertEquals(2, tasks.getChildCount());
        // Only the worker's own open task (3011) takes hours; the other is shown read-only.
        View own = tasks.getChildAt(0);
        // Only the row for the worker's own task uses the editable task layout; the other row has
        // a different id.
        assertEquals(R.id.clWorkReportTask, own.getId());
        assertFalse(tasks.getChildAt(1).getId() == R.id.clWorkReportTask);
        ((Spinner) own.findViewById(R.id.spHours)).setSelection(2);
        ((Spinner) own.findViewById(R.id.spMinutes)).setSelection(15);
        ((Switch) own.findViewById(R.id.swFinish)).setChecked(true);

        save(form);
        JsonObject report = server.last("work_reports");
        assertEquals(301, Store.number(report, "tasks_work_order_id"));
        assertEquals(2, Store.number(report, "worker_id"));
        assertEquals(3, Store.number(report, "in_charge_user_id"));
        assertEquals(2.25, report.get("hours").getAsDouble(), 0.001);
        JsonObject task = report.getAsJsonArray("tasks").get(0).getAsJsonObject();
        // The report task links to order task 3011, and the checked finish switch is saved as
        // is_finish 1.
        assertEquals(3011, Store.number(task, "tasks_work_order_tasks_id"));
        assertEquals(1, Store.number(task, "is_finish"));
        assertEquals(2, report.getAsJsonArray("ubication_ids").get(0).getAsLong());
    }
}
