/*
 * Loads the worker list from the REST API and passes it to a presenter, optionally asking the
 * server to include work orders. Two constructors exist, and the short one defaults that option to
 * off. doInBackground reads the token and client code from the default shared preferences, runs
 * the call synchronously and stores the body only on a 200 reply. onPostExecute, on the UI thread,
 * forwards a non-null result and closes the optional progress dialog.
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
import java.util.concurrent.TimeUnit;

import net.obrilin.inspect.Model.DTO.Response.WorkerListDTO;
import net.obrilin.inspect.Presenters.Interfaces.IGetWorkersPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.API.RestClient;
import net.obrilin.inspect.Utils.Constants;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetWorkersWS extends AsyncTask<Void, Void, Boolean> {

    private RestClient rest;
    private ProgressDialog dialog;
    private WorkerListDTO workers;
    private Context context;
    private boolean showDialog;
    private IGetWorkersPresenter presenter;
    /**
     * Chosen at construction and sent with the request as the integer 1 or 0.
     */
    private boolean with_work_orders;

    public GetWorkersWS(Context context, IGetWorkersPresenter presenter, boolean showDialog) {
        // Delegates with with_work_orders false, so the request carries 0.
        this(context, presenter, showDialog, false);
    }

    public GetWorkersWS(Context context, IGetWorkersPresenter presenter, boolean showDialog, boolean with_work_orders) {
        this.context = context;
        this.presenter = presenter;
        this.showDialog = showDialog;
        this.with_work_orders = with_work_orders;

        Gson gson = new GsonBuilder().create();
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

        String token = sp.getString("sp_webapi_token","");
        String code = sp.getString("sp_client_code","");

        // The boolean becomes an int here: true gives 1, false gives 0.
        Call<WorkerListDTO> w = rest.getWorkers(token, code, this.with_work_orders ? 1 : 0);
        try
        {
            Response<WorkerListDTO> workers = w.execute();
            // A non-200 status leaves workers null, and so does an exception caught below.
            if (workers.code() == HttpURLConnection.HTTP_OK)
            {
                this.workers = workers.body();
            }
        }
        catch (Exception e)
        {
            // Network and parsing errors are only printed, and the task still goes on to
            // onPostExecute.
            e.printStackTrace();
        }

        // The returned value is null. onPostExecute uses the workers field, not this result.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if( showDialog )
            dialog = ProgressDialog.show(context, context.getString(R.string.obtaining_workers), context.getString(R.string.please_wait), true, false);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        // When the fetch failed the presenter is not called at all; the caller sees only the
        // dialog closing.
        if (this.workers != null) {
            presenter.setWorkers(this.workers);
        }

        if( dialog != null )
            this.dialog.dismiss();
    }
}
