/*
 * Downloads the list of work reports, optionally filtered by state, and gives it to a presenter as
 * WorkReportsRow objects. The constructor sets up a Retrofit client and an empty result list.
 * doInBackground reads the token and client code from shared preferences, runs the request
 * synchronously and copies each returned WorkReportDTO into a new row. onPostExecute, on the UI
 * thread, hands the list to the presenter and closes the optional progress dialog.
 */
package net.obrilin.inspect.Presenters.Implementations.Async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.obrilin.inspect.Classes.WorkReportsRow;
import net.obrilin.inspect.Model.DTO.Response.WorkReportDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkReportsListDTO;
import net.obrilin.inspect.Presenters.Interfaces.Base.ISetWorkReportsPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.API.RestClient;
import net.obrilin.inspect.Utils.Constants;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetWorkReportsWS extends AsyncTask<Void, Void, Boolean> {

    private RestClient rest;
    private ProgressDialog dialog;
    /**
     * Created empty in the constructor and filled only in doInBackground, so the presenter always
     * receives a list, and it is empty when the request fails before any row is added.
     */
    private List<WorkReportsRow> workReports;
    private Context context;
    private boolean showDialog;
    private ISetWorkReportsPresenter presenter;
    /**
     * A null state means no state filter is sent.
     */
    private Integer state;

    public GetWorkReportsWS(Context context, ISetWorkReportsPresenter presenter, boolean showDialog, Integer state) {
        this.context = context;
        this.presenter = presenter;
        this.showDialog = showDialog;
        this.workReports = new ArrayList<>();

        this.state = state;

        Gson gson = new GsonBuilder().create();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .readTimeout(45, TimeUnit.MINUTES)
                .writeTimeout(45, TimeUnit.MINUTES)
                .build();
        this.rest = new Retrofit.Builder()
                .baseUrl(Constants.baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(RestClient.class);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        String token = sp.getString("sp_webapi_token","");
        String code = sp.getString("sp_client_code","");

        Map<String, String> params = new HashMap<>();
        // With state 3 the map holds "state" mapped to "3". With null it stays empty, so
        // getWorkReports gets no state entry.
        if (this.state != null) {
            params.put("state", Integer.toString(this.state));
        }

        Call<WorkReportsListDTO> wrs = this.rest.getWorkReports(token, code, params);
        try {
            Response<WorkReportsListDTO> response = wrs.execute();
            // HTTP_OK is 200. Any other status adds no rows.
            if (response.code() == HttpURLConnection.HTTP_OK) {
                // A null body or a null work_reports list throws inside the try. The catch below
                // handles it, so the list stays empty.
                for (WorkReportDTO workReport : response.body().work_reports) {
                    WorkReportsRow row = new WorkReportsRow();

                    // Fields are copied one by one. A field added to the DTO reaches the row only
                    // if it is copied here too.
                    row.id = workReport.id;
                    row.name = workReport.name;
                    row.state = workReport.state;
                    row.hours = workReport.hours;
                    row.worker_id = workReport.worker_id;
                    row.tasks_work_order_name = workReport.tasks_work_order_name;
                    row.in_charge_user_name = workReport.in_charge_user_name;
                    row.date_time = workReport.date_time;

                    this.workReports.add(row);
                }
            }
        } catch (Exception e) {
            // An exception during the loop keeps the rows added before it, so the presenter can
            // receive a partial list.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Same non-cancellable, indeterminate dialog as the other fetch tasks, with its own title.
        if( showDialog )
            dialog = ProgressDialog.show(context, context.getString(R.string.obtaining_work_reports), context.getString(R.string.please_wait), true, false);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        // workReports is never null after construction, so the presenter is called even after a
        // failure, with an empty or partial list.
        if( this.workReports != null )
            presenter.setWorkReportsList(workReports);

        if( dialog != null )
            this.dialog.dismiss();
    }
}
