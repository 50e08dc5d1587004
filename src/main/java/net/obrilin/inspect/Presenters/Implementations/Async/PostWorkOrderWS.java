/*
 * Saves a work order to the web API through Retrofit and hands the parsed reply to the presenter.
 * The constructor builds a dedicated Retrofit client with long timeouts. doInBackground reads the
 * stored API token and client code, picks update or create by the order's id, and keeps the body
 * of a 200 reply in the result field. onPostExecute, on the UI thread, passes that field to the
 * presenter, which receives null when the call threw or returned any other status, and then closes
 * the optional dialog.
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

import net.obrilin.inspect.Model.DTO.Request.WorkOrderRequestDTO;
import net.obrilin.inspect.Model.DTO.Response.BaseResponse;
import net.obrilin.inspect.Presenters.Interfaces.IWorkOrderPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.API.RestClient;
import net.obrilin.inspect.Utils.Constants;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PostWorkOrderWS extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private IWorkOrderPresenter presenter;
    private ProgressDialog dialog;
    private boolean showDialog;
    private WorkOrderRequestDTO workOrder;
    /**
     * Set only by doInBackground on a 200 reply. doInBackground returns null, so the outcome
     * reaches onPostExecute through this field rather than through its Boolean argument.
     */
    private BaseResponse result;
    private RestClient restClient;

    public PostWorkOrderWS(Context context, IWorkOrderPresenter presenter,
                           boolean showDialog, WorkOrderRequestDTO workOrder) {
        this.context = context;
        this.presenter = presenter;
        this.showDialog = showDialog;
        this.workOrder = workOrder;

        Gson gson = new GsonBuilder().create();

        // Allows 2 minutes to connect and 45 minutes for each read and each write before OkHttp
        // gives up on the request.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .readTimeout(45, TimeUnit.MINUTES)
                .writeTimeout(45, TimeUnit.MINUTES)
                .build();

        // The Gson converter serializes the WorkOrderRequestDTO request body and parses the reply
        // into BaseResponse.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(Constants.baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson));

        restClient = builder
                .build()
                .create(RestClient.class);
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // Missing preferences fall back to empty strings, and those are still sent with the call.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String auth_token = preferences.getString("sp_webapi_token", "");
        String clientCode = preferences.getString("sp_client_code", "");

        Call<BaseResponse> call;

        // An id of 0 selects postWorkOrder; any other value, e.g. 17, selects updateWorkOrder.
        if (workOrder.id != 0) {
            call = restClient.updateWorkOrder(auth_token, clientCode, workOrder);
        } else {
            call = restClient.postWorkOrder(auth_token, clientCode, workOrder);
        }

        try {
            // execute is synchronous and runs on this background thread. Any status but 200,
            // including other 2xx codes such as 201, leaves result null.
            Response<BaseResponse> response = call.execute();
            if (response.code() == 200) {
                result = response.body();
            }

        } catch (Exception e) {
            // Any failure is only printed, so the presenter gets null.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showDialog)
            dialog = ProgressDialog.show(context,
                    context.getString(R.string.saving_work_order), context.getString(R.string.please_wait), true, false);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // The presenter is called before the dialog is dismissed.
        presenter.onSaveWorkOrderResult(this.result);

        // dialog stays null when showDialog was false.
        if (dialog != null)
            dialog.dismiss();

    }
}
