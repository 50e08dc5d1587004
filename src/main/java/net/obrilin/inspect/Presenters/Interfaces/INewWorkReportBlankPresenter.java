package net.obrilin.inspect.Presenters.Interfaces;

import android.view.MenuItem;
import android.view.View;

import java.util.List;

import net.obrilin.inspect.Model.DTO.Response.WorkReportInfoDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkerListDTO;
import net.obrilin.inspect.Model.Materialization.Resource;
import net.obrilin.inspect.Model.Materialization.Task;
import net.obrilin.inspect.Model.Materialization.Ubication;
import net.obrilin.inspect.Presenters.Interfaces.Base.ISaveWorkReportPresenter;

/**
 * Presenter for a work report not started from a work order; the save contract comes from
 * ISaveWorkReportPresenter.
 */
public interface INewWorkReportBlankPresenter extends ISaveWorkReportPresenter  {
    void setEventService();
    void onClick(View v);
    /**
     * Loads the form data for workReportId, which then arrives through the setters below.
     */
    void loadData(long workReportId);
    /**
     * Attaches the photo at path to position pos; fromGallery tells a picked file from a camera
     * capture.
     */
    void savePhoto(String path, int pos, boolean fromGallery);
    void onResume();
    void onPause();
    void onStart();
    void onStop();
    void onDestroy();
    boolean onOptionsItemSelected(MenuItem item);

    /**
     * Name suggested for a new report when the user gives none.
     */
    String getDefaultName();
    /**
     * Setters below receive data loaded asynchronously and fill the matching form fields.
     */
    void setWorkers(WorkerListDTO workers);
    void setUbications(List<Ubication> ubications);
    void setResources(List<Resource> resources);
    void setTasks(List<Task> tasks);
    /**
     * Wires the add-task button, which needs the task list to be set first.
     */
    void setupAddTaskButton();
    void setWorkReport(WorkReportInfoDTO workReport);
}
