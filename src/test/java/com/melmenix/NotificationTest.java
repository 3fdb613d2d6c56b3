/*
 * Drives the two Firebase services directly, with no server started. A push handed to
 * MyFirebaseMessagingService must post a notification carrying the message's title and
 * notification_message. Tapping it opens LoginActivity unless IS_LOGIN is true, in which case it
 * opens MainActivity. A token refresh in FirebaseIDService must store FirebaseInstanceId's token
 * as DEVICE_TOKEN.
 */
package com.melmenix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.melmenix.activities.LoginActivity;
import com.melmenix.activities.MainActivity;
import com.melmenix.services.FirebaseIDService;
import com.melmenix.services.MyFirebaseMessagingService;
import com.melmenix.utilities.AppSharedPreference;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /** Delivers a push and returns the class that the posted notification opens. */
    private static String push(String title, String message) {
        HashMap<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("notification_message", message);
        // A fresh service instance is created for each push.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) Host.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification with id 0, so the second push in a test must replace the first
        // under that id for its checks to pass.
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals(title, shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(message, shown.extras.getString(Notification.EXTRA_TEXT));
        // The content intent's saved intent names the activity a tap would open, and its class
        // name is what push returns.
        return shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void pushOpensLoginWhenLoggedOutAndMainWhenLoggedIn() {
        assertEquals(LoginActivity.class.getName(), push("Melmenix", "Tienes una oferta nueva"));
        // Only the IS_LOGIN flag changes between the two pushes, so it alone decides where the
        // notification leads.
        AppSharedPreference.putBoolean(Host.context(), AppSharedPreference.PREF_KEY.IS_LOGIN, true);
        assertEquals(MainActivity.class.getName(), push("Canje", "Tu canje fue registrado"));
    }

    @Test
    public void tokenRefreshStoresTheDeviceToken() {
        Robolectric.buildService(FirebaseIDService.class).create().get().onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                AppSharedPreference.getString(Host.context(), AppSharedPreference.PREF_KEY.DEVICE_TOKEN));
    }
}
