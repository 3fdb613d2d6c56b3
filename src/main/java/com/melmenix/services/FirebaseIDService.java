/*
 * Saves the Firebase instance ID token to shared preferences under DEVICE_TOKEN each time Firebase
 * reports a refreshed one.
 */
package com.melmenix.services;

import com.melmenix.utilities.AppSharedPreference;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // The token is only saved; this service sends nothing over the network.
        AppSharedPreference.putString(getApplicationContext(), AppSharedPreference.PREF_KEY.DEVICE_TOKEN, refreshedToken);
    }
}
