/*
 * A stand-in for Firebase Cloud Messaging's FirebaseMessaging, because the push service is a
 * Google cloud service: the served library's newest version that links here lacks getToken(), and
 * in newer ones the token needs Google Play services and never arrives here. The token is minted on
 * the device the first time it is asked for and kept in the app's own preferences file
 * "firebase_messaging", so it stays the same for the install (a log out does not change it).
 */
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {

    private static final String PREFERENCES = "firebase_messaging";
    private static final String TOKEN = "token";

    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    /**
     * Bound to the running application, which the library also finds on its own.
     */
    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(ActivityThread.currentApplication());
    }

    /**
     * An already ended task holding this install's token.
     */
    public Task<String> getToken() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(TOKEN, token).apply();
        }
        return new Task<>(token, null);
    }
}
