/*
 * Lets a signed-in user change their password. onCreate picks the layout from the
 * status_application string and binds the views with ButterKnife. A button tap hides the keyboard,
 * checks connectivity, then validates the three fields before posting the current and new password
 * together with the stored user access token. If the server reports an expired token, the screen
 * calls BaseActivity.hitRefreshUserSpecificAccessTokenApi and hands it a Runnable that repeats
 * hitChangePasswordApi. On a true status it clears the fields and leaves the screen.
 */
package com.melmenix.activities;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melmenix.R;
import com.melmenix.constants.Constant;
import com.melmenix.customviews.CustomButton;
import com.melmenix.customviews.CustomTextView;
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

public class ChangePasswordActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.activity_change_password)
    CoordinatorLayout activityChangePassword;
    @BindView(R.id.et_old_pwd)
    EditText etOldPwd;
    @BindView(R.id.et_new_pwd)
    EditText etNewPwd;
    @BindView(R.id.et_confirm_pwd)
    EditText etConfirmPwd;
    @BindView(R.id.btn_change_password)
    CustomButton btnChangePassword;
    @BindView(R.id.tv_header)
    CustomTextView tvHeader;

    @BindView(R.id.iv_info)
    ImageView ivInfo;
    @BindView(R.id.iv_call)
    ImageView ivCall;

    /**
     * This field hides BaseActivity's public appUtils; both are assigned from
     * AppUtils.getInstance().
     */
    private AppUtils appUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is chosen by the status_application string. ButterKnife.bind below must come
        // after setContentView, because it looks the bound views up in the inflated layout.
        switch (getResources().getString(R.string.status_application)) {

            case "4":
                setContentView(R.layout.activity_change_password_melmenix);
                break;

        }
        ButterKnife.bind(this);
        appUtils = AppUtils.getInstance();
        appUtils.hideKeyBoard(this);
        tvHeader.setText(getString(R.string.change_password_melmenix));
    }

    /**
     * A single handler serves both ids and branches on the id of the clicked view.
     */
    @OnClick({R.id.btn_change_password, R.id.iv_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_change_password:
                appUtils.hideKeyBoard(this);
                // Connectivity is checked before validation, so an offline user gets the network
                // warning even when the fields are invalid.
                if (appUtils.isInternetOn(this)) {
                    if (checkValidations())
                        hitChangePasswordApi();
                } else {
                    appUtils.showSnakbar(activityChangePassword, getString(R.string.network_war));
                }
                break;

            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Checks the old, new and confirm fields in that order and stops at the first failure, showing
     * one snackbar. Each field must be non-empty, free of spaces and at least 6 characters long;
     * after that, new must equal confirm. Example: old "abc123", new "secret1", confirm "secret2"
     * pass every per-field check and then fail the equality test, which shows pwd_mismatch.
     */
    private boolean checkValidations() {
        boolean flag = false;
        String oldPassword = etOldPwd.getText().toString();
        String newPassword = etNewPwd.getText().toString();
        String confirmPassword = etConfirmPwd.getText().toString();

        if (oldPassword.length() == 0) {
            Snackbar.make(activityChangePassword, getResources().getString(R.string.blank_old_password), Snackbar.LENGTH_LONG).show();
        } else if (oldPassword.contains(" ")) {
            Snackbar.make(activityChangePassword, getString(R.string.spaces_not_allowed), Snackbar.LENGTH_LONG).show();

        } else if (oldPassword.length() < 6) {
            Snackbar.make(activityChangePassword, getResources().getString(R.string.password_error_msg), Snackbar.LENGTH_LONG).show();
        } else if (newPassword.length() == 0) {
            Snackbar.make(activityChangePassword, getResources().getString(R.string.blank_new_pwd), Snackbar.LENGTH_LONG).show();
        } else if (newPassword.contains(" ")) {
            Snackbar.make(activityChangePassword, getString(R.string.spaces_not_allowed), Snackbar.LENGTH_LONG).show();

        } else if (newPassword.length() < 6) {
            Snackbar.make(activityChangePassword, getResources().getString(R.string.password_error_msg), Snackbar.LENGTH_LONG).show();
        } else if (confirmPassword.length() == 0) {
            Snackbar.make(activityChangePassword, getResources().getString(R.string.blank_confirm_pwd), Snackbar.LENGTH_LONG).show();
        } else if (confirmPassword.contains(" ")) {
            Snackbar.make(activityChangePassword, getString(R.string.spaces_not_allowed), Snackbar.LENGTH_LONG).show();

        } else if (confirmPassword.length() < 6) {
            Snackbar.make(activityChangePassword, getResources().getString(R.string.password_error_msg), Snackbar.LENGTH_LONG).show();
        } else if (!newPassword.equals(confirmPassword)) {
            Snackbar.make(activityChangePassword, getResources().getString(R.string.pwd_mismatch), Snackbar.LENGTH_LONG).show();
        } else {
            flag = true;
        }
        return flag;
    }

    private void hitChangePasswordApi() {
        // The progress dialog opened here is closed at the end of onResponse or in onFailure.
        appUtils.showProgressDialog(this, false);
        HashMap<String, String> changePwdParams = new HashMap<>();
        // The token is read from preferences at the time of the call, so a retry after a refresh
        // sends the newly stored token.
        changePwdParams.put(Constant.ACCESS_TOKEN, AppSharedPreference.getString(this, AppSharedPreference.PREF_KEY.USER_SPECIFIC_ACCESS_TOKEN));
        changePwdParams.put(Constant.CURRENT_PASSWORD, etOldPwd.getText().toString());
        changePwdParams.put(Constant.PASSWORD, etNewPwd.getText().toString());

        ApiInterface apiInterface = RestApi.createService(ApiInterface.class);
        Call<ResponseBody> changePwd = apiInterface.postPassword(changePwdParams);
        changePwd.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit fills errorBody and leaves body null for non-2xx replies, so this
                // branch handles server-side rejections.
                if (response.errorBody() != null) {
                    try {
                        String resp = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(resp);
                        // The error code is compared without regard to case. On an expired token
                        // the refresh runs, and its Runnable repeats this whole request with the
                        // current field values.
                        if (jsonObject.optString(Constant.ERROR).equalsIgnoreCase(Constant.EXPIRED_TOKEN)) {
                            hitRefreshUserSpecificAccessTokenApi(ChangePasswordActivity.this, new Runnable() {
                                @Override
                                public void run() {
                                    hitChangePasswordApi();
                                }
                            });
                        } else {
                            // Any other error shows the server's message and keeps the user on the
                            // screen.
                            appUtils.showSnakbar(activityChangePassword, jsonObject.optString(Constant.MESSAGE));
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        // An unreadable or non-JSON error body falls back to a generic message.
                        appUtils.showSnakbar(activityChangePassword, getString(R.string.txt_something_went_wrong));
                    }
                } else if (response.body() != null) {
                    try {
                        String resp = response.body().string();
                        JSONObject mainObject = new JSONObject(resp);
                        // The status flag in a successful reply decides the outcome; false shows
                        // the server message and stays on the screen.
                        if (mainObject.optBoolean(Constant.STATUS)) {
                            appUtils.showSnakbar(activityChangePassword, mainObject.optString(Constant.MESSAGE));
                            // The fields are cleared before onBackPressed leaves the screen.
                            clearFields();
                            onBackPressed();
                        } else {
                            appUtils.showSnakbar(activityChangePassword, mainObject.optString(Constant.MESSAGE));
                        }
                    } catch (IOException | JSONException e) {
                        // A parse failure on a successful reply is only logged, and no message
                        // reaches the user.
                        e.printStackTrace();
                    }
                }
                // This runs after every response branch, including when a token refresh has just
                // been queued; the retry opens its own dialog.
                appUtils.hideProgressDialog();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                appUtils.hideProgressDialog();
                appUtils.showSnakbar(activityChangePassword, t.getMessage());
            }
        });
    }

    private void clearFields() {
        etOldPwd.setText("");
        etNewPwd.setText("");
        etConfirmPwd.setText("");
    }

    /**
     * A tap on the root layout only hides the keyboard.
     */
    @OnClick(R.id.activity_change_password)
    public void onClick() {
        appUtils.hideKeyBoard(this);
    }
}
