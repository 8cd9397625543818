/*
 * Feeds Firebase data messages to MyFireBaseMessagingService and checks the notification it posts,
 * reading where a tap leads from the shadow of its content PendingIntent. push() cancels every
 * notification first and reads id 0, so each call sees only what its own message posted, or null.
 * The tests cover several cases: a new_app message opens the store page of an app, other types
 * open MainActivity, one app may be promoted only a limited number of times, and a message with no
 * type posts nothing. A third test checks the token refresh log line and that
 * DataBroadcastReceiver sets DownloadService.dataReceived.
 */
package com.cyritec.listeningenglish;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.cyritec.listeningenglish.activity.MainActivity;
import com.cyritec.listeningenglish.fcm.MyFireBaseInstanceIDService;
import com.cyritec.listeningenglish.fcm.MyFireBaseMessagingService;
import com.cyritec.listeningenglish.receiver.DataBroadcastReceiver;
import com.cyritec.listeningenglish.services.DownloadService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    private MyFireBaseMessagingService service;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(MyFireBaseMessagingService.class);
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    /**
     * Hands the service a message and returns what it posted, or null.
     */
    private Notification push(String type, String appId) {
        // Without this, the previous message's notification would still sit at id 0, and a message
        // that posts nothing would look as if it had posted.
        manager.cancelAll();
        Map<String, String> data = new HashMap<>();
        if (type != null) {
            data.put("type", type);
        }
        data.put("title", "New");
        data.put("content", "Have a look");
        // The app id is wrapped in a JSON config string; the news message below passes an empty
        // id.
        data.put("config", "{\"app_id\":\"" + appId + "\"}");
        service.onMessageReceived(new RemoteMessage("sender", data));
        // Every message is expected at notification id 0, so null means the message was dropped.
        return notifications.getNotification(0);
    }

    private static Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void messagesBecomeNotifications() {
        // A new_app message opens a VIEW intent on the store page for the configured package. Only
        // the prefix is checked, since more query parameters follow the &.
        Intent store = opens(push("new_app", "com.example.words"));
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("http://play.google.com/store/apps/details?id=com.example.words&"));
        // Any other type opens MainActivity.
        Intent main = opens(push("news", ""));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void appIsPromotedAtMostFourTimesAndNeverOnceInstalled() {
        // Three promotions plus the one checked next make four. The fifth for the same package
        // posts nothing, while a different package is still promoted.
        for (int i = 0; i < 3; i++) {
            push("new_app", "com.example.words");
        }
        assertTrue(opens(push("new_app", "com.example.words")).getDataString().contains("com.example.words"));
        assertNull(push("new_app", "com.example.words"));
        assertEquals(Intent.ACTION_VIEW, opens(push("new_app", "com.example.other")).getAction());

        // Once the package is registered as installed with the package manager, its promotion is
        // dropped even the first time it is seen.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(app.getPackageManager()).installPackage(installed);
        assertNull(push("new_app", "com.example.installed"));
        // With no type key the message posts nothing.
        assertNull(push(null, "com.example.other"));
        // A new_app message whose config doesn't parse, or that has none, opens the app.
        Map<String, String> data = new HashMap<>();
        data.put("type", "new_app");
        data.put("config", "{");
        service.onMessageReceived(new RemoteMessage("sender", data));
        assertEquals(MainActivity.class.getName(), opens(notifications.getNotification(0)).getComponent().getClassName());
        manager.cancelAll();
        data.remove("config");
        service.onMessageReceived(new RemoteMessage("sender", data));
        assertEquals(MainActivity.class.getName(), opens(notifications.getNotification(0)).getComponent().getClassName());
    }

    @Test
    public void tokenIsLoggedAndDataBroadcastIsHeard() {
        // Checks that the first line logged under the service's tag holds the current token.
        Robolectric.setupService(MyFireBaseInstanceIDService.class).onTokenRefresh();
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(),
                ShadowLog.getLogsForTag("MyFireBaseIIDService").get(0).msg);

        // The flag is static, so it is reset first; otherwise a value left over from earlier code
        // could pass the test.
        DownloadService.dataReceived = false;
        app.sendBroadcast(new Intent(app, DataBroadcastReceiver.class));
        // The broadcast is delivered only when the main looper runs, so the looper is idled before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DownloadService.dataReceived);
    }
}
