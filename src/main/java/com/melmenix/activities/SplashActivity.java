/*
 * Shows a splash layout, requests an access token when the device is online or shows a network
 * warning toast otherwise, and after a fixed delay opens the main screen or the welcome screen
 * depending on a stored login flag, then finishes itself. The delayed step is posted on a Handler
 * kept in a field so that onDestroy and onBackPressed can cancel it.
 */
package com.melmenix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.melmenix.R;
import com.melmenix.constants.Constant;
import com.melmenix.utilities.AppSharedPreference;

public class SplashActivity extends BaseActivity {


    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the value "4" sets a layout; any other value leaves the content view unset.
        switch (getResources().getString(R.string.status_application)){

            case "4":
                setContentView(R.layout.activity_splash_melmenix);
                break;
        }

        showSplashScreen();
        if (appUtils.isInternetOn(SplashActivity.this)) {

            hitAccessTokenApi(SplashActivity.this, null);

        } else {
            appUtils.showToast(SplashActivity.this, getResources().getString(R.string.network_war));
        }


    }

    public void showSplashScreen() {
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (AppSharedPreference.getBoolean(SplashActivity.this, AppSharedPreference.PREF_KEY.IS_LOGIN)) {

                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);

                    startActivity(intent);

                } else {
                    Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                    startActivity(intent);
                }

                finish();
            }
        }, Constant.SPLASH_TIME_OUT);

    }

    @Override
    protected void onDestroy() {
        // Clearing every pending callback stops the delayed runnable from starting another
        // activity after this one is gone.
        mHandler.removeCallbacksAndMessages(null);
        appUtils.hideProgressDialog();
        finish();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        mHandler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }
}
