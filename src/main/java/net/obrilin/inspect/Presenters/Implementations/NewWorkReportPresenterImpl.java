/*
 * Runs the screen for filing a work report against one work order, using the bound activity as
 * both view and context. loadData fills the report name, technician and date from default shared
 * preferences and starts GetWorkReportDataWS on the serial executor. setWorkOrder and setResources
 * then build the header, location list, task rows and resource tree from the loaded order. Up to
 * three photos are copied into the app's photo folder, and only their file names are kept. Saving
 * reads the task rows and tree selection back into a WorkReportRequestDTO and posts it with the
 * photo names through PostWorkReportWS; onSaveWorkReportResult closes the screen or shows a toast.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.obrilin.inspect.Model.DTO.Request.WorkReportRequestDTO;
import net.obrilin.inspect.Model.DTO.Request.WorkReportTaskRequestDTO;
import net.obrilin.inspect.Model.DTO.Response.BaseResponse;
import net.obrilin.inspect.Model.DTO.Response.OrderTaskDTO;
import net.obrilin.inspect.Model.DTO.Response.ResourceDTO;
import net.obrilin.inspect.Model.DTO.Response.UbicationDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkOrderInfoDTO;
import net.obrilin.inspect.Model.Materialization.Resource;
import net.obrilin.inspect.Presenters.Implementations.Async.GetWorkReportDataWS;
import net.obrilin.inspect.Presenters.Implementations.Async.PostWorkReportWS;
import net.obrilin.inspect.Presenters.Implementations.Base.ServicePresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.INewWorkReportPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Utils.StringWithId;
import net.obrilin.inspect.Views.NewWorkReportActivity;

/**
 * Holds the screen state between the asynchronous load and the save, and routes clicks, menu items
 * and service binding events for the activity.
 */
public class NewWorkReportPresenterImpl extends ServicePresenterImpl implements INewWorkReportPresenter{

    /**
     * Every view lookup, preference read, inflation and toast goes through this activity, so the
     * presenter is bound to one screen instance.
     */
    private NewWorkReportActivity newWorkReportActivity;

    /**
     * Stays null until setWorkOrder runs. setResources checks it before preselecting resources,
     * and saveWorkReport checks it before building a request.
     */
    private WorkOrderInfoDTO workOrder;
    /**
     * Kept so that populateResourcesTreeView can pass the whole tree to the tree view together
     * with the ids to preselect.
     */
    private List<Resource> resourcesTree;

    /**
     * Timestamp handed to selectImage for the current capture. onClick refreshes it on each
     * take-photo tap, so every capture gets a new value.
     */
    private long tempId = System.currentTimeMillis();
    /**
     * The three photo fields hold bare file names inside Functions.getPhotosPath, not full paths.
     * They are null until savePhoto fills a slot and are reset to null when a photo is removed.
     */
    private String photo_path_1;
    private String photo_path_2;
    private String photo_path_3;

    /**
     * The service connection is installed during construction, so it is already in place before
     * any lifecycle call reaches the base class.
     */
    public NewWorkReportPresenterImpl(NewWorkReportActivity newWorkReportActivity){
        super(newWorkReportActivity);
        this.newWorkReportActivity = newWorkReportActivity;

        setEventService();
    }

    /**
     * The lifecycle overrides only delegate to ServicePresenterImpl and add no behaviour of their
     * own.
     */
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
    public void loadData(long workOrderId) {

        newWorkReportActivity.setName(getDefaultName());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(newWorkReportActivity);
        // Missing preferences give empty strings, so with neither value stored the user label is a
        // single space.
        String name = sp.getString("sp_technician_name","");
        String surname1 = sp.getString("sp_technician_first_surname","");

        newWorkReportActivity.setUser(name + " " + surname1);
        newWorkReportActivity.setDate(Functions.getCurrentDateReadable());

        try{
            // The catch only covers building or starting the task; a failure inside the background
            // work does not reach this toast.
            GetWorkReportDataWS asyncTask = new GetWorkReportDataWS(newWorkReportActivity,this,true,workOrderId);
            asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }catch (Exception e){
            Toast.makeText(newWorkReportActivity,R.string.error_loading_data,Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setResources(List<Resource> resourcesTree) {
        this.resourcesTree = resourcesTree;
        List<Long> selectedPositions = new ArrayList<>();

        if (workOrder != null){

            for(ResourceDTO resourceDTO : workOrder.resources){
                selectedPositions.add(resourceDTO.id);
            }
        }

        populateResourcesTreeView(selectedPositions);
    }

    @Override
    public void setWorkOrder(WorkOrderInfoDTO workOrderInfoDTO) {
        this.workOrder = workOrderInfoDTO;
        populateWorkOrder();
        setUbications(workOrderInfoDTO.ubications);
        setTasks(workOrderInfoDTO.tasks);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                newWorkReportActivity.supportFinishAfterTransition();
                break;
            case R.id.menu_new_work_report_save:
                saveWorkReport();
                break;
        }

        return false;
    }

    @Override
    public void setEventService() {
        setServiceConnection(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                NewWorkReportPresenterImpl.this.serviceConnected(componentName, iBinder);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                NewWorkReportPresenterImpl.this.serviceDisconnected(componentName);
            }
        });
    }

