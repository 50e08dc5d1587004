package net.obrilin.inspect.Presenters.Interfaces;

/**
 * Contract for the login screen presenter.
 */
public interface ILoginPresenter {
    /**
     * Logs in with the given client code and the user's credentials.
     */
    void loginUser(String clientCode, String username, String password);
}
