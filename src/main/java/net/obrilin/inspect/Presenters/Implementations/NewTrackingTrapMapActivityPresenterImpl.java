package net.obrilin.inspect.Presenters.Implementations;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import net.obrilin.inspect.Presenters.Implementations.Base.ServicePresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.INewTrackingTrapMapActivityPresenter;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.Views.NewTrackingTrapMapActivity;

/***
 * Implementation for the NewTrackingTrapMapPresenter
 */
public class NewTrackingTrapMapActivityPresenterImpl extends ServicePresenterImpl implements INewTrackingTrapMapActivityPresenter {

    private NewTrackingTrapMapActivity newTrackingTrapMapActivity;
    private InspectService inspectService;

    /**
     * Constructor for the implementation
     * @param newTrackingTrapMapActivity Class to use for call back
     */
    public NewTrackingTrapMapActivityPresenterImpl(NewTrackingTrapMapActivity newTrackingTrapMapActivity){
        // The connection callbacks must be set before the base class binds to the service.
        super(newTrackingTrapMapActivity);
        this.newTrackingTrapMapActivity = newTrackingTrapMapActivity;
        setEventService();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets the connection callbacks for the inspect service
     */
    @Override
    public void setEventService() {
        super.setServiceConnection(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The callback only forwards to private methods so the binder handling stays in
                // one place.
                serviceConnected(name, service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                serviceDisconnected(name);
            }
        });
    }

    /**
     * Checks for unsent inspections
     */
    @Override
    public void checkUnsentInspections() {
        // Does nothing until the service is connected, or after the reference is cleared by a
        // failed cast.
        if(inspectService != null)
            inspectService.checkUnsentInspections();
    }

    /**
     * Created connection with the service
     * @param name searlized name
     * @param service binder for the local service
     */
    private void serviceConnected(ComponentName name, IBinder service){
        try
        {
            // Set before the cast, so it stays true even if the cast below throws.
            boundedService = true;

            // The cast holds only while the binder comes from InspectService running in the same
            // process.
            InspectService.LocalBinder localBinder = (InspectService.LocalBinder) service;
            inspectService = localBinder.getService();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Name of the terminated service
     * @param name Searizlized name
     */
    private void serviceDisconnected(ComponentName name){
        // inspectService keeps its old reference here; only the bound flag is cleared.
        boundedService = false;
    }
}
