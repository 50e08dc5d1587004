package net.obrilin.inspect.Presenters.Implementations.Async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import net.obrilin.inspect.Model.DTO.Response.BaseResponse;
import net.obrilin.inspect.Presenters.Interfaces.IViewWorkReportPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.API.RestClient;
import net.obrilin.inspect.Utils.Constants;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Declines a pending work report, which goes back to its worker (POST
 * task/work_report/{id}/decline), and hands the parsed response to the presenter.
 */
public class DeclineWorkReportWS extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private IViewWorkReportPresenter presenter;
    private ProgressDialog dialog;
    private boolean showDialog;
    private long tasks_work_report_id;
    private BaseResponse result;
    private RestClient restClient;

    public DeclineWorkReportWS(Context context, IViewWorkReportPresenter presenter,
                               boolean showDialog, long tasks_work_report_id) {
        this.context = context;
        this.presenter = presenter;
        this.showDialog = showDialog;
        this.tasks_work_report_id = tasks_work_report_id;

        Gson gson = new GsonBuilder().create();

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .readTimeout(45, TimeUnit.MINUTES)
                .writeTimeout(45, TimeUnit.MINUTES)
                .build();

        restClient = new Retrofit.Builder()
                .baseUrl(Constants.baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(RestClient.class);
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String auth_token = preferences.getString("sp_webapi_token", "");
        String clientCode = preferences.getString("sp_client_code", "");

        Call<BaseResponse> call = restClient.declineWorkReport(auth_token, clientCode, tasks_work_report_id);

        try {
            Response<BaseResponse> response = call.execute();
            // Only a 200 response fills result; any other status or an exception leaves it null.
            if (response.code() == 200) {
                result = response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showDialog)
            dialog = ProgressDialog.show(context,
                    context.getString(R.string.declining_it), context.getString(R.string.please_wait), true, false);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // The presenter receives null when the request failed.
        presenter.onDeclineResult(this.result);

        if (dialog != null)
            dialog.dismiss();
    }
}
