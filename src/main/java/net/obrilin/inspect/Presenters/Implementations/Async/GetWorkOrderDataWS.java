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
import net.obrilin.inspect.Model.DTO.Response.WorkOrderInfoDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkOrderTemplateInfoDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkOrderUrgencyListDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkerListDTO;
import net.obrilin.inspect.Presenters.Interfaces.IWorkOrderPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.API.RestClient;
import net.obrilin.inspect.Utils.Constants;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Loads everything the work order form needs: the template and the order being edited if their
 * ids are given, plus workers, urgencies, resources, locations and tasks, one after another on a
 * single background thread.
 */
public class GetWorkOrderDataWS extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private RestClient restClient;
    private IWorkOrderPresenter presenter;
    private boolean showDialog;
    private ProgressDialog dialog;
    private long workOrderTemplateId;
    private long workOrderId;
    private WorkOrderTemplateInfoDTO workOrderTemplate;
    private WorkOrderInfoDTO workOrder;
    private WorkerListDTO workers;
    private WorkOrderUrgencyListDTO urgencies;
    private ResourcesListDTO resources;
    private UbicationsListDTO ubications;
    private TasksListDTO tasks;

    /**
     * An id of 0 skips that fetch: no template for a blank order, no order for a new one.
     */
    public GetWorkOrderDataWS(Context context, IWorkOrderPresenter presenter, boolean showDialog, long workOrderTemplateId, long workOrderId) {
        this.context = context;
        this.presenter = presenter;
        this.showDialog = showDialog;
        this.workOrderTemplateId = workOrderTemplateId;
        this.workOrderId = workOrderId;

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

        // Each call catches its own errors, so one failing call does not stop the others; only
        // status 200 keeps a body.
        if(workOrderTemplateId != 0) workOrderTemplate = execute(restClient.getWorkOrdersTemplate(token, client_code, workOrderTemplateId));
        if(workOrderId != 0) workOrder = execute(restClient.getWorkOrder(token, client_code, workOrderId));
        workers = execute(restClient.getWorkers(token, client_code, 0));
        urgencies = execute(restClient.getUrgencies(token, client_code));
        resources = execute(restClient.getResources(token, client_code));
        ubications = execute(restClient.getUbications(token, client_code));
        tasks = execute(restClient.getTasks(token, client_code));
        return null;
    }

    private <T> T execute(Call<T> call){
        try {
            Response<T> response = call.execute();

            if(response.code() == 200){
                return response.body();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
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
        // The order matters: the resource, location and task setters read the template and the
        // order, and the task rows need the workers.
        if(workOrderTemplate != null) presenter.setWorkOrderTemplate(workOrderTemplate);
        if(workOrder != null) presenter.setWorkOrder(workOrder);
        if(workers != null) presenter.setWorkers(workers);
        if(urgencies != null) presenter.setUrgencies(urgencies);
        if(resources != null) presenter.setResources(ResourceBinding.DTOtoModel(resources));
        if(ubications != null) presenter.setUbications(UbicationBinding.DTOtoModel(ubications));
        if(tasks != null) presenter.setTasks(TaskBinding.DTOtoModel(tasks));
        if(dialog != null)dialog.dismiss();
    }
}
