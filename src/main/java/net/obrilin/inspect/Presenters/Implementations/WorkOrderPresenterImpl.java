/*
 * Drives a screen for creating or editing a work order, optionally prefilled from a template.
 * loadData shows a generated default name and starts a GetWorkOrderDataWS task. The loaded pieces
 * arrive through the set* methods, and each one stores its data in a field and fills the matching
 * widgets. The template and work order fields are read when resources, ubications, tasks,
 * urgencies and responsibles are populated, so they only shape preselection if they are set before
 * those calls. Tasks live as inflated rows inside the activity's task layout. saveWorkOrder reads
 * those rows and the other widgets into a request posted by PostWorkOrderWS, whose result comes
 * back through onSaveWorkOrderResult.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.unnamed.b.atv.model.TreeNode;

import java.util.ArrayList;
import java.util.List;

import net.obrilin.inspect.Model.DTO.Request.TaskRequestDTO;
import net.obrilin.inspect.Model.DTO.Request.WorkOrderRequestDTO;
import net.obrilin.inspect.Model.DTO.Response.BaseResponse;
import net.obrilin.inspect.Model.DTO.Response.OrderTaskDTO;
import net.obrilin.inspect.Model.DTO.Response.ResourceDTO;
import net.obrilin.inspect.Model.DTO.Response.UbicationDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkOrderInfoDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkOrderTemplateInfoDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkOrderUrgencyDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkOrderUrgencyListDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkerDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkerListDTO;
import net.obrilin.inspect.Model.Materialization.Resource;
import net.obrilin.inspect.Model.Materialization.Task;
import net.obrilin.inspect.Model.Materialization.Ubication;
import net.obrilin.inspect.Presenters.Implementations.Async.GetWorkOrderDataWS;
import net.obrilin.inspect.Presenters.Implementations.Async.PostWorkOrderWS;
import net.obrilin.inspect.Presenters.Implementations.Base.ServicePresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IWorkOrderPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Utils.StringWithId;
import net.obrilin.inspect.Utils.Views.MultiSpinner;
import net.obrilin.inspect.Utils.Views.TreeLinearLayout;
import net.obrilin.inspect.Utils.Views.TreeNodeHolder;
import net.obrilin.inspect.Views.WorkOrderActivity;

/**
 * Besides the screen logic, registers a ServiceConnection with the base class that records whether
 * InspectService is bound and keeps its instance in the inherited inspectService field.
 */
public class WorkOrderPresenterImpl extends ServicePresenterImpl implements IWorkOrderPresenter {

    private WorkOrderActivity workOrderActivity;

    /**
     * Template the order is created from; when set, its values take precedence over workOrder for
     * tasks, responsible and urgency, while resources and ubications take ids from both.
     */
    private WorkOrderTemplateInfoDTO workOrderTemplate;
    /**
     * Existing order being edited; when set, its work_order.id is copied into the save request and
     * its name and deadline replace the defaults on screen.
     */
    private WorkOrderInfoDTO workOrder;
    private WorkOrderUrgencyListDTO urgencies;

    /**
     * Holds the full worker list plus ot_task_workers_ids, which, when not empty, limits the
     * workers offered in each task row.
     */
    private WorkerListDTO workers;

    private List<Resource> resourcesTree;
    private List<Ubication> ubicationsTree;
    /**
     * Every task row built by addNewTask populates its type tree from this list, including rows
     * added later through the add button, so rows should only be created after setTasks has stored
     * it.
     */
    private List<Task> tasksTree;

