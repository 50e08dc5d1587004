/*
 * Backs the work-order detail screen. It registers a service connection with the base class and
 * starts a background fetch of one work order by id. When handed the result, it fills the
 * activity's text fields and three row lists: tasks, locations and resources. The loaded order is
 * kept so the options menu can open a new work report for it. All view access goes through the
 * activity passed to the constructor.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.obrilin.inspect.Model.DTO.Response.OrderTaskDTO;
import net.obrilin.inspect.Model.DTO.Response.ResourceDTO;
import net.obrilin.inspect.Model.DTO.Response.UbicationDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkOrderInfoDTO;
import net.obrilin.inspect.Presenters.Implementations.Async.GetWorkOrderWS;
import net.obrilin.inspect.Presenters.Implementations.Base.ServicePresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IViewWorkOrderPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Views.NewWorkReportActivity;
import net.obrilin.inspect.Views.ViewWorkOrderActivity;

public class ViewWorkOrderPresenterImpl extends ServicePresenterImpl implements IViewWorkOrderPresenter {
    private ViewWorkOrderActivity viewWorkOrderActivity;
    private WorkOrderInfoDTO workOrder;

    public ViewWorkOrderPresenterImpl(ViewWorkOrderActivity viewWorkOrderActivity) {
        super(viewWorkOrderActivity);
        this.viewWorkOrderActivity = viewWorkOrderActivity;

        // Called in the constructor so the connection object is registered before the presenter is
        // handed back to the activity.
        setEventService();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returns false for every item, including the two it handles.
        switch (id) {
            case android.R.id.home:
                // supportFinishAfterTransition plays a shared-element return transition if one was
                // set up, and otherwise just finishes the activity.
                viewWorkOrderActivity.supportFinishAfterTransition();
                break;
            case R.id.menu_view_work_order_new_it:
                if (workOrder == null) {
                    break;
                }
                Intent intent = new Intent();
                intent.setClass(viewWorkOrderActivity, NewWorkReportActivity.class);
                // workOrder is set only by setWorkOrder, so choosing this menu item before the
                // load completes does nothing. The new report receives the order id
                // under the "tasks_work_order_id" extra.
                intent.putExtra("tasks_work_order_id", workOrder.work_order.id);
                viewWorkOrderActivity.startActivity(intent);
                break;
        }
        return false;
    }

    @Override
    public void setEventService() {
        super.setServiceConnection(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                ViewWorkOrderPresenterImpl.this.serviceConnected(componentName, iBinder);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                ViewWorkOrderPresenterImpl.this.serviceDisconnected(componentName);
            }
        });
    }

    /**
     * The cast only succeeds when the binder is an InspectService.LocalBinder; any other binder
     * throws, and the catch just prints the trace.
     */
    private void serviceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            boundedService = true;
            InspectService.LocalBinder binder = (InspectService.LocalBinder) iBinder;
            inspectService = binder.getService();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void serviceDisconnected(ComponentName componentName) {
        // Only the flag is cleared here; inspectService keeps its last reference.
        boundedService = false;
    }

    @Override
    public void loadWorkOrder(long workOrderId) {
        try {
            // SERIAL_EXECUTOR runs queued AsyncTasks one at a time in submission order, so
            // repeated loads never overlap. The task is given the activity, this presenter and the
            // order id.
            new GetWorkOrderWS(viewWorkOrderActivity, this, true, workOrderId)
                    .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } catch (Exception ex) {
            // Only failures while creating or starting the task reach this toast; errors inside
            // the background work are not caught here.
            Toast.makeText(viewWorkOrderActivity, R.string.error_loading_data, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setWorkOrder(WorkOrderInfoDTO workOrder) {
        this.workOrder = workOrder;
        viewWorkOrderActivity.setName(workOrder.work_order.name);
        viewWorkOrderActivity.setResponsible(workOrder.work_order.responsible_user_name);
        viewWorkOrderActivity.setDate(Functions.convertIsoDateToReadable(workOrder.work_order.deadline_date));
        viewWorkOrderActivity.setUrgent(workOrder.work_order.task_urgency_name);

        // The activity reloads on every start, so the containers are emptied before the rows are
        // added again.
        viewWorkOrderActivity.getLlTasks().removeAllViews();
        viewWorkOrderActivity.getLlUbications().removeAllViews();
        viewWorkOrderActivity.getLlResources().removeAllViews();
        // The three lists are filled in the same call, right after their containers are cleared,
        // so each list always matches the latest order.
        setTasks(workOrder.tasks);
        setUbications(workOrder.ubications);
        setResources(workOrder.resources);
    }

    /**
     * Appends one row per task without clearing llTasks, so it relies on setWorkOrder emptying it
     * first. Example: a task with is_finish 1 and two worker names yields a checked row with two
     * nested worker rows.
     */
    private void setTasks(List<OrderTaskDTO> tasks) {
        LinearLayout llTasks = viewWorkOrderActivity.getLlTasks();
        View view;
        TextView tvName;
        TextView tvDescription;
        LinearLayout llWorkers;
        for (OrderTaskDTO task : tasks) {
            // With a null root, the row's own layout_ attributes are not applied; addView then
            // gives it the container's default layout params.
            view = viewWorkOrderActivity.getLayoutInflater().inflate(R.layout.view_task_row, null, false);
            tvName = view.findViewById(R.id.tvName);
            // Only is_finish equal to 1 swaps in the checked drawable; any other value keeps the
            // image defined in view_task_row.
            if (task.is_finish == 1) {
                ((ImageView) view.findViewById(R.id.ivName)).setImageResource(android.R.drawable.checkbox_on_background);
            }

            tvName.setText(task.tasks_name);
            tvDescription = view.findViewById(R.id.tvDescription);
            tvDescription.setText(task.task_description);

            llWorkers = view.findViewById(R.id.llWorkers);
            // An empty worker_names list gives a task row with no worker entries.
            for (String s : task.worker_names) {
                View row = viewWorkOrderActivity.getLayoutInflater().inflate(R.layout.view_single_text_row, null, false);
                ((TextView) row.findViewById(R.id.tvName)).setText(s);
                llWorkers.addView(row);
            }

            llTasks.addView(view);
        }
    }

    /**
     * setUbications and setResources both reuse the single-text row, writing each item's name into
     * tvName; an empty list leaves the container empty.
     */
    private void setUbications(List<UbicationDTO> ubications) {
        LinearLayout llUbications = viewWorkOrderActivity.getLlUbications();
        for (UbicationDTO ubication : ubications) {
            View view = viewWorkOrderActivity.getLayoutInflater().inflate(R.layout.view_single_text_row, null, false);
            ((TextView) view.findViewById(R.id.tvName)).setText(ubication.name);
            llUbications.addView(view);
        }
    }

    private void setResources(List<ResourceDTO> resources) {
        LinearLayout llResources = viewWorkOrderActivity.getLlResources();
        for (ResourceDTO resource : resources) {
            View view = viewWorkOrderActivity.getLayoutInflater().inflate(R.layout.view_single_text_row, null, false);
            ((TextView) view.findViewById(R.id.tvName)).setText(resource.name);
            llResources.addView(view);
        }
    }
}
