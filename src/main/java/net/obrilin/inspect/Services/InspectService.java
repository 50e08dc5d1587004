/*
 * Runs a started and bindable background service that starts an upload of unsent content when it
 * is started and whenever the network comes back. onCreate stores the running object in a static
 * field, subscribes to EventBus and registers a connectivity broadcast receiver. Both
 * onStartCommand and the NetworkChangeEvent handler call checkUnsentInspections, which starts an
 * UploadUnsentContent task only while Constants.uploadingInspections is false. Clients bound in
 * the same process reach the object through LocalBinder.
 */
package net.obrilin.inspect.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import net.obrilin.inspect.Others.NetworkChangeEvent;
import net.obrilin.inspect.Others.NetworkChangeReceiver;
import net.obrilin.inspect.Presenters.Implementations.Async.UploadUnsentContent;
import net.obrilin.inspect.Utils.Constants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class InspectService extends Service {
    private static InspectService instance;
    private final IBinder mBinder = new LocalBinder();
    private UploadUnsentContent uploadUnsentInspections;


    @Override
    public void onCreate() {
        try {
            super.onCreate();
            instance=this;
            // The guard means a second registration of the same subscriber is never attempted.
            if (!EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().register(this);
            }
            registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e){
            Log.e(Constants.LOG_TAG,"Error onCreate: "+e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkUnsentInspections();
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand and the upload check again, with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try{
            super.onDestroy();
            // Announces destruction with a broadcast under this action string, so receivers are
            // matched by that string alone.
            Intent broadcastIntent = new Intent("net.obrilin.inspect.service");
            sendBroadcast(broadcastIntent);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    public static boolean isRunning(Context context) {
        boolean running = false;
        try{
            // Gives true once onCreate has stored an instance in this process.
            if (null != instance) {
                running = true;
            }

        } catch (Exception e){
        }
        return running;
    }


    @Subscribe
    public void onEvent(NetworkChangeEvent networkChangeEvent) {
        // Only a connected event starts a check, and a disconnect is ignored.
        if (networkChangeEvent.connected) {
            checkUnsentInspections();
        }
    }

    public void checkUnsentInspections() {
        //Checking unsent inspections
        if (!Constants.uploadingInspections){
            // A new task object is built on every call, because an AsyncTask can be executed only
            // once.
            uploadUnsentInspections = new UploadUnsentContent(this);
            // THREAD_POOL_EXECUTOR runs the upload in parallel instead of queueing it behind
            // serial AsyncTasks.
            uploadUnsentInspections.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returned from onBind, so a client in the same process can call getService and use this
     * service directly.
     */
    public class LocalBinder extends Binder {
        public InspectService getService() {
            return InspectService.this;
        }
    }
}
