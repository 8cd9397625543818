/*
 * Handles Firebase instance ID token refreshes by reading the current token, logging it at debug
 * level and passing it to sendRegistrationToServer.
 */
package com.cyritec.listeningenglish.fcm;

import com.cyritec.listeningenglish.utils.Logger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFireBaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // The callback has no parameter, so the new token is read from FirebaseInstanceId here.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.debug("MyFireBaseIIDService", "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    // Does nothing: the token is not sent anywhere.
    private void sendRegistrationToServer(String token) {
    }
}
