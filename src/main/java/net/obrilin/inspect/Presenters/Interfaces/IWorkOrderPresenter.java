/*
 * Work-order form contract: loadData needs a template id and an order id, and the form data is
 * then handed over piece by piece through the setters. getDefaultName returns a String.
 * onSaveWorkOrderResult takes the BaseResponse of a save, beside click, menu, setEventService and
 * five lifecycle methods.
 */
package net.obrilin.inspect.Presenters.Interfaces;

import android.view.MenuItem;
import android.view.View;

import java.util.List;

import net.obrilin.inspect.Model.DTO.Response.BaseResponse;
import net.obrilin.inspect.Model.DTO.Response.WorkOrderInfoDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkOrderTemplateInfoDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkOrderUrgencyListDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkerListDTO;
import net.obrilin.inspect.Model.Materialization.Resource;
import net.obrilin.inspect.Model.Materialization.Task;
import net.obrilin.inspect.Model.Materialization.Ubication;

public interface IWorkOrderPresenter {
    /**
     * Takes both the template id and the order id.
     */
    void loadData(long templateId, long workOrderId);
    void onClick(View v);
    void setEventService();
    void onResume();
    void onPause();
    void onStart();
    void onStop();
    void onDestroy();
    boolean onOptionsItemSelected(MenuItem item);
    void onSaveWorkOrderResult(BaseResponse result);

    /**
     * Each setter takes one kind of form data: DTOs for the template, urgencies, workers and
     * order, and model lists for resources, ubications and tasks. setupAddTaskButton takes no data
     * at all.
     */
    void setWorkOrderTemplate(WorkOrderTemplateInfoDTO template);

    String getDefaultName();

    void setResources(List<Resource> resources);

    void setUbications(List<Ubication> ubications);

    void setUrgencies(WorkOrderUrgencyListDTO urgencies);

    void setTasks(List<Task> tasks);

    void setupAddTaskButton();

    void setWorkers(WorkerListDTO workers);

    void setWorkOrder(WorkOrderInfoDTO workOrder);
}
