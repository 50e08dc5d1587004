/*
 * Fetches work orders from the web API, optionally filtered by closed state and assigned workers,
 * and delivers them as rows to a presenter. The constructor stores the filters and builds a
 * Retrofit client. doInBackground turns the filters into a query map and runs the request
 * synchronously. It then copies id, name, state, responsible user, deadline and urgency from each
 * returned item into a WorkOrdersRow. onPostExecute hands the list to the presenter on the UI
 * thread and closes the optional progress dialog.
 */
package net.obrilin.inspect.Presenters.Implementations.Async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.obrilin.inspect.Classes.WorkOrdersRow;
import net.obrilin.inspect.Model.DTO.Response.WorkOrderDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkOrdersListDTO;
import net.obrilin.inspect.Presenters.Interfaces.Base.ISetWorkOrdersPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.API.RestClient;
import net.obrilin.inspect.Utils.Constants;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetWorkOrdersWS extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private RestClient restClient;
    private ISetWorkOrdersPresenter presenter;
    private boolean showDialog;
    private ProgressDialog dialog;
    private List<WorkOrdersRow> workOrders;
    /**
     * Nullable: null means the closed filter is not sent at all.
     */
    private Integer closed;
    /**
     * Must not be null, since its size is read outside the try block; an empty list sends no
     * worker filter.
     */
    private List<Long> assigned_worker_ids;

    public GetWorkOrdersWS(Context context, ISetWorkOrdersPresenter presenter, boolean showDialog, Integer closed, List<Long> assigned_worker_ids) {
        this.context = context;
        this.presenter = presenter;
        this.showDialog = showDialog;
        workOrders = new ArrayList<>();
        this.closed = closed;
        this.assigned_worker_ids = assigned_worker_ids;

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

        // Query filters; a key is added only when its filter is set. For example, closed 1 and ids
        // 3 and 7 in an ArrayList give closed "1" and assigned_worker_ids "[3, 7]", with the
        // brackets and spaces coming from the list's toString.
        Map<String, String> params2 = new HashMap<>();
        if(closed != null) params2.put("closed", Integer.toString(closed));
        if(assigned_worker_ids.size() > 0) params2.put("assigned_worker_ids", assigned_worker_ids.toString());

        Call<WorkOrdersListDTO> callGetWorkOrders = restClient.getWorkOrders(token, client_code, params2);
        try {

            Response<WorkOrdersListDTO> response = callGetWorkOrders.execute();

            // Only status 200 fills the list; any other code returns an empty list to the
            // presenter.
            if(response.code() == 200){

                WorkOrdersListDTO responseBody = response.body();

                for(WorkOrderDTO o : responseBody.work_orders){
                    WorkOrdersRow wo = new WorkOrdersRow();
                    wo.id = o.id;
                    wo.name = o.name;
                    wo.state = o.state;
                    wo.responsible_user_id = o.responsible_user_id;
                    wo.responsible_user_name = o.responsible_user_name;
                    wo.deadline_date = o.deadline_date;
                    wo.task_urgency_name = o.task_urgency_name;
                    workOrders.add(wo);
                }

            }
        } catch (Exception ex) {
            // A failure partway through the loop, such as a null body or item list, is printed,
            // and the rows already added are kept.
            ex.printStackTrace();
        }
        // Always null; the result travels only through the workOrders field.
        return null;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Indeterminate and not cancelable, so it blocks until onPostExecute runs.
        if(showDialog) dialog = ProgressDialog.show(context, this.context.getString(R.string.obtaining_work_orders),
                this.context.getString(R.string.please_wait), true,false);
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        super.onPostExecute(success);
        // The list is created in the constructor, so the presenter is called on each run, with an
        // empty list when nothing was loaded.
        if(workOrders != null) presenter.setWorkOrdersList(workOrders);
        if(dialog != null)dialog.dismiss();
    }
}
