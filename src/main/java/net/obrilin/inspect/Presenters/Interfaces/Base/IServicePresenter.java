package net.obrilin.inspect.Presenters.Interfaces.Base;

//Base interface for any service context
public interface IServicePresenter {
    /**
     * Lifecycle hooks a presenter gets from the service that owns it.
     */
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
}
