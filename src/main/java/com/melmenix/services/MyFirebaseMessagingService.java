/*
 * Turns incoming Firebase data messages into a system notification. onMessageReceived passes the
 * data map to generateNotification. That method reads the title and message, picks the login or
 * main screen from the stored login flag, and posts a notification that opens that screen when
 * tapped.
 */
package com.melmenix.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.melmenix.R;
import com.melmenix.activities.LoginActivity;
import com.melmenix.activities.MainActivity;
import com.melmenix.utilities.AppSharedPreference;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Overwritten by each message before its notification is built.
     */
    private String notificationMsg;
    private String notificationTitle;
    private int usrId;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Check if message contains a data payload.
        if (remoteMessage != null && remoteMessage.getData() != null) {
            generateNotification(remoteMessage.getData());
        }
    }

    private void generateNotification(Map<String, String> data) {

        try {
            // Both "notification_message" and "title" are required; if either is missing,
            // getString throws and no notification is posted.
            JSONObject mainObject = new JSONObject(data);
            notificationMsg = mainObject.getString("notification_message");
            notificationTitle = mainObject.getString("title");

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        Intent intent = null;
        // A logged-in user is sent to MainActivity; anyone else goes to LoginActivity.
        if (AppSharedPreference.getBoolean(this, AppSharedPreference.PREF_KEY.IS_LOGIN)) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }

        // Starts the chosen screen in a fresh task, clearing any activities the app already had in
        // that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        Drawable icon = null;
        // The code expects status_application to be "4", the only case that sets icon here and the
        // builder below.
        switch (getResources().getString(R.string.status_application)) {
            case "4":
                icon = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_launcher_melmenix);
                break;
        }

        // The large icon is the bitmap taken from the launcher drawable chosen above.
        Bitmap mylogo = ((BitmapDrawable) icon).getBitmap();
        NotificationCompat.Builder notificationBuilder = null;
        switch (getResources().getString(R.string.status_application)) {
            case "4":
                notificationBuilder = new NotificationCompat.Builder(this)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationMsg)
                        .setAutoCancel(true)
                        .setLargeIcon(mylogo)
                        .setSmallIcon(R.mipmap.ic_launcher_melmenix)
                        .setColor(ContextCompat.getColor(this, R.color.colorPrimary)) //Small Icon Color
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notificationMsg))
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent);
                break;
        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new notification replace the one already shown.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
