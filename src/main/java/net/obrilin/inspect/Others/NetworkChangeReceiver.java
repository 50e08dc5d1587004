package net.obrilin.inspect.Others;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts a NetworkChangeEvent on every connectivity change, so InspectService can retry uploads when
 * the network comes back.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        NetworkChangeEvent event = new NetworkChangeEvent();
        event.connected = activeNetwork != null && activeNetwork.isConnected();
        EventBus.getDefault().post(event);
    }
}
