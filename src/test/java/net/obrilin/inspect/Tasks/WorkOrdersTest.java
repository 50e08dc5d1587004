/*
 * Tests the work orders screens under Robolectric. Each test logs in as a seed user, writes a role
 * set into the user roles table, opens WorkOrdersListActivity and reads the rows that its current
 * tab's RecyclerView lays out. Clicks on rows, menu items and dialogs record an intent. startNext
 * builds the activity from that intent, so forms can be filled in and saved. The saved orders are
 * then checked in the Store returned by TestSupport.setUp. backToList pauses and resumes the list
 * so it reloads, and TestSupport.idle runs after each load or save before anything is read.
 */
package net.obrilin.inspect.Tasks;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.obrilin.inspect.Model.DTO.Response.UserRolesDTO;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.TestSupport;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Views.ViewWorkOrderActivity;
import net.obrilin.inspect.Views.WorkOrderActivity;
import net.obrilin.inspect.Views.WorkOrderTemplatesListActivity;
import net.obrilin.inspect.Views.WorkOrdersListActivity;
import net.obrilin.inspect.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The work orders of the tasks module, from WorkOrdersListActivity with a login's
 * preferences and roles, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkOrdersTest {

    /**
     * Store for this test, from TestSupport.setUp. Tests look up saved orders in its work_orders
     * collection by id or, through order(), by name.
     */
    private Store server;
    /**
     * Controller of the list most recently opened by openList. rows(), backToList and the role
     * loop all drive or read it, so openList must run before any of them.
     */
    private ActivityController<WorkOrdersListActivity> list;

    /**
     * Runs before each test, so every test starts from a freshly set-up Store and InspectService
     * bound before any activity is built.
     */
    @Before
    public void setUp() {
        server = TestSupport.setUp();
        TestSupport.bindService(InspectService.class);
    }

    /** Logs in as a seed user with the roles the content download would store, opens the list. */
    private WorkOrdersListActivity openList(String username, int... roles) {
        TestSupport.login(username);
        UserRolesDTO dto = new UserRolesDTO();
        dto.roles = roles;
        // Clears the table before inserting, so that it holds exactly the given roles. Without
        // this, the role loop, which calls openList several times in one test, would mix one
        // user's roles into the next case.
        DatabaseSingleton.getUserRolesDataSource(RuntimeEnvironment.getApplication()).deleteAll();
        DatabaseSingleton.getUserRolesDataSource(RuntimeEnvironment.getApplication()).insertMassive(dto);
        // setup() takes the activity through create, start and resume. The following idle lets the
        // loads those steps queued finish before rows are read.
        list = Robolectric.buildActivity(WorkOrdersListActivity.class).setup();
        TestSupport.idle();
        return list.get();
    }

    /** The rows of the visible tab, laid out. */
    private RecyclerView rows() {
        WorkOrdersListActivity activity = list.get();
        // getFragment is cast to the androidx Fragment to reach its root view, which is the page
        // of the tab currently shown.
        View page = ((androidx.fragment.app.Fragment) activity.getFragment()).getView();
        RecyclerView rv = page.findViewById(R.id.rvWorkOrders);
        // Robolectric does not lay views out by itself. Measuring with exact specs and then laying
        // out makes the RecyclerView bind its rows as children. The 4000-pixel height leaves room
        // for every seed row, because getChildCount counts only the rows that were laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    /**
     * Returns the names in laid-out order, top to bottom, so tests can compare both which orders
     * are shown and their order.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        RecyclerView rv = rows();
        for (int i = 0; i < rv.getChildCount(); i++)
            names.add(text(rv.getChildAt(i), R.id.tvWorkOrderName));
        return names;
    }

    /**
     * Returns the first laid-out row whose name matches exactly. It lays the list out again on
     * every call.
     */
    private View row(String name) {
        RecyclerView rv = rows();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (name.equals(text(row, R.id.tvWorkOrderName)))
                return row;
        }
        // The failure message lists the names that are present, which comes from a second pass
        // through names().
        throw new AssertionError("no row " + name + " in " + names());
    }

    /**
     * Pausing and resuming is how returning from a form looks to the list. Tests then expect newly
     * saved or edited orders to appear, because the list reloads on resume.
     */
    private void backToList() {
        list.pause().resume();
        TestSupport.idle();
    }

    /**
     * Takes the intent that the from activity started last. Robolectric removes it from the queue,
     * so each intent is consumed once. The test checks its target class, then builds the activity
     * from that same intent so its extras reach it.
     */
    private <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    /**
     * Scans the Store's work_orders by name and returns the first match, or null when no order has
     * that name.
     */
    private JsonObject order(String name) {
        for (JsonElement e : server.list("work_orders")) {
            if (name.equals(Store.text(e.getAsJsonObject(), "name")))
                return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void listsOpenedAndClosedOrders() {
        // The responsible user gets roles 5 and 7. The role loop below uses the same pair, so
        // these tests see what that case allows.
        openList("responsible", 5, 7);
        // The first tab shows the opened orders, in this order.
        assertEquals(Arrays.asList("Prune north vineyard", "Copper spray south"), names());
        View row = row("Prune north vineyard");
        assertEquals("15/03/2025", text(row, R.id.tvDeadlineDate));
        assertEquals("Normal", text(row, R.id.tvUrgent));
        assertEquals("Nuria Roca", text(row, R.id.tvResponsibleUserName));
        assertEquals("Open", text(row, R.id.tvState));

        ((ViewPager) list.get().findViewById(R.id.vpWorkOrders)).setCurrentItem(1);
        // Switching to the second tab loads it; after idle, rows() reads that tab's page instead.
        TestSupport.idle();
        assertEquals(Arrays.asList("Harvest 2024"), names());
    }

    @Test
    public void filtersByAWorkerOnBothTabs() {
        WorkOrdersListActivity activity = openList("responsible", 5, 7);
        // The filter item opens a worker list dialog. Picking position 2 and pressing the positive
        // button applies it.
        shadowOf(activity).clickMenuItem(R.id.menu_work_orders_list_select_workers);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView workers = dialog.getListView();
        // with_work_orders=1: only the workers that have a task in some order are offered
        assertEquals(3, workers.getAdapter().getCount());
        assertEquals("Pau Serra", workers.getAdapter().getItem(2).toString());
        // Passing a null view is enough here: position 2 with id 2 is the row asserted above to be
        // Pau Serra.
        workers.performItemClick(null, 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(Arrays.asList("Prune north vineyard"), names());

        // The closed tab loads with the same filter when it is shown: Pau has no closed order.
        ((ViewPager) activity.findViewById(R.id.vpWorkOrders)).setCurrentItem(1);
        TestSupport.idle();
        // An empty ArrayList is compared so the assertion fails if any closed order shows for that
        // worker.
        assertEquals(new ArrayList<String>(), names());
    }

    @Test
    public void viewsAnOrderAndKeepsItsRowsOnRestart() {
        // Role 7 alone is the worker case. Opening an order does not need the edit rights checked
        // in the role loop.
        WorkOrdersListActivity activity = openList("worker", 7);
        // The click goes to the card view inside the row, not to the row's root view.
        row("Prune north vineyard").findViewById(R.id.cvWorkOrderRow).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The controller is kept so the screen's lifecycle can be driven again below.
        ActivityController<ViewWorkOrderActivity> view = Robolectric.buildActivity(ViewWorkOrderActivity.class, intent).setup();
        TestSupport.idle();
        ViewWorkOrderActivity screen = view.get();
        assertEquals("Prune north vineyard", text(screen, R.id.tvName));
        assertEquals("Nuria Roca", text(screen, R.id.tvResponsible));
        assertEquals("15/03/2025", text(screen, R.id.tvDate));
        assertEquals("Normal", text(screen, R.id.tvUrgent));
        // This LinearLayout reference is kept across the restart. The later counts staying at 2, 1
        // and 1 show that the reload clears the old rows before adding new ones.
        LinearLayout tasks = screen.findViewById(R.id.llTasks);
        assertEquals(2, tasks.getChildCount());
        assertEquals("Pruning", text(tasks.getChildAt(0), R.id.tvName));
        assertEquals("Jordi Vila", text(((LinearLayout) tasks.getChildAt(0).findViewById(R.id.llWorkers)).getChildAt(0), R.id.tvName));
        assertEquals("North vineyard", text(((LinearLayout) screen.findViewById(R.id.llUbications)).getChildAt(0), R.id.tvName));
        assertEquals("Tractor", text(((LinearLayout) screen.findViewById(R.id.llResources)).getChildAt(0), R.id.tvName));

        // Coming back to the screen reloads the order; its rows are not repeated.
        view.pause().stop().restart().resume();
        TestSupport.idle();
        assertEquals(2, tasks.getChildCount());
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.llUbications)).getChildCount());
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.llResources)).getChildCount());
    }

    @Test
    public void createsAnOrderFromATemplate() {
        // Starts a new order: the new order item opens a choice dialog, and item 0 leads to the
        // templates list.
        WorkOrdersListActivity activity = openList("responsible", 5, 7);
        shadowOf(activity).clickMenuItem(R.id.menu_work_orders_list_new_order);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        WorkOrderTemplatesListActivity templates = startNext(activity, WorkOrderTemplatesListActivity.class);
        RecyclerView rv = templates.findViewById(R.id.rvWorkOrderTemplates);
        // Passing 0 for both specs is MeasureSpec UNSPECIFIED with size 0, so the view measures
        // freely before being laid out at 480 by 2000.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        assertEquals(2, rv.getChildCount());
        assertEquals("Copper treatment", text(rv.getChildAt(1), R.id.tvName));
        // The first template is clicked. The second one, asserted above, is Copper treatment.
        rv.getChildAt(0).findViewById(R.id.clWorkOrderTemplateRow).performClick();

        WorkOrderActivity form = startNext(templates, WorkOrderActivity.class);
        // The form prefills the name with the responsible's name joined by underscores plus a
        // suffix. The test replaces it before saving.
        assertTrue(text(form, R.id.etName).startsWith("Nuria_Roca_"));
        assertEquals("28/02/2025", text(form, R.id.etDate));
        assertEquals("Nuria Roca", ((Spinner) form.findViewById(R.id.spResponsible)).getSelectedItem().toString());
        assertEquals("Normal", ((Spinner) form.findViewById(R.id.spUrgent)).getSelectedItem().toString());
        LinearLayout tasks = form.findViewById(R.id.llTasks);
        assertEquals(1, tasks.getChildCount());
        ((EditText) form.findViewById(R.id.etName)).setText("Prune south vineyard");
        shadowOf(form).clickMenuItem(R.id.menu_work_order_save);
        TestSupport.idle();
        // The form finishing after save is the test's signal that the save went through; the saved
        // record is then read from the Store.
        assertTrue(form.isFinishing());

        JsonObject saved = order("Prune south vineyard");
        // Template id 1 is kept on the order. The ubications [2,3], resources [1] and task workers
        // [2,4] come from the template, since the form never touched them.
        assertEquals(1, Store.number(saved, "tasks_work_order_template_id"));
        assertEquals("2025-02-28", Store.text(saved, "deadline_date"));
        assertEquals(3, Store.number(saved, "responsible_user_id"));
        assertEquals(2, Store.number(saved, "task_urgency_id"));
        // JsonArray.toString gives the compact form, so this checks both the ids and their order.
        assertEquals("[2,3]", saved.get("ubication_ids").toString());
        assertEquals("[1]", saved.get("resource_ids").toString());
        JsonObject task = saved.getAsJsonArray("tasks").get(0).getAsJsonObject();
        assertEquals(1, Store.number(task, "tasks_tasks_id"));
        assertEquals("[2,4]", task.get("worker_ids").toString());

        backToList();
        assertTrue(names().contains("Prune south vineyard"));
    }

    @Test
    public void createsABlankOrder() {
        WorkOrdersListActivity activity = openList("responsible", 5, 7);
        shadowOf(activity).clickMenuItem(R.id.menu_work_orders_list_new_order);
        // Item 1 of the same choice dialog starts a blank form directly from the list, with no
        // templates screen in between.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        WorkOrderActivity form = startNext(activity, WorkOrderActivity.class);
        // The responsible is the logged-in technician's worker; one empty task row to fill in.
        assertEquals("Nuria Roca", ((Spinner) form.findViewById(R.id.spResponsible)).getSelectedItem().toString());
        LinearLayout tasks = form.findViewById(R.id.llTasks);
        assertEquals(1, tasks.getChildCount());
        // Adding a task appends a second row. Removing that row brings the count back to 1, so
        // rows added in the form can be removed.
        form.findViewById(R.id.btAddTask).performClick();
        assertEquals(2, tasks.getChildCount());
        tasks.getChildAt(1).findViewById(R.id.ibRemoveTask).performClick();
        assertEquals(1, tasks.getChildCount());

        ((EditText) form.findViewById(R.id.etName)).setText("Fix the fence");
        ((EditText) tasks.getChildAt(0).findViewById(R.id.etName)).setText("Fence repair");
        ((EditText) tasks.getChildAt(0).findViewById(R.id.etDescription)).setText("North side");
        ((Spinner) form.findViewById(R.id.spUrgent)).setSelection(2);
        // Clicking the date field opens a DatePickerDialog, which the test sets and confirms.
        form.findViewById(R.id.etDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based: 5 appears as 06 both in the field and in the saved
        // value.
        picker.updateDate(2025, 5, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("30/06/2025", text(form, R.id.etDate));
        shadowOf(form).clickMenuItem(R.id.menu_work_order_save);
        TestSupport.idle();
        assertTrue(form.isFinishing());

        JsonObject saved = order("Fix the fence");
        assertEquals("2025-06-30", Store.text(saved, "deadline_date"));
        assertEquals(3, Store.number(saved, "responsible_user_id"));
        // Urgency position 2 saves urgency id 3. The template test's default Normal saved id 2.
        assertEquals(3, Store.number(saved, "task_urgency_id"));
        // A blank order saves template id 0.
        assertEquals(0, Store.number(saved, "tasks_work_order_template_id"));
        JsonObject task = saved.getAsJsonArray("tasks").get(0).getAsJsonObject();
        assertEquals("Fence repair", Store.text(task, "tasks_name"));
        assertEquals("North side", Store.text(task, "task_description"));

        backToList();
        assertTrue(names().contains("Fix the fence"));
    }

    @Test
    public void editsAnOrder() {
        WorkOrdersListActivity activity = openList("responsible", 5, 7);
        row("Prune north vineyard").findViewById(R.id.ibEdit).performClick();
        // The edit button on a row opens the same WorkOrderActivity, prefilled from that order.
        WorkOrderActivity form = startNext(activity, WorkOrderActivity.class);
        assertEquals("Prune north vineyard", text(form, R.id.etName));
        assertEquals("15/03/2025", text(form, R.id.etDate));
        LinearLayout tasks = form.findViewById(R.id.llTasks);
        assertEquals(2, tasks.getChildCount());
        // Saved tasks can't be removed from the form.
        assertEquals(View.GONE, tasks.getChildAt(0).findViewById(R.id.ibRemoveTask).getVisibility());
        ((EditText) form.findViewById(R.id.etName)).setText("Prune all of the north vineyard");
        shadowOf(form).clickMenuItem(R.id.menu_work_order_save);
        TestSupport.idle();
        assertTrue(form.isFinishing());

        // The edited order keeps its id 301, so the save updates it in place.
        JsonObject saved = server.find("work_orders", 301);
        assertEquals("Prune all of the north vineyard", Store.text(saved, "name"));
        // The deadline went to the screen as text and comes back unchanged.
        assertEquals("2025-03-15", Store.text(saved, "deadline_date"));
        // The first task keeps id 3011, so its saved task is updated rather than created again.
        assertEquals(3011, Store.number(saved.getAsJsonArray("tasks").get(0).getAsJsonObject(), "id"));
        assertEquals("[2]", saved.get("ubication_ids").toString());
        // Three orders remain in the Store, so editing added none.
        assertEquals(3, server.list("work_orders").size());

        backToList();
        // The renamed order keeps its place at the top of the opened tab.
        assertEquals(Arrays.asList("Prune all of the north vineyard", "Copper spray south"), names());
    }

    @Test
    public void deletesAnOrderAfterConfirming() {
        WorkOrdersListActivity activity = openList("responsible", 5, 7);
        // Delete asks for confirmation first; only the positive button removes the order.
        row("Copper spray south").findViewById(R.id.ibDelete).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(activity.getString(R.string.work_order_deleted), ShadowToast.getTextOfLatestToast());
        // The Store returns null for id 302 once the order is gone.
        assertNull(server.find("work_orders", 302));
        assertEquals(Arrays.asList("Prune north vineyard"), names());
    }

    // Edit and delete: responsibles on every order, managers on their own ones, workers never;
    // only managers and responsibles get the new order item.
    @Test
    public void editAndDeleteFollowTheRoles() {
        // Each case is a user, an order name and whether that user sees that order's edit and
        // delete buttons.
        String[][] cases = {
                {"responsible", "Prune north vineyard", "true"}, {"responsible", "Copper spray south", "true"},
                {"manager", "Prune north vineyard", "false"}, {"manager", "Copper spray south", "true"},
                {"worker", "Copper spray south", "false"}};
        for (String[] c : cases) {
            // Maps each user to its role ids: responsible 5 and 7, manager 4 and 6, worker 7 only.
            int[] roles = c[0].equals("responsible") ? new int[]{5, 7} : c[0].equals("manager") ? new int[]{4, 6} : new int[]{7};
            WorkOrdersListActivity activity = openList(c[0], roles);
            View row = row(c[1]);
            int visibility = Boolean.parseBoolean(c[2]) ? View.VISIBLE : View.GONE;
            assertEquals(c[0] + " " + c[1], visibility, row.findViewById(R.id.ibEdit).getVisibility());
            assertEquals(c[0] + " " + c[1], visibility, row.findViewById(R.id.ibDelete).getVisibility());
            // The new order menu item is shown for every case except the worker.
            assertEquals(c[0], !c[0].equals("worker"),
                    shadowOf(activity).getOptionsMenu().findItem(R.id.menu_work_orders_list_new_order).isVisible());
            // Each list is destroyed before the next openList replaces the list field, so only one
            // list is live per case.
            list.pause().stop().destroy();
        }
    }

    /**
     * Casts to TextView, which also covers the EditText fields of the forms.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Same lookup, but within a row or other view instead of the whole activity.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
