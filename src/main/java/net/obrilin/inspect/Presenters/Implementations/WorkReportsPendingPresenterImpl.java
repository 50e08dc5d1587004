/*
 * Retrieves the pending work reports (state 0, the only ones that can be approved or declined) and
 * gives the resulting rows to the pending fragment. No worker filter is sent; the request carries
 * only the status code with the activity, this presenter and a flag. The service connection
 * created in setEventService keeps the binding state and the InspectService from the local binder
 * in the inherited fields.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;

import java.util.List;

import net.obrilin.inspect.Classes.WorkReportsRow;
import net.obrilin.inspect.Presenters.Implementations.Async.GetWorkReportsWS;
import net.obrilin.inspect.Presenters.Implementations.Base.ServicePresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IWorkReportsPendingPresenter;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.Views.Fragments.WorkReportsPendingFragment;
import net.obrilin.inspect.Views.WorkReportsListActivity;

public class WorkReportsPendingPresenterImpl extends ServicePresenterImpl implements IWorkReportsPendingPresenter {
    private WorkReportsListActivity workReportsListActivity;
    private WorkReportsPendingFragment workReportsPendingFragment;
    
    public WorkReportsPendingPresenterImpl(WorkReportsListActivity workReportsListActivity, WorkReportsPendingFragment workReportsPendingFragment) {
        super(workReportsListActivity);
        this.workReportsListActivity = workReportsListActivity;
        this.workReportsPendingFragment = workReportsPendingFragment;
        // Installs the connection callbacks at construction, so they are in place before the first
        // lifecycle call.
        setEventService();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles no menu item; returning false leaves normal menu processing to continue.
        return false;
    }

    @Override
    public void setEventService() {
        super.setServiceConnection(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                serviceConnected(className, service);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                serviceDisconnected(className);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // With only a default branch, a click on any view does nothing.
        switch(v.getId()) {
            default: {
                break;
            }
        }
    }

    @Override
    public void loadWorkReportsPending() {
        // Errors while constructing or submitting the task are caught and printed; anything thrown
        // on the background thread is not. The serial executor starts the task only after earlier
        // tasks queued there.
        try {
            // 0 = pending work reports
            new GetWorkReportsWS(workReportsListActivity, this, true, 0).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void serviceConnected(ComponentName className, IBinder service) {
        try {
            // Because the flag is set first, a failed cast leaves it true and inspectService as
            // before, with only a printed stack trace.
            boundedService = true;
            inspectService = ((InspectService.LocalBinder) service).getService();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void serviceDisconnected(ComponentName className) {
        // Clears the flag and keeps the service reference.
        boundedService = false;
    }

    @Override
    public void setWorkReportsList(List<WorkReportsRow> workReportsRows) {
        // Forwards the rows to the fragment's setWorkReportsRows without changing them.
        workReportsPendingFragment.setWorkReportsRows(workReportsRows);
    }
}
