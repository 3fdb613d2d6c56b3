/*
 * Shows the signed-in customer's profile and lets the user edit and save it. On creation the
 * fragment registers as MainActivity's toolbar listener, starts in view mode and fetches the
 * customer record. The toolbar action then toggles: in view mode it enters edit mode, and in edit
 * mode it saves. customerData holds the last server-confirmed record and is what view mode
 * redisplays, so leaving edit mode without a successful save discards typed changes. Both requests
 * re-issue themselves after MainActivity refreshes an expired user token, unless the refresh token
 * is flagged expired.
 */
package com.melmenix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melmenix.R;
import com.melmenix.activities.ChangePasswordActivity;
import com.melmenix.activities.MainActivity;
import com.melmenix.constants.Constant;
import com.melmenix.customviews.CustomButton;
import com.melmenix.interfaces.OnToolbarItemClickListener;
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

public class AccountDetailsFragment extends Fragment implements OnToolbarItemClickListener {

    @BindView(R.id.et_fname)
    EditText etFname;
    @BindView(R.id.et_lname)
    EditText etLname;
    @BindView(R.id.et_email)
    EditText etEmail;
    @BindView(R.id.et_ph_no)
    EditText etPhNo;
    @BindView(R.id.et_id_no)
    EditText etIdNo;
    @BindView(R.id.et_dob)
    EditText etDob;
    @BindView(R.id.btn_save_profile)
    CustomButton btnSaveProfile;

