/*
 * Ties an activity's lifecycle to a binding with InspectService. onStart marks the activity as
 * started and binds, and also starts the service when InspectService.isRunning reports it is not
 * running. onResume rebinds only if the activity is started and currently unbound, while onPause,
 * onStop and onDestroy unbind whenever boundedService is true and then clear it. The
 * ServiceConnection must be set through setServiceConnection before onStart, because binding
 * passes the stored connection. Each callback catches and prints its own exceptions.
 */
package net.obrilin.inspect.Presenters.Implementations.Base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import net.obrilin.inspect.Presenters.Interfaces.Base.IServicePresenter;
import net.obrilin.inspect.Services.InspectService;

public class ServicePresenterImpl implements IServicePresenter {

    /**
     * Public so the supplied connection can update it; true means an unbindService call is still
     * owed.
     */
    public boolean boundedService;
    public InspectService inspectService;
    Activity context;
    /**
     * Set in onStart and not cleared by any callback here.
     */
    boolean onStarted = false;
    ServiceConnection serviceConnection;

    public ServicePresenterImpl(Activity context) {
        this.context = context;
    }

    @Override
    public void onStart() {
        try {
            onStarted = true;
            checkInspectServiceStarted();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            // Rebind if a pause unbound the service while the activity stayed started.
            if (onStarted && !boundedService) {
                checkInspectServiceStarted();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            // The guard prevents a second unbind when onPause, onStop and onDestroy run in turn,
            // since Android throws when unbinding a connection that is not bound.
            if (boundedService) {
                this.context.unbindService(serviceConnection);
                // Cleared so the later lifecycle callbacks skip unbinding.
                boundedService = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        try {
            if (boundedService) {
                context.unbindService(serviceConnection);
                boundedService = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (boundedService) {
                context.unbindService(serviceConnection);
                boundedService = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public ServiceConnection getServiceConnection() {
        return serviceConnection;
    }

    public void setServiceConnection(ServiceConnection serviceConnection) {
        this.serviceConnection = serviceConnection;
    }

    /**
     * Sets boundedService from the bindService result; the supplied ServiceConnection may also set
     * it once connected.
     */
    public void checkInspectServiceStarted() {
        Intent intentService = new Intent(context, InspectService.class);
        // bind to service
        boundedService = context.bindService(intentService, this.serviceConnection, Context.BIND_AUTO_CREATE);
        // check if is running, and if not, start service
        if (!InspectService.isRunning(context)) {
            // Once started this way, the service keeps running after every client has unbound.
            context.startService(intentService);
        }
    }
}
