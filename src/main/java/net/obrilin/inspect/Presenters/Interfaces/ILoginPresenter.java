package net.obrilin.inspect.Presenters.Interfaces;

/**
 * Contract for the login screen presenter.
 */
public interface ILoginPresenter {
    /**
     * Logs in against the given server with the user's credentials.
     */
    void loginUser(String server, String username, String password);
}
