/*
 * Subscribes this app instance to the Firebase Cloud Messaging topic "all".
 */
package com.cyritec.listeningenglish.fcm;

import com.google.firebase.messaging.FirebaseMessaging;

public class FcmTopics {
    public static void subscribeToAll() {
        FirebaseMessaging.getInstance().subscribeToTopic("all");
    }
}
