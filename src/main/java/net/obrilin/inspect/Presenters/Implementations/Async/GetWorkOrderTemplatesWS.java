/*
 * Fetches the list of work order templates from the web API on a background thread and gives them
 * to a templates-list presenter as rows. The constructor builds its own Retrofit client.
 * onPreExecute may show a blocking progress dialog on the UI thread. doInBackground reads the
 * stored token and client code, runs the call synchronously and fills the templates field.
 * onPostExecute then passes that list to the presenter and closes the dialog. As an AsyncTask, an
 * instance can be executed only once.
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
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.obrilin.inspect.Classes.WorkOrderTemplateRow;
import net.obrilin.inspect.Model.DTO.Response.WorkOrderTemplateDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkOrderTemplatesListDTO;
import net.obrilin.inspect.Presenters.Interfaces.IWorkOrderTemplatesListPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.API.RestClient;
import net.obrilin.inspect.Utils.Constants;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetWorkOrderTemplatesWS extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private RestClient restClient;
    private IWorkOrderTemplatesListPresenter presenter;
    private boolean showDialog;
    private ProgressDialog dialog;
    /**
     * Filled only by the background step and read on the UI thread afterwards; it is created empty
     * here so the presenter receives an empty list when the request fails or returns a non-200
     * code.
     */
    private List<WorkOrderTemplateRow> templates;

    public GetWorkOrderTemplatesWS(Context context, IWorkOrderTemplatesListPresenter presenter, boolean showDialog) {
        this.context = context;
        this.presenter = presenter;
        this.showDialog = showDialog;
        templates = new ArrayList<>();

        Gson gson = new GsonBuilder().create();

        // Connects may wait up to 2 minutes and reads and writes up to 45 minutes each before
        // timing out, so a stalled request can keep the dialog up for that long.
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
        // Both values default to an empty string when nothing has been saved, and are sent as they
        // are.
        String token = settings.getString("sp_webapi_token", "");
        String client_code = settings.getString("sp_client_code", "");

        Call<WorkOrderTemplatesListDTO> callGetWorkOrderTemplates = restClient.getWorkOrderTemplates(token, client_code);
        try {

            Response<WorkOrderTemplatesListDTO> response = callGetWorkOrderTemplates.execute();

            // Only an exact 200 is used; any other status leaves the list empty without raising an
            // error.
            if(response.code() == 200){

                WorkOrderTemplatesListDTO responseBody = response.body();

                for(WorkOrderTemplateDTO t : responseBody.work_order_templates){
                    WorkOrderTemplateRow woT = new WorkOrderTemplateRow();
                    woT.id = t.id;
                    woT.name = t.name;
                    templates.add(woT);
                }

            }
        } catch (Exception ex) {
            // Any failure, including a null body, is only printed; rows added before the failure
            // stay in the list.
            ex.printStackTrace();
        }
        // The result is always null, so onPostExecute receives a null success flag and does not
        // use it.
        return null;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is indeterminate and not cancelable, so it stays up until onPostExecute
        // dismisses it.
        if(showDialog) dialog = ProgressDialog.show(context, this.context.getString(R.string.obtaining_templates),
                this.context.getString(R.string.please_wait), true,false);
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        super.onPostExecute(success);
        // Runs on the UI thread after doInBackground has finished; because the list is created in
        // the constructor, the presenter gets it on each run, empty when nothing loaded.
        if(templates != null) presenter.setWorkOrderTemplates(templates);
        if(dialog != null)dialog.dismiss();
    }
}
