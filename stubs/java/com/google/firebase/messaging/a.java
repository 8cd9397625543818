// Stand-in for Firebase Cloud Messaging (Google's push service, which can't be had here): topic subscriptions, kept in this process.
package com.google.firebase.messaging;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class a {

    private static final a instance = new a();

    private final Set<String> topics = new HashSet<>();

    /** The instance. */
    public static a a() {
        return instance;
    }

    /** Subscribes to a topic. */
    public void a(String topic) {
        if (topics.add(topic)) {
            Log.i("FirebaseMessaging", "Subscribed to " + topic);
        }
    }
}
