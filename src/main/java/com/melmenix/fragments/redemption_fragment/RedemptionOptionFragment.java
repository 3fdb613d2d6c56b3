/*
 * Lists the redemption options from the server as radio buttons and forwards the chosen one.
 * onCreateView inflates the layout and, only when online, calls hitGetRedemptionOption, whose
 * reply reaches showRedemptionOptions. showRedemptionOptions adds one RadioButton per entry, using
 * the server id as the view id, and then installs a listener that records selectedOptionId and
 * selectedName. The Next click hands those two values to
 * RedemptionActivity.pushRedemptionFieldFragment, or asks the user to pick an option first.
 */
package com.melmenix.fragments.redemption_fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melmenix.R;
import com.melmenix.activities.RedemptionActivity;
import com.melmenix.constants.Constant;
import com.melmenix.customviews.CustomButton;
import com.melmenix.network.ApiInterface;
import com.melmenix.network.RestApi;
import com.melmenix.utilities.AppSharedPreference;
import com.melmenix.utilities.AppUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RedemptionOptionFragment extends Fragment {
    @BindView(R.id.radio_group_options)
    RadioGroup radioGroupOptions;
    @BindView(R.id.btn_next)
    CustomButton btnNext;
    private String selectedOptionId;

    private Activity mActivity;
    private AppUtils appUtils;
    private String selectedName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = null;
        // Only the value "4" of the status_application resource inflates a layout here.
        switch (getResources().getString(R.string.status_application)) {
            case "4":
                view = inflater.inflate(R.layout.fragment_redemption_option_melmenix, container, false);
                break;
            default:
                break;
        }
        ButterKnife.bind(this, view);
        mActivity = getActivity();
        appUtils = AppUtils.getInstance();
        // When offline, nothing is fetched and no message is shown, so the group stays empty.
        if (appUtils.isInternetOn(mActivity)) hitGetRedemptionOption();
        return view;
    }

    // Hit Get redemption Options api.
    private void hitGetRedemptionOption() {
        // Authenticates with the general ACCESS_TOKEN preference; the reply body is passed as a
        // raw string to showRedemptionOptions.
        appUtils.showProgressDialog(mActivity, true);
        ApiInterface service = RestApi.createService(ApiInterface.class);
        Call<ResponseBody> call = service.getRedemptionOption(AppSharedPreference.getString(mActivity,
                AppSharedPreference.PREF_KEY.ACCESS_TOKEN));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.errorBody() != null) {
                    try {
                        String resp = response.errorBody().string();
                        JSONObject errorObj = new JSONObject(resp);
                        // An expired token only triggers the activity's refresh; the options are
                        // not fetched again here.
                        if (errorObj.optString(Constant.ERROR).equals(Constant.EXPIRED_TOKEN))
                            ((RedemptionActivity) mActivity).hitAccessTokenApi(mActivity, null);
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response.body() != null) {
                    try {
                        String resp = response.body().string();
                        showRedemptionOptions(resp);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                appUtils.hideProgressDialog();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure hides the dialog and shows the throwable's message.
                appUtils.hideProgressDialog();
                appUtils.showToast(mActivity, t.getMessage());
            }
        });
    }

    // Show Redemption Options.
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showRedemptionOptions(String resp) {
        try {
            JSONObject mainObject = new JSONObject(resp);
            // With a false status no buttons are added, but the listener below is still installed.
            if (mainObject.optBoolean(Constant.STATUS)) {
                JSONArray dataArray = mainObject.getJSONArray(Constant.DATA);
                for (int i = 0; i < dataArray.length(); i++) {
                    RadioButton radioButton = new RadioButton(mActivity);
                    radioButton.setText(dataArray.getJSONObject(i).getString(Constant.NAME));
                    // The server id is parsed to an int and used as the view id, so checkedId in
                    // the listener is the server id itself; for example, id "12" gives
                    // selectedOptionId "12".
                    radioButton.setId(Integer.parseInt(dataArray.getJSONObject(i).getString(Constant.ID)));
                    radioButton.setTextColor(ContextCompat.getColorStateList(mActivity, R.color.tabSelectedColor_Melmenix));
                    radioGroupOptions.addView(radioButton);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        radioGroupOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The id is stored as a string because pushRedemptionFieldFragment takes the
                // option id as text.
                selectedOptionId = String.valueOf(checkedId);
                // The label is found by scanning the group's children for the checked id, and
                // selectedName keeps it for the next screen's title.
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    RadioButton btn = (RadioButton) radioGroup.getChildAt(i);
                    if (btn.getId() == checkedId) {
                        selectedName = btn.getText().toString();
                        break;
                    }
                }
            }
        });
    }

    @OnClick(R.id.btn_next)
    public void onClick() {
        // selectedOptionId stays null until a button has been checked, which is how the
        // missing-selection case is detected.
        if (selectedOptionId == null) {
            appUtils.showToast(mActivity, getString(R.string.select_an_option));
        } else {
            ((RedemptionActivity) mActivity).pushRedemptionFieldFragment(selectedOptionId, selectedName);
        }
    }

}
