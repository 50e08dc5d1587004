/*
 * Fetches one work report by id from the REST API on a background thread and hands it to a
 * view-work-report presenter. The constructor builds a Retrofit client with long timeouts.
 * onPreExecute can show a blocking progress dialog. doInBackground reads the API token and client
 * code from the default shared preferences and runs the call synchronously. onPostExecute, back on
 * the UI thread, passes the report on only if one arrived, then closes the dialog. The workReport
 * field carries the result from the worker thread to the UI thread.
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

import net.obrilin.inspect.Model.DTO.Response.WorkReportInfoDTO;
import net.obrilin.inspect.Presenters.Interfaces.IViewWorkReportPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.API.RestClient;
import net.obrilin.inspect.Utils.Constants;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetWorkReportWS extends AsyncTask<Void, Void, Boolean> {

    private RestClient rest;
    private ProgressDialog dialog;
    private WorkReportInfoDTO workReport;
    private Context context;
    private boolean showDialog;
    private long tasks_work_report_id;
    private IViewWorkReportPresenter presenter;

    public GetWorkReportWS(Context context, IViewWorkReportPresenter presenter, boolean showDialog, long tasks_work_report_id) {
        this.context = context;
        this.presenter = presenter;
        this.showDialog = showDialog;
        this.tasks_work_report_id = tasks_work_report_id;

        Gson gson = new GsonBuilder().create();
        // Connecting may take up to 2 minutes and each read or write up to 45 minutes, so a
        // stalled server can keep the task and its dialog open that long.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .readTimeout(45, TimeUnit.MINUTES)
                .writeTimeout(45, TimeUnit.MINUTES)
                .build();
        rest = new Retrofit.Builder()
                .baseUrl(Constants.baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(RestClient.class);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // Missing preferences fall back to empty strings, and those are sent as they are.
        String token = sp.getString("sp_webapi_token","");
        String code = sp.getString("sp_client_code","");

        getWorkReport(token, code, tasks_work_report_id);

        // No success flag is computed; onPostExecute decides by whether workReport was set.
        return null;
    }

    private void getWorkReport(String token, String code, long tasks_work_report_id) {
        Call<WorkReportInfoDTO> wr = rest.getWorkReport(token, code, tasks_work_report_id);
        try
        {
            Response<WorkReportInfoDTO> workReport = wr.execute();
            // Any status other than 200 leaves workReport null. An exception from execute or from
            // parsing is printed and has the same effect, so the presenter is not called.
            if( workReport.code()==200)
                this.workReport = workReport.body();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is indeterminate and cannot be cancelled by the user; it closes only in
        // onPostExecute.
        if( showDialog )
            dialog = ProgressDialog.show(context, context.getString(R.string.obtaining_info), context.getString(R.string.please_wait), true, false);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        // On failure the presenter gets no callback, and only the dialog is closed.
        if( this.workReport != null )
            this.presenter.setWorkReport(this.workReport);

        if( dialog != null )
            this.dialog.dismiss();
    }
}
