/*
 * Loads the details of one work order by its id on a background thread and gives them to a
 * view-work-order presenter. The constructor stores the id and builds a Retrofit client with long
 * timeouts. onPreExecute may show a progress dialog. doInBackground reads the saved token and
 * client code and calls getWorkOrder, which stores the parsed body in workOrder. onPostExecute
 * then forwards that body on the UI thread and closes the dialog.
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

import net.obrilin.inspect.Model.DTO.Response.WorkOrderInfoDTO;
import net.obrilin.inspect.Presenters.Interfaces.IViewWorkOrderPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.API.RestClient;
import net.obrilin.inspect.Utils.Constants;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetWorkOrderWS extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private RestClient restClient;
    private IViewWorkOrderPresenter presenter;
    private boolean showDialog;
    private ProgressDialog dialog;
    private long tasks_work_order_id;
    /**
     * Stays null unless the server answers with exactly 200, so the presenter is not called when
     * the request fails.
     */
    private WorkOrderInfoDTO workOrder;

    public GetWorkOrderWS(Context context, IViewWorkOrderPresenter presenter, boolean showDialog, long tasks_work_order_id) {
        this.context = context;
        this.presenter = presenter;
        this.showDialog = showDialog;
        this.tasks_work_order_id = tasks_work_order_id;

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
        // Both preference values default to an empty string when unset and are sent unchanged.
        String client_code = settings.getString("sp_client_code", "");

        // The returned Boolean is always null; the outcome is carried only by the workOrder field.
        getWorkOrder(token,client_code, tasks_work_order_id);
        return null;
    }

    /**
     * Runs the call synchronously on the background thread; any exception, such as a timeout, is
     * printed and leaves workOrder as it was.
     */
    private void getWorkOrder(String token, String client_code, long tasks_work_order_id){

        Call<WorkOrderInfoDTO> callGetWorkOrder = restClient.getWorkOrder(token, client_code, tasks_work_order_id);
        try {
            Response<WorkOrderInfoDTO> response = callGetWorkOrder.execute();

            if(response.code() == 200){
                workOrder = response.body();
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
        // On failure or a non-200 status nothing reaches the presenter; only the dialog is closed.
        if(workOrder != null) presenter.setWorkOrder(workOrder);
        // dialog is null when showDialog was false, which skips the dismiss.
        if(dialog != null)dialog.dismiss();
    }
}