    private Activity mActivity;
    private AppUtils appUtils;
    /**
     * 0 is view mode and 1 is edit mode; the value only changes inside switchProfileView.
     */
    private int currentMode = 0;
    /**
     * Starts empty. optString returns "" for missing keys, so a view-mode redisplay before the
     * first response blanks every field.
     */
    private JSONObject customerData = new JSONObject();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        // A layout is only inflated for the status_application value "4".
        switch (getResources().getString(R.string.status_application)) {
            case "4":
                view = inflater.inflate(R.layout.fragment_account_details_melmenix, container, false);
                break;
            default:
                break;
        }
        ButterKnife.bind(this, view);
        mActivity = getActivity();
        appUtils = AppUtils.getInstance();
        ((MainActivity) getActivity()).setOnToolbarItemClickListener(this);
        // Forces view mode before any data arrives: the fields are disabled and the save button is
        // gone.
        switchProfileView(0);
        if (appUtils.isInternetOn(mActivity)) {
            hitGetCustomerApi();
        } else {
            appUtils.showToast(mActivity, getString(R.string.network_war));
        }
        return view;
    }

    @Override
    public void onToolbarItemClicked(View view) {
        // The same toolbar action means edit while viewing and save while editing.
        if (currentMode == 0) {
            switchProfileView(1);
        } else {
            saveProfile();
        }
    }

    public int getCurrentMode() {
        return currentMode;
    }

    /**
     * 0 shows the profile, 1 lets the user edit it
     */
    public void switchProfileView(int mode) {
        // Only these four fields toggle. The ID number and date-of-birth fields are never enabled
        // here, so they stay as the layout defines them in both modes.
        currentMode = mode;
        boolean isEditMode = mode == 1;
        etFname.setEnabled(isEditMode);
        etLname.setEnabled(isEditMode);
        etEmail.setEnabled(isEditMode);
        etPhNo.setEnabled(isEditMode);
        btnSaveProfile.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        // Returning to view mode rewrites every field from customerData, which is how an abandoned
        // edit is undone; entering edit mode keeps the text on screen.
        if (!isEditMode) {
            setData(customerData);
        }
    }

    @OnClick({R.id.btn_save_profile, R.id.btn_open_change_password})
    public void onClick(View view) {
        switch (view.getId()) {
            // The save button and the toolbar action in edit mode both go through saveProfile.
            case R.id.btn_save_profile:
                saveProfile();
                break;
            case R.id.btn_open_change_password:
                startActivity(new Intent(mActivity, ChangePasswordActivity.class));
                break;
        }
    }

    private void saveProfile() {
        appUtils.hideKeyBoard(mActivity);
        if (appUtils.isInternetOn(mActivity)) {
            hitPostCustomerApi();
        } else {
            appUtils.showToast(mActivity, getString(R.string.network_war));
        }
    }

    /**
     * optString returns "" for absent keys, so a missing field shows blank rather than "null".
     */
    private void setData(JSONObject data) {
        etFname.setText(data.optString(Constant.NAME));
        etLname.setText(data.optString(Constant.LAST_NAME_FATHER));
        etEmail.setText(data.optString(Constant.EMAIL));
        etPhNo.setText(data.optString(Constant.CELL_PHONE));
        etIdNo.setText(data.optString(Constant.ID_CARD));
        etDob.setText(data.optString(Constant.DATE));
    }

    private void hitGetCustomerApi() {
        appUtils.showProgressDialog(mActivity, true);
        ApiInterface apiService = RestApi.createService(ApiInterface.class);
        // The user-specific token comes from shared preferences on every call, so a retry after a
        // refresh picks up the new token.
        Call<ResponseBody> call = apiService.getCustomer(AppSharedPreference.getString(mActivity, AppSharedPreference.PREF_KEY.USER_SPECIFIC_ACCESS_TOKEN));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                appUtils.hideProgressDialog();
                if (response.errorBody() != null) {
                    try {
                        String resp = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(resp);
                        // Only an expired-token error triggers action here; other error bodies
                        // show no message in this method.
                        if (jsonObject.optString(Constant.ERROR).equalsIgnoreCase(Constant.EXPIRED_TOKEN)) {
                            ((MainActivity) mActivity).hitRefreshUserSpecificAccessTokenApi(mActivity, new Runnable() {
                                @Override
                                public void run() {
                                    // The request is re-issued only if the refresh did not flag
                                    // the refresh token as expired; once that flag is set, no
                                    // further retry happens.
                                    if (!AppSharedPreference.getBoolean(mActivity, AppSharedPreference.PREF_KEY.IS_REFRESH_TOKEN_EXPIRED)) {
                                        hitGetCustomerApi();
                                    }
                                }
                            });
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        appUtils.showToast(mActivity, mActivity.getString(R.string.txt_something_went_wrong));
                    }
                }
                if (response.body() != null) {
                    try {
                        String resp = response.body().string();
                        JSONObject jsonObject = new JSONObject(resp);
                        // A Status of false leaves both customerData and the fields unchanged.
                        if (jsonObject.optBoolean(Constant.STATUS)) {
                            customerData = jsonObject.optJSONObject(Constant.DATA);
                            setData(customerData);
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        appUtils.showToast(mActivity, mActivity.getString(R.string.txt_something_went_wrong));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                appUtils.hideProgressDialog();
                appUtils.showToast(mActivity, t.getMessage());
            }
        });
    }

    private void hitPostCustomerApi() {
        appUtils.showProgressDialog(mActivity, false);
        // The map is final so the success callback can copy back exactly the values that were
        // sent.
        final HashMap<String, String> params = new HashMap<>();
        // The token is sent among the posted parameters rather than as a separate argument, unlike
        // getCustomer.
        params.put(Constant.ACCESS_TOKEN, AppSharedPreference.getString(mActivity, AppSharedPreference.PREF_KEY.USER_SPECIFIC_ACCESS_TOKEN));
        params.put(Constant.NAME, etFname.getText().toString());
        params.put(Constant.LAST_NAME_FATHER, etLname.getText().toString());
        params.put(Constant.EMAIL, etEmail.getText().toString());
        params.put(Constant.CELL_PHONE, etPhNo.getText().toString());

        ApiInterface apiService = RestApi.createService(ApiInterface.class);
        Call<ResponseBody> call = apiService.postCustomer(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                appUtils.hideProgressDialog();
                // The success branch is an else-if here, so the two blocks are exclusive.
                if (response.errorBody() != null) {
                    try {
                        String resp = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(resp);
                        if (jsonObject.optString(Constant.ERROR).equalsIgnoreCase(Constant.EXPIRED_TOKEN)) {
                            ((MainActivity) mActivity).hitRefreshUserSpecificAccessTokenApi(mActivity, new Runnable() {
                                @Override
                                public void run() {
                                    if (!AppSharedPreference.getBoolean(mActivity, AppSharedPreference.PREF_KEY.IS_REFRESH_TOKEN_EXPIRED)) {
                                        // A retry rebuilds the parameters from the current field
                                        // text and the refreshed token.
                                        hitPostCustomerApi();
                                    }
                                }
                            });
                        } else {
                            appUtils.showToast(mActivity, jsonObject.optString(Constant.MESSAGE));
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response.body() != null) {
                    try {
                        String resp = response.body().string();
                        JSONObject jsonObject = new JSONObject(resp);
                        // The sent values are copied into customerData before
                        // switchProfileView(0), because that call redisplays customerData. For
                        // example, if the name changed from A to B, the put makes customerData
                        // hold B and setData then shows B; in the reverse order the field would
                        // revert to A.
                        if (jsonObject.optBoolean(Constant.STATUS)) {
                            customerData.put(Constant.NAME, params.get(Constant.NAME));
                            customerData.put(Constant.LAST_NAME_FATHER, params.get(Constant.LAST_NAME_FATHER));
                            customerData.put(Constant.EMAIL, params.get(Constant.EMAIL));
                            customerData.put(Constant.CELL_PHONE, params.get(Constant.CELL_PHONE));
                            switchProfileView(0);
                        }
                        // The server's message is shown whether Status is true or false.
                        appUtils.showToast(mActivity, jsonObject.optString(Constant.MESSAGE));
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                appUtils.hideProgressDialog();
                appUtils.showToast(mActivity, t.getMessage());
            }
        });
    }
}
