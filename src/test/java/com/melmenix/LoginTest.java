/*
 * Robolectric tests for signing in, for an account that still needs validation being sent to PIN
 * validation, for the PIN screen, and for password recovery. Each test works through the real
 * views: the helpers type into views by id and click. Assertions then read snackbars, started
 * intents, dialogs and stored preferences. Customers come from Host.customer, or, for the PIN
 * screen, from a registration made directly through the app's ApiInterface. The checks compare the
 * app's Spanish messages word for word, so they break if those strings change.
 */
package com.melmenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.melmenix.activities.ForgotPwdActivity;
import com.melmenix.activities.LoginActivity;
import com.melmenix.activities.MainActivity;
import com.melmenix.activities.PhoneValidationActivity;
import com.melmenix.network.ApiInterface;
import com.melmenix.network.RestApi;
import com.melmenix.utilities.AppSharedPreference;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        Host.server();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Every click is followed by Host.run(50), so the caller never checks the screen straight
     * after performClick. Answers that depend on the server are still awaited with Host.until.
     */
    private static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        Host.run(50);
    }

    /**
     * Builds a fresh LoginActivity through setup(), fills both fields and taps sign-in. The
     * activity is returned so the caller can read its snackbar or the intent it started.
     */
    private static LoginActivity signIn(String ci, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_id_no, ci);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_signin);
        return login;
    }

    /** The PIN screen as sign-up opens it, for a customer just registered with the server. */
    private static PhoneValidationActivity pinScreen() throws Exception {
        ApiInterface api = RestApi.createService(ApiInterface.class);
        // Varies the id card, and with it the email, between runs. For example, nanoTime
        // 123456789012 gives 123456789012 % 999999 = 912468, so ci is "6912468".
        String ci = String.valueOf(6000000 + System.nanoTime() % 999999);
        // keys and values pair by index, so both arrays must keep the same length and order. The
        // last value is a client access token, fetched synchronously with execute() before
        // registering.
        String[] keys = {"type", "name", "last_name_father", "email", "password", "id_card", "expedition", "country", "city",
            "date", "cell_phone", "access_token"};
        String[] values = {"android", "Eva", "Paz", "e" + ci + "@melmenix.test", "secreto1", ci, "Oruro", "1", "14",
            "01/01/1991", "+59171111111", api.getAccessToken("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET").execute().body().getAccessToken()};
        HashMap<String, String> p = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            p.put(keys[i], values[i]);
        }
        // Registration answers with JSON whose Pin field holds the issued PIN. It reaches the
        // screen as the pin extra, along with the id card as username and the password.
        String pin = new JSONObject(api.registerUser(p).execute().body().string()).getString("Pin");
        return Host.open(new Intent(Host.context(), PhoneValidationActivity.class)
                .putExtra("username", ci).putExtra("password", "secreto1").putExtra("pin", pin));
    }

    @Test
    public void signInOpensMainAndLinksToForgotPassword() throws Exception {
        String ci = Host.customer("secreto1", true);
        // A single space in the id card must count as empty, so the first snackbar asks for the id
        // card. The empty-password message is only reached once the id is filled.
        LoginActivity login = signIn(" ", "");
        Host.until(() -> "Ingrese su número de carnet de identidad".equals(Host.snackbar(login)));
        type(login, R.id.et_id_no, ci);
        click(login, R.id.btn_signin);
        Host.until(() -> "Ingrese una contraseña".equals(Host.snackbar(login)));
        type(login, R.id.et_password, "secreto2");
        click(login, R.id.btn_signin);
        Host.until(() -> "Usuario o contraseña incorrectos".equals(Host.snackbar(login)));
        // A wrong password must end in the refusal snackbar without starting any activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.et_password, "secreto1");
        click(login, R.id.btn_signin);
        Intent main = Host.started(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Main must be started with FLAG_ACTIVITY_CLEAR_TASK, so the login screen does not stay
        // beneath it.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // A successful sign-in stores the user token and the id card in AppSharedPreference.
        assertNotNull(AppSharedPreference.getString(login, AppSharedPreference.PREF_KEY.USER_SPECIFIC_ACCESS_TOKEN));
        assertEquals(ci, AppSharedPreference.getString(login, AppSharedPreference.PREF_KEY.CI));

        click(login, R.id.tv_forgot_pwd);
        assertEquals(ForgotPwdActivity.class.getName(), Host.started(login).getComponent().getClassName());
    }

    @Test
    public void anAccountNotYetValidatedGoesToPinValidation() throws Exception {
        String ci = Host.customer("secreto1", false);
        // An account made with Host.customer(..., false) leads to PhoneValidationActivity instead
        // of Main.
        Intent pin = Host.started(signIn(ci, "secreto1"));
        assertEquals(PhoneValidationActivity.class.getName(), pin.getComponent().getClassName());
        // The three extras are joined into one string so they are checked at once, e.g. "true
        // 6912468 secreto1".
        assertEquals("true " + ci + " secreto1", pin.getBooleanExtra("is_from_login", false) + " "
                + pin.getStringExtra("username") + " " + pin.getStringExtra("password"));
        // Opened from login, the screen hides the re-enter-number link.
        assertEquals(View.GONE, Host.open(pin).findViewById(R.id.tv_re_enter_no).getVisibility());
    }

    @Test
    public void pinValidationShowsThePinThenOpensMain() throws Exception {
        PhoneValidationActivity screen = pinScreen();
        String pin = screen.getIntent().getStringExtra("pin");
        click(screen, R.id.btn_ver_pin_de_validacion);
        // The show-PIN button opens a dialog whose tv_mostrar_pin reads "Su pin es : " followed by
        // the PIN the server issued.
        TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.tv_mostrar_pin);
        assertEquals("Su pin es : " + pin, shown.getText().toString());
        type(screen, R.id.et_ph_no, pin);
        click(screen, R.id.btn_send);
        assertEquals(MainActivity.class.getName(), Host.started(screen).getComponent().getClassName());
        assertNotNull(AppSharedPreference.getString(screen, AppSharedPreference.PREF_KEY.USER_SPECIFIC_ACCESS_TOKEN));
    }

    @Test
    public void pinValidationRefusesAnEmptyOrWrongPin() throws Exception {
        PhoneValidationActivity screen = pinScreen();
        click(screen, R.id.btn_send);
        Host.until(() -> "Ingrese el PIN".equals(Host.snackbar(screen)));
        // 99999 has five digits, so it cannot be a PIN of the four-digit form the sign-up test
        // checks for.
        type(screen, R.id.et_ph_no, "99999");
        click(screen, R.id.btn_send);
        Host.until(() -> "PIN incorrecto".equals(Host.snackbar(screen)));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSendsToAKnownEmailOnly() throws Exception {
        String ci = Host.customer("secreto1", true);
        ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class).setup().get();
        // The recovery screen uses its et_id_no field for an email address. An unknown address
        // gives a snackbar and no AlertDialog.
        type(forgot, R.id.et_id_no, "nadie@melmenix.test");
        click(forgot, R.id.btn_recover_pwd);
        Host.until(() -> "El correo no está registrado".equals(Host.snackbar(forgot)));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // Relies on Host.customer having registered the email c<ci>@melmenix.test. Recovery for
        // that address shows an AlertDialog with pwd_sent_msg.
        type(forgot, R.id.et_id_no, "c" + ci + "@melmenix.test");
        click(forgot, R.id.btn_recover_pwd);
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog sent = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = sent.findViewById(android.R.id.message);
        assertEquals(forgot.getString(R.string.pwd_sent_msg), message.getText().toString());
        // Confirming the dialog must start LoginActivity.
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), Host.started(forgot).getComponent().getClassName());
    }
}
