/*
 * Handles the menu of the work reports list screen. The home item closes the screen through
 * supportFinishAfterTransition, and the new report item opens NewWorkReportBlankActivity. It
 * requests no data of its own. The connection set up in setEventService only records the binding
 * flag and the InspectService in the base presenter.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;

import net.obrilin.inspect.Presenters.Implementations.Base.ServicePresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IWorkReportListPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.Views.NewWorkReportBlankActivity;
import net.obrilin.inspect.Views.WorkReportsListActivity;

public class WorkReportsListPresenterImpl extends ServicePresenterImpl implements IWorkReportListPresenter {

    private WorkReportsListActivity workReportsListActivity;

    public WorkReportsListPresenterImpl(WorkReportsListActivity workReportsListActivity) {
        super(workReportsListActivity);
        this.workReportsListActivity = workReportsListActivity;
        // Registers the connection callbacks at construction, before any lifecycle method runs.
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
        // Both handled items fall through to the final return false, so normal menu processing
        // continues after them.
        switch (item.getItemId()) {
            case android.R.id.home: {
                workReportsListActivity.supportFinishAfterTransition();
                break;
            }

            case R.id.menu_work_reports_list_new_report: {
                Intent intent = new Intent();
                // Starts the blank report form with no extras or flags, so it stays on the back
                // stack above this screen.
                intent.setClass(workReportsListActivity, NewWorkReportBlankActivity.class);
                workReportsListActivity.startActivity(intent);
                break;
            }
        }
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
    }

    private void initDB() {

    }

    private void serviceConnected(ComponentName className, IBinder service) {
        try {
            // Sets the flag before the cast; a binder of another type throws, the exception is
            // printed, and inspectService keeps its earlier value.
            boundedService = true;
            inspectService = ((InspectService.LocalBinder) service).getService();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void serviceDisconnected(ComponentName className) {
        // Only the flag is cleared; inspectService is not reset.
        boundedService = false;
    }

}