    public WorkOrderPresenterImpl(WorkOrderActivity workOrderActivity) {
        super(workOrderActivity);
        this.workOrderActivity = workOrderActivity;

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
    public void loadData(long workOrderTemplateId, long workOrderId) {
        // The generated name is shown at once; if an existing order is loaded, populateWorkOrder
        // later overwrites it with the stored name.
        workOrderActivity.setName(getDefaultName());
        try {
            // Any exception while creating or starting the task is caught and reported with a long
            // toast, so the screen is not left empty without feedback.
            GetWorkOrderDataWS getWorkOrderDataWS = new GetWorkOrderDataWS(workOrderActivity, this, true, workOrderTemplateId, workOrderId);

            getWorkOrderDataWS.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);


        } catch (Exception e) {
            Toast.makeText(workOrderActivity, R.string.error_loading_data, Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void setResources(List<Resource> resourcesTree) {
        this.resourcesTree = resourcesTree;

        // Depends on workOrderTemplate and workOrder already being set; template ids are added
        // first, then order ids, and the combined list is handed to the tree as its preselection.
        List<Long> preselectedResources = new ArrayList<>();

        if (workOrderTemplate != null) {
            for (ResourceDTO resource : workOrderTemplate.resources) {
                preselectedResources.add(resource.id);
            }
        }
        if (workOrder != null) {
            for (ResourceDTO resource : workOrder.resources) {
                preselectedResources.add(resource.id);
            }
        }
        populateResourcesTreeView(preselectedResources);
    }

    @Override
    public void setUbications(List<Ubication> ubicationsTree) {
        this.ubicationsTree = ubicationsTree;

        // Built the same way as the resource preselection: template ubication ids first, then
        // order ubication ids.
        List<Long> preselectedUbications = new ArrayList<>();

        if (workOrderTemplate != null) {
            for (UbicationDTO ubication : workOrderTemplate.ubications) {
                preselectedUbications.add(ubication.id);
            }
        }
        if (workOrder != null) {
            for (UbicationDTO ubication : workOrder.ubications) {
                preselectedUbications.add(ubication.id);
            }
        }
        populateUbicationsTreeView(preselectedUbications);
    }

    @Override
    public void setTasks(List<Task> tasksTree) {
        this.tasksTree = tasksTree;

        // Template tasks become rows with id 0, so they stay removable and are sent as new tasks;
        // order tasks keep their id and description, which hides their remove button. With neither
        // source set, one empty row is added so the form always starts with a task.
        if(workOrderTemplate != null) {

            for(net.obrilin.inspect.Model.DTO.Response.OrderTaskDTO task : workOrderTemplate.tasks){

                List<Long> taskTypeIds = new ArrayList<Long>();

                // A tasks_tasks_id of 0 means the task has no type, so the tree gets no
                // preselection and only the free-text name is shown.
                if(task.tasks_tasks_id != 0)
                    taskTypeIds.add(task.tasks_tasks_id);

                addNewTask(task.tasks_name, taskTypeIds, task.worker_ids);
            }

        } else if(workOrder != null) {

            for(net.obrilin.inspect.Model.DTO.Response.OrderTaskDTO task : workOrder.tasks){

                List<Long> taskTypeIds = new ArrayList<Long>();

                if(task.tasks_tasks_id != 0)
                    taskTypeIds.add(task.tasks_tasks_id);

                addNewTask(task.tasks_name, taskTypeIds, task.worker_ids, task.id, task.task_description);
            }

        } else {
            addNewTask();
        }
    }

    @Override
    public void setUrgencies(WorkOrderUrgencyListDTO urgencies) {
        this.urgencies = urgencies;
        populateUrgencies();
    }

    @Override
    public void setWorkers(WorkerListDTO workers) {
        this.workers = workers;
        populateResponsibles();
    }

    @Override
    public void setWorkOrderTemplate(WorkOrderTemplateInfoDTO workOrderTemplate) {
        this.workOrderTemplate = workOrderTemplate;
        populateWorkOrderTemplate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home arrow closes the screen with its shared-element transition, and the save item
        // builds and posts the request; the method returns false for every item, handled or not.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                workOrderActivity.supportFinishAfterTransition();
                break;
            case R.id.menu_work_order_save:
                saveWorkOrder();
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
     * If the binder is not an InspectService.LocalBinder the cast throws; the exception is only
     * printed and inspectService keeps its previous value.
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

        // Only the flag is cleared; inspectService still refers to the last bound service.
        boundedService = false;

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public String getDefaultName() {
        // Example: stored first name X and surname Y give X_Y_ followed by the 14-digit
        // yyyyMMddHHmmss time. With nothing stored, the result is two underscores followed by the
        // time.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(workOrderActivity);

        StringBuilder sb = new StringBuilder();

        String technicianFirstName = sharedPreferences.getString("sp_technician_name", "");
        String technicianFirstSurname = sharedPreferences.getString("sp_technician_first_surname", "");

        String date = Functions.getDate(System.currentTimeMillis(), "yyyyMMddHHmmss");

        sb.append(technicianFirstName).append("_").append(technicianFirstSurname).append("_").append(date);

        return sb.toString();
    }

    /**
     * Template value wins over the order's; 0 means no preset responsible, which switches
     * populateResponsibles to matching the current technician.
     */
    private long getSelectedResponsibleId() {
        if(workOrderTemplate != null)
            return workOrderTemplate.work_order_template.responsible_user_id;
        else if(workOrder != null)
            return workOrder.work_order.responsible_user_id;

        return 0;
    }

    private void populateResponsibles() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(workOrderActivity);
        // -1 is the fallback when no technician id is stored, so normally no worker matches in
        // that case.
        long technicianId = sharedPreferences.getLong("sp_technician_id", -1);
        long selectedResponsibleId = getSelectedResponsibleId();

        StringWithId selectedStringWithId = null;

        Spinner spResponsibles = workOrderActivity.getSpResponsible();

        List<StringWithId> responsibleList = new ArrayList<>();

        // Only managers or responsibles are listed. If several workers match the preselection
        // rule, the last one in list order ends up selected. Example: no preset, technician id 7,
        // workers A (technician 7) and B (technician 2) both managers: A is preselected.
        for (WorkerDTO worker : workers.workers) {
            if (worker.is_manager != 1 && worker.is_responsible != 1) {
                continue;
            }
            StringWithId stringWithId = new StringWithId(worker.getFullName(), worker.id);

            // Without a preset responsible, preselect the worker linked to the current technician
            if (selectedResponsibleId != 0) {
                if (selectedResponsibleId ==  worker.id)
                    selectedStringWithId = stringWithId;
            } else {
                if (worker.inspect_technicians_id == technicianId) {
                    selectedStringWithId = stringWithId;
                }

            }

            responsibleList.add(stringWithId);
        }

        ArrayAdapter<StringWithId> spResponsiblesArrayAdapter;

        spResponsiblesArrayAdapter = new ArrayAdapter<StringWithId>(workOrderActivity, android.R.layout.simple_list_item_1, responsibleList);

        spResponsibles.setAdapter(spResponsiblesArrayAdapter);

        // When nothing matched, the spinner is left at its default first entry.
        if (null != selectedStringWithId) {
            spResponsibles.setSelection(responsibleList.indexOf(selectedStringWithId));
        }
    }

    private long getSelectedUrgency() {
        // Template first, then order; 0 when neither is set, so no urgency is preselected unless
        // one has id 0.
        if(workOrderTemplate != null)
            return workOrderTemplate.work_order_template.tasks_urgency_id;
        else if(workOrder != null)
            return workOrder.work_order.task_urgency_id;

        return 0;
    }

    private void populateUrgencies() {
        long selectedUrgencyId = getSelectedUrgency();

        StringWithId selectedStringWithId = null;

        Spinner spUrgencies = workOrderActivity.getSpUrgent();

        List<StringWithId> urgenciesList = new ArrayList<>();

        for(WorkOrderUrgencyDTO urgency : urgencies.work_order_urgency) {
            StringWithId stringWithId = new StringWithId(urgency.name, urgency.id);

            if (selectedUrgencyId ==  urgency.id)
                selectedStringWithId = stringWithId;

            urgenciesList.add(stringWithId);
        }

        ArrayAdapter<StringWithId> spUrgenciesArrayAdapter;

        spUrgenciesArrayAdapter = new ArrayAdapter<StringWithId>(workOrderActivity, android.R.layout.simple_list_item_1, urgenciesList);

        spUrgencies.setAdapter(spUrgenciesArrayAdapter);

        if (null != selectedStringWithId) {
            spUrgencies.setSelection(urgenciesList.indexOf(selectedStringWithId));
        }
    }

    private void populateWorkersMultiSpinner(MultiSpinner multiSpinner) {
        populateWorkersMultiSpinner(multiSpinner, new ArrayList<Long>());
    }

    private void populateWorkersMultiSpinner(MultiSpinner multiSpinner, List<Long> preselectedIds) {
        // Example: ot_task_workers_ids [3, 5] with workers 1, 3 and 5 offers only 3 and 5; an
        // empty id list offers every worker.
        List<StringWithId> workersList = new ArrayList<>();

        for (WorkerDTO worker : workers.workers) {
            if (!workers.ot_task_workers_ids.isEmpty()) {
                if(!workers.ot_task_workers_ids.contains(worker.id))
                    continue;
            }

            StringWithId stringWithId = new StringWithId(worker.getFullName(), worker.id);

            workersList.add(stringWithId);
        }

        multiSpinner.setKeyEntries(workersList, preselectedIds);

    }

    private void populateResourcesTreeView(List<Long> preselectedIds) {
        TreeLinearLayout llResourcesTreeView = workOrderActivity.getLlResourcesTreeView();

        llResourcesTreeView.populateTree(resourcesTree, preselectedIds);
    }

    private void populateUbicationsTreeView(List<Long> preselectedIds) {
        TreeLinearLayout llUbicationsTreeView = workOrderActivity.getLlUbicationsTreeView();

        llUbicationsTreeView.populateTree(ubicationsTree, preselectedIds);
    }

    @Override
    public void setupAddTaskButton() {
        // Each click appends a fresh empty task row with id 0 and no preselected type or workers.
        View btAddTask = workOrderActivity.getBtAddTask();

        btAddTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewTask();
            }
        });
    }

