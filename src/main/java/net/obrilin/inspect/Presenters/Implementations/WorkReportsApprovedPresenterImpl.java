/*
 * Fetches the approved work reports and gives the resulting rows to the approved reports fragment.
 * Unlike the work order presenters, it sends no worker filter, only the status code plus the
 * activity, this presenter and a flag. Its service connection records the binding in the inherited
 * flag and keeps the InspectService taken from the local binder.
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
import net.obrilin.inspect.Presenters.Interfaces.IWorkReportsApprovedPresenter;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.Views.Fragments.WorkReportsApprovedFragment;
import net.obrilin.inspect.Views.WorkReportsListActivity;

public class WorkReportsApprovedPresenterImpl extends ServicePresenterImpl implements IWorkReportsApprovedPresenter {
    private WorkReportsListActivity workReportsListActivity;
    private WorkReportsApprovedFragment workReportsApprovedFragment;

    public WorkReportsApprovedPresenterImpl(WorkReportsListActivity workReportsListActivity, WorkReportsApprovedFragment workReportsApprovedFragment) {
        super(workReportsListActivity);
        this.workReportsListActivity = workReportsListActivity;
        this.workReportsApprovedFragment = workReportsApprovedFragment;
        // Sets up the connection callbacks while constructing, so they exist before any lifecycle
        // call.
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
        // False for every item: this presenter consumes no menu selection and normal processing
        // goes on.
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
        // Any view id reaches only the default branch, so clicks have no effect.
        switch(v.getId()) {
            default: {
                break;
            }
        }
    }

    @Override
    public void loadWorkReportsApproved() {
        // The try covers only building and submitting the task; exceptions on the background
        // thread are not caught here. SERIAL_EXECUTOR runs the task after tasks already queued on
        // that executor.
        try {
            // 2 = approved work reports
            new GetWorkReportsWS(workReportsListActivity, this, true, 2).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void serviceConnected(ComponentName className, IBinder service) {
        try {
            // The flag is set before the cast; if the binder is not an InspectService.LocalBinder,
            // the flag stays true, inspectService keeps its old value and the stack trace is
            // printed.
            boundedService = true;
            inspectService = ((InspectService.LocalBinder) service).getService();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void serviceDisconnected(ComponentName className) {
        // Clears only the flag; the service reference remains.
        boundedService = false;
    }

    @Override
    public void setWorkReportsList(List<WorkReportsRow> workReportsRows) {
        // Passes the rows unchanged to the fragment's setWorkReportsRows, which owns how they are
        // displayed.
        workReportsApprovedFragment.setWorkReportsRows(workReportsRows);
    }
}
