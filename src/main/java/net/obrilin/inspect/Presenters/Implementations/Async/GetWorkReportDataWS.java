/*
 * Loads the data for a new work report tied to a work order: the work order's details, when an
 * order id is given, and the list of resources. doInBackground reads the saved token and client
 * code and calls getWorkOrder and then getResources. Each is a synchronous Retrofit request that
 * keeps its body only on status 200. onPostExecute then, on the UI thread, sends whichever results
 * arrived to the presenter, with resources converted through ResourceBinding, and closes the
 * optional progress dialog.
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
import net.obrilin.inspect.Model.DTO.Response.ResourcesListDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkOrderInfoDTO;
import net.obrilin.inspect.Presenters.Interfaces.INewWorkReportPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.API.RestClient;
import net.obrilin.inspect.Utils.Constants;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetWorkReportDataWS extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private RestClient restClient;
    private INewWorkReportPresenter presenter;
    private boolean showDialog;
    private ProgressDialog dialog;
    private ResourcesListDTO resources;
    /**
     * Zero means no work order is fetched; any other value is sent to the API as is.
     */
    private long tasks_work_order_id;
    /**
     * Null until a 200 response arrives; it stays null on failure, so the presenter is not given a
     * work order.
     */
    private WorkOrderInfoDTO workOrderInfoDTO;

    public GetWorkReportDataWS(Context context, INewWorkReportPresenter presenter, boolean showDialog, long tasks_work_order_id) {
        this.context = context;
        this.presenter = presenter;
        this.showDialog = showDialog;
        this.tasks_work_order_id = tasks_work_order_id;

        Gson gson = new GsonBuilder().create();

        // Connect timeout of 2 minutes and read and write timeouts of 45 minutes each, so a
        // stalled call can hold the dialog up that long.
        OkHttpClient builder = new OkHttpClient.Builder()
                .connectTimeout(2L, TimeUnit.MINUTES)
                .readTimeout(45L, TimeUnit.MINUTES)
                .writeTimeout(45L, TimeUnit.MINUTES).build();

        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.baseUrl).client(builder)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();

        restClient = retrofit.create(RestClient.class);
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String token = settings.getString("sp_webapi_token", "");
        String client_code = settings.getString("sp_client_code", "");

        // The work order and resources requests run one after the other on the background thread;
        // a failure in the first is caught inside getWorkOrder, so resources are still fetched.
        if (tasks_work_order_id != 0) getWorkOrder(token, client_code, tasks_work_order_id);
        getResources(token, client_code);
        return null;
    }

    /**
     * Any exception or non-200 status leaves resources null, which skips setResources later.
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

    /**
     * Synchronous call on the background thread; exceptions are printed and leave workOrderInfoDTO
     * null.
     */
    private void getWorkOrder(String token, String client_code, long tasks_work_order_id) {

        Call<WorkOrderInfoDTO> callGetWorkOrder = restClient.getWorkOrder(token, client_code, tasks_work_order_id);
        try {
            Response<WorkOrderInfoDTO> response = callGetWorkOrder.execute();

            if (response.code() == 200) {
                workOrderInfoDTO = response.body();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showDialog)
            dialog = ProgressDialog.show(context, this.context.getString(R.string.obtaining_info),
                    this.context.getString(R.string.please_wait), true, false);
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        super.onPostExecute(success);
        // The work order is delivered before the resources; either one may be missing without
        // affecting the other.
        if(workOrderInfoDTO != null) presenter.setWorkOrder(workOrderInfoDTO);
        if(resources != null) presenter.setResources(ResourceBinding.DTOtoModel(resources));
        // dialog exists only when showDialog was true.
        if(dialog != null)dialog.dismiss();
    }
}
