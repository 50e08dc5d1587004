/*
 * Requests the opened work orders for the work reports list's first tab, where the user picks the
 * order to report work on, and passes the resulting rows back to it. The worker-id filter starts
 * empty, as the reports list has no worker filter; setAssignedWorkerIds swaps in a new list and
 * immediately reloads. Binding state lives in the inherited fields, which the connection from
 * setEventService sets when the service connects and clears when it disconnects.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.obrilin.inspect.Classes.WorkOrdersRow;
import net.obrilin.inspect.Presenters.Implementations.Async.GetWorkOrdersWS;
import net.obrilin.inspect.Presenters.Implementations.Base.ServicePresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IWorkReportsOpenedPresenter;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.Views.Fragments.WorkReportsOpenedFragment;
import net.obrilin.inspect.Views.WorkReportsListActivity;

public class WorkReportsOpenedPresenterImpl extends ServicePresenterImpl implements IWorkReportsOpenedPresenter {

    WorkReportsListActivity workReportsListActivity;
    WorkReportsOpenedFragment workReportsOpenedFragment;
    /**
     * The filter sent with each request; empty sends none.
     */
    private List<Long> assignedWorkerIds;

    public WorkReportsOpenedPresenterImpl(WorkReportsListActivity workReportsListActivity, WorkReportsOpenedFragment workReportsOpenedFragment) {
        super(workReportsListActivity);
        this.workReportsListActivity = workReportsListActivity;
        this.workReportsOpenedFragment = workReportsOpenedFragment;
        assignedWorkerIds = new ArrayList<>();
        // Installs the connection callbacks while constructing, before any lifecycle method runs.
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
        // No menu item is handled; false lets menu processing continue elsewhere.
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
        // Only a default branch exists, so every click is ignored.
        switch(v.getId()) {

            default: {
                break;
            }
        }
    }

    @Override
    public void loadWorkOrdersOpened() {
        // Creating or submitting the task is all the try covers; failures on the background thread
        // are not caught here. The serial executor queues the task behind earlier tasks on that
        // executor.
        try {
            // 0 = opened work orders
            new GetWorkOrdersWS(workReportsListActivity, this, true, 0, assignedWorkerIds).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void serviceConnected(ComponentName className, IBinder service) {
        try {
            // Because the flag is set first, a binder of another type throws on the cast, which is
            // only printed, leaving the flag true and inspectService unchanged.
            boundedService = true;
            inspectService = ((InspectService.LocalBinder) service).getService();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void serviceDisconnected(ComponentName className) {
        // Leaves inspectService untouched and only clears the flag.
        boundedService = false;
    }

    @Override
    public void setWorkOrdersList(List<WorkOrdersRow> workOrdersRows) {
        // Hands the rows straight to the fragment without changing them.
        workReportsOpenedFragment.setWorkOrdersList(workOrdersRows);
    }

    @Override
    public void setAssignedWorkerIds(List<Long> assignedWorkerIds) {
        this.assignedWorkerIds = assignedWorkerIds;
        // Always reloads after the swap, even when the ids have not changed.
        loadWorkOrdersOpened();
    }

}
