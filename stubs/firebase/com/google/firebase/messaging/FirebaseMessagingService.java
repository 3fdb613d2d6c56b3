// Stand-in for Firebase (com.google.firebase:firebase-messaging), which is not served here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null here, while Firebase's service returns its own binder from this method.
        return null;
    }
}
