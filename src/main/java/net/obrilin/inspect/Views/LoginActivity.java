/*
 * Login screen: a stored web API token skips straight to MainMapActivity; otherwise the client
 * code, username and password are sent to LoginPresenterImpl. loginStart and loginFinish toggle
 * the progress bar. A successful finish opens MainMapActivity with source "login" and closes this
 * screen, while a failed one keeps it open.
 */
package net.obrilin.inspect.Views;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import net.obrilin.inspect.Presenters.Implementations.LoginPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.ILoginPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.Constants;
import net.obrilin.inspect.Utils.Functions;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{

    Button btLogin;
    EditText etClientCode, etUsername, etPassword;
    ProgressBar pbLogin;
    TextView tvLink;

    ILoginPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        presenter = new LoginPresenterImpl(this);
        // Runs before initUI. finish() does not end onCreate, so the views are still bound and
        // permissions still requested when the user is forwarded.
        checkUserLogged();

        initUI();

        checkPermissions();
    }

    private void initUI(){
        btLogin= (Button) findViewById(R.id.btLogin);
        etClientCode=(EditText) findViewById(R.id.etClientCode);
        etUsername=(EditText) findViewById(R.id.etUsername);
        etPassword=(EditText) findViewById(R.id.etPassword);
        pbLogin=(ProgressBar) findViewById(R.id.pbLogin);
        tvLink=(TextView) findViewById(R.id.tvLink);
        btLogin.setOnClickListener(this);
        tvLink.setOnClickListener(this);

        // Prefills the last saved client code; an empty value leaves the field as laid out.
        String savedClientCode = Functions.getClientCode(this);
        if(!savedClientCode.isEmpty()){
            etClientCode.setText(savedClientCode);
        }
    }


    /**
     * Asks for storage, location, camera and phone-state permissions in a single request with code
     * 0, on every launch.
     */
    private void checkPermissions(){
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE},
                0);
    }

    private void checkUserLogged(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Any non-empty token counts as logged in; the token is not checked here.
        String token = pref.getString("sp_webapi_token", "");
        if(!token.equals("")){
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), MainMapActivity.class);
            intent.putExtra("source", "logged");
            startActivity(intent);
            finish();
        }
    }

    public void loginStart(){
        pbLogin.setVisibility(View.VISIBLE);
    }

    /**
     * On failure the screen stays open with an error toast so the user can retry.
     */
    public void loginFinish(boolean success){
        pbLogin.setVisibility(View.GONE);
        if(success){
            Intent intent = new Intent(); intent.putExtra("source", "login");
            intent.setClass(getApplicationContext(), MainMapActivity.class);
            startActivity(intent);
            finish();
        }else
            Toast.makeText(LoginActivity.this, R.string.usernamePasswordInvalid, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btLogin:
                // Field text is passed exactly as typed, with no trimming or empty check here.
                presenter.loginUser(etClientCode.getText().toString(), etUsername.getText().toString(), etPassword.getText().toString());
                break;
            case R.id.tvLink:
                // Opens Constants.inspectUrl in whichever app handles viewing it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.inspectUrl));
                startActivity(browserIntent);
                break;
        }

    }
}
