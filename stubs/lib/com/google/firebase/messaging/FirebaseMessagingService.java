/*
 * A stand-in for Firebase Cloud Messaging's FirebaseMessagingService, because the push service is
 * a Google cloud service that cannot be reached here (see FirebaseMessaging). A plain Service: the
 * app's subclass is registered in the manifest for com.google.firebase.MESSAGING_EVENT, and each
 * intent started with that action hands its extras to onMessageReceived as a RemoteMessage, the
 * way the push server's messages arrive. Tests may also call onMessageReceived / onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        }
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
