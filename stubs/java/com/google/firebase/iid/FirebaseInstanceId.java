// Stand-in for Firebase instance id (Play services, which can't be had here): this install's token, made once per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    /**
     * This is new in each process, while the real token survives restarts.
     */
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** This install's token. */
    public String getToken() {
        return token;
    }
}
