/*
 * Checks session handling when Main opens. A refresh token the server rejects logs out to Login
 * with a session-expired toast, clears CI and sets IS_REFRESH_TOKEN_EXPIRED. With no stored id
 * card, Main hands over to Login and finishes. On Main, the first back press only warns with a
 * toast and the second finishes.
 */
package com.melmenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melmenix.activities.LoginActivity;
import com.melmenix.activities.MainActivity;
import com.melmenix.server.MelmenixServer;
import com.melmenix.utilities.AppSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void refusedRefreshLogsOutToLogin() throws Exception {
        MelmenixServer shortLived = Host.shortLived();
        try {
            Host.loggedIn();
            // An unknown refresh token, so any refresh Main attempts is refused.
            AppSharedPreference.putString(Host.context(), AppSharedPreference.PREF_KEY.REFRESH_TOKEN, "desconocido");
            // Real time passes before Main starts, so the session created on the server from
            // Host.shortLived has time to lapse there.
            Thread.sleep(1200);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(LoginActivity.class.getName(), Host.started(main).getComponent().getClassName());
            assertTrue(ShadowToast.showedToast(main.getString(R.string.txt_session_expired)));
            assertNull(AppSharedPreference.getString(main, AppSharedPreference.PREF_KEY.CI));
            assertTrue(AppSharedPreference.getBoolean(main, AppSharedPreference.PREF_KEY.IS_REFRESH_TOKEN_EXPIRED));
        } finally {
            // The short-lived server is stopped and Host.server() is called again, so later tests
            // do not inherit it.
            shortLived.stop();
            Host.server();
        }
    }

    @Test
    public void mainWithoutAnIdCardSendsToLoginAndCloses() throws Exception {
        // No Host.loggedIn here, so no CI is stored.
        Host.server();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), Host.started(main.get()).getComponent().getClassName());
        assertTrue(main.get().isFinishing());
        main.destroy();
    }

    @Test
    public void backTwiceOnHomeExits() throws Exception {
        Host.server();
        Host.loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertEquals(main.getString(R.string.click_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
