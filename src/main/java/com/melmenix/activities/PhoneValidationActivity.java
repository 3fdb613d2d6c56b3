/*
 * Checks a PIN that the user types and sends it to the signup-validation endpoint, together with
 * the username and password from the launching intent. A good answer stores the returned access
 * and refresh tokens and opens MainActivity as a new task. The flag isOTPVisible switches the
 * shared input field, title, button label and links between PIN entry (false) and phone-number
 * entry (true). changeLayout applies the switch, and onClick branches on the same flag. The
 * layout, header and several labels are set only when the status_application string resource is
 * "4".
 */
package com.melmenix.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melmenix.R;
import com.melmenix.constants.Constant;
import com.melmenix.customviews.CustomTextView;
import com.melmenix.network.ApiInterface;
import com.melmenix.network.RestApi;
import com.melmenix.utilities.AppSharedPreference;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneValidationActivity extends BaseActivity {

    @BindView(R.id.activity_phone_validation)
    RelativeLayout activityPhoneValidation;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_header)
    TextView tvHeader;
    @BindView(R.id.tv_country_code)
    TextView tvCountryCode;
    @BindView(R.id.et_ph_no)
    EditText etPhNo;
    @BindView(R.id.btn_send)
    Button btnSend;
    @BindView(R.id.tv_re_enter_no)
    CustomTextView tvReEnterNo;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.view)
    View view;
    @BindView(R.id.ll_phone_details)
    LinearLayout llPhoneDetails;
    @BindView(R.id.btn_ver_pin_de_validacion)
    Button btn_ver_pin;

    /**
     * False selects the PIN-entry layout and true the phone-number layout; onClick and
     * changeLayout both read it, so changeLayout must be called after every change.
     */
    private boolean isOTPVisible = false;
    private boolean isPrivacyTermsAccepted = false;
    /**
     * Request code matched in onActivityResult to take a country code from the "code" extra of the
     * returned intent.
     */
    private int REQUEST_CODE_PICKER = 15;
    private String cell_phone_no;
    private boolean isFromLogin;
    private String userName;
    private String pwd;
    /**
     * Overwritten in onCreate by the "pin" intent extra; mostrarDialogPin displays this value.
     */
    private String pin_usuario = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // setContentView runs only for status "4"; the ButterKnife binding below and every view
        // access depend on that layout.
        switch (getResources().getString(R.string.status_application)) {
            case "4":
                setContentView(R.layout.activity_phone_validation_melmenix);
                break;
        }
        ButterKnife.bind(this);
        // The extras must be read before changeLayout, which puts cell_phone_no into the title,
        // and before the PIN request, which sends userName and pwd.
        cell_phone_no = getIntent().getStringExtra("cell_phone");
        isFromLogin = getIntent().getBooleanExtra("is_from_login", false);
        userName = getIntent().getStringExtra(Constant.USERNAME);
        pwd = getIntent().getStringExtra(Constant.PASSWORD);
        pin_usuario = getIntent().getStringExtra("pin");

        initViews();
        changeLayout();

        // Runs after changeLayout, which makes this link visible in PIN mode, so a launch from
        // login hides it again.
        tvReEnterNo.setVisibility(isFromLogin ? View.GONE : View.VISIBLE);


    }

    private void initViews() {
        switch (getResources().getString(R.string.status_application)) {
            case "4":
                tvHeader.setText(getString(R.string.validate_ur_phone_melmenix));
                break;
        }
        ivBack.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.activity_phone_validation, R.id.iv_back, R.id.btn_send, R.id.tv_re_enter_no, R.id.btn_ver_pin_de_validacion, R.id.tv_country_code})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // In phone-number mode the back arrow returns to PIN mode instead of leaving the
                // activity.
                if (isOTPVisible) {
                    isOTPVisible = false;
                    changeLayout();
                } else onBackPressed();
                break;
            case R.id.btn_send:
                appUtils.hideKeyBoard(PhoneValidationActivity.this);
                // PIN mode: an empty field stops with a warning, no connection shows a network
                // warning, and only when both checks pass is the validation request sent.
                if (!isOTPVisible) {
                    if (checkMandatoryFieldForPin()) {
                        if (appUtils.isInternetOn(PhoneValidationActivity.this)) {
                            hitValidatePinApi();
                        } else {
                            appUtils.showSnakbar(activityPhoneValidation, getString(R.string.network_war));
                        }
                    }
                } else {
                    // Phone-number mode only checks the fields and warns when offline.
                    if (checkMandatoryFieldForPhoneNo()) {
                        if (!appUtils.isInternetOn(PhoneValidationActivity.this)) {
                            appUtils.showSnakbar(activityPhoneValidation, getString(R.string.network_war));
                        }
                    }
                }
                break;
            case R.id.tv_re_enter_no:
                onBackPressed();
                break;

            case R.id.activity_phone_validation:
                appUtils.hideKeyBoard(PhoneValidationActivity.this);
                break;
            case R.id.btn_ver_pin_de_validacion:
                mostrarDialogPin();
                break;
        }
    }

    /**
     * Shows the PIN from the intent in a dialog inflated from
     * stellar_dialog_progress_recuperando_pin; the single OK button just dismisses it.
     */
    private void mostrarDialogPin() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PhoneValidationActivity.this);
        View alertDialogView = getLayoutInflater().inflate(R.layout.stellar_dialog_progress_recuperando_pin, null);
        String txt = "Su pin es : " + this.pin_usuario;
        TextView tvPin = alertDialogView.findViewById(R.id.tv_mostrar_pin);
        tvPin.setText(txt);
        alertDialogBuilder.setView(alertDialogView);

        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Any non-empty text passes, with no check on length or digits; empty input shows the PIN
     * warning and returns false.
     */
    private Boolean checkMandatoryFieldForPin() {

        if (etPhNo.getText().length() == 0) {
            appUtils.showSnakbar(activityPhoneValidation, getString(R.string.pin_no_war_melmenix));
            return false;
        }
        return true;
    }

    /**
     * The empty number is checked first, then the country code view still showing the "(code)"
     * placeholder (case ignored). Each failure shows its own snackbar and falls through to false.
     */
    private Boolean checkMandatoryFieldForPhoneNo() {
        if (etPhNo.getText().length() == 0) {
            appUtils.showSnakbar(activityPhoneValidation, getString(R.string.ph_no_war));
        } else if (tvCountryCode.getText().toString().equalsIgnoreCase("(code)")) {
            appUtils.showSnakbar(activityPhoneValidation, getString(R.string.country_code_war));
        } else return true;
        return false;
    }

    /**
     * Rebuilds the shared views for the current mode, so the same EditText serves as PIN field or
     * phone field and only its hint changes.
     */
    private void changeLayout() {
        if (!isOTPVisible) {
            String title = "";
            switch (getResources().getString(R.string.status_application)) {
                case "4":
                    title = getString(R.string.we_sent_a_four_melmenix);
                    break;
            }
            if (cell_phone_no != null) {
                // Swaps the literal "1-234-5677-52" in the resource text for the real number. For
                // example "we sent a code to 1-234-5677-52" with cell_phone_no "5551234" becomes
                // "we sent a code to 5551234". Text without that literal stays unchanged, and
                // title stays "" unless status is "4".
                String titleWithPhNo = title.replace("1-234-5677-52", cell_phone_no);
                tvTitle.setText(titleWithPhNo);
            } else tvTitle.setText(title);
            etPhNo.setHint(getString(R.string.hint_pin_melmenix));
            tvCountryCode.setVisibility(View.GONE);
            switch (getResources().getString(R.string.status_application)) {
                case "4":
                    btnSend.setText(getString(R.string.validate_melmenix));
                    break;
            }
            tvReEnterNo.setText(getString(R.string.wrong_ph_no_melmenix));
            tvReEnterNo.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);

        } else {
            switch (getResources().getString(R.string.status_application)) {
                case "4":
                    tvTitle.setText(getString(R.string.enter_ur_ph_no_melmenix));
                    break;
            }
            etPhNo.setHint(getString(R.string.hint_phno));
            tvCountryCode.setVisibility(View.VISIBLE);
            btnSend.setText(getString(R.string.send_four_digit_melmenix));
            tvReEnterNo.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A progress dialog blocks the screen until a callback hides it. The request sends the grant
     * type, client id, username, password and the typed PIN as a parameter map.
     */
    private void hitValidatePinApi() {
        appUtils.showProgressDialog(this, false);
        HashMap<String, String> params = new HashMap<>();
        params.put(Constant.GRANT_TYPE, Constant.PASSWORD);
        params.put(Constant.CLIENT_ID, Constant.STELLAR_APP_USER);
        params.put(Constant.USERNAME, userName);
        params.put(Constant.PASSWORD, pwd);
        params.put(Constant.PIN, etPhNo.getText().toString());

        ApiInterface service = RestApi.createService(ApiInterface.class);
        Call<ResponseBody> call = service.validateOnSignup(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                appUtils.hideProgressDialog();
                // Both checks on the error body are independent. An expired token refreshes the
                // access token and then calls this method again through the Runnable. A status of
                // false shows the server's message. Unreadable or non-JSON error bodies show a
                // generic error.
                if (response.errorBody() != null) {
                    try {
                        String resp = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(resp);
                        if (jsonObject.has(Constant.ERROR) && jsonObject.optString(Constant.ERROR).equals(Constant.EXPIRED_TOKEN)) {
                            hitAccessTokenApi(PhoneValidationActivity.this, new Runnable() {
                                @Override
                                public void run() {
                                    hitValidatePinApi();
                                }
                            });
                        }
                        if (jsonObject.has(Constant.STATUS) && !jsonObject.optBoolean(Constant.STATUS)) {
                            appUtils.showSnakbar(activityPhoneValidation, jsonObject.optString(Constant.MESSAGE));
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        appUtils.showSnakbar(activityPhoneValidation, getString(R.string.txt_something_went_wrong));
                    }
                }
                // Navigation happens only when status is true and an access token is present. Any
                // other success body, or a parse failure, leaves the user on this screen, and a
                // parse failure is only logged.
                if (response.body() != null) {
                    try {
                        String resp = response.body().string();
                        JSONObject jsonObject = new JSONObject(resp);

                        if (jsonObject.optBoolean(Constant.STATUS)) {
                            if (jsonObject.has(Constant.ACCESS_TOKEN)) {
                                String userSpecfAccessToken = jsonObject.optString(Constant.ACCESS_TOKEN);
                                String refresh_token = jsonObject.optString(Constant.REFRESH_TOKEN);
                                // Both tokens are saved before MainActivity starts, so it can read
                                // them from shared preferences.
                                AppSharedPreference.putString(PhoneValidationActivity.this, AppSharedPreference.PREF_KEY.USER_SPECIFIC_ACCESS_TOKEN, userSpecfAccessToken);
                                AppSharedPreference.putString(PhoneValidationActivity.this, AppSharedPreference.PREF_KEY.REFRESH_TOKEN, refresh_token);
                                Intent intent = new Intent(PhoneValidationActivity.this, MainActivity.class);
                                // NEW_TASK with CLEAR_TASK drops this activity and the ones
                                // beneath it, so back from MainActivity cannot return to PIN
                                // entry.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        }

                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                appUtils.hideProgressDialog();
                appUtils.showSnakbar(activityPhoneValidation, t.getMessage());
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 with RESULT_OK carries the privacy-acceptance flag; a missing extra counts
        // as false.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            isPrivacyTermsAccepted = data.getBooleanExtra(Constant.PRIVACY_ACCEPT_RESULT, false);
        }
        // The data null check guards the picker result before its "code" extra replaces the
        // "(code)" placeholder.
        if (requestCode == REQUEST_CODE_PICKER && resultCode == RESULT_OK && data != null) {
            tvCountryCode.setText(data.getStringExtra("code"));
        }
    }

}
