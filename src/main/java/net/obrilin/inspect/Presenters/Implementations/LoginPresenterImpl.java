/*
 * Starts the login web-service task with the typed client code, username and password.
 * SERIAL_EXECUTOR queues it so it runs one at a time with other AsyncTasks on that executor.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.os.AsyncTask;

import net.obrilin.inspect.Presenters.Implementations.Async.LoginWS;
import net.obrilin.inspect.Presenters.Interfaces.ILoginPresenter;
import net.obrilin.inspect.Views.LoginActivity;

public class LoginPresenterImpl implements ILoginPresenter {
    private LoginActivity loginActivity;

    public LoginPresenterImpl(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }
    @Override
    public void loginUser(String clientCode, String username, String password) {
        new LoginWS( clientCode, username, password, loginActivity ).executeOnExecutor( AsyncTask.SERIAL_EXECUTOR);
    }
}
