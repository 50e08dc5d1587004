/*
 * Logs a user in by POSTing the client code, username and SHA-1 hash of the password to the login
 * URL. On a parsable reply it stores the API token, role and technician details in the default
 * shared preferences. The other tasks read sp_webapi_token and sp_client_code from there. The
 * login activity is told when the attempt starts and, after the photos folder is ensured, whether
 * it succeeded.
 */
package net.obrilin.inspect.Presenters.Implementations.Async;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.HashMap;

import net.obrilin.inspect.Model.DTO.Response.LoginResponse;
import net.obrilin.inspect.Utils.Constants;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Views.LoginActivity;

public class LoginWS extends AsyncTask<Void, Void, Boolean> {

    private String clientCode;
    private String username;
    private String password;
    /**
     * Used from both the UI thread and the worker thread.
     */
    volatile LoginActivity loginActivity;

    public LoginWS(String clientCode, String username, String password, LoginActivity loginActivity) {
        this.clientCode = clientCode;
        this.username = username;
        this.password = password;
        this.loginActivity = loginActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loginActivity.loginStart();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        HashMap<String, String> params = new HashMap<>();
        // The client code is sent in upper case but saved to preferences as it was entered.
        params.put("client_code", clientCode.toUpperCase());
        params.put("username", username);
        params.put("password", Functions.sha1Hash(password));

        String response = Functions.performPostCall(Constants.loginUrl, params, loginActivity);

        try
        {
            // An empty reply counts as failure without any parsing.
            if( response.equals("") )
                return false;
            // Malformed JSON throws JsonSyntaxException, which is caught below and turned into
            // false.
            LoginResponse loginResponse = new Gson().fromJson(response, LoginResponse.class);
            saveUserPrefs(loginResponse);
            return true;
        }
        catch (JsonSyntaxException e)
        {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // The photos folder is created after every attempt, successful or not, before loginFinish
        // is called.
        File folder = new File(Functions.getPhotosPath(loginActivity));
        if( !folder.exists() )
            folder.mkdirs();

        loginActivity.loginFinish(success);
    }

    private void saveUserPrefs(LoginResponse r) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(loginActivity);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("sp_webapi_token", r.api_token);
        edit.putLong("sp_role_id", r.role.id);
        edit.putString("sp_role_name", r.role.name);
        edit.putString("sp_role_code", r.role.code);
        edit.putLong("sp_technician_id", r.technician_info.id);
        edit.putString("sp_technician_name", r.technician_info.name);
        edit.putString("sp_technician_first_surname", r.technician_info.first_surname);
        edit.putString("sp_technician_email", r.technician_info.email);
        edit.putString("sp_client_code", this.clientCode);
        // apply commits in memory at once and writes to disk in the background.
        edit.apply();
    }
}
