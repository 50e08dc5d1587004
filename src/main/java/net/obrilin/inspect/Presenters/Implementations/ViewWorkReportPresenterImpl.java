/*
 * Backs the work-report detail screen. It loads one report by id in the background and fills the
 * activity's fields and lists from it. It also lets the report's responsible user approve or
 * decline the report, using the id of the stored report, so both actions depend on setWorkReport
 * having run. Load, approve and decline each run as an AsyncTask on the serial executor. A
 * successful approve or decline closes the activity; a failed or null response shows an error
 * toast instead.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.content.ComponentName;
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

import net.obrilin.inspect.Model.DTO.Response.BaseResponse;
import net.obrilin.inspect.Model.DTO.Response.ReportTaskDTO;
import net.obrilin.inspect.Model.DTO.Response.ResourceDTO;
import net.obrilin.inspect.Model.DTO.Response.UbicationDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkReportInfoDTO;
import net.obrilin.inspect.Presenters.Implementations.Async.ApproveWorkReportWS;
import net.obrilin.inspect.Presenters.Implementations.Async.DeclineWorkReportWS;
import net.obrilin.inspect.Presenters.Implementations.Async.GetWorkReportWS;
import net.obrilin.inspect.Presenters.Implementations.Base.ServicePresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IViewWorkReportPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Views.ViewWorkReportActivity;

public class ViewWorkReportPresenterImpl extends ServicePresenterImpl implements IViewWorkReportPresenter {
    private ViewWorkReportActivity viewWorkReportActivity;
    /**
     * Null until setWorkReport runs; onApprove and onDecline read the report id from it.
     */
    private WorkReportInfoDTO workReport;

    public ViewWorkReportPresenterImpl(ViewWorkReportActivity viewWorkReportActivity) {
        super(viewWorkReportActivity);
        this.viewWorkReportActivity = viewWorkReportActivity;

        setEventService();
    }

    @Override
    public void onClick(View v) {
        // Only the approve and decline buttons are handled; clicks from any other view id are
        // ignored.
        switch (v.getId()) {
            case R.id.bApprove:
                onApprove();
                break;
            case R.id.bDecline:
                onDecline();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                viewWorkReportActivity.supportFinishAfterTransition();
                break;
        }
        // Returns false in every case, including for the home item it handles.
        return false;
    }

    @Override
    public void setEventService() {
        super.setServiceConnection(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                ViewWorkReportPresenterImpl.this.serviceConnected(componentName, iBinder);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                ViewWorkReportPresenterImpl.this.serviceDisconnected(componentName);
            }
        });
    }

    /**
     * Same binding logic as the work-order presenter: the flag is set first, then the service is
     * fetched from the local binder.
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
        boundedService = false;
    }

    private void onApprove() {
        try {
            // If workReport is still null, the dereference throws before the task exists, and the
            // catch only prints the trace, so no request is sent.
            new ApproveWorkReportWS(viewWorkReportActivity, this, true, workReport.work_report.id)
                    .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onApproveResult(BaseResponse response) {
        // A null response and one whose isSuccess is false both count as failure: the activity
        // stays open and shows the error.
        if (response != null && response.isSuccess()) {
            // On success the screen closes with plain finish, not the transition used by the home
            // button.
            viewWorkReportActivity.finish();
        } else {
            Toast.makeText(viewWorkReportActivity, R.string.error_updating_it, Toast.LENGTH_LONG).show();
        }
    }

    private void onDecline() {
        try {
            // Same flow as onApprove with the decline task. Both share the serial executor, so two
            // quick taps run one after the other rather than at once.
            new DeclineWorkReportWS(viewWorkReportActivity, this, true, workReport.work_report.id)
                    .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDeclineResult(BaseResponse response) {
        // Mirrors onApproveResult, including the same error string.
        if (response != null && response.isSuccess()) {
            viewWorkReportActivity.finish();
        } else {
            Toast.makeText(viewWorkReportActivity, R.string.error_updating_it, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void loadWorkReport(long workReportId) {
        try {
            // Runs on the same serial executor as approve and decline, so a load queued after an
            // action waits for that action to finish.
            new GetWorkReportWS(viewWorkReportActivity, this, true, workReportId)
                    .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setWorkReport(WorkReportInfoDTO workReport) {
        this.workReport = workReport;

        viewWorkReportActivity.setName(workReport.work_report.name);
        // A report whose tasks_work_order_name is null shows the without_ot string instead.
        viewWorkReportActivity.setOtName(workReport.work_report.tasks_work_order_name == null ? viewWorkReportActivity.getString(R.string.without_ot) : workReport.work_report.tasks_work_order_name);
        viewWorkReportActivity.setResponsible(workReport.work_report.in_charge_user_name);
        viewWorkReportActivity.setDate(Functions.convertIsoDateToReadable(workReport.work_report.date_time));
        viewWorkReportActivity.setWorker(workReport.work_report.worker_name);
        viewWorkReportActivity.setObservations(workReport.work_report.observations);

        // States 0, 1 and 2 map to the pending, on-revision and approved labels. Any other value
        // skips setState, leaving whatever the view already shows.
        switch (workReport.work_report.state) {
            case 0:
                viewWorkReportActivity.setState(viewWorkReportActivity.getString(R.string.pending));
                break;
            case 1:
                viewWorkReportActivity.setState(viewWorkReportActivity.getString(R.string.on_revision));
                break;
            case 2:
                viewWorkReportActivity.setState(viewWorkReportActivity.getString(R.string.aproved));
                break;
        }

        // The lists are iterated without null checks; each setter clears its container first, as
        // the report is loaded again on every start.
        setTasks(workReport.tasks);
        setUbications(workReport.ubications);
        setResources(workReport.resources);

        // Actions appear only when the stored worker id equals the report's in-charge user id and
        // the state is 0. Example: worker 7 on a report in charge of user 7 sees them at state 0,
        // but not at state 1. Nothing here hides them again.
        if (Functions.getWorkerId(viewWorkReportActivity) == workReport.work_report.in_charge_user_id && workReport.work_report.state == 0) {
            viewWorkReportActivity.showActions();
        }
    }

    /**
     * Unlike the work-order presenter, each setter here clears its own container before appending
     * rows.
     */
    private void setTasks(List<ReportTaskDTO> tasks) {
        LinearLayout llTasks = viewWorkReportActivity.getLlTasks();
        llTasks.removeAllViews();
        for (ReportTaskDTO task : tasks) {
            View view = viewWorkReportActivity.getLayoutInflater().inflate(R.layout.view_report_task_row, null, false);
            TextView tvName = view.findViewById(R.id.tvName);
            // A row is marked checked when is_finish is 1 or when tasks_work_order_tasks_id is 0.
            // Example: a task with is_finish 0 and id 0 still shows the checked drawable.
            if (task.is_finish == 1 || task.tasks_work_order_tasks_id == 0L) {
                ((ImageView) view.findViewById(R.id.ivName)).setImageResource(android.R.drawable.checkbox_on_background);
            }

            tvName.setText(task.tasks_name);
            TextView tvDescription = view.findViewById(R.id.tvDescription);
            tvDescription.setText(task.task_description);
            TextView tvHours = view.findViewById(R.id.tvHours);
            // The raw hours value is formatted by Functions.getHumanReadableTime before display.
            tvHours.setText(Functions.getHumanReadableTime(task.hours));

            llTasks.addView(view);
        }
    }

    /**
     * Locations and resources use the single-text row with the item's name, one row per list
     * entry.
     */
    private void setUbications(List<UbicationDTO> ubications) {
        LinearLayout llUbications = viewWorkReportActivity.getLlUbications();
        llUbications.removeAllViews();
        for (UbicationDTO ubication : ubications) {
            View view = viewWorkReportActivity.getLayoutInflater().inflate(R.layout.view_single_text_row, null, false);
            ((TextView) view.findViewById(R.id.tvName)).setText(ubication.name);
            llUbications.addView(view);
        }
    }

    private void setResources(List<ResourceDTO> resources) {
        LinearLayout llResources = viewWorkReportActivity.getLlResources();
        llResources.removeAllViews();
        for (ResourceDTO resource : resources) {
            View view = viewWorkReportActivity.getLayoutInflater().inflate(R.layout.view_single_text_row, null, false);
            ((TextView) view.findViewById(R.id.tvName)).setText(resource.name);
            llResources.addView(view);
        }
    }
}
