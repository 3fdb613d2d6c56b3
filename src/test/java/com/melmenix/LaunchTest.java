/*
 * Checks SplashActivity's launch flow against the local test server. Splash fetches the app token
 * right away and starts the next activity only after Constant.SPLASH_TIME_OUT. That activity is
 * WelcomeActivity by default, or MainActivity when the IS_LOGIN flag is set for a logged-in
 * customer.
 */
package com.melmenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melmenix.activities.MainActivity;
import com.melmenix.activities.SplashActivity;
import com.melmenix.activities.WelcomeActivity;
import com.melmenix.constants.Constant;
import com.melmenix.utilities.AppSharedPreference;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        Host.server();
    }

    @Test
    public void splashFetchesTheAppTokenThenOpensWelcome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Gives the app-token request about 300 ms to be answered and stored.
        Host.run(300);
        assertNotNull(AppSharedPreference.getString(splash, AppSharedPreference.PREF_KEY.ACCESS_TOKEN));
        // Nothing may start before the timeout has elapsed.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Advances the looper clock by the timeout, so the delayed start fires without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constant.SPLASH_TIME_OUT));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashOpensMainForALoggedInCustomer() throws Exception {
        Host.loggedIn();
        // Host.loggedIn() stores the tokens and credentials but not IS_LOGIN, so the test sets
        // that flag itself.
        AppSharedPreference.putBoolean(Host.context(), AppSharedPreference.PREF_KEY.IS_LOGIN, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constant.SPLASH_TIME_OUT));
        // Host.started polls, because the start can follow network work rather than the timeout
        // alone.
        assertEquals(MainActivity.class.getName(), Host.started(splash).getComponent().getClassName());
    }
}
