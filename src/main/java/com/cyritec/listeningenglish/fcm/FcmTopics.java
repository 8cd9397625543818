package com.cyritec.listeningenglish.fcm;

public class FcmTopics {
    /**
     * Passes only the fixed string "all" and returns nothing, so a caller cannot tell whether the
     * call worked.
     */
    public static void subscribeToAll() {
        com.google.firebase.messaging.a.a().a("all");
    }
}
