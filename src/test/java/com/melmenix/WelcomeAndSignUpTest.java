/*
 * Covers the welcome tutorial and the two-step sign-up against the test server. Step one,
 * SignUpActivity, takes name, surname, email and password and passes them on as the SIGNUP_PARAMS
 * map. Step two, SignUpAddInfoActivity_Melmenix, loads its lists from the server and takes the id
 * card, issuing place, country, city, birth date, phone code, number and terms consent. It then
 * registers and opens PhoneValidationActivity. The helpers type and click by view id, pick rows
 * from the list dialog, wait out loading dialogs and walk through the validation snackbars in
 * order.
 */
package com.melmenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melmenix.activities.ContactCodePickerActivity;
import com.melmenix.activities.LoginActivity;
import com.melmenix.activities.PhoneValidationActivity;
import com.melmenix.activities.PrivacyTermsActivity;
import com.melmenix.activities.SignUpActivity;
import com.melmenix.activities.SignUpAddInfoActivity_Melmenix;
import com.melmenix.activities.WelcomeActivity;
import com.melmenix.constants.Constant;
import com.melmenix.fragments.TutorialFragmentThree;
import com.melmenix.utilities.AppSharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeAndSignUpTest {

    @Before
    public void setUp() throws Exception {
        Host.server();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        Host.run(50);
    }

    /** Reads the rows of the list dialog on screen and taps the one named pick. */
    private static String pick(String pick) throws Exception {
        // A RecyclerView in a dialog has no children until it is laid out, so it is measured and
        // laid out at 480 by 4000 pixels by hand. Only rows that fit in that height become
        // children that can be read or picked.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_lists);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // The rows are joined with a trailing ';' so a test checks the whole list and its order in
        // one string, e.g. "Bolivia;Perú;Argentina;Chile;".
        String rows = "";
        int chosen = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            String row = ((TextView) list.getChildAt(i).findViewById(R.id.tv_dialog_item)).getText().toString();
            rows += row + ";";
            // With duplicate names the last match wins. With no match, chosen stays -1,
            // getChildAt(-1) gives null and the click throws.
            chosen = row.equals(pick) ? i : chosen;
        }
        list.getChildAt(chosen).performClick();
        Host.run(50);
        return rows;
    }

    private static void loaded() throws Exception {
        // Waits for the newest dialog to close, meaning the loading dialog shown while the screen
        // fetches from the server. A dialog must already have been shown.
        Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Starts step two as step one would, with the stored access token and the step-one fields in
     * SIGNUP_PARAMS. The email is built from ci, so each id card gets its own address.
     */
    private static SignUpAddInfoActivity_Melmenix stepTwo(String ci) throws Exception {
        HashMap<String, String> p = new HashMap<>();
        p.put(Constant.ACCESS_TOKEN, AppSharedPreference.getString(Host.context(), AppSharedPreference.PREF_KEY.ACCESS_TOKEN));
        p.put(Constant.TYPE, Constant.ANDROID);
        p.put(Constant.NAME, "Ana");
        p.put(Constant.LAST_NAME_FATHER, "Rojas");
        p.put(Constant.EMAIL, "a" + ci + "@melmenix.test");
        p.put(Constant.PASSWORD, "secreto1");
        Intent intent = new Intent(Host.context(), SignUpAddInfoActivity_Melmenix.class).putExtra(Constant.SIGNUP_PARAMS, p);
        return Robolectric.buildActivity(SignUpAddInfoActivity_Melmenix.class, intent).setup().get();
    }

    @Test
    public void welcomeShowsThreeTutorialPagesAndOpensSignInAndSignUp() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pages = welcome.findViewById(R.id.vp_tutorials);
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2, false);
        Host.run(50);
        // The fragment for page three must be the one resumed.
        assertTrue(welcome.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof TutorialFragmentThree && f.isResumed()));
        final List<String> dots = new ArrayList<>();
        // Draws the page indicator into a Canvas that records each circle's paint colour as ARGB
        // hex. The two other pages get 80ffffff, white at alpha 0x80, and the current third page
        // gets opaque ffffffff.
        welcome.findViewById(R.id.indicator).draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                dots.add(Integer.toHexString(paint.getColor()));
            }
        });
        assertEquals("[80ffffff, 80ffffff, ffffffff]", dots.toString());

        click(welcome, R.id.btn_signin);
        assertEquals(LoginActivity.class.getName(), Host.started(welcome).getComponent().getClassName());
        click(welcome, R.id.btn_signup);
        assertEquals(SignUpActivity.class.getName(), Host.started(welcome).getComponent().getClassName());
    }

    @Test
    public void stepOneHandsTheFieldsToStepTwo() throws Exception {
        AppSharedPreference.putString(Host.context(), AppSharedPreference.PREF_KEY.ACCESS_TOKEN, "T1");
        SignUpActivity one = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(one, R.id.et_fname, "Ana");
        type(one, R.id.et_lname, "Rojas");
        type(one, R.id.et_id_no, "ana@melmenix.test");
        type(one, R.id.et_password, "secreto1");
        click(one, R.id.btn_signup);
        Intent two = Host.started(one);
        assertEquals(SignUpAddInfoActivity_Melmenix.class.getName(), two.getComponent().getClassName());
        // A TreeMap sorts the keys, because a HashMap's order is not fixed, so the extra can be
        // compared as one string.
        assertEquals("{access_token=T1, email=ana@melmenix.test, last_name_father=Rojas, name=Ana, password=secreto1, type=android}",
                new TreeMap<>((HashMap<?, ?>) two.getSerializableExtra(Constant.SIGNUP_PARAMS)).toString());
    }

    @Test
    public void stepTwoFillsFromTheServerAndRegisters() throws Exception {
        Host.customer("secreto1", false);
        // For example, nanoTime 123456789012 gives 7000000 + 912468 = 7912468.
        String ci = String.valueOf(7000000 + System.nanoTime() % 999999);
        SignUpAddInfoActivity_Melmenix two = stepTwo(ci);
        loaded();
        type(two, R.id.et_id_no, ci);
        click(two, R.id.et_id_emsn_city);
        assertEquals("La Paz;Cochabamba;Santa Cruz;Oruro;Potosí;Chuquisaca;Tarija;Beni;Pando;", pick("Santa Cruz"));
        click(two, R.id.et_country);
        assertEquals("Bolivia;Perú;Argentina;Chile;", pick("Perú"));
        // Picking a country reloads the city list from the server, so the test waits for loading
        // again before opening the cities.
        loaded();
        click(two, R.id.et_city);
        assertEquals("Lima;Arequipa;Cusco;", pick("Cusco"));
        click(two, R.id.et_dob);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so updateDate(1990, 1, 3) is 3 February 1990, shown
        // below as 03/02/1990.
        date.updateDate(1990, 1, 3);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(two, R.id.tv_country_code);
        Intent codes = Host.started(two);
        assertEquals(ContactCodePickerActivity.class.getName(), codes.getComponent().getClassName());
        // Delivers the picker's answer by hand: RESULT_OK with CODE set to +51.
        shadowOf(two).receiveResult(codes, Activity.RESULT_OK, new Intent().putExtra(Constant.CODE, "+51"));
        type(two, R.id.et_ph_no, "7654321");
        TextView terms = two.findViewById(R.id.tv_privacy_terms);
        Spanned link = (Spanned) terms.getText();
        // Only the first clickable span is checked and clicked. Its text must read Términos y
        // Condiciones, and clicking it opens PrivacyTermsActivity.
        ClickableSpan span = link.getSpans(0, link.length(), ClickableSpan.class)[0];
        assertEquals("Términos y Condiciones", link.subSequence(link.getSpanStart(span), link.getSpanEnd(span)).toString());
        span.onClick(terms);
        assertEquals(PrivacyTermsActivity.class.getName(), Host.started(two).getComponent().getClassName());
        ((CheckBox) two.findViewById(R.id.checkbox_tandc)).setChecked(true);
        assertEquals("Santa Cruz Perú Cusco 03/02/1990 +51", text(two, R.id.et_id_emsn_city) + " " + text(two, R.id.et_country)
                + " " + text(two, R.id.et_city) + " " + text(two, R.id.et_dob) + " " + text(two, R.id.tv_country_code));

        click(two, R.id.btn_save_info);
        Intent pin = Host.started(two);
        assertEquals(PhoneValidationActivity.class.getName(), pin.getComponent().getClassName());
        // The cell_phone extra joins the chosen code and the number: +51 and 7654321 give
        // +517654321. The PIN extra must be four digits.
        assertEquals(ci + " secreto1 +517654321", pin.getStringExtra(Constant.USERNAME) + " "
                + pin.getStringExtra(Constant.PASSWORD) + " " + pin.getStringExtra("cell_phone"));
        assertTrue(pin.getStringExtra(Constant.PIN).matches("\\d{4}"));
    }

    /** Types each step's value, taps the button and waits for the step's snackbar; nothing may start. */
    private static void walk(Activity a, int button, Object[][] steps) throws Exception {
        for (Object[] step : steps) {
            // Each step first waits until no snackbar is shown, so the check after the click
            // cannot be met by the previous step's message.
            Host.until(() -> Host.snackbar(a) == null);
            type(a, (Integer) step[0], (String) step[1]);
            click(a, button);
            Host.until(() -> step[2].equals(Host.snackbar(a)));
        }
        // Every input in the list is refused, so no step may have started an activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void signUpChecksEachFieldInTurn() throws Exception {
        SignUpActivity one = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Each row fixes the field named in the previous message and leaves the next one wrong, so
        // the messages give the order of the checks. A single space counts as empty, and passwords
        // need at least 6 characters, so abc12, with 5, fails.
        Object[][] steps = {
            {R.id.et_fname, " ", "Ingrese su nombre"},
            {R.id.et_fname, "Ana", "Ingrese su apellido"},
            {R.id.et_lname, "Rojas", "Ingrese su correo electrónico"},
            {R.id.et_id_no, "ana @melmenix.test", "El correo electrónico no debe contener espacios"},
            {R.id.et_id_no, "ana@melmenix", "Ingrese un correo electrónico válido"},
            {R.id.et_id_no, "ana@melmenix.test", "Ingrese una contraseña"},
            {R.id.et_password, "abc 123", "La contraseña no debe contener espacios"},
            {R.id.et_password, "abc12", "La contraseña debe tener al menos 6 caracteres"},
        };
        walk(one, R.id.btn_signup, steps);

        SignUpAddInfoActivity_Melmenix two = stepTwo("1");
        loaded();
        // Step two's pickers are filled by setting their text directly, with no list dialog. The
        // phone number needs 7 digits, so 712345, with 6, fails and 7123456 moves on to the terms
        // check.
        steps = new Object[][] {
            {R.id.et_id_no, "", "Ingrese su número de carnet de identidad"},
            {R.id.et_id_no, "4455667", "Seleccione el lugar de expedición"},
            {R.id.et_id_emsn_city, "Oruro", "Seleccione su país"},
            {R.id.et_country, "Bolivia", "Seleccione su ciudad"},
            {R.id.et_city, "Oruro", "Ingrese su fecha de nacimiento"},
            {R.id.et_dob, "01/02/1990", "Seleccione el código de país"},
            {R.id.tv_country_code, "+591", "Ingrese su número de teléfono"},
            {R.id.et_ph_no, "712345", "El número de teléfono debe tener al menos 7 dígitos"},
            {R.id.et_ph_no, "7123456", "Debe aceptar los Términos y Condiciones"},
        };
        walk(two, R.id.btn_save_info, steps);
    }
}
