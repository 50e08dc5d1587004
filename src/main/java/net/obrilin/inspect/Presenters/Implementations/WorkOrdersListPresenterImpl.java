/*
 * Drives the work orders list screen. Its menu closes the screen, offers a choice between a new
 * order from a template or a blank one, or opens a multi-choice dialog of workers. The worker data
 * arrives through setWorkers and is kept as three parallel structures indexed alike: names shown
 * in the dialog, checked flags and ids. Confirming the dialog rebuilds assignedWorkerIds from the
 * checked positions and passes it to the activity's current fragment. loadWorkers starts the task
 * that fetches workers. The service connection only records the binding state and the
 * InspectService in the base presenter.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.obrilin.inspect.Model.DTO.Response.WorkerDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkerListDTO;
import net.obrilin.inspect.Presenters.Implementations.Async.GetWorkersWS;
import net.obrilin.inspect.Presenters.Implementations.Base.ServicePresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IWorkOrdersListPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.Views.Fragments.Interfaces.IWorkOrdersFragment;
import net.obrilin.inspect.Views.WorkOrderActivity;
import net.obrilin.inspect.Views.WorkOrderTemplatesListActivity;
import net.obrilin.inspect.Views.WorkOrdersListActivity;

public class WorkOrdersListPresenterImpl extends ServicePresenterImpl implements IWorkOrdersListPresenter {

    private WorkOrdersListActivity workOrdersListActivity;
    /**
     * The same list object is returned by getAssignedWorkerIds and passed to the fragment. It is
     * cleared and refilled in place and never replaced, so anyone holding it sees each new
     * selection.
     */
    private List<Long> assignedWorkerIds;
    /**
     * Holds one checkbox flag per worker, with the same length and order as workerNames and
     * workerIds.
     */
    private boolean[] checkedWorkers;
    private CharSequence[] workerNames;
    private List<Long> workerIds;

    public WorkOrdersListPresenterImpl(WorkOrdersListActivity workOrdersListActivity) {
        super(workOrdersListActivity);
        this.workOrdersListActivity = workOrdersListActivity;
        assignedWorkerIds = new ArrayList<>();
        // Empty arrays instead of null let the selection dialog open before any worker load; it
        // then lists no items, and Done clears the assignment.
        workerNames = new CharSequence[0];
        checkedWorkers = new boolean[0];
        workerIds = new ArrayList<>();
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
        // Handled items still fall through to the final return false, so normal menu processing
        // continues after these actions.
        switch (item.getItemId()) {

            case android.R.id.home: {
                workOrdersListActivity.supportFinishAfterTransition();
                break;
            }

            case R.id.menu_work_orders_list_new_order: {
                onNewOrderAction();
                break;
            }

            case R.id.menu_work_orders_list_select_workers: {
                selectWorkers();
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

    public void onNewOrderAction() {
        // The dialog listener switches on position, so this order matters: position 0 is the
        // template route and position 1 the blank order.
        CharSequence[] options = {workOrdersListActivity.getString(R.string.new_ot_with_template),
                workOrdersListActivity.getString(R.string.new_ot_blank)};

        AlertDialog.Builder builder = new AlertDialog.Builder(workOrdersListActivity);

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch(which) {
                    case 0: {
                        Intent intent = new Intent();
                        intent.setClass(workOrdersListActivity, WorkOrderTemplatesListActivity.class);
                        // FLAG_ACTIVITY_NO_HISTORY keeps the template list out of the back stack
                        // once the user leaves it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        workOrdersListActivity.startActivity(intent);
                    break;
                    }

                    case 1: {
                        Intent intent = new Intent();
                        // A blank order opens WorkOrderActivity directly with no extras.
                        intent.setClass(workOrdersListActivity, WorkOrderActivity.class);
                        workOrdersListActivity.startActivity(intent);
                    break;
                    }
                }

            }
        });

        builder.show();
    }

    private void serviceConnected(ComponentName className, IBinder service) {
        try {
            // The flag is set before the cast; if the cast fails, the exception is printed and
            // inspectService keeps its previous value.
            boundedService = true;
            inspectService = ((InspectService.LocalBinder) service).getService();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void serviceDisconnected(ComponentName className) {
        // Clears only the flag; the inspectService reference is kept.
        boundedService = false;
    }

    private void selectWorkers() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(workOrdersListActivity);

        builder.setTitle(R.string.select_workers);
        // Checkbox toggles go into a copy, so Cancel or dismissing the dialog leaves
        // checkedWorkers untouched. Only Done adopts the copy.
        boolean[] clonedCb = checkedWorkers.clone();
        builder.setMultiChoiceItems(workerNames, clonedCb, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                clonedCb[which] = isChecked;
            }
        });

        builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The adopted array becomes the new saved state. The next dialog clones it again,
                // so the dialog never edits it directly.
                checkedWorkers = clonedCb;
                // Clearing and refilling keeps the same list object, so existing holders of the
                // reference see the new selection.
                assignedWorkerIds.clear();
                for (int i = 0; i < checkedWorkers.length; ++i) {
                    if (checkedWorkers[i]) {
                        // Ids are picked by position. For example, workerIds [7, 9, 12] with flags
                        // [true, false, true] gives [7, 12].
                        assignedWorkerIds.add(workerIds.get(i));
                    }
                }

                IWorkOrdersFragment workOrdersFragment = workOrdersListActivity.getFragment();

                // If the activity has no current fragment, the selection is only stored here and
                // not passed on.
                if (null != workOrdersFragment) {
                    workOrdersFragment.setAssignedWorkerIds(assignedWorkerIds);
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create();
        builder.show();

    }

    @Override
    public void setWorkers(WorkerListDTO workerListDTO) {
        // Names and ids are built in the same pass, so index i refers to the same worker in both.
        // workerListDTO.workers must not be null, or the loop throws.
        List<CharSequence> names = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        for (WorkerDTO worker : workerListDTO.workers) {
            names.add(worker.getFullName());
            ids.add(worker.id);
        }
        workerNames = names.toArray(new CharSequence[names.size()]);
        // A new worker load resets every checkbox to unchecked, but assignedWorkerIds keeps its
        // earlier contents until the next Done.
        checkedWorkers = new boolean[names.size()];
        workerIds = ids;
    }

    @Override
    public List<Long> getAssignedWorkerIds() {
        // Returns the live list that selectWorkers refills, not a copy.
        return assignedWorkerIds;
    }

    @Override
    public void loadWorkers() {
        try {
            // The task receives this presenter and the two true arguments unchanged. Only errors
            // raised while creating or submitting it are caught here.
            new GetWorkersWS(workOrdersListActivity, this, true, true).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
