/*
 * Exercises RedemptionActivity against the test server for a logged-in customer. setUp waits for
 * the two options the server sends; choose then picks one and waits for the field rows built from
 * the server's answer, and each row's et_value is filled by index. The tests cover a bank transfer
 * that ends on the PIN screen and returns home, the client-side checks, a server refusal, keeping
 * the chosen form across recreation, and a reply arriving after the back key.
 */
package com.melmenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melmenix.activities.MainActivity;
import com.melmenix.activities.RedemptionActivity;
import com.melmenix.activities.showPinRedeptionActivity;
import com.melmenix.fragments.redemption_fragment.RedemptionFieldFragment;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RedemptionTest {

    /**
     * Kept so a test can recreate the activity, after which activity must be read again from it.
     */
    private ActivityController<RedemptionActivity> controller;
    private RedemptionActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.server();
        Host.loggedIn();
        controller = Robolectric.buildActivity(RedemptionActivity.class).setup();
        activity = controller.get();
        final RadioGroup options = activity.findViewById(R.id.radio_group_options);
        // The options come from the server, so setUp waits until both radio buttons exist.
        Host.until(() -> options.getChildCount() == 2);
    }

    /** Picks the option at the index and waits for its server fields. */
    private LinearLayout choose(int index, int fields) throws Exception {
        RadioGroup options = activity.findViewById(R.id.radio_group_options);
        options.getChildAt(index).performClick();
        // The field rows are added once the server answers, hence the wait on the child count
        // below.
        activity.findViewById(R.id.btn_next).performClick();
        Host.run(50);
        final LinearLayout form = activity.findViewById(R.id.ll_dynamic_views);
        Host.until(() -> form.getChildCount() == fields);
        return form;
    }

    private void redeem() throws Exception {
        activity.findViewById(R.id.btn_redeem).performClick();
        Host.run(50);
    }

    private static void type(LinearLayout form, int index, String text) {
        ((EditText) form.getChildAt(index).findViewById(R.id.et_value)).setText(text);
    }

    @Test
    public void redeemsWithTheServerFieldsAndShowsThePinThenGoesHome() throws Exception {
        LinearLayout form = choose(0, 3);
        assertEquals("Transferencia bancaria", ((TextView) activity.findViewById(R.id.tv_option_name)).getText().toString());
        ((AppCompatSpinner) form.getChildAt(0).findViewById(R.id.spinner)).setSelection(2);
        type(form, 1, "1002003004");
        type(form, 2, "40");
        redeem();
        Intent shown = Host.started(activity);
        showPinRedeptionActivity pinScreen = Host.open(shown);

        HashMap<String, String> p = new HashMap<>();
        p.put("access_token", AppSharedPreference.getString(activity, AppSharedPreference.PREF_KEY.USER_SPECIFIC_ACCESS_TOKEN));
        ApiInterface api = RestApi.createService(ApiInterface.class);
        // The PIN screen's text is compared with the PIN the server returns in Message for the
        // same user token, fetched again through ApiInterface.
        String pin = new JSONObject(api.getPinRedem(p).execute().body().string()).getString("Message");
        assertEquals("Por favor dicte este pin: " + pin,
                ((TextView) pinScreen.findViewById(R.id.tv_pin_redencion)).getText().toString());
        String cash = new JSONObject(api.getCustomer(p.get("access_token")).execute().body().string())
                .getJSONObject("Data").getString("cash");
        // 110.00 is the balance left after the 40 redeemed above, so it depends on the balance
        // Host.loggedIn gives the customer.
        assertEquals("110.00", cash);

        pinScreen.findViewById(R.id.btnVolverHome).performClick();
        // Going home first asks for confirmation, and its positive button must lead to
        // MainActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(50);
        assertEquals(MainActivity.class.getName(), Host.started(pinScreen).getComponent().getClassName());
    }

    @Test
    public void formChecksAndServerRefusal() throws Exception {
        activity.findViewById(R.id.btn_next).performClick();
        // Next with no option chosen shows a toast at once, before any Host.run.
        assertEquals(activity.getString(R.string.select_an_option), ShadowToast.getTextOfLatestToast());
        Host.run(50);

        LinearLayout form = choose(1, 2);
        // The first field of option 1 is an email field, judged by its input type.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((EditText) form.getChildAt(0).findViewById(R.id.et_value)).getInputType());
        redeem();
        // Empty fields are refused before the email format is checked, and a malformed email is
        // refused before the amount reaches the server.
        assertEquals(activity.getString(R.string.emty_field_war), ShadowToast.getTextOfLatestToast());
        type(form, 0, "regalo.melmenix");
        type(form, 1, "500");
        redeem();
        assertEquals(activity.getString(R.string.valid_email_war), ShadowToast.getTextOfLatestToast());
        type(form, 0, "amiga@melmenix.test");
        redeem();
        // 500 passes the local checks and the server refuses it. The OK button of the resulting
        // "Saldo insuficiente" alert must finish the activity.
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Saldo insuficiente", ((TextView) alert.findViewById(R.id.alertTitle)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(50);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedScreenKeepsTheChosenOptionsFields() throws Exception {
        choose(1, 2);
        controller.recreate();
        activity = controller.get();
        // After recreate the container must still hold RedemptionFieldFragment, so the chosen
        // option's form survives a configuration change.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_redemption_container)
                instanceof RedemptionFieldFragment);
    }

    @Test
    public void aRedemptionAnsweredAfterGoingBackStillShowsItsPin() throws Exception {
        LinearLayout form = choose(1, 2);
        type(form, 0, "amiga@melmenix.test");
        type(form, 1, "25");
        activity.findViewById(R.id.btn_redeem).performClick();
        // The back press comes right after the tap, with no Host.run in between, so the server's
        // answer arrives after going back and must still open the PIN screen.
        activity.onBackPressed();
        assertEquals(showPinRedeptionActivity.class.getName(), Host.started(activity).getComponent().getClassName());
    }
}
