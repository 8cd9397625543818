// Stand-in for Firebase Cloud Messaging (Google's push service, which can't be had here): topic subscriptions, kept in this process.
package com.google.firebase.messaging;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final Set<String> topics = new HashSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        // The topic is only remembered in this process, while Firebase registers it with its
        // servers.
        if (topics.add(topic)) {
            Log.i("FirebaseMessaging", "Subscribed to " + topic);
        }
    }
}