    /**
     * Marks the service as bound and pulls the InspectService instance from its local binder. The
     * flag is set before the cast, and any exception from the cast is only printed.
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
        boundedService = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btTakePhoto1:
                // A fresh timestamp is made before the permission check, so a capture that starts
                // after permission is granted still gets its own id.
                tempId = System.currentTimeMillis();
                checkPermissionsBeforeTakePhoto(1,tempId);
                break;
            case R.id.btTakePhoto2:
                tempId = System.currentTimeMillis();
                checkPermissionsBeforeTakePhoto(2,tempId);
                break;
            case R.id.btTakePhoto3:
                tempId = System.currentTimeMillis();
                checkPermissionsBeforeTakePhoto(3,tempId);
                break;
            case R.id.ibRemovePhoto1:
                // The field and thumbnail are cleared only when the file is found on disk. The
                // remove and take-photo buttons are swapped back in either case.
                File photo_file_1 = new File(Functions.getPhotosPath(newWorkReportActivity) + "/" + photo_path_1);
                if(photo_file_1.exists()){
                    photo_file_1.delete();
                    photo_path_1 = null;
                    newWorkReportActivity.getIvPhoto1().setImageDrawable(null);
                }
                newWorkReportActivity.getIbRemovePhoto1().setVisibility(View.GONE);
                newWorkReportActivity.getBtTakePhoto1().setVisibility(View.VISIBLE);
                break;
            case R.id.ibRemovePhoto2:
                File photo_file_2 = new File(Functions.getPhotosPath(newWorkReportActivity) + "/" + photo_path_2);
                if(photo_file_2.exists()){
                    photo_file_2.delete();
                    photo_path_2 = null;
                    newWorkReportActivity.getIvPhoto2().setImageDrawable(null);
                }
                newWorkReportActivity.getIbRemovePhoto2().setVisibility(View.GONE);
                newWorkReportActivity.getBtTakePhoto2().setVisibility(View.VISIBLE);
                break;
            case R.id.ibRemovePhoto3:
                File photo_file_3 = new File(Functions.getPhotosPath(newWorkReportActivity) + "/" + photo_path_3);
                if(photo_file_3.exists()){
                    photo_file_3.delete();
                    photo_path_3 = null;
                    newWorkReportActivity.getIvPhoto3().setImageDrawable(null);
                }
                newWorkReportActivity.getIbRemovePhoto3().setVisibility(View.GONE);
                newWorkReportActivity.getBtTakePhoto3().setVisibility(View.VISIBLE);
                break;
            case R.id.ivPhoto1:
                Intent intent1 = new Intent();
                intent1.setAction(android.content.Intent.ACTION_VIEW);
                intent1.setDataAndType(Uri.parse("file://" + Functions.getPhotosPath(newWorkReportActivity) + "/" + photo_path_1), "image/*");
                newWorkReportActivity.startActivity(intent1);
                break;
            case R.id.ivPhoto2:
                Intent intent2 = new Intent();
                intent2.setAction(android.content.Intent.ACTION_VIEW);
                intent2.setDataAndType(Uri.parse("file://" + Functions.getPhotosPath(newWorkReportActivity) + "/" + photo_path_2), "image/*");
                newWorkReportActivity.startActivity(intent2);
                break;
            case R.id.ivPhoto3:
                Intent intent3 = new Intent();
                intent3.setAction(android.content.Intent.ACTION_VIEW);
                intent3.setDataAndType(Uri.parse("file://" + Functions.getPhotosPath(newWorkReportActivity) + "/" + photo_path_3), "image/*");
                newWorkReportActivity.startActivity(intent3);
                break;
        }
    }

    /**
     * When camera permission is missing, this only requests it with request code 0 and does not
     * open the picker in that branch. When permission is held, selectImage receives the slot
     * number and timestamp.
     */
    private void checkPermissionsBeforeTakePhoto(int camera_number, long tempId){
        if (ContextCompat.checkSelfPermission(newWorkReportActivity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(newWorkReportActivity,
                    new String[]{Manifest.permission.CAMERA},
                    0);
        } else {
            newWorkReportActivity.selectImage(camera_number,tempId);
        }
    }

    @Override
    public void savePhoto(String file, int camera_number,boolean fromGallery) {

        File original_file = new File(file);
        int extension_separator = original_file.getName().lastIndexOf('.');
        String extension = original_file.getName().substring(extension_separator + 1);
        File new_image = new File(Functions.getPhotosPath(newWorkReportActivity) + "/" + Functions.getRandomString(10) + "." + extension);
        if(original_file.exists()){
            try {
                Functions.copy(original_file,new_image);

                // A slot is recorded only after the copy exists. A camera number other than 1 to 3
                // leaves the copy on disk but unreferenced. On an IOException, the slot keeps its
                // previous value.
                if(new_image.exists()){
                    switch (camera_number){
                        case 1:
                            photo_path_1 = new_image.getName();
                            break;
                        case 2:
                            photo_path_2 = new_image.getName();
                            break;
                        case 3:
                            photo_path_3 = new_image.getName();
                            break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getDefaultName() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(newWorkReportActivity);

        StringBuilder defaultName = new StringBuilder();

        String name = sp.getString("sp_technician_name","");
        String surname1 = sp.getString("sp_technician_first_surname","");

        defaultName.append(name)
                .append("_")
                .append(surname1)
                .append("_")
                .append(Functions.getDate(System.currentTimeMillis(),"yyyyMMddHHmmss"));

        return  defaultName.toString();
    }

    /**
     * Delegates to the activity's tree view, which receives both the full tree and the ids to
     * check.
     */
    private void populateResourcesTreeView(List<Long> selected){
        newWorkReportActivity.getLlResourcesTreeView().populateTree(resourcesTree,selected);
    }

    /**
     * Walks the task container and turns each editable row with logged time or a finished switch
     * into a request item. Children whose id is not clWorkReportTask are skipped. A row left at
     * 00:00 with the switch off is also left out.
     */
    private List<WorkReportTaskRequestDTO> getTasks() {
        List<WorkReportTaskRequestDTO> workReportTaskRequestDTOS =  new ArrayList<>();

        LinearLayout llTasks = newWorkReportActivity.getLlTasks();
        for(int i = 0; i< llTasks.getChildCount();i++){

            View task = llTasks.getChildAt(i);
            if(task.getId() == R.id.clWorkReportTask){
                Switch swFinish = (Switch) task.findViewById(R.id.swFinish);

                float finish_hours = getTaskHours(task);
                if(finish_hours > 0 || swFinish.isChecked()){
                    WorkReportTaskRequestDTO workReportTaskRequestDTO = new WorkReportTaskRequestDTO();

                    TextView tvName = (TextView) task.findViewById(R.id.tvName);
                    TextView tvDescription = (TextView) task.findViewById(R.id.tvDescription);
                    TextView tvTasksWorkOrderTasksId = (TextView) task.findViewById(R.id.tvTasksWorkOrderTasksId);
                    // These hidden text views carry the ids written into the row by setTasks, and
                    // they are parsed back into longs here.
                    TextView tvTasksTasksId = (TextView) task.findViewById(R.id.tvTasksTasksId);

                    workReportTaskRequestDTO.hours = finish_hours;
                    workReportTaskRequestDTO.task_name = tvName.getText().toString();
                    workReportTaskRequestDTO.task_description = tvDescription.getText().toString();
                    workReportTaskRequestDTO.tasks_tasks_id = Long.parseLong(tvTasksTasksId.getText().toString());
                    workReportTaskRequestDTO.tasks_work_order_tasks_id = Long.parseLong(tvTasksWorkOrderTasksId.getText().toString());
                    // The switch state is sent as an integer flag, 1 for finished and 0 otherwise.
                    workReportTaskRequestDTO.is_finish = swFinish.isChecked() ? 1 : 0;

                    workReportTaskRequestDTOS.add(workReportTaskRequestDTO);
                }
            }
        }

        return workReportTaskRequestDTOS;
    }

    /**
     * Converts the two spinner selections into decimal hours using each item's numeric id. For
     * example, 02 and 30 give 2 + 30/60f = 2.5. The float cast keeps the division from truncating
     * 30/60 to 0.
     */
    private float getTaskHours(View taskView){
        Spinner spHours = (Spinner) taskView.findViewById(R.id.spHours);
        Spinner spMinutes = (Spinner) taskView.findViewById(R.id.spMinutes);

        StringWithId stringIdHours = (StringWithId) spHours.getSelectedItem();
        StringWithId stringIdMinutes = (StringWithId) spMinutes.getSelectedItem();

        return stringIdHours.id + stringIdMinutes.id/(float)60;
    }

    /**
     * Collects the screen state into a request and posts it. Total hours are the sum of the
     * included task hours, not a separately entered value.
     */
    private void saveWorkReport() {
        WorkReportRequestDTO workReportRequestDTO =  new WorkReportRequestDTO();
        workReportRequestDTO.name = newWorkReportActivity.getName();
        workReportRequestDTO.hours = 0; // Filled below with the sum of the task hours.
        // This dereferences workOrder, which is only set by setWorkOrder once loading completes.
        // Saving before that is ignored.
        if (workOrder == null) {
            return;
        }
        workReportRequestDTO.tasks_work_order_id = workOrder.work_order.id;
        // The work order's responsible user is sent as the person in charge, and the worker id
        // comes from Functions rather than from the screen.
        workReportRequestDTO.in_charge_user_id = workOrder.work_order.responsible_user_id;
        workReportRequestDTO.worker_id = Functions.getWorkerId(newWorkReportActivity);
        workReportRequestDTO.ubication_ids = new ArrayList<>();
        workReportRequestDTO.observations = newWorkReportActivity.getObservations();

        // Every location of the order is sent, since the screen lists locations without letting
        // the user select them.
        for(UbicationDTO ubicationDTO : workOrder.ubications){
            workReportRequestDTO.ubication_ids.add(ubicationDTO.id);
        }

        // Resource ids come from the tree view's current selection, so changes the user made to
        // the preselection are included.
        List<Long> ids = newWorkReportActivity.getSelectedResources();
        workReportRequestDTO.resource_ids = ids;

        workReportRequestDTO.tasks = getTasks();

        // For example, tasks of 2.5 and 0.75 hours give a report total of 3.25.
        for(WorkReportTaskRequestDTO workReportTaskRequestDTO : workReportRequestDTO.tasks){
            workReportRequestDTO.hours+= workReportTaskRequestDTO.hours;
        }

        try {
            // Empty photo slots are passed as null names, alongside the filled ones.
            PostWorkReportWS asyncTask =
                    new PostWorkReportWS(
                            newWorkReportActivity,
                            this,
                            true,
                            workReportRequestDTO,
                            photo_path_1,
                            photo_path_2,
                            photo_path_3);
            asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveWorkReportResult(BaseResponse baseResponse) {
        if(baseResponse != null && baseResponse.isSuccess()){
            newWorkReportActivity.finish();
        }else{
            Toast.makeText(newWorkReportActivity,"No s'ha pogut crear l'informe",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requires workOrder to be set, because it dereferences work_order directly.
     */
    private void populateWorkOrder(){
        newWorkReportActivity.setOtName(workOrder.work_order.name);
        newWorkReportActivity.setResponsible(workOrder.work_order.responsible_user_name);
    }

    /**
     * Appends one text row per location. Existing children are not cleared, so a second call would
     * list the locations twice.
     */
    private void setUbications(List<UbicationDTO> ubications) {

        LinearLayout llUbications = newWorkReportActivity.getLlUbications();

        for (UbicationDTO ubicationDTO : ubications){

            View ubicationRow = newWorkReportActivity.getLayoutInflater().inflate(R.layout.view_single_text_row,null,false);

            TextView tvUbicationName = (TextView) ubicationRow.findViewById(R.id.tvName);
            tvUbicationName.setText(ubicationDTO.name);

            llUbications.addView(ubicationRow);
        }

    }

    /**
     * Tasks assigned to the current worker that are not yet finished get the editable layout with
     * time spinners and hidden ids. All other tasks get the read-only row. Only the editable rows
     * are read back by getTasks.
     */
    private void setTasks(List<OrderTaskDTO> tasks) {

        LinearLayout llTasks = newWorkReportActivity.getLlTasks();

        for (OrderTaskDTO orderTaskDTO : tasks){

            View taskInflated;

            if(orderTaskDTO.worker_ids.contains(Functions.getWorkerId(newWorkReportActivity)) && orderTaskDTO.is_finish == 0){
                taskInflated = newWorkReportActivity.getLayoutInflater().inflate(R.layout.work_report_task,null,false);

                Spinner spHours = (Spinner) taskInflated.findViewById(R.id.spHours);
                Spinner spMinutes = (Spinner) taskInflated.findViewById(R.id.spMinutes);

                setSpinnerHoursList(spHours);
                setSpinnerMinutesList(spMinutes);

                TextView tvTasksWorkOrderTasksId = (TextView) taskInflated.findViewById(R.id.tvTasksWorkOrderTasksId);
                TextView tvTasksTasksId = (TextView) taskInflated.findViewById(R.id.tvTasksTasksId);

                tvTasksWorkOrderTasksId.setText(String.valueOf(orderTaskDTO.id));
                tvTasksTasksId.setText(String.valueOf(orderTaskDTO.tasks_tasks_id));
            }else{
                taskInflated = newWorkReportActivity.getLayoutInflater().inflate(R.layout.view_task_row,null,false);
            }

            TextView tvName = (TextView) taskInflated.findViewById(R.id.tvName);
            tvName.setText(orderTaskDTO.tasks_name);

            // Only finished tasks get the checked icon. Editable rows require is_finish == 0, so
            // only read-only rows can show it.
            if(orderTaskDTO.is_finish == 1){
                ImageView ivFinish = (ImageView) taskInflated.findViewById(R.id.ivName);
                ivFinish.setImageResource(android.R.drawable.checkbox_on_background);
            }

            TextView tvDescription = (TextView) taskInflated.findViewById(R.id.tvDescription);
            tvDescription.setText(orderTaskDTO.task_description);

            LinearLayout llWorkers = (LinearLayout) taskInflated.findViewById(R.id.llWorkers);

            // Lists each worker named on the task inside the row, using the same single-text
            // layout as the locations.
            for(String workerName : orderTaskDTO.worker_names){
                View workerRow = newWorkReportActivity.getLayoutInflater().inflate(R.layout.view_single_text_row,null,false);

                TextView tvWorkerName = (TextView) workerRow.findViewById(R.id.tvName);
                tvWorkerName.setText(workerName);

                llWorkers.addView(workerRow);
            }


            llTasks.addView(taskInflated);
        }

    }

    /**
     * Offers 0 to 23 with two-digit labels, for example 7 shown as 07. Each item's id is the
     * number itself, which getTaskHours reads, so one task can log at most 23 hours 59 minutes.
     */
    private void setSpinnerHoursList(Spinner sp){
        List<StringWithId> spinnerArray =  new ArrayList<StringWithId>();
        for(int i = 0; i < 24 ; i++){
            spinnerArray.add(new StringWithId(String.format("%02d",i),i));
        }

        ArrayAdapter<StringWithId> adapter = new ArrayAdapter<StringWithId>(
                newWorkReportActivity, android.R.layout.simple_list_item_1, spinnerArray);
        sp.setAdapter(adapter);
    }

    /**
     * Offers 0 to 59 with two-digit labels. The id is again the number, so 45 minutes adds 0.75
     * hours in getTaskHours.
     */
    private void setSpinnerMinutesList(Spinner sp){
        List<StringWithId> spinnerArray =  new ArrayList<StringWithId>();
        for(int i = 0; i < 60 ; i++){
            spinnerArray.add(new StringWithId(String.format("%02d",i),i));
        }

        ArrayAdapter<StringWithId> adapter = new ArrayAdapter<StringWithId>(
                newWorkReportActivity, android.R.layout.simple_list_item_1, spinnerArray);
        sp.setAdapter(adapter);
    }
}
