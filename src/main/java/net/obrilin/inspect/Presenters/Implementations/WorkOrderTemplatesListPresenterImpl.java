/*
 * Backs a screen listing work order templates. loadWorkOrderTemplates starts a
 * GetWorkOrderTemplatesWS task with this presenter, and setWorkOrderTemplates hands the resulting
 * rows directly to the activity. The constructor installs a ServiceConnection whose callbacks
 * update the inherited boundedService flag and inspectService reference.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;

import java.util.List;

import net.obrilin.inspect.Classes.WorkOrderTemplateRow;
import net.obrilin.inspect.Presenters.Implementations.Async.GetWorkOrderTemplatesWS;
import net.obrilin.inspect.Presenters.Implementations.Base.ServicePresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IWorkOrderTemplatesListPresenter;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.Views.WorkOrderTemplatesListActivity;

public class WorkOrderTemplatesListPresenterImpl extends ServicePresenterImpl implements IWorkOrderTemplatesListPresenter {

    private WorkOrderTemplatesListActivity workOrderTemplatesListActivity;

    public WorkOrderTemplatesListPresenterImpl(WorkOrderTemplatesListActivity workOrderTemplatesListActivity) {
        super(workOrderTemplatesListActivity);
        this.workOrderTemplatesListActivity = workOrderTemplatesListActivity;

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
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Only the home item is handled, closing the screen with its transition; false is returned
        // in every case.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                workOrderTemplatesListActivity.supportFinishAfterTransition();
                break;
        }

        return false;
    }

    @Override
    public void setEventService() {

        super.setServiceConnection(new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

                serviceConnected(componentName, iBinder);

            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

                serviceDisconnected(componentName);

            }

        });

    }

    /**
     * A binder that is not an InspectService.LocalBinder makes the cast throw; the exception is
     * only printed and inspectService keeps its previous value.
     */
    private void serviceConnected(ComponentName componentName, IBinder iBinder) {

        try {

            boundedService = true;
            inspectService = ((InspectService.LocalBinder)iBinder).getService();

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    private void serviceDisconnected(ComponentName componentName) {

        // Only the flag is cleared; the service reference is kept.
        boundedService = false;

    }

    @Override
    public void loadWorkOrderTemplates() {
        try {
            // The serial executor runs this task only after earlier tasks queued on it have
            // finished. Any failure to start is only printed, so the list stays as it was.
            GetWorkOrderTemplatesWS getWorkOrderTemplatesWS = new GetWorkOrderTemplatesWS(workOrderTemplatesListActivity, this, true);

            getWorkOrderTemplatesWS.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setWorkOrderTemplates(List<WorkOrderTemplateRow> workOrderTemplateRowList) {
        workOrderTemplatesListActivity.setWorkOrderTemplates(workOrderTemplateRowList);
    }

    @Override
    public void onClick(View view) {

    }

}
