/*
 * Robolectric tests of the account screens: FAQ help, profile view and edit, password change, and
 * user-token refresh. Most tests build MainActivity or ChangePasswordActivity after Host.server()
 * and Host.loggedIn(). One test swaps in a MockWebServer to record which access token each
 * change-password request carries. Another uses Host.shortLived() so the token saved at login must
 * be refreshed before home loads.
 */
package com.melmenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.melmenix.activities.ChangePasswordActivity;
import com.melmenix.activities.MainActivity;
import com.melmenix.fragments.AccountDetailsFragment;
import com.melmenix.fragments.HelpFragment;
import com.melmenix.network.ApiInterface;
import com.melmenix.network.RestApi;
import com.melmenix.server.MelmenixServer;
import com.melmenix.utilities.AppSharedPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Shared start for tests that need the main screen with a logged-in user; Host.run(300) runs
     * after setup() before the activity is returned.
     */
    private static MainActivity main() throws Exception {
        Host.server();
        Host.loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(300);
        return main;
    }

    /**
     * Sets the field text directly, with no key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Before
    public void setUp() throws Exception {
        // HomeTest's clicks() runs before every test in this class.
        new HomeTest().clicks();
    }

    @Test
    public void helpListsFaqsShowsTheAnswerAndDialsSupport() throws Exception {
        final MainActivity main = main();
        main.findViewById(R.id.iv_info).performClick();
        // Clicking waits until the FAQ list has more than one row, so position 0 is backed by
        // loaded data.
        Host.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView lv = (ListView) main.findViewById(R.id.lv_faqs);
                return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() > 1;
            }
        });
        ((ListView) main.findViewById(R.id.lv_faqs)).performItemClick(null, 0, 0);
        Host.run(50);
        // The tapped row must open the first FAQ's question and an answer starting with the
        // expected text.
        assertEquals("¿Qué es Melmenix?", HomeTest.text(main.getWindow().getDecorView(), R.id.tv_question));
        assertTrue(HomeTest.text(main.getWindow().getDecorView(), R.id.tv_answer).startsWith("Es el programa"));
        // Back from the answer must leave HelpFragment in the main container.
        main.onBackPressed();
        Host.run(50);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof HelpFragment);
        main.findViewById(R.id.iv_call).performClick();
        Intent dial = Host.started(main);
        // The call icon on the help screen must start an ACTION_DIAL intent with the expected tel:
        // URI.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+59122441100", dial.getDataString());
    }

    @Test
    public void accountDetailsShowEditSaveAndBackLeavesEditMode() throws Exception {
        final MainActivity main = main();
        // CI is saved at login. The ID field matching it shows the profile response has been
        // applied, since that field is filled from the server record.
        final String ci = AppSharedPreference.getString(main, AppSharedPreference.PREF_KEY.CI);
        main.findViewById(R.id.tv_account).performClick();
        Host.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                EditText id = (EditText) main.findViewById(R.id.et_id_no);
                return id != null && id.getText().toString().equals(ci);
            }
        });
        EditText name = (EditText) main.findViewById(R.id.et_fname);
        assertEquals("Ana", name.getText().toString());
        // The screen opens in view mode, so the field is disabled.
        assertFalse(name.isEnabled());

        // The iv_call view acts as the toolbar action here: the first click enters edit mode and
        // the next one saves.
        main.findViewById(R.id.iv_call).performClick();
        Host.run(50);
        assertTrue(name.isEnabled());
        name.setText("Beatriz");
        main.findViewById(R.id.iv_call).performClick();
        Host.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the server's success message, which the fragment toasts after a
                // successful save.
                return "Tus datos fueron actualizados".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(name.isEnabled());
        String token = AppSharedPreference.getString(main, AppSharedPreference.PREF_KEY.USER_SPECIFIC_ACCESS_TOKEN);
        // Re-reads the profile synchronously with the stored token, proving the change reached the
        // server and not only the screen.
        JSONObject data = new JSONObject(RestApi.createService(ApiInterface.class).getCustomer(token).execute().body().string());
        assertEquals("Beatriz", data.getJSONObject("Data").getString("name"));

        // Enters edit mode again and types an unsaved name before pressing back.
        main.findViewById(R.id.iv_call).performClick();
        Host.run(50);
        name.setText("Zoe");
        main.onBackPressed();
        Host.run(50);
        // Back must leave edit mode without leaving the fragment, and the field reverts to the
        // saved name because switchProfileView(0) redisplays customerData.
        assertFalse(name.isEnabled());
        assertEquals("Beatriz", name.getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof AccountDetailsFragment);

        // The change-password button must start ChangePasswordActivity.
        main.findViewById(R.id.btn_open_change_password).performClick();
        Host.run(50);
        assertEquals(ChangePasswordActivity.class.getName(), Host.started(main).getComponent().getClassName());
    }

    @Test
    public void changePasswordShowsTheServerRefusalThenChangesIt() throws Exception {
        Host.server();
        String ci = Host.loggedIn();
        ChangePasswordActivity cp = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(cp, R.id.et_old_pwd, "otraclave");
        type(cp, R.id.et_new_pwd, "nueva123");
        type(cp, R.id.et_confirm_pwd, "nueva123");
        cp.findViewById(R.id.btn_change_password).performClick();
        // A wrong current password must surface the server's refusal in a snackbar and keep the
        // activity open.
        Host.until(() -> "La contraseña actual es incorrecta".equals(Host.snackbar(cp)));
        assertFalse(cp.isFinishing());

        // Only the old-password field is retyped; the new and confirm fields keep their values
        // from the first attempt.
        type(cp, R.id.et_old_pwd, "secreto1");
        cp.findViewById(R.id.btn_change_password).performClick();
        Host.run(300);
        assertTrue(cp.isFinishing());
        // Confirms the change on the server by logging in with the new password, using the same
        // grant fields LoginActivity sends.
        HashMap<String, String> p = new HashMap<>();
        p.put("grant_type", "password");
        p.put("client_id", "MelmenixAppUser");
        p.put("username", ci);
        p.put("password", "nueva123");
        assertTrue(RestApi.createService(ApiInterface.class).login(p).execute().isSuccessful());
    }

    @Test
    public void changePasswordWithAnExpiredTokenIsSentAgainOnlyWithTheRefreshedOne() throws Exception {
        // Records, in request order, the access token carried by each non-token request.
        final List<String> tokens = new ArrayList<>();
        MockWebServer web = new MockWebServer();
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                String body = r.getBody().readUtf8();
                // Token-endpoint requests get a fresh token pair and are not recorded.
                if (r.getPath().contains("oauth2/token")) {
                    return new MockResponse().setBody("{\"access_token\":\"nuevo\",\"refresh_token\":\"r2\"}");
                }
                // Pulls the token out of the form body; for example, a body of
                // "old_pwd=x&access_token=viejo&new_pwd=y" yields "viejo".
                String token = body.replaceAll(".*access_token=(\\w+).*", "$1");
                tokens.add(token);
                // The stale token gets a 401 expired_token error; any other token gets a success
                // response.
                return token.equals("viejo") ? new MockResponse().setResponseCode(401).setBody("{\"error\":\"expired_token\"}")
                        : new MockResponse().setBody("{\"Status\":true,\"Message\":\"Tu contraseña fue cambiada\"}");
            }
        });
        web.start();
        try {
            // Points the base-URL system property at the mock server. The finally block shuts the
            // mock server down and calls Host.server() again.
            System.setProperty("melmenix.base_url", web.url("/").toString());
            // A stale user token and a refresh token are stored before the activity is built.
            AppSharedPreference.putString(Host.context(), AppSharedPreference.PREF_KEY.USER_SPECIFIC_ACCESS_TOKEN, "viejo");
            AppSharedPreference.putString(Host.context(), AppSharedPreference.PREF_KEY.REFRESH_TOKEN, "r1");
            ChangePasswordActivity cp = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
            type(cp, R.id.et_old_pwd, "secreto1");
            type(cp, R.id.et_new_pwd, "nueva123");
            type(cp, R.id.et_confirm_pwd, "nueva123");
            cp.findViewById(R.id.btn_change_password).performClick();
            Host.until(cp::isFinishing);
            // Extra running time after finishing lets any further request be recorded. The list
            // must be exactly the stale token and then the refreshed one: a single retry, and none
            // after it still carrying the old token.
            Host.run(300);
            assertEquals(Arrays.asList("viejo", "nuevo"), tokens);
        } finally {
            web.shutdown();
            Host.server();
        }
    }

    @Test
    public void changePasswordChecksEachFieldInTurn() throws Exception {
        ChangePasswordActivity cp = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Each row holds the old, new and confirm values plus the string-resource name of the
        // expected message. The order shows that the old field is checked before the new one, and
        // the new one before confirm. Within a field the checks run blank, then spaces, then
        // length, with the mismatch check last.
        String[][] cases = {
                {"", "nueva123", "nueva123", "blank_old_password"},
                {"sec reto", "nueva123", "nueva123", "spaces_not_allowed"},
                {"sec", "nueva123", "nueva123", "password_error_msg"},
                {"secreto1", "", "nueva123", "blank_new_pwd"},
                {"secreto1", "nue va123", "nueva123", "spaces_not_allowed"},
                {"secreto1", "nue", "nueva123", "password_error_msg"},
                {"secreto1", "nueva123", "", "blank_confirm_pwd"},
                {"secreto1", "nueva123", "nueva 123", "spaces_not_allowed"},
                {"secreto1", "nueva123", "nue", "password_error_msg"},
                {"secreto1", "nueva123", "nueva124", "pwd_mismatch"}};
        for (String[] c : cases) {
            // Waits for the previous snackbar to clear, so an earlier message cannot satisfy this
            // row's check.
            Host.until(() -> Host.snackbar(cp) == null);
            type(cp, R.id.et_old_pwd, c[0]);
            type(cp, R.id.et_new_pwd, c[1]);
            type(cp, R.id.et_confirm_pwd, c[2]);
            cp.findViewById(R.id.btn_change_password).performClick();
            // Resolves the resource name from the table to its id at run time.
            int id = cp.getResources().getIdentifier(c[3], "string", cp.getPackageName());
            Host.until(() -> cp.getString(id).equals(Host.snackbar(cp)));
        }
    }

    @Test
    public void anExpiredUserTokenIsRefreshedAndHomeStillLoads() throws Exception {
        // The short-lived server is stopped in the finally block, and Host.server() is called
        // again.
        MelmenixServer shortLived = Host.shortLived();
        try {
            Host.loggedIn();
            String old = AppSharedPreference.getString(Host.context(), AppSharedPreference.PREF_KEY.USER_SPECIFIC_ACCESS_TOKEN);
            // The 1200 ms sleep runs after login and before MainActivity is built.
            Thread.sleep(1200);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.until(HomeTest.rows(main, R.id.rv_my_cards, 2));
            // Home must still load two card rows, and the stored user token must differ from the
            // one saved at login, which shows a refresh took place.
            assertNotEquals(old, AppSharedPreference.getString(main, AppSharedPreference.PREF_KEY.USER_SPECIFIC_ACCESS_TOKEN));
        } finally {
            shortLived.stop();
            Host.server();
        }
    }
}
