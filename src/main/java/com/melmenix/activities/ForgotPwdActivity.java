/*
 * Asks for an email address and requests a password-recovery email. A tap on the button validates
 * the address, checks connectivity, then posts the email with the app-level ACCESS_TOKEN, since no
 * user is signed in. If the reply reports an expired token, BaseActivity.hitAccessTokenApi fetches
 * a new token and its Runnable repeats hitRecoverPasswordApi. A true status opens a confirmation
 * dialog whose OK button restarts at LoginActivity with the back stack cleared.
 */
package com.melmenix.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melmenix.R;
import com.melmenix.constants.Constant;
import com.melmenix.network.ApiInterface;
import com.melmenix.network.RestApi;
import com.melmenix.utilities.AppSharedPreference;
import com.melmenix.utilities.AppUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPwdActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.et_id_no)
    EditText etEmail;
    @BindView(R.id.activity_forgot_pwd)
    CoordinatorLayout activityForgotPwd;

    @BindView(R.id.tv_header)
    TextView tvHeader;

    /**
     * This field hides BaseActivity's public appUtils; it is assigned only inside the layout
     * branch in onCreate.
     */
    private AppUtils appUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout inflation, view binding and the appUtils assignment all happen in the branch for
        // the "4" case.
        switch (getResources().getString(R.string.status_application)) {
            case "4":
                setContentView(R.layout.activity_forgot_pwd_melmenix);
                ButterKnife.bind(this);
                appUtils = AppUtils.getInstance();
                tvHeader.setText(getString(R.string.forgot_pwd_header_melmenix));
                break;
        }
        ivBack.setVisibility(View.VISIBLE);
    }

    /**
     * One handler serves three ids; a tap on the root layout only hides the keyboard.
     */
    @OnClick({R.id.btn_recover_pwd, R.id.iv_back, R.id.activity_forgot_pwd})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_recover_pwd:
                appUtils.hideKeyBoard(this);
                // Here validation runs before the connectivity check, so an invalid address is
                // reported even when offline.
                if (checkMandatoryField()) {
                    if (appUtils.isInternetOn(this)) {
                        hitRecoverPasswordApi();
                    } else {
                        appUtils.showSnakbar(activityForgotPwd, getString(R.string.network_war));
                    }
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.activity_forgot_pwd:
                appUtils.hideKeyBoard(this);
                break;

        }
    }

    /**
     * An empty field shows the missing-email warning. Otherwise the whole string must match
     * Patterns.EMAIL_ADDRESS, which requires at least one dot-separated part after the @; a value
     * with no dot after the @ is rejected with valid_email_war.
     */
    private boolean checkMandatoryField() {
        boolean flag = false;
        if (etEmail.getText().toString().length() == 0) {
            appUtils.showSnakbar(activityForgotPwd, getString(R.string.email_war_melmenix));
        } else {
            if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.getText().toString()).matches()) {
                appUtils.showSnakbar(activityForgotPwd, getString(R.string.valid_email_war));
            } else {
                flag = true;
            }
        }
        return flag;
    }

    private void hitRecoverPasswordApi() {
        appUtils.showProgressDialog(this, false);
        HashMap<String, String> params = new HashMap<>();
        // The app-level token is sent, not the user token, because recovery happens before
        // sign-in.
        params.put(Constant.ACCESS_TOKEN, AppSharedPreference.getString(this, AppSharedPreference.PREF_KEY.ACCESS_TOKEN));
        params.put(Constant.EMAIL, etEmail.getText().toString());

        ApiInterface apiInterface = RestApi.createService(ApiInterface.class);
        Call<ResponseBody> call = apiInterface.recoverPassword(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.errorBody() != null) {
                    try {
                        String resp = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(resp);
                        // The expired-token check here is case-sensitive, unlike the
                        // equalsIgnoreCase check in ChangePasswordActivity.
                        if (jsonObject.optString(Constant.ERROR).equals(Constant.EXPIRED_TOKEN)) {
                            hitAccessTokenApi(ForgotPwdActivity.this, new Runnable() {
                                @Override
                                public void run() {
                                    hitRecoverPasswordApi();
                                }
                            });
                        }

                        // optBoolean returns false when status is missing, so such an error reply
                        // shows its message field.
                        if (!jsonObject.optBoolean(Constant.STATUS)) {
                            appUtils.showSnakbar(activityForgotPwd, jsonObject.optString(Constant.MESSAGE));
                        } else if (jsonObject.optBoolean(Constant.STATUS)) {
                            showDialog();
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A successful reply opens the dialog only when status is true; a false status
                // shows nothing.
                if (response.body() != null) {
                    try {
                        String resp = response.body().string();
                        JSONObject mainObject = new JSONObject(resp);
                        if (mainObject.optBoolean(Constant.STATUS)) {
                            showDialog();
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The progress dialog closes after both branches have run.
                appUtils.hideProgressDialog();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                appUtils.hideProgressDialog();
                appUtils.showSnakbar(activityForgotPwd, t.getMessage());
            }
        });
    }

    private void showDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(ForgotPwdActivity.this);
        dialog.create();
        dialog.setMessage(getString(R.string.pwd_sent_msg));
        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(ForgotPwdActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        // The dialog cannot be cancelled, so the only way out is OK, which clears the task and
        // opens the login screen.
        dialog.setCancelable(false);
        dialog.show();
    }
}
