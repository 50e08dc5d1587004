/*
 * A stand-in for Firebase Cloud Messaging's RemoteMessage, because the push service is a Google
 * cloud service that cannot be reached here (see FirebaseMessaging). A message is built from a
 * Bundle the way the push server's intent carries it: "from" names the sender, every other string
 * entry is a data pair. Tests and the start command build one to hand to the messaging service.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        from = bundle.getString("from");
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (!"from".equals(key) && value instanceof String) {
                data.put(key, (String) value);
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
