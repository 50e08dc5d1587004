/*
 * Gathers what a work report form needs in one background pass: an existing work report if one is
 * requested, plus the lists of workers, resources, ubications and tasks. doInBackground reads the
 * saved token and client code once and calls five private fetchers in order. Each fetcher runs its
 * own synchronous request and stores the body in a field only on status 200. onPostExecute, on the
 * UI thread, passes each filled field to the presenter, converting resources, ubications and tasks
 * to model objects through their bindings, and then closes the optional progress dialog.
 */
package net.obrilin.inspect.Presenters.Implementations.Async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import net.obrilin.inspect.Model.DTO.Bindings.ResourceBinding;
import net.obrilin.inspect.Model.DTO.Bindings.TaskBinding;
import net.obrilin.inspect.Model.DTO.Bindings.UbicationBinding;
import net.obrilin.inspect.Model.DTO.Response.ResourcesListDTO;
import net.obrilin.inspect.Model.DTO.Response.TasksListDTO;
import net.obrilin.inspect.Model.DTO.Response.UbicationsListDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkReportInfoDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkerListDTO;
import net.obrilin.inspect.Presenters.Interfaces.INewWorkReportBlankPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.API.RestClient;
import net.obrilin.inspect.Utils.Constants;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetWorkReportBlankDataWS extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private RestClient restClient;
    private INewWorkReportBlankPresenter presenter;
    private boolean showDialog;
    private ProgressDialog dialog;
    /**
     * Each of these result fields stays null unless its request returns 200; each is written on
     * the background thread and read in onPostExecute.
     */
    private WorkerListDTO workers;
    private ResourcesListDTO resources;
    private UbicationsListDTO ubications;
    private TasksListDTO tasks;
    /**
     * Zero means there is no existing report to load, so the form starts blank; any other value is
     * fetched as the report id.
     */
    private long tasks_work_report_id;
    private WorkReportInfoDTO workReport;

    public GetWorkReportBlankDataWS(Context context, INewWorkReportBlankPresenter presenter, boolean showDialog, long tasks_work_report_id) {
        this.context = context;
        this.presenter = presenter;
        this.showDialog = showDialog;
        this.tasks_work_report_id = tasks_work_report_id;

        Gson gson = new GsonBuilder().create();

        OkHttpClient builder = new OkHttpClient.Builder()
                .connectTimeout(2L, TimeUnit.MINUTES)
                .readTimeout(45L, TimeUnit.MINUTES)
                .writeTimeout(45L,TimeUnit.MINUTES).build();

        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.baseUrl).client(builder)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();

        restClient = retrofit.create(RestClient.class);
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String token = settings.getString("sp_webapi_token", "");
        String client_code = settings.getString("sp_client_code", "");

        // The report request is skipped for id 0, which leaves workReport null, so setWorkReport
        // is never called.
        if(tasks_work_report_id != 0) getWorkReport(token,client_code, tasks_work_report_id);
        // The list requests run one after another on the same thread and each catches its own
        // exceptions, so one failing call does not stop the rest; the total wait is the sum of all
        // the calls.
        getWorkers(token,client_code);
        getResources(token,client_code);
        getUbications(token,client_code);
        getTasks(token,client_code);
        return null;
    }

    /**
     * Stores the parsed report only on an exact 200; any exception is printed and the field stays
     * null.
     */
    private void getWorkReport(String token, String client_code, long tasks_work_report_id){

        Call<WorkReportInfoDTO> callViewWorkReport = restClient.getWorkReport(token, client_code, tasks_work_report_id);
        try {
            Response<WorkReportInfoDTO> response = callViewWorkReport.execute();

            if(response.code() == 200){
                workReport = response.body();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same pattern as the other fetchers: resources is set only on a 200 response and otherwise
     * stays null.
     */
    private void getResources(String token, String client_code){

        Call<ResourcesListDTO> callGetResources = restClient.getResources(token, client_code);
        try {
            Response<ResourcesListDTO> response = callGetResources.execute();

            if(response.code() == 200){
                resources = response.body();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void getUbications(String token, String client_code){

        Call<UbicationsListDTO> callGetUbications = restClient.getUbications(token, client_code);
        try {
            Response<UbicationsListDTO> response = callGetUbications.execute();

            if(response.code() == 200){
                ubications = response.body();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null tasks field later means setTasks is not called.
     */
    private void getTasks(String token, String client_code){

        Call<TasksListDTO> callGetTasks = restClient.getTasks(token, client_code);
        try {
            Response<TasksListDTO> response = callGetTasks.execute();

            if(response.code() == 200){
                tasks = response.body();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Like the other fetchers, this leaves workers null on a non-200 status or an exception; the
     * DTO is later passed to the presenter without conversion.
     */
    private void getWorkers(String token, String client_code){

        Call<WorkerListDTO> callGetWorkers = restClient.getWorkers(token, client_code,0);
        try {
            Response<WorkerListDTO> response = callGetWorkers.execute();

            if(response.code() == 200){
                workers = response.body();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(showDialog)
            dialog = ProgressDialog.show(context, this.context.getString(R.string.obtaining_info),
                    this.context.getString(R.string.please_wait), true,false);
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        super.onPostExecute(success);
        // The report is delivered before the lists, and each setter is called only for data that
        // arrived, so a partial failure still fills the parts that loaded.
        if(workReport != null) presenter.setWorkReport(workReport);
        if(workers != null) presenter.setWorkers(workers);
        // Resources, ubications and tasks go through their DTOtoModel converters here on the UI
        // thread, while workers is passed as the raw DTO.
        if(resources != null) presenter.setResources(ResourceBinding.DTOtoModel(resources));
        if(ubications != null) presenter.setUbications(UbicationBinding.DTOtoModel(ubications));
        if(tasks != null) presenter.setTasks(TaskBinding.DTOtoModel(tasks));
        // Skipped when showDialog was false, because dialog was then never created.
        if(dialog != null)dialog.dismiss();
    }
}
