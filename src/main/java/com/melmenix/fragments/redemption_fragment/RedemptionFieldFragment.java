/*
 * Builds a redemption form from field definitions fetched for one option, then submits what the
 * user enters. onCreateView reads the option id and name from the arguments and calls setData.
 * setData fetches the field definitions, setRedemptionField parses them into dataList, and
 * showRedemptionFields inflates one input per entry, adding its spinner or edit text to viewsList
 * in the same order. On the redeem click, checkValidations and onClick pair viewsList with
 * dataList by index to build "Fields[j][id]" and "Fields[j][content]" parameters, which
 * hitSetRedemptionFieldApi posts. A successful reply opens a PIN screen, otherwise an alert closes
 * the host activity.
 */
package com.melmenix.fragments.redemption_fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melmenix.R;
import com.melmenix.activities.RedemptionActivity;
import com.melmenix.activities.showPinRedeptionActivity;
import com.melmenix.constants.Constant;
import com.melmenix.customviews.CustomButton;
import com.melmenix.customviews.CustomEditText;
import com.melmenix.customviews.CustomTextView;
import com.melmenix.models.bankmodels.BankData;
import com.melmenix.models.bankmodels.DropDownData;
import com.melmenix.network.ApiInterface;
import com.melmenix.network.RestApi;
import com.melmenix.utilities.AppSharedPreference;
import com.melmenix.utilities.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RedemptionFieldFragment extends Fragment {
    @BindView(R.id.ll_dynamic_views)
    LinearLayout llDynamicViews;
    @BindView(R.id.btn_redeem)
    CustomButton btnRedeem;
    @BindView(R.id.tv_option_name)
    CustomTextView tvOptionName;

    /**
     * Input views, one per dataList entry at the same index; submission and validation rely on
     * viewsList.get(j) belonging to dataList.get(j).
     */
    private ArrayList viewsList;
    private String optionId;
    /**
     * Parsed field definitions in server order, cleared and refilled on each successful fetch.
     */
    private List<BankData> dataList;
    /**
     * Reassigned for every Select field while parsing, so each BankData keeps its own option list
     * and this field ends up holding only the last one.
     */
    private List<DropDownData> dropDownDataList;
    private String optionName;

    private Activity mActivity;
    private AppUtils appUtils;

    /**
     * Inflates the form layout, binds views, reads the option arguments, creates the lists and
     * then starts the fetch through setData.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        // The layout is chosen by the status_application string resource, and only the value "4"
        // inflates one here.
        switch (getResources().getString(R.string.status_application)) {
            case "4":
                view = inflater.inflate(R.layout.fragment_redemption_field_melmenix, container, false);
                break;
            default:
                break;
        }
        // Binding must happen before setData, because setData writes to tvOptionName straight
        // away.
        ButterKnife.bind(this, view);
        mActivity = getActivity();
        appUtils = AppUtils.getInstance();
        // Without arguments, optionId and optionName stay null and are passed on as they are.
        if (getArguments() != null) {
            optionId = getArguments().getString(Constant.OPTION_ID);
            optionName = getArguments().getString(Constant.OPTION_NAME);
        }
        // Both lists must exist before setData, since the async callback fills dataList and
        // showRedemptionFields fills viewsList.
        viewsList = new ArrayList();
        dataList = new ArrayList<>();
        setData();
        return view;
    }

    private void setData() {
        tvOptionName.setText(optionName);
        // When offline, only a toast is shown; nothing retries the fetch later, so the form stays
        // empty.
        if (appUtils.isInternetOn(mActivity)) {
            hitGetRedemptionField(optionId);
        } else appUtils.showToast(mActivity, getString(R.string.network_war));
    }

    private void hitGetRedemptionField(String idOption) {
        appUtils.showProgressDialog(mActivity, true);
        ApiInterface service = RestApi.createService(ApiInterface.class);
        // The fetch authenticates with the general ACCESS_TOKEN preference, while the submission
        // uses USER_SPECIFIC_ACCESS_TOKEN.
        Call<ResponseBody> call = service.getRedemptionField(AppSharedPreference.getString(mActivity, AppSharedPreference.PREF_KEY.ACCESS_TOKEN), idOption);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit sets errorBody only for unsuccessful HTTP codes, so the else branch
                // handles the successful reply; only an EXPIRED_TOKEN error leads to the
                // activity's token refresh.
                if (response.errorBody() != null) {
                    try {
                        String resp = response.errorBody().string();
                        JSONObject errorObj = new JSONObject(resp);
                        if (errorObj.optString(Constant.ERROR).equals(Constant.EXPIRED_TOKEN))
                            ((RedemptionActivity) mActivity).hitAccessTokenApi(mActivity, null);
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response.body() != null) {
                    try {
                        String resp = response.body().string();
                        setRedemptionField(resp);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reached on every onResponse path, including the caught parse exceptions, so the
                // dialog is always hidden once a reply arrives.
                appUtils.hideProgressDialog();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure hides the dialog without telling the user, unlike the
                // submission callback.
                appUtils.hideProgressDialog();
            }
        });
    }

    // Parse Redemption Field.
    private void setRedemptionField(String response) {
        // Expects an object with a status flag and a data array of {id, name, type} entries; a
        // false or missing status leaves the current form untouched, and a missing required key
        // shows a generic toast. If parsing stops partway, dataList keeps the entries added so far
        // while the views are not rebuilt.
        try {
            JSONObject mainObject = new JSONObject(response);
            if (mainObject.optBoolean(Constant.STATUS)) {
                dataList.clear();
                JSONArray mainDataArray = mainObject.getJSONArray(Constant.DATA);
                for (int i = 0; i < mainDataArray.length(); i++) {
                    BankData bankData = new BankData();
                    JSONObject bankObject = mainDataArray.getJSONObject(i);
                    bankData.setId(bankObject.getString(Constant.ID));
                    bankData.setName(bankObject.getString(Constant.NAME));
                    bankData.setType(bankObject.getString("type"));
                    // Only Select entries carry a nested "data" array, and its order becomes the
                    // spinner's item order; the type test ignores case, as showRedemptionFields
                    // does.
                    if (bankObject.getString("type").equalsIgnoreCase("Select")) {
                        dropDownDataList = new ArrayList<>();
                        JSONArray dropdownDataArray = bankObject.getJSONArray("data");
                        for (int j = 0; j < dropdownDataArray.length(); j++) {
                            JSONObject dropdownDataObj = dropdownDataArray.getJSONObject(j);
                            DropDownData dropDownData = new DropDownData();
                            dropDownData.setId(dropdownDataObj.getString(Constant.ID));
                            dropDownData.setName(dropdownDataObj.getString(Constant.NAME));
                            dropDownDataList.add(dropDownData);
                        }
                        bankData.setData(dropDownDataList);
                    }
                    dataList.add(bankData);
                }
                // The views are rebuilt only after the whole array has parsed.
                showRedemptionFields();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            appUtils.showToast(mActivity, mActivity.getString(R.string.txt_something_went_wrong));
        }
    }

    // Show Redemption Field.
    private void showRedemptionFields() {
        // Clearing both the container and viewsList before rebuilding keeps viewsList aligned with
        // dataList index for index.
        llDynamicViews.removeAllViews();
        viewsList.clear();
        // For example, types [Select, Email] give viewsList[0] a spinner and viewsList[1] an edit
        // text with the email input type.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getType().equalsIgnoreCase("Select")) {
                LinearLayout llSpinner = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.layout_spinner, null);
                AppCompatSpinner spinner = llSpinner.findViewById(R.id.spinner);
                CustomTextView tvLabel = llSpinner.findViewById(R.id.tv_label);
                tvLabel.setText(dataList.get(i).getName());
                // Item labels follow the order of getData(), so the spinner's selected position
                // indexes the same list when the form is submitted.
                String[] dropdownArray = new String[dataList.get(i).getData().size()];
                for (int j = 0; j < dataList.get(i).getData().size(); j++) {
                    dropdownArray[j] = dataList.get(i).getData().get(j).getName();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_dropdown_item, dropdownArray);
                spinner.setAdapter(adapter);
                llDynamicViews.addView(llSpinner);
                viewsList.add(spinner);
            } else if (dataList.get(i).getType().equalsIgnoreCase("String")) {
                LinearLayout llEditext = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.layout_edittext, null);
                CustomTextView tvLabel = llEditext.findViewById(R.id.tv_label);
                CustomEditText editText = llEditext.findViewById(R.id.et_value);
                editText.setHint(dataList.get(i).getName());
                tvLabel.setText(dataList.get(i).getName());
                llDynamicViews.addView(llEditext);
                viewsList.add(editText);
            } else if (dataList.get(i).getType().equalsIgnoreCase("Numeric")) {
                LinearLayout llEditext = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.layout_edittext, null);
                CustomTextView tvLabel = llEditext.findViewById(R.id.tv_label);
                CustomEditText editText = llEditext.findViewById(R.id.et_value);
                editText.setHint(dataList.get(i).getName());
                // A phone-class keyboard is used for numeric fields; the only check at submit time
                // is that the field is non-empty.
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                tvLabel.setText(dataList.get(i).getName());
                llDynamicViews.addView(llEditext);
                viewsList.add(editText);
            } else if (dataList.get(i).getType().equalsIgnoreCase("Email")) {
                LinearLayout llEditext = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.layout_edittext, null);
                CustomTextView tvLabel = llEditext.findViewById(R.id.tv_label);
                CustomEditText editText = llEditext.findViewById(R.id.et_value);
                editText.setHint(dataList.get(i).getName());
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                tvLabel.setText(dataList.get(i).getName());
                llDynamicViews.addView(llEditext);
                viewsList.add(editText);
            } else {
                LinearLayout llEditext = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.layout_edittext, null);
                CustomTextView tvLabel = llEditext.findViewById(R.id.tv_label);
                CustomEditText editText = llEditext.findViewById(R.id.et_value);
                editText.setHint(dataList.get(i).getName());
                tvLabel.setText(dataList.get(i).getName());
                llDynamicViews.addView(llEditext);
                viewsList.add(editText);
            }
        }
        // The redeem button is made visible only after the fields exist.
        btnRedeem.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the request after validation, for example dataList [Select id "7", String id "9"]
     * with spinner position 1 and text "abc" gives Fields[0][id]=7, Fields[0][content]=id of the
     * second option, Fields[1][id]=9, Fields[1][content]=abc.
     */
    @OnClick(R.id.btn_redeem)
    public void onClick() {
        appUtils.hideKeyBoard(mActivity);
        if (checkValidations()) {
            HashMap<String, String> setRedempParams = new HashMap<>();
            for (int j = 0; j < dataList.size(); j++) {
                Log.e("Fields[" + j + "][id]", dataList.get(j).getId());
                setRedempParams.put("Fields[" + j + "][id]", dataList.get(j).getId());
                // The spinner's position is mapped back to the option id rather than sent as a
                // label, so the server receives the DropDownData id.
                if (viewsList.get(j) instanceof Spinner) {
                    int id = ((Spinner) viewsList.get(j)).getSelectedItemPosition();
                    String content = dataList.get(j).getData().get(id).getId();
                    Log.e("Fields[" + j + "][content]", content);
                    setRedempParams.put("Fields[" + j + "][content]", content);
                } else if (viewsList.get(j) instanceof EditText) {
                    String content = ((EditText) viewsList.get(j)).getText().toString();
                    Log.e("Fields[" + j + "][content]", content);
                    setRedempParams.put("Fields[" + j + "][content]", content);
                }
            }
            // Connectivity is checked only after the parameters are built; when offline, a toast
            // is the only result.
            if (appUtils.isInternetOn(mActivity)) {
                Log.e("Params", setRedempParams.toString());
                hitSetRedemptionFieldApi(setRedempParams);
            } else appUtils.showToast(mActivity, getString(R.string.network_war));
        }
    }

    /**
     * Only edit texts are checked, so spinners always pass, and the first failing field stops the
     * check with a toast. An empty value is reported before the email pattern is tried, and the
     * dataList lookup by the same index depends on the two lists staying aligned.
     */
    private boolean checkValidations() {
        for (int i = 0; i < viewsList.size(); i++) {
            if (viewsList.get(i) instanceof EditText) {
                EditText et = (EditText) viewsList.get(i);
                String text = et.getText().toString();
                if (text.length() == 0) {
                    appUtils.showToast(mActivity, getString(R.string.emty_field_war));
                    return false;
                } else if ((dataList.get(i).getType().equalsIgnoreCase("Email")) &&
                        (!Patterns.EMAIL_ADDRESS.matcher(text).matches())) {
                    appUtils.showToast(mActivity, getString(R.string.valid_email_war));
                    return false;
                }
            }
        }
        return true;
    }

    private void hitSetRedemptionFieldApi(HashMap<String, String> params) {
        appUtils.showProgressDialog(mActivity, false);
        // The user-specific token and the platform type travel in the same map as the Fields[...]
        // entries.
        params.put(Constant.ACCESS_TOKEN, AppSharedPreference.getString(mActivity, AppSharedPreference.PREF_KEY.USER_SPECIFIC_ACCESS_TOKEN));
        params.put(Constant.TYPE, Constant.ANDROID);
        ApiInterface service = RestApi.createService(ApiInterface.class);
        Call<ResponseBody> call = service.setRedemptionField_Beauty(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The two checks are not chained with else, but Retrofit sets at most one of
                // errorBody and body, so only one of these blocks does work.
                if (response.errorBody() != null) {
                    try {
                        String resp = response.errorBody().string();
                        JSONObject errorObj = new JSONObject(resp);
                        // An expired token refreshes the user-specific token without resubmitting;
                        // any other error whose status is false shows the closing alert.
                        if (errorObj.optString(Constant.ERROR).equals(Constant.EXPIRED_TOKEN))
                            ((RedemptionActivity) mActivity).hitRefreshUserSpecificAccessTokenApi(mActivity, null);
                        else if (!errorObj.optBoolean(Constant.STATUS)) {
                            showRedemptionAlert(errorObj.optString(Constant.MESSAGE));
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (response.body() != null) {
                    try {
                        String resp = response.body().string();
                        JSONObject mainObject = new JSONObject(resp);
                        // On success the "Pin" value is passed to the PIN screen under
                        // Constant.PIN; optString yields an empty string if the key is absent.
                        if (mainObject.optBoolean(Constant.STATUS)) {

                            //aqui voy a mostrar el pin
                            Intent mostrarVentanaPin = new Intent(mActivity, showPinRedeptionActivity.class);
                            mostrarVentanaPin.putExtra(Constant.PIN, mainObject.optString("Pin"));
                            mActivity.startActivity(mostrarVentanaPin);
                        } else {
                            // A successful HTTP reply with a false status also ends in the alert
                            // that closes the activity.
                            showRedemptionAlert(mainObject.optString(Constant.MESSAGE));
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
                appUtils.hideProgressDialog();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                appUtils.hideProgressDialog();
                // A transport failure shows the throwable's own message as the toast text.
                appUtils.showToast(mActivity, t.getMessage());
            }
        });
    }

    /**
     * The message is the dialog title, and OK both cancels the dialog and finishes the host
     * activity, so every alert path ends the redemption screen.
     */
    private void showRedemptionAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(message);
        builder.setPositiveButton(mActivity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        mActivity.finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
