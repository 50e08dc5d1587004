/*
 * Drives the screen that creates a new work report or edits an existing one. loadData fills
 * default name, user and date, then starts a background web-service task whose results arrive
 * through setWorkReport, setResources, setUbications, setTasks and setWorkers. Preselection in the
 * tree and responsible setters depends on workReport, so setWorkReport must run before them for a
 * saved report to show its choices; tasksTree must also be set before any task row is added. Task
 * rows are inflated into a LinearLayout and read back by getTasks when saving. Photos are copied
 * into the photos folder and kept by file name in three slots, which saveWorkReport sends along
 * with the report.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unnamed.b.atv.model.TreeNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.obrilin.inspect.Model.DTO.Request.WorkReportRequestDTO;
import net.obrilin.inspect.Model.DTO.Request.WorkReportTaskRequestDTO;
import net.obrilin.inspect.Model.DTO.Response.BaseResponse;
import net.obrilin.inspect.Model.DTO.Response.ReportTaskDTO;
import net.obrilin.inspect.Model.DTO.Response.ResourceDTO;
import net.obrilin.inspect.Model.DTO.Response.UbicationDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkReportInfoDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkerDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkerListDTO;
import net.obrilin.inspect.Model.Materialization.Resource;
import net.obrilin.inspect.Model.Materialization.Task;
import net.obrilin.inspect.Model.Materialization.Ubication;
import net.obrilin.inspect.Presenters.Implementations.Async.GetWorkReportBlankDataWS;
import net.obrilin.inspect.Presenters.Implementations.Async.PostWorkReportWS;
import net.obrilin.inspect.Presenters.Implementations.Base.ServicePresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.INewWorkReportBlankPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Utils.HoursMinutes;
import net.obrilin.inspect.Utils.StringWithId;
import net.obrilin.inspect.Utils.Views.TreeLinearLayout;
import net.obrilin.inspect.Utils.Views.TreeNodeHolder;
import net.obrilin.inspect.Views.NewWorkReportBlankActivity;

/**
 * Holds the activity reference plus the data fetched for the screen; the boundedService and
 * inspectService fields it writes come from ServicePresenterImpl.
 */
public class NewWorkReportBlankPresenterImpl extends ServicePresenterImpl implements INewWorkReportBlankPresenter {

    private NewWorkReportBlankActivity newWorkReportBlankActivity;
    private List<Resource> resourcesTree;
    private List<Ubication> ubicationsTree;
    private List<Task> tasksTree;
    /**
     * Null while creating a blank report; when set, it drives preselection in every list and
     * supplies the id that saveWorkReport sends, so the server edits instead of creating.
     */
    private WorkReportInfoDTO workReport;
    /**
     * Starts at construction time and is replaced with the current millis on each take-photo click
     * before being handed to selectImage.
     */
    private long tempId = System.currentTimeMillis(); //Temporal id for images
    /**
     * populateResponsible dereferences this without a null check, so setWorkers must assign it
     * first.
     */
    private WorkerListDTO workers;

    /**
     * Only the file name is stored, relative to Functions.getPhotosPath; null means the slot is
     * empty. savePhoto sets these and the remove buttons clear them.
     */
    private String photo_path_1;
    private String photo_path_2;
    private String photo_path_3;

    public NewWorkReportBlankPresenterImpl(NewWorkReportBlankActivity newWorkReportBlankActivity) {
        super(newWorkReportBlankActivity);
        this.newWorkReportBlankActivity = newWorkReportBlankActivity;
        // Installs the connection callbacks at construction so the ServiceConnection exists as
        // soon as the presenter does.
        setEventService();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch returns false, handled or not. Save runs only when the activity's own
        // validation passes; otherwise nothing is sent.
        switch (item.getItemId()){
            //Native back button in toolbar
            case android.R.id.home:
                newWorkReportBlankActivity.supportFinishAfterTransition();
                break;
            case R.id.menu_new_work_report_save:
                if(newWorkReportBlankActivity.validateFields()){
                    //Request to save the work report
                    saveWorkReport();
                }
                break;
        }

        return false;
    }