    @Override
    public void setWorkOrder(WorkOrderInfoDTO workOrder) {
        this.workOrder = workOrder;
        populateWorkOrder();
    }

    private void addNewTask() {
        List<Long> preselectedTasks = new ArrayList<>();
        List<Long> preselectedWorkers = new ArrayList<>();
        addNewTask("", preselectedTasks, preselectedWorkers);
    }

    private void addNewTask(String name, List<Long> preselectedTasks, List<Long> preselectedWorkers) {
        addNewTask(name, preselectedTasks, preselectedWorkers, 0, "");
    }

    private void addNewTask(String name, List<Long> preselectedTasks, List<Long> preselectedWorkers, long id) {
        addNewTask(name, preselectedTasks, preselectedWorkers, id, "");
    }

    /**
     * The id is written into tvID as text, and that view is the only place a row keeps its id,
     * which getTasks parses back on save; 0 marks a task that does not exist yet.
     */
    private void addNewTask(String name, List<Long> preselectedTasks, List<Long> preselectedWorkers, long id, String description) {
        final LinearLayout llTasks = workOrderActivity.getLlTasks();

        final View inflatedLayout = workOrderActivity.getLayoutInflater().inflate(R.layout.work_order_task_partial, null, false);

        final EditText etName = (EditText) inflatedLayout.findViewById(R.id.etName);
        etName.setText(name);

        EditText etDescription = (EditText) inflatedLayout.findViewById(R.id.etDescription);
        etDescription.setText(description);

        TextView tvID = (TextView) inflatedLayout.findViewById(R.id.tvID);
        tvID.setText(String.valueOf(id));

        final TreeLinearLayout llTaskTreeView = (TreeLinearLayout) inflatedLayout.findViewById(R.id.llTaskTreeView);
        // The name field and the type tree exclude each other: selecting any node hides the name,
        // clearing the selection shows it again, and typing a name hides the tree.
        llTaskTreeView.setOnSelectNodeListener(new TreeNodeHolder.OnSelectNodeListener() {
            @Override
            public void onSelectNode(List<TreeNode> selectedNodes) {
                if (selectedNodes.size() > 0) {
                    etName.setVisibility(View.GONE);
                } else {
                    etName.setVisibility(View.VISIBLE);
                }
            }
        });
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    llTaskTreeView.setVisibility(View.GONE);
                } else {
                    llTaskTreeView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Initial visibility is set here because the name text was set before the TextWatcher was
        // registered, so it caused no change event. When a type is preselected it takes precedence
        // and the name field is hidden even if a name was given.
        llTaskTreeView.populateTree(tasksTree, preselectedTasks, false);
        if (llTaskTreeView.getSelectedIds().size() > 0) {
            etName.setVisibility(View.GONE);
        } else if (name.length() > 0) {
            llTaskTreeView.setVisibility(View.GONE);
        }

        MultiSpinner multiSpinner = (MultiSpinner) inflatedLayout.findViewById(R.id.msWorkers);

        // Workers are filtered by ot_task_workers_ids and the given ids are preselected.
        populateWorkersMultiSpinner(multiSpinner, preselectedWorkers);

        ImageButton ibRemoveTask = (ImageButton) inflatedLayout.findViewById(R.id.ibRemoveTask);
        ibRemoveTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llTasks.removeView(inflatedLayout);
            }
        });

        // Rows for saved tasks (non-zero id) cannot be removed from the screen.
        if (id != 0) {
            ibRemoveTask.setVisibility(View.GONE);
        }

        llTasks.addView(inflatedLayout);
    }

    /**
     * Returns one request per row in on-screen order. Every child of the task layout is treated as
     * an inflated task row, and its tvID text must parse as a long. Only the first selected tree
     * id becomes tasks_tasks_id; with no selection the field keeps the DTO's default value.
     */
    private List<TaskRequestDTO> getTasks() {
        List<TaskRequestDTO> tasks = new ArrayList<>();
        LinearLayout llTasks = workOrderActivity.getLlTasks();

        for(int x = 0; x < llTasks.getChildCount(); x++) {
            TaskRequestDTO task = new TaskRequestDTO();

            View taskView = llTasks.getChildAt(x);

            EditText etName = (EditText) taskView.findViewById(R.id.etName);

            EditText etDescription = (EditText) taskView.findViewById(R.id.etDescription);

            TextView tvID = (TextView) taskView.findViewById(R.id.tvID);

            task.id = Long.parseLong(tvID.getText().toString());
            task.tasks_name = etName.getText().toString();
            task.task_description = etDescription.getText().toString();

            TreeLinearLayout llTaskTreeView = (TreeLinearLayout) taskView.findViewById(R.id.llTaskTreeView);
            MultiSpinner msWorkers = (MultiSpinner) taskView.findViewById(R.id.msWorkers);

            task.worker_ids = msWorkers.getSelectedKeys();

            List<Long> selectedIds = llTaskTreeView.getSelectedIds();
            if (selectedIds.size() > 0) {
                task.tasks_tasks_id = selectedIds.get(0);
            }

            tasks.add(task);
        }
        return tasks;
    }

    private void saveWorkOrder() {
        WorkOrderRequestDTO workOrderRequestDTO = new WorkOrderRequestDTO();

        // The order id and template id are only filled when the matching field is present, so a
        // new order from scratch carries neither.
        if(workOrder != null)
            workOrderRequestDTO.id = workOrder.work_order.id;

        workOrderRequestDTO.name = workOrderActivity.getName();

        if(workOrderTemplate != null)
            workOrderRequestDTO.tasks_work_order_template_id = workOrderTemplate.work_order_template.id;

        workOrderRequestDTO.responsible_user_id = workOrderActivity.getResponsible();

        workOrderRequestDTO.ubication_ids = workOrderActivity.getSelectedUbications();

        workOrderRequestDTO.tasks = getTasks();

        workOrderRequestDTO.resource_ids = workOrderActivity.getSelectedResources();

        // The deadline shown in readable form is converted back to ISO, the reverse of what
        // populateWorkOrder and populateWorkOrderTemplate apply.
        workOrderRequestDTO.deadline_date = Functions.covertReadableToIso(workOrderActivity.getDate());

        workOrderRequestDTO.task_urgency_id = workOrderActivity.getUrgency();

        // Failures to create or start the post task are only printed, with no message to the user.
        try {
            PostWorkOrderWS postWorkOrderWS = new PostWorkOrderWS(workOrderActivity, this, true, workOrderRequestDTO);

            postWorkOrderWS.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onSaveWorkOrderResult(BaseResponse response) {
        // A null response counts as failure and keeps the screen open with a toast; only a
        // successful response closes it.
        if (null == response || !response.isSuccess()) {
            Toast.makeText(workOrderActivity, R.string.error_saving_work_order, Toast.LENGTH_LONG).show();
        } else {
            workOrderActivity.finish();
        }
    }

    private void populateWorkOrderTemplate() {
        // Only the deadline is taken from the template; the generated default name stays in place.
        if (workOrderTemplate.work_order_template.deadline_date != null)
            workOrderActivity.setDate(Functions.convertIsoDateToReadable(workOrderTemplate.work_order_template.deadline_date));
    }

    private void populateWorkOrder() {
        if (workOrder.work_order.deadline_date != null)
            workOrderActivity.setDate(Functions.convertIsoDateToReadable(workOrder.work_order.deadline_date));

        workOrderActivity.setName(workOrder.work_order.name);
    }
}
