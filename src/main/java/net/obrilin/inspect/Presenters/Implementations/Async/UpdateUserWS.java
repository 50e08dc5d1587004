/*
 * Sends an updated user to the web API through Retrofit on a background thread. The constructor
 * builds its own Retrofit client with a 2-minute connect timeout and 45-minute read and write
 * timeouts. doInBackground reads the token and client code from the default shared preferences,
 * executes updateUser, and keeps the body of a 200 reply. This task has no presenter:
 * onPostExecute only closes the optional dialog.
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

import net.obrilin.inspect.Model.DTO.Request.UserDTO;
import net.obrilin.inspect.Model.DTO.Response.BaseResponse;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.API.RestClient;
import net.obrilin.inspect.Utils.Constants;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UpdateUserWS extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private ProgressDialog dialog;
    private boolean showDialog;
    /**
     * Set only when the server answers 200; otherwise it stays null.
     */
    private BaseResponse result;
    private UserDTO userDTO;
    private RestClient restClient;

    public UpdateUserWS(Context context, boolean showDialog, UserDTO userDTO) {
        this.context = context;
        this.showDialog = showDialog;
        this.userDTO = userDTO;

        Gson gson = new GsonBuilder().create();

        // The long timeouts keep OkHttp waiting up to 45 minutes on each read or write before the
        // call throws.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .readTimeout(45, TimeUnit.MINUTES)
                .writeTimeout(45, TimeUnit.MINUTES)
                .build();

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(Constants.baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson));

        // The RestClient proxy is built once per task, so each new task makes a fresh Retrofit and
        // OkHttp client.
        restClient = builder
                .build()
                .create(RestClient.class);
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // Missing values fall back to empty strings, and those are still sent as the credentials.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String auth_token = preferences.getString("sp_webapi_token", "");
        String clientCode = preferences.getString("sp_client_code", "");

        Call<BaseResponse> call = restClient.updateUser(auth_token, clientCode, userDTO);

        try {
            // execute blocks this background thread until the reply or a timeout; any non-200
            // status leaves result null.
            Response<BaseResponse> response = call.execute();
            if (response.code() == 200) {
                result = response.body();
            }

        } catch (Exception e) {
            // Failures are only printed; the dialog is still closed in onPostExecute.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showDialog)
            dialog = ProgressDialog.show(context, "Actualitzant usuari", context.getString(R.string.please_wait), true, false);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Null when showDialog was false, so there is nothing to dismiss.
        if (dialog != null)
            dialog.dismiss();

    }
}
