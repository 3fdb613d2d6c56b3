/*
 * Signs a user in with an identity number and password. A tap on the sign-in button hides the
 * keyboard, validates both fields, checks connectivity, then posts a password-grant form through
 * the Retrofit service. When the response carries a token, the tokens and credentials are saved to
 * shared preferences and the app restarts at MainActivity in a fresh task. When the error code is
 * the PIN-not-validated value, the credentials are stored and phone validation opens instead. Any
 * other server error shows its message in a snackbar.
 */
package com.melmenix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melmenix.R;
import com.melmenix.constants.Constant;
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

public class LoginActivity extends BaseActivity {

    /**
     * Root layout: tapping it dismisses the keyboard, and every snackbar on this screen is
     * anchored to it.
     */
    @BindView(R.id.activity_login)
    RelativeLayout activityLogin;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_header)
    TextView tvHeader;
    @BindView(R.id.et_id_no)
    EditText etIdNo;
    @BindView(R.id.et_password)
    EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is only set when the status_application resource equals "4". ButterKnife.bind
        // below looks up views in that layout, so it must stay after setContentView.
        switch (getResources().getString(R.string.status_application)) {
            case "4":
                setContentView(R.layout.activity_login_melmenix);
                break;
        }
        ButterKnife.bind(this);
        tvHeader.setText(getString(R.string.sign_in));
        // The back arrow is shown here and routed to onBackPressed in onClick.
        ivBack.setVisibility(View.VISIBLE);
    }

    /**
     * A single handler serves all four bound views and dispatches on the view id.
     */
    @OnClick({R.id.activity_login, R.id.iv_back, R.id.btn_signin, R.id.tv_forgot_pwd})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_login:
                appUtils.hideKeyBoard(LoginActivity.this);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_signin:
                appUtils.hideKeyBoard(LoginActivity.this);
                // Validation runs before the connectivity check, so a blank field is reported even
                // when offline.
                if (checkMandatoryField()) {
                    if (appUtils.isInternetOn(this)) {
                        hitLoginApi();
                    } else {
                        appUtils.showSnakbar(activityLogin, getString(R.string.network_war));
                    }
                }
                break;
            case R.id.tv_forgot_pwd:
                startActivity(new Intent(LoginActivity.this, ForgotPwdActivity.class));
                break;
        }
    }

    /**
     * Returns true only when both fields have content, and reports the first problem found. The
     * identity number is trimmed before its length check but the password is not, so a password of
     * two spaces has length 2 and passes.
     */
    private Boolean checkMandatoryField() {
        if (etIdNo.getText().toString().trim().length() == 0) {
            appUtils.showSnakbar(activityLogin, getString(R.string.id_no_war));
        } else if (etPassword.getText().length() == 0) {
            appUtils.showSnakbar(activityLogin, getString(R.string.pwd_war_melmenix));
        } else return true;
        return false;
    }

    private void hitLoginApi() {
        appUtils.showProgressDialog(this, false);
        // The credentials are captured as final locals, so the callback stores and forwards
        // exactly what was sent even if the fields change while the request is in flight.
        final String userName = etIdNo.getText().toString().trim();
        final String pwd = etPassword.getText().toString();
        HashMap<String, String> params = new HashMap<>();
        // The same Constant.PASSWORD constant is both the grant-type value and the key of the
        // password field.
        params.put(Constant.GRANT_TYPE, Constant.PASSWORD);
        params.put(Constant.CLIENT_ID, Constant.STELLAR_APP_USER);
        params.put(Constant.USERNAME, userName);
        params.put(Constant.PASSWORD, pwd);

        ApiInterface service = RestApi.createService(ApiInterface.class);
        Call<ResponseBody> call = service.login(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is hidden first, before either branch runs.
                appUtils.hideProgressDialog();
                // Retrofit fills errorBody for non-2xx responses and body for 2xx ones, so at most
                // one of the two blocks below acts on a response.
                if (response.errorBody() != null) {
                    try {
                        String resp = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(resp);
                        // For the PIN-not-validated case, the credentials are both persisted under
                        // CI and PASS and passed as extras, along with the is_from_login flag.
                        if (jsonObject.optString(Constant.ERROR).equals(Constant.PIN_NOT_VALIDATED)) {
                            AppSharedPreference.putString(getApplicationContext(), AppSharedPreference.PREF_KEY.CI, userName);
                            AppSharedPreference.putString(getApplicationContext(), AppSharedPreference.PREF_KEY.PASS, pwd);
                            Intent intent = new Intent(LoginActivity.this, PhoneValidationActivity.class);
                            intent.putExtra("is_from_login", true);
                            intent.putExtra(Constant.USERNAME, userName);
                            intent.putExtra(Constant.PASSWORD, pwd);
                            startActivity(intent);
                        } else {
                            appUtils.showSnakbar(activityLogin, jsonObject.optString(Constant.MESSAGE));
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        appUtils.showSnakbar(activityLogin, getString(R.string.txt_something_went_wrong));
                    }
                }
                if (response.body() != null) {
                    try {
                        String resp = response.body().string();
                        JSONObject jsonObject = new JSONObject(resp);
                        // A 2xx body without an access token causes neither navigation nor a
                        // message.
                        if (jsonObject.has(Constant.ACCESS_TOKEN)) {
                            AppSharedPreference.putString(LoginActivity.this, AppSharedPreference.PREF_KEY.USER_SPECIFIC_ACCESS_TOKEN, jsonObject.optString(Constant.ACCESS_TOKEN));
                            AppSharedPreference.putString(LoginActivity.this, AppSharedPreference.PREF_KEY.REFRESH_TOKEN, jsonObject.optString(Constant.REFRESH_TOKEN));
                            AppSharedPreference.putString(LoginActivity.this, AppSharedPreference.PREF_KEY.CI, userName);
                            AppSharedPreference.putString(LoginActivity.this, AppSharedPreference.PREF_KEY.PASS, pwd);
                            // Clears the flag that the fragments check before re-issuing a request
                            // after a token refresh.
                            AppSharedPreference.putBoolean(LoginActivity.this, AppSharedPreference.PREF_KEY.IS_REFRESH_TOKEN_EXPIRED, false);
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            // NEW_TASK together with CLEAR_TASK removes this activity and
                            // everything under it, so pressing back in MainActivity does not
                            // return to login.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        appUtils.showSnakbar(activityLogin, getString(R.string.txt_something_went_wrong));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                appUtils.hideProgressDialog();
                appUtils.showSnakbar(activityLogin, t.getMessage());
            }
        });
    }
}