    @Override
    public void setEventService() {
        // The anonymous callbacks just forward to the private methods below, which update the
        // base-class binding fields.
        setServiceConnection(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                serviceConnected(name, service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                serviceDisconnected(name);
            }
        });
    }

    private void serviceConnected(ComponentName name, IBinder service) {
        // The binder must be an InspectService.LocalBinder; any exception from the cast or
        // getService is only printed, leaving inspectService unchanged.
        try {
            boundedService = true;
            InspectService.LocalBinder localBinder = (InspectService.LocalBinder) service;
            inspectService = localBinder.getService(); //Instance of the service
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void serviceDisconnected(ComponentName name) {
        boundedService = false;
    }

    @Override
    public void onClick(View view) {
        // Take-photo buttons refresh tempId and pass their slot number 1 to 3; remove buttons
        // delete the stored copy and reset that slot; tapping an image opens it in a viewer.
        switch (view.getId()) {
            case R.id.btTakePhoto1:
                tempId = System.currentTimeMillis();
                checkPermissionsBeforeTakePhoto(1, tempId);
                break;
            case R.id.btTakePhoto2:
                tempId = System.currentTimeMillis();
                checkPermissionsBeforeTakePhoto(2, tempId);
                break;
            case R.id.btTakePhoto3:
                tempId = System.currentTimeMillis();
                checkPermissionsBeforeTakePhoto(3, tempId);
                break;
            case R.id.ibRemovePhoto1:
                //Delete photo from storage and remove control for 1
                File file = new File(Functions.getPhotosPath(newWorkReportBlankActivity) + "/" + photo_path_1);
                // Name and image are cleared only when the file exists, but the button swap below
                // runs either way, so the take button always reappears.
                if (file.exists()) {
                    file.delete();
                    photo_path_1 = null;
                    newWorkReportBlankActivity.getIvPhoto1().setImageDrawable(null);
                }
                //Update photo controls in view
                newWorkReportBlankActivity.getIbRemovePhoto1().setVisibility(View.GONE);
                newWorkReportBlankActivity.getBtTakePhoto1().setVisibility(View.VISIBLE);
                break;
            case R.id.ibRemovePhoto2:
                //Delete photo from storage and remove control for 2
                file = new File(Functions.getPhotosPath(newWorkReportBlankActivity) + "/" + photo_path_2);
                if (file.exists()) {
                    file.delete();
                    photo_path_2 = null;
                    newWorkReportBlankActivity.getIvPhoto2().setImageDrawable(null);
                }
                //Update photo controls in view
                newWorkReportBlankActivity.getIbRemovePhoto2().setVisibility(View.GONE);
                newWorkReportBlankActivity.getBtTakePhoto2().setVisibility(View.VISIBLE);
                break;
            case R.id.ibRemovePhoto3:
                //Delete photo from storage and remove control for 3
                file = new File(Functions.getPhotosPath(newWorkReportBlankActivity) + "/" + photo_path_3);
                if (file.exists()) {
                    file.delete();
                    photo_path_3 = null;
                    newWorkReportBlankActivity.getIvPhoto3().setImageDrawable(null);
                }
                //Update photo controls in view
                newWorkReportBlankActivity.getIbRemovePhoto3().setVisibility(View.GONE);
                newWorkReportBlankActivity.getBtTakePhoto3().setVisibility(View.VISIBLE);
                break;
            case R.id.ivPhoto1:
                //Open image in default system gallery
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + Functions.getPhotosPath(newWorkReportBlankActivity) + "/" + photo_path_1), "image/*");
                newWorkReportBlankActivity.startActivity(intent);
                break;
            case R.id.ivPhoto2:
                //Open image in default system gallery
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + Functions.getPhotosPath(newWorkReportBlankActivity) + "/" + photo_path_2), "image/*");
                newWorkReportBlankActivity.startActivity(intent);
                break;
            case R.id.ivPhoto3:
                //Open image in default system gallery
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + Functions.getPhotosPath(newWorkReportBlankActivity) + "/" + photo_path_3), "image/*");
                newWorkReportBlankActivity.startActivity(intent);
                break;
        }
    }

    /*
     * Checks for the permissions needed before allowing the user to take photos
     */
    private void checkPermissionsBeforeTakePhoto(int position, long newTempId) {
        // Without camera permission this only issues the request with code 0 and returns;
        // selectImage is reached from here only when the permission is already held.
        if (ContextCompat.checkSelfPermission(newWorkReportBlankActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(newWorkReportBlankActivity,
                    new String[]{Manifest.permission.CAMERA},
                    0);
            //The callback method gets the result of the request.

        } else {
            //Show add photo flow
            newWorkReportBlankActivity.selectImage(position, newTempId);
        }
    }

    @Override
    public void loadData(long workReportId) {
        //Get default name
        newWorkReportBlankActivity.setName(getDefaultName());

        //Get current user
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(newWorkReportBlankActivity);
        // The displayed user joins name and first surname with a space, so with neither stored it
        // is a single space.
        String user = preferences.getString("sp_technician_name", "");
        user += " " + preferences.getString("sp_technician_first_surname", "");
        newWorkReportBlankActivity.setUser(user);

        //Get todays date
        newWorkReportBlankActivity.setDate(Functions.getCurrentDateReadable());

        // Defaults are set first so a blank report shows them; for an existing report
        // setWorkReport overwrites name, user and date. SERIAL_EXECUTOR queues the task behind
        // other AsyncTasks on that executor, and the catch covers only failures while starting it.
        try {
            //Execute work report retrieval along with necessary data for using around the activity
            new GetWorkReportBlankDataWS(newWorkReportBlankActivity, NewWorkReportBlankPresenterImpl.this, true, workReportId)
                    .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } catch (Exception e) {
            Toast.makeText(newWorkReportBlankActivity, R.string.error_loading_data, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setWorkReport(WorkReportInfoDTO workReportInfoDTO) {
        this.workReport = workReportInfoDTO;
        // The date arrives in ISO form and is shown in readable form, which is the same text
        // saveWorkReport later converts back with covertReadableToIso.
        newWorkReportBlankActivity.setName(workReport.work_report.name);
        newWorkReportBlankActivity.setUser(workReport.work_report.worker_name);
        newWorkReportBlankActivity.setDate(Functions.convertIsoDateToReadable(workReport.work_report.date_time));
        newWorkReportBlankActivity.setObservations(workReport.work_report.observations);
    }

    @Override
    public void setResources(List<Resource> resources) {
        this.resourcesTree = resources;
        // Ids come from the saved report's resources; with no report the list stays empty and no
        // tree node is preselected.
        List<Long> selectedIds = new ArrayList<Long>();

        if(workReport != null){
            for(ResourceDTO resource : workReport.resources){
                selectedIds.add(resource.id);
            }
        }

        populateResourcesTreeView(selectedIds);
    }

    /*
     * Populates the resources tree view with the selected resources that comes from the workReportInfoDTO response
     */
    private void populateResourcesTreeView(List<Long> selectedIds) {
        newWorkReportBlankActivity.getLlResourcesTreeView().populateTree(resourcesTree, selectedIds);
    }

    @Override
    public void setUbications(List<Ubication> ubications) {
        this.ubicationsTree = ubications;
        // Same scheme as resources: saved location ids when editing, an empty list for a blank
        // report.
        List<Long> selectedIds = new ArrayList<Long>();

        if(workReport != null){
            for(UbicationDTO ubication : workReport.ubications){
                selectedIds.add(ubication.id);
            }
        }

        populateUbicationsTreeView(selectedIds);
    }

    /*
     * Populates the ubications tree view with the selected ubications that comes from the workReportInfoDTO response
     */
    private void populateUbicationsTreeView(List<Long> selectedIds) {
        newWorkReportBlankActivity.getLlUbicationsTreeView().populateTree(ubicationsTree, selectedIds);
    }

    /*
     * Load tasks tree and add default task
     */
    @Override
    public void setTasks(List<Task> tasks) {
        this.tasksTree = tasks;
        //If there's linked work report already, then load the saved tasks in view
        if(workReport != null){
            // Each saved task becomes its own row. A tasks_tasks_id of 0 means no tree node is
            // linked, so the selection stays empty and the typed name is shown instead.
            // HoursMinutes splits the stored hours into the two spinner values. A saved report
            // with no tasks gets no rows, whereas a blank report gets one empty row.
            for(ReportTaskDTO task : workReport.tasks){
                List<Long> selectedIds = new ArrayList<>();
                if(task.tasks_tasks_id != 0){
                    selectedIds.add(task.tasks_tasks_id);
                }

                HoursMinutes hm = new HoursMinutes(task.hours);
                addNewTask(task.tasks_name, selectedIds, task.id, hm.hours, hm.minutes);
            }
        }else{
            //Add a default task in view
            addNewTask();
        }
    }

    @Override
    public void setWorkers(WorkerListDTO workerListDTO) {
        this.workers = workerListDTO;
        populateResponsible();
    }

    /**
     * Returns 0 with no report, which is also the id of the placeholder entry in the responsible
     * list.
     */
    private long getSelectedResponsibleId(){
        return workReport != null ? workReport.work_report.in_charge_user_id : 0;
    }

    /*
     *  Populates the responsible spinner with the workers that can be responsible and that are in the reponsible
     *  list as well. If there's no responsible list available, all workers that can be responsible will be shown.
     */
    private void populateResponsible() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(newWorkReportBlankActivity);
        // Falls back to -1 when no technician id is stored, used only to preselect the current
        // user on blank reports.
        long technicianId = preferences.getLong("sp_technician_id", -1);
        long responsibleIdFromWorkReport = getSelectedResponsibleId();
        Spinner spResponsible = newWorkReportBlankActivity.getSpResponsible();

        List<StringWithId> workersSp = new ArrayList<>();
        // The placeholder sits at index 0 with id 0 and remains the selection when no listed
        // worker matches.
        StringWithId selectedWorkerSp = new StringWithId(newWorkReportBlankActivity.getString(R.string.select_responsible), 0);
        workersSp.add(selectedWorkerSp);

        //Populate currently selected worker
        //If loading workReport
        if(responsibleIdFromWorkReport != 0){
            // A worker is listed only if it is a manager or responsible and, when responsibles_ids
            // is non-empty, its id is in that list. For example, with responsibles_ids = [5], a
            // manager with id 5 is listed while a responsible with id 7 is not. When editing, the
            // match is by worker.id against in_charge_user_id; if that worker fails the filter,
            // the placeholder stays selected.
            for(WorkerDTO worker : workers.workers){
                //Check if technician is in responsible list
                if ((workers.responsibles_ids.isEmpty() || workers.responsibles_ids.contains(worker.id))
                        && (worker.is_manager == 1 ||  worker.is_responsible == 1)) {
                    StringWithId workerSp = new StringWithId(worker.getFullName(), worker.id);
                    if (responsibleIdFromWorkReport == worker.id) {
                        selectedWorkerSp = workerSp;
                    }
                    workersSp.add(workerSp);
                }
            }

        }else{//If creating blank report
            // For a blank report the match is by the stored technician id against
            // inspect_technicians_id, so the current user is preselected when eligible.
            for(WorkerDTO worker : workers.workers){
                //Check if technician is in responsible list
                if ((workers.responsibles_ids.isEmpty() || workers.responsibles_ids.contains(worker.id))
                        && (worker.is_manager == 1 ||  worker.is_responsible == 1)) {
                    StringWithId workerSp = new StringWithId(worker.getFullName(), worker.id);
                    if (technicianId == worker.inspect_technicians_id) {
                        selectedWorkerSp = workerSp;
                    }
                    workersSp.add(workerSp);
                }
            }
        }

        //Initialize adapter in spiner and select current user
        ArrayAdapter<StringWithId> workersAdapter = new ArrayAdapter<StringWithId>(newWorkReportBlankActivity, android.R.layout.simple_list_item_1, workersSp);
        spResponsible.setAdapter(workersAdapter);

        // selectedWorkerSp is either the placeholder or one of the instances added to the list, so
        // indexOf finds it; the result is 0 for the placeholder.
        int selectedId = workersSp.indexOf(selectedWorkerSp);
        spResponsible.setSelection(selectedId);
    }

    /*
     * Make default name with the following format: [NAME_FIRSTSURNAME_DATETIME]
     */
    @Override
    public String getDefaultName() {
        // The result is name, first surname and a 14-digit yyyyMMddHHmmss timestamp joined by
        // underscores; with no stored name or surname it starts with two underscores.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(newWorkReportBlankActivity);
        StringBuilder name = new StringBuilder();
        name.append(preferences.getString("sp_technician_name", ""))
                .append("_")
                .append(preferences.getString("sp_technician_first_surname", ""))
                .append("_")
                .append(Functions.getDate(System.currentTimeMillis(), "yyyyMMddHHmmss"));

        return name.toString();
    }

    @Override
    public void setupAddTaskButton() {
        // Each click appends one more empty task row below the existing ones.
        newWorkReportBlankActivity.getBtAddTask().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewTask();
            }
        });
    }

    private void addNewTask() {
        // A fresh row has an empty title, no tree selection, id 0 and 00:00; the id 0 is what
        // getTasks sends for rows that did not come from a saved task.
        addNewTask("", new ArrayList<Long>(), 0, 0, 0);
    }
    /*
     * Adds a new task in view with the necessary initializations
     */
    private void addNewTask(String title, List<Long> selectedIds, long taskId, long selectedHours, long selectedMinutes) {
        final LinearLayout llTasks = newWorkReportBlankActivity.getLlTasks();
        LayoutInflater inflater = newWorkReportBlankActivity.getLayoutInflater();
        // Inflated with no parent and attached only at the end of the method; each row has its own
        // views, so findViewById on the row stays scoped to that task.
        final View inflatedLayout = inflater.inflate(R.layout.work_report_blank_task_partial, null, false);

        final EditText etName = (EditText) inflatedLayout.findViewById(R.id.etName);
        etName.setText(title);
        TextView tvID = (TextView) inflatedLayout.findViewById(R.id.tvID);
        // The task id is kept in a TextView inside the row so that getTasks can read it back with
        // Long.parseLong; it must stay numeric text.
        tvID.setText(String.valueOf(taskId));
        final TreeLinearLayout llTaskTreeView = (TreeLinearLayout) inflatedLayout.findViewById(R.id.llTaskTreeView);

        // Together with the text watcher below, this makes the name field and the tree mutually
        // exclusive: selecting any node hides the name, typing any text hides the tree, and
        // clearing either shows the other again.
        llTaskTreeView.setOnSelectNodeListener(new TreeNodeHolder.OnSelectNodeListener() {
            @Override
            public void onSelectNode(List<TreeNode> value) {
                if(value.size() > 0){
                    //Hide title for task
                    etName.setVisibility(View.GONE);
                }else{
                    //Show title for task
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
                if(s.length() > 0){
                    llTaskTreeView.setVisibility(View.GONE);
                }else{
                    llTaskTreeView.setVisibility(View.VISIBLE);
                }
            }
        });

        //Populate tree
        llTaskTreeView.populateTree(tasksTree, selectedIds, false);

        //Hours and minutes fields
        Spinner spHours = (Spinner) inflatedLayout.findViewById(R.id.spHours);
        Spinner spMinutes = (Spinner) inflatedLayout.findViewById(R.id.spMinutes);
        setSpinnerHoursList(spHours, selectedHours);
        setSpinnerMinutesList(spMinutes, selectedMinutes);

        // Removing only detaches the row view; getTasks reads the attached children, so a removed
        // row is not saved.
        ImageButton ibRemoveTask = (ImageButton) inflatedLayout.findViewById(R.id.ibRemoveTask);
        ibRemoveTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llTasks.removeView(inflatedLayout);
            }
        });

        llTasks.addView(inflatedLayout);
    }

    /*
     * Fill options for hours spinner
     */
    private void setSpinnerHoursList(Spinner spHours, long selectedHour) {
        ArrayList<StringWithId> items = new ArrayList<>();
        StringWithId selectedItem = null;

        // Offers 0 to 23, each with an id equal to its value and a zero-padded label such as "07".
        // An out-of-range value such as 30 matches nothing, and the spinner keeps its first item,
        // 00.
        for (int i = 0; i < 24; i++) {
            StringWithId item = new StringWithId(String.format("%02d", i), i);
            if(selectedHour == i){
                selectedItem = item;
            }
            items.add(item);
        }

        ArrayAdapter<StringWithId> hoursAdapter = new ArrayAdapter<StringWithId>(newWorkReportBlankActivity, android.R.layout.simple_list_item_1, items);
        spHours.setAdapter(hoursAdapter);

        if(selectedItem != null){
            int index = items.indexOf(selectedItem);
            spHours.setSelection(index);
        }
    }

    /*
     * Fill options for minutes spinner
     */
    private void setSpinnerMinutesList(Spinner spMinutes, long selectedMinute) {
        ArrayList<StringWithId> items = new ArrayList<>();
        StringWithId selectedItem = null;

        // Offers 0 to 59 the same way; an unmatched minute leaves 00 selected.
        for (int i = 0; i < 60; i++) {
            StringWithId item = new StringWithId(String.format("%02d", i), i);
            if(selectedMinute == i){
                selectedItem = item;
            }
            items.add(item);
        }

        ArrayAdapter<StringWithId> minutesAdapter = new ArrayAdapter<StringWithId>(newWorkReportBlankActivity, android.R.layout.simple_list_item_1, items);
        spMinutes.setAdapter(minutesAdapter);

        if(selectedItem != null){
            int index = items.indexOf(selectedItem);
            spMinutes.setSelection(index);
        }
    }

    /*
     * To get the hours of the task represented the hour and minutes spinners that are set in
     * each one of the added task
     */
    private float getTaskHours(View v) {
        Spinner spHours = (Spinner) v.findViewById(R.id.spHours);
        Spinner spMinutes = (Spinner) v.findViewById(R.id.spMinutes);
        StringWithId hours = (StringWithId) spHours.getSelectedItem();
        StringWithId minutes = (StringWithId) spMinutes.getSelectedItem();
        // The minute id is cast to float before dividing, so the fraction is not lost to integer
        // division; for example, 2 hours and 30 minutes gives 2 + 30/60 = 2.5.
        return hours.id + (float) minutes.id / 60;
    }

    /*
     * Go through each task in view and parse each value into a request model, to send it to the server
     */
    private List<WorkReportTaskRequestDTO> getTasks() {
        List<WorkReportTaskRequestDTO> tasks = new ArrayList<>();
        LinearLayout llTasks = newWorkReportBlankActivity.getLlTasks();
        //Go through each task in view
        for(int i = 0; i < llTasks.getChildCount(); i++){
            // Every child of llTasks is assumed to be an inflated task row; any other child would
            // make the findViewById lookups below return null.
            View view = llTasks.getChildAt(i);
            WorkReportTaskRequestDTO task = new WorkReportTaskRequestDTO();
            EditText etName = (EditText) view.findViewById(R.id.etName);
            EditText etDescription = (EditText) view.findViewById(R.id.etDescription);
            TextView tvID = (TextView) view.findViewById(R.id.tvID);
            TreeLinearLayout llTaskTreeView = (TreeLinearLayout) view.findViewById(R.id.llTaskTreeView);
            List<Long> selectedIds = llTaskTreeView.getSelectedIds();

            // Only the first selected tree node is sent; with none selected, tasks_tasks_id keeps
            // the DTO default.
            task.id = Long.parseLong(tvID.getText().toString());
            task.task_name = etName.getText().toString();
            task.task_description = etDescription.getText().toString();
            if(selectedIds.size() > 0){
                task.tasks_tasks_id = selectedIds.get(0);
            }
            task.hours = getTaskHours(view);
            tasks.add(task);
        }
        return tasks;
    }

    /*
     * Takes all information in view to make a request for saving the work report.
     */
    private void saveWorkReport() {
        WorkReportRequestDTO workReportRequestDTO = new WorkReportRequestDTO();

        // The id is set only when editing a loaded report; for a new report it keeps the DTO
        // default.
        if(workReport != null){
            workReportRequestDTO.id = workReport.work_report.id;
        }
        workReportRequestDTO.name = newWorkReportBlankActivity.getName();
        workReportRequestDTO.hours = 0; // Summed from the tasks below
        workReportRequestDTO.in_charge_user_id = newWorkReportBlankActivity.getResponsible();
        workReportRequestDTO.ubication_ids = newWorkReportBlankActivity.getSelectedUbications();
        workReportRequestDTO.tasks = getTasks();
        workReportRequestDTO.resource_ids = newWorkReportBlankActivity.getSelectedResources();
        // The date is read back from its readable display text and converted to ISO for the
        // request.
        workReportRequestDTO.date_time = Functions.covertReadableToIso(newWorkReportBlankActivity.getDate());
        // Sum the hours of each task in view
        for(WorkReportTaskRequestDTO task : workReportRequestDTO.tasks){
            // The report total is the sum of its task hours; for example, tasks of 1.5 and 0.75
            // give 2.25.
            workReportRequestDTO.hours += task.hours;
        }
        workReportRequestDTO.observations = newWorkReportBlankActivity.getObservations();

        try {
            // Send work report request along with the photos taken
            new PostWorkReportWS(newWorkReportBlankActivity, this, true, workReportRequestDTO, photo_path_1, photo_path_2, photo_path_3)
                    .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Copies the photo into the photos folder under a random name
     */
    @Override
    public void savePhoto(String photo_path, int position, boolean fromGallery) {
        //Get Destination file
        File sourceFile = new File(photo_path);
        File destFile;
        // The extension is the text after the last dot, e.g. "jpg" from "IMG_1.jpg"; with no dot,
        // idx is -1 and the whole name becomes the extension.
        int idx = sourceFile.getName().lastIndexOf('.');
        String extension = sourceFile.getName().substring(idx + 1);

        //Save final image
        destFile = new File(Functions.getPhotosPath(newWorkReportBlankActivity) + "/" + Functions.getRandomString(10) + "." + extension);
        if(sourceFile.exists()) {
            try {
                Functions.copy(sourceFile, destFile);
                // The slot is recorded only when the copy produced a file. On a missing source or
                // an IOException the slot keeps its previous value, and a position outside 1 to 3
                // copies the file but records nothing.
                if(destFile.exists()){
                    switch (position){
                        case 1:
                            photo_path_1 = destFile.getName();
                            break;
                        case 2:
                            photo_path_2 = destFile.getName();
                            break;
                        case 3:
                            photo_path_3 = destFile.getName();
                            break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * After making the post work report request, notify user about the result
     */
    @Override
    public void onSaveWorkReportResult(BaseResponse response) {
        // A null response counts as a failure. Success closes the screen; failure shows a toast
        // and keeps the entered data so the save can be retried.
        if(response != null && response.isSuccess()){
            newWorkReportBlankActivity.finish();
        }else{
            Toast.makeText(newWorkReportBlankActivity, "No s'ha pogut guardar l'informe", Toast.LENGTH_LONG).show();
        }
    }
}
