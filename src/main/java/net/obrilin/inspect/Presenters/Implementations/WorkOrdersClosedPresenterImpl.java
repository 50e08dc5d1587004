/*
 * Loads the closed work orders for one fragment and hands the returned rows back to that fragment.
 * The request is filtered by worker ids, which are read from the list activity once at
 * construction and later replaced through setAssignedWorkerIds, and each replacement starts a
 * fresh load. The service connection built in setEventService only sets the inherited binding flag
 * and keeps the InspectService obtained from the local binder.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;

import java.util.List;

import net.obrilin.inspect.Classes.WorkOrdersRow;
import net.obrilin.inspect.Presenters.Implementations.Async.GetWorkOrdersWS;
import net.obrilin.inspect.Presenters.Implementations.Base.ServicePresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IWorkOrdersClosedPresenter;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.Views.Fragments.WorkOrdersClosedFragment;
import net.obrilin.inspect.Views.WorkOrdersListActivity;

public class WorkOrdersClosedPresenterImpl extends ServicePresenterImpl implements IWorkOrdersClosedPresenter {

    WorkOrdersListActivity workOrdersListActivity;
    WorkOrdersClosedFragment workOrdersClosedFragment;
    /**
     * Worker ids sent with every request. The field keeps the reference it was given, so changes
     * its owner makes to that list show up in the next load.
     */
    private List<Long> assignedWorkerIds;

    public WorkOrdersClosedPresenterImpl(WorkOrdersListActivity workOrdersListActivity, WorkOrdersClosedFragment workOrdersClosedFragment) {
        super(workOrdersListActivity);
        this.workOrdersListActivity = workOrdersListActivity;
        this.workOrdersClosedFragment= workOrdersClosedFragment;
        assignedWorkerIds = workOrdersListActivity.getAssignedWorkerIds();
        // Registers the connection callbacks during construction, so every instance has them
        // before its first lifecycle call.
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
        // Returns false for every item, so this presenter handles no menu item and normal menu
        // processing continues.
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
        // Every view id falls to the default branch, so a click changes nothing here.
        switch(v.getId()) {

            default: {
                break;
            }
        }
    }

    @Override
    public void loadWorkOrdersClosed() {
        // Only an exception thrown while building or submitting the task is caught and printed;
        // work on the background thread runs outside this try. SERIAL_EXECUTOR runs the task after
        // any earlier tasks queued on the same executor.
        try {
            // 1 = closed work orders
            new GetWorkOrdersWS(workOrdersListActivity, this, true, 1, assignedWorkerIds).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void serviceConnected(ComponentName className, IBinder service) {
        try {
            // The flag is set before the cast, so a binder that is not an
            // InspectService.LocalBinder leaves the flag true and inspectService unchanged, with
            // only a printed stack trace.
            boundedService = true;
            inspectService = ((InspectService.LocalBinder) service).getService();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void serviceDisconnected(ComponentName className) {
        // Only the flag is cleared; the inspectService reference stays as it was.
        boundedService = false;
    }

    @Override
    public void setWorkOrdersList(List<WorkOrdersRow> workOrdersRows) {
        // Passes the rows to the fragment unchanged; the fragment owns how they are shown.
        workOrdersClosedFragment.setWorkOrdersList(workOrdersRows);
    }

    @Override
    public void setAssignedWorkerIds(List<Long> assignedWorkerIds) {
        this.assignedWorkerIds = assignedWorkerIds;
        // Every call sends a new request, even when the new list holds the same ids as the old
        // one.
        loadWorkOrdersClosed();
    }


}
