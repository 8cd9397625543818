/*
 * Turns incoming Firebase data messages into one system notification. The fields type, title,
 * content and config are read from the data map, and a message without type is dropped. For a
 * "new_app" message whose config names an app_id, the tap opens that app's store page, unless the
 * app is already installed or has been promoted too often; the per-package push counter lives in
 * AppPreferences. Every other message opens MainActivity. The notification always uses id 0, so a
 * new one replaces the previous one.
 */
package com.cyritec.listeningenglish.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.genify.bbclearningenglish.R;
import com.cyritec.listeningenglish.activity.MainActivity;
import com.cyritec.listeningenglish.preferences.AppPreferences;
import com.cyritec.listeningenglish.utils.AppInstallUtils;
import com.cyritec.listeningenglish.utils.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFireBaseMessagingService extends FirebaseMessagingService {
    /**
     * Runs for each data message and either returns early or posts exactly one notification.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.info("MyFireBaseMsgService", "Data From:" + remoteMessage.getFrom());
        Map<String, String> data = remoteMessage.getData();
        // Any of these keys may be missing from the payload and then reads as null.
        String type = data.get("type");
        String title = data.get("title");
        String body = data.get("content");
        String config = data.get("config");
        // Only a missing type stops the message; a null title or content still produces a
        // notification, just with empty text.
        if (type == null) {
            Logger.error(this.getClass().getSimpleName(), "TYPE NOTIFY IS NULL");
            return;
        }
        Intent intent = null;
        // A new_app message without config, like one whose config is not valid JSON or has no
        // "app_id" (the exception is caught), leaves intent null: the user gets the MainActivity
        // notification.
        if (type.equalsIgnoreCase("new_app") && config != null) {
            try {
                String newPackageName = new JSONObject(config).getString("app_id");
                // An already installed target app gets no notification at all, not even the
                // MainActivity fallback.
                if (AppInstallUtils.isAppInstalled(newPackageName, this)) {
                    return;
                }
                AppPreferences appPreferences = AppPreferences.getInstance(this);
                int pushCount = appPreferences.getPushCount(newPackageName);
                // The counter is checked before it is incremented. Stored counts 0, 1, 2 and 3
                // each pass and become 1 to 4, so a package is promoted at most four times. The
                // fifth message reads 4 and returns without a notification.
                if (pushCount > 3) {
                    return;
                }
                // The count is written before the notification is built, so it counts
                // notifications attempted for this package.
                appPreferences.setPushCount(newPackageName, pushCount + 1);
                // The referrer parameter is percent-encoded because it is itself a query string
                // nested inside the store URL's query.
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + newPackageName + "&referrer=utm_source%3Dbbc_android_v2%26utm_medium%3Dpush_notify"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (intent == null) {
            intent = new Intent(this, MainActivity.class);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
        // replaces its extras rather than creating a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_app)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id of 0 means only the latest push from this service is ever visible.
        notificationManager.notify(0, notificationBuilder.build());

    }
}
