/*
 * Collects a second page of sign-up details (ID number, expedition city, country, city, birth
 * date, dial code with phone number and terms acceptance), merges them into the parameter map
 * handed over by the previous screen, and posts that map to the registration endpoint. The country
 * list is requested on start, and picking a country fetches that country's cities, so the city
 * picker only has entries after a country has been chosen and its request has returned. A
 * successful registration stores the ID number and password in shared preferences, opens the phone
 * validation screen with the returned pin, and then sends the device push token. The three list
 * pickers share the rv_dialog_list field, which always points at the list of the picker opened
 * most recently.
 */
package com.melmenix.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melmenix.R;
import com.melmenix.adapters.CountryCityAdapter;
import com.melmenix.adapters.GenderListAdapter;
import com.melmenix.constants.Constant;
import com.melmenix.customviews.CustomEditText;
import com.melmenix.customviews.CustomTextView;
import com.melmenix.interfaces.RecyclerClickListener;
import com.melmenix.models.DialogListModel;
import com.melmenix.models.citymodels.CityModel;
import com.melmenix.models.countrymodels.Data;
import com.melmenix.network.ApiInterface;
import com.melmenix.network.RestApi;
import com.melmenix.utilities.AppSharedPreference;
import com.google.firebase.iid.FirebaseInstanceId;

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

/**
 * appUtils and hitAccessTokenApi are not declared in this class and are inherited from
 * BaseActivity.
 */
public class SignUpAddInfoActivity_Melmenix extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_header)
    TextView tvHeader;
    @BindView(R.id.et_dob)
    EditText etDob;
    @BindView(R.id.et_id_no)
    EditText etIdNo;
    @BindView(R.id.et_country)
    EditText etCountry;
    @BindView(R.id.et_city)
    EditText etCity;
    @BindView(R.id.et_ph_no)
    CustomEditText etPhNo;
    @BindView(R.id.tv_country_code)
    CustomTextView tvCountryCode;
    @BindView(R.id.et_gender)
    EditText etGender;
    @BindView(R.id.et_id_emsn_city)
    EditText etIdEmsnCity;
    @BindView(R.id.btn_save_info)
    Button btnSaveInfo;
    private ArrayList<DialogListModel> genderList;
    /**
     * Rebuilt from a string array resource each time the expedition picker opens, so it never
     * holds stale or duplicate entries.
     */
    private ArrayList<DialogListModel> expeditionCityList;
    /**
     * Country picker, recreated on every tap of the country field; its item listener dismisses it
     * after a choice.
     */
    private Dialog popUpDialog;
    /**
     * Shared by the country, city and expedition pickers and overwritten whenever one opens.
     * hitCountryNameApi refreshes whatever adapter this holds, and it stays null until the first
     * picker is shown.
     */
    private RecyclerView rv_dialog_list;
    /**
     * Filled by appending in hitCountryNameApi. While it is empty, tapping the country field
     * issues the request again.
     */
    private List<DialogListModel> countryList;
    /**
     * Replaced as a whole by hitCityApi, so it stays empty until a country is picked and its
     * cities come back.
     */
    private List<Data> cityList;
    private Dialog popUpDialogCity;
    /**
     * Set by the country picker; it is sent as the COUNTRY value and also passed to getCity.
     */
    private String selectedCountryId;
    /**
     * Matched in onActivityResult to recognise the dial code picker's result.
     */
    private int REQUEST_CODE_PICKER = 100;
    private String countryCodes;
    /**
     * Supplied by the starting screen under Constant.SIGNUP_PARAMS, which must already include
     * PASSWORD, since the success path reads it back from here.
     */
    private HashMap<String, String> signupParams;
    private String selectedCityId;
    /**
     * Kept outside the map so the registration callback can pass the same dial code plus number to
     * the next screen.
     */
    private String cellPhone;

    @BindView(R.id.activity_sign_up_add_info)
    CoordinatorLayout activitySignUpAddInfo;
    @BindView(R.id.tv_congrats)
    TextView tvCongrats;
    @BindView(R.id.checkbox_tandc)
    AppCompatCheckBox checkboxTandc;
    @BindView(R.id.tv_privacy_terms)
    CustomTextView tvPrivacyTerms;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_add_info_melmenix);

        ButterKnife.bind(this);

        initViews();


        // Offline start skips the request, and the list is fetched later when the country field is
        // tapped with an empty list.
        if (appUtils.isInternetOn(this)) {
            hitCountryNameApi();
        } else {
            appUtils.showSnakbar(activitySignUpAddInfo, getString(R.string.network_war));
        }
        signupParams = (HashMap<String, String>) getIntent().getSerializableExtra(Constant.SIGNUP_PARAMS);

    }

    /**
     * Sets the header and back arrow, starts both lists empty so size checks and adapters never
     * see null, and builds the tappable terms text.
     */
    private void initViews() {
        tvHeader.setText(getString(R.string.enter_add_info_melmenix));
        ivBack.setVisibility(View.VISIBLE);

        countryList = new ArrayList<>();
        cityList = new ArrayList<>();

        SpannableString spannableString = new SpannableString(getResources().getString(R.string.privacy_terms_melmenix));
        // Tapping the span opens PrivacyTermsActivity. updateDrawState keeps the default link
        // styling from super but replaces the link colour with gray.
        ClickableSpan termsClickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                Intent intent = new Intent(SignUpAddInfoActivity_Melmenix.this, PrivacyTermsActivity.class);
                startActivity(intent);
            }

            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(ContextCompat.getColor(SignUpAddInfoActivity_Melmenix.this, R.color.colorGray));
            }
        };
        // Characters 40-62 of the text are the clickable, bold terms link
        spannableString.setSpan(termsClickableSpan, 40, 62, 0);
        spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 40, 62, 0);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan.
        tvPrivacyTerms.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacyTerms.setText(spannableString);
        tvPrivacyTerms.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacyTerms.setText(spannableString);
    }

    /**
     * ButterKnife binds this one handler to nine views, so each case is chosen by view id. Tapping
     * the root layout only hides the keyboard.
     */
    @OnClick({R.id.iv_back, R.id.et_dob, R.id.et_country, R.id.et_city, R.id.btn_save_info,  R.id.et_id_emsn_city, R.id.activity_sign_up_add_info ,R.id.et_gender, R.id.tv_country_code})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.et_id_emsn_city:
                showExpeditionCityDialog();
                break;
            case R.id.btn_save_info:
                appUtils.hideKeyBoard(this);
                // Nothing is written to signupParams unless every field passes and the device is
                // online, so a failed attempt leaves the map unchanged.
                if (checkMandatoryField()) {
                    if (appUtils.isInternetOn(this)) {
                        signupParams.put(Constant.ID_CARD, etIdNo.getText().toString());
                        signupParams.put(Constant.EXPEDITION, etIdEmsnCity.getText().toString());
                        signupParams.put(Constant.COUNTRY, selectedCountryId);
                        signupParams.put(Constant.CITY, selectedCityId);
                        signupParams.put(Constant.DATE, etDob.getText().toString());
                        // The dial code text is joined directly to the typed digits: code text
                        // "+57" and number "3001234567" give "+573001234567".
                        signupParams.put(Constant.CELL_PHONE, tvCountryCode.getText().toString() + etPhNo.getText().toString());
                        cellPhone = tvCountryCode.getText().toString() + etPhNo.getText().toString();
                        hitSignupApi(signupParams);
                    } else {
                        appUtils.showSnakbar(activitySignUpAddInfo, getString(R.string.network_war));
                    }
                }
                break;
            case R.id.et_country:
                // With an empty list the request is started, but the picker below still opens at
                // once. It shows no rows until the response arrives and notifyDataSetChanged
                // refreshes it through rv_dialog_list.
                if (countryList.size() == 0) {
                    if (appUtils.isInternetOn(this)) {
                        hitCountryNameApi();
                    } else {
                        appUtils.showSnakbar(activitySignUpAddInfo, getString(R.string.network_war));
                    }
                }
                // The city text is cleared on every country tap. checkMandatoryField then rejects
                // the form until a city is picked again, even if the picker is dismissed without a
                // choice.
                etCity.setText("");
                showCountryNamePickerDialog();

                break;
            case R.id.et_city:
                // Shows whatever cityList holds at this moment, which is an empty list before any
                // city request has succeeded.
                showCityNamePickerDialog();
                break;
            case R.id.tv_country_code:
                // The chosen dial code comes back through onActivityResult.
                startActivityForResult(new Intent(SignUpAddInfoActivity_Melmenix.this, ContactCodePickerActivity.class), REQUEST_CODE_PICKER);
                break;
            case R.id.et_dob:
                appUtils.hideKeyBoard(this);
                appUtils.setDate(SignUpAddInfoActivity_Melmenix.this, etDob);
                break;
            case R.id.activity_sign_up_add_info:
                appUtils.hideKeyBoard(this);
                break;
            default:
                break;
        }
    }

    /**
     * Checks fields in a fixed order and shows a snackbar only for the first failure, then returns
     * false; it returns true only when every check passes. Only the expedition city is trimmed, so
     * a field holding only spaces counts as filled everywhere else.
     */
    private Boolean checkMandatoryField() {
        if (etIdNo.getText().length()==0) {
            appUtils.showSnakbar(activitySignUpAddInfo, getString(R.string.id_no_war));
        } else if(etIdEmsnCity.getText().toString().trim().length()==0){
            appUtils.showSnakbar(activitySignUpAddInfo, getString(R.string.expedtion_war));
        } else if (etCountry.getText().length()==0) {
            appUtils.showSnakbar(activitySignUpAddInfo, getString(R.string.country_war));
        } else if (etCity.getText().length()==0) {
            appUtils.showSnakbar(activitySignUpAddInfo, getString(R.string.city_war));
        } else if (etDob.getText().length()==0) {
            appUtils.showSnakbar(activitySignUpAddInfo, getString(R.string.dob_war));
        } else if (tvCountryCode.getText().toString().equalsIgnoreCase(getString(R.string.code))) {
            appUtils.showSnakbar(activitySignUpAddInfo, getString(R.string.country_code_war));
        } else if (etPhNo.getText().toString().length() == 0) {
            appUtils.showSnakbar(activitySignUpAddInfo, getResources().getString(R.string.ph_no_war));
        } else if (etPhNo.getText().toString().length() < Constant.PHONE_NO_DIGIT_LIMIT) {
            appUtils.showSnakbar(activitySignUpAddInfo, getResources().getString(R.string.ph_no_digit_war));
        } else if (!checkboxTandc.isChecked()) {
            appUtils.showSnakbar(activitySignUpAddInfo, getResources().getString(R.string.accept_tandc_melmenix));
        } else {
            return true;
        }
        return false;
    }

    /**
     * Fetches countries with the stored access token and parses the raw body by hand rather than
     * through a model class.
     */
    private void hitCountryNameApi() {
        appUtils.showProgressDialog(this,true);

        ApiInterface apiService = RestApi.createService(ApiInterface.class);
        Call<ResponseBody> call = apiService.getCountry(AppSharedPreference.getString(this, AppSharedPreference.PREF_KEY.ACCESS_TOKEN));

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                appUtils.hideProgressDialog();
                ResponseBody responseBody = response.body();
                try {
                    if (responseBody != null) {
                        String resp = response.body().string();
                        JSONObject jsonObject = new JSONObject(resp);

                        // When the error value equals EXPIRED_TOKEN, a new token is obtained first
                        // and the Runnable then runs this method again. Any other error value ends
                        // the call with no message.
                        if (jsonObject.has(Constant.ERROR)) {
                            if (jsonObject.optString(Constant.ERROR).equals(Constant.EXPIRED_TOKEN)) {
                                hitAccessTokenApi(SignUpAddInfoActivity_Melmenix.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        hitCountryNameApi();
                                    }
                                });
                            }
                        } else if (jsonObject.optBoolean(Constant.STATUS)) {
                            JSONArray dataArray = jsonObject.optJSONArray(Constant.DATA);

                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject obj = dataArray.optJSONObject(i);
                                countryList.add(new DialogListModel(obj.optString(Constant.ID), obj.optString(Constant.NAME)));
                            }
                            // Only needed when a picker is already open, so rows that arrive after
                            // the picker opened are drawn.
                            if (rv_dialog_list != null) {
                                rv_dialog_list.getAdapter().notifyDataSetChanged();
                            }
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                appUtils.hideProgressDialog();
                appUtils.showSnakbar(activitySignUpAddInfo, t.getMessage());
            }
        });

    }

    /**
     * Builds a new dialog on each call with a 0.5 dim behind it and a transparent window
     * background, so only the layout's own drawing shows. GenderListAdapter is reused here because
     * it takes the same DialogListModel list.
     */
    private void showCountryNamePickerDialog() {
        popUpDialog = new Dialog(this, R.style.DialogAnimationZoom);
        popUpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popUpDialog.setContentView(R.layout.dialog_list);
        popUpDialog.setCancelable(true);
        WindowManager.LayoutParams lp = popUpDialog.getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        popUpDialog.getWindow().setAttributes(lp);
        popUpDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        popUpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rv_dialog_list = popUpDialog.findViewById(R.id.rv_lists);
        rv_dialog_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        GenderListAdapter countryAdapter = new GenderListAdapter(this, countryList);
        rv_dialog_list.setAdapter(countryAdapter);

        countryAdapter.setClickListener(new RecyclerClickListener() {
            @Override
            public void onClick(View view, int position) {
                String countryName = countryList.get(position).getName();
                etCountry.setText(countryName);
                selectedCountryId = countryList.get(position).getId();
                // The city request is made only when online. The city list keeps its earlier
                // content otherwise.
                if (appUtils.isInternetOn(SignUpAddInfoActivity_Melmenix.this)) {
                    hitCityApi();
                }
                popUpDialog.dismiss();
            }
        });
        popUpDialog.show();
    }

    /**
     * Uses the typed CityModel call, so the converter does the parsing. cityList is replaced only
     * when the body exists and reports status true, and otherwise keeps its previous value.
     */
    private void hitCityApi() {
        appUtils.showProgressDialog(this,true);

        ApiInterface apiService = RestApi.createService(ApiInterface.class);
        Call<CityModel> call = apiService.getCity(selectedCountryId, AppSharedPreference.getString(this, AppSharedPreference.PREF_KEY.ACCESS_TOKEN));

        call.enqueue(new Callback<CityModel>() {
            @Override
            public void onResponse(Call<CityModel> call, Response<CityModel> response) {
                appUtils.hideProgressDialog();
                if (response.body() != null && response.body().getStatus()) {
                    // No adapter is notified. The new list is picked up the next time
                    // showCityNamePickerDialog builds its adapter from this field.
                    cityList = response.body().getData();
                }
            }

            @Override
            public void onFailure(Call<CityModel> call, Throwable t) {
                appUtils.hideProgressDialog();
                appUtils.showSnakbar(activitySignUpAddInfo, t.getMessage());
            }
        });

    }

    /**
     * Same dialog setup as the country picker, but the rows come from cityList through
     * CountryCityAdapter.
     */
    private void showCityNamePickerDialog() {
        popUpDialogCity = new Dialog(this, R.style.DialogAnimationZoom);
        popUpDialogCity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popUpDialogCity.setContentView(R.layout.dialog_list);
        popUpDialogCity.setCancelable(true);
        WindowManager.LayoutParams lp = popUpDialogCity.getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        popUpDialogCity.getWindow().setAttributes(lp);
        popUpDialogCity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        popUpDialogCity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rv_dialog_list = popUpDialogCity.findViewById(R.id.rv_lists);
        rv_dialog_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        CountryCityAdapter cityAdapter = new CountryCityAdapter(this, cityList);
        rv_dialog_list.setAdapter(cityAdapter);

        cityAdapter.setClickListener(new RecyclerClickListener() {
            @Override
            public void onClick(View view, int position) {
                String cityName = cityList.get(position).getName();
                etCity.setText(cityName);
                selectedCityId = cityList.get(position).getId();
                popUpDialogCity.dismiss();
                // Focus moves to the phone field, the next input after the city.
                etPhNo.requestFocus();
            }
        });
        popUpDialogCity.show();
    }


    /**
     * Ids are the array positions as strings, so the first city gets "0". Only the name is used,
     * because it is written into the field and later sent as EXPEDITION.
     */
    private void showExpeditionCityDialog() {
        String[] city = getResources().getStringArray(R.array.expedition_city);
        expeditionCityList = new ArrayList<>();
        int i=0;
        for(String cityName:city){
            expeditionCityList.add(new DialogListModel(String.valueOf(i),cityName));
            i++;
        }
        // A local final dialog instead of a field lets the item listener dismiss this exact
        // instance.
        final Dialog popUpExpCity = new Dialog(this,R.style.DialogAnimationZoom);
        popUpExpCity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popUpExpCity.setContentView(R.layout.dialog_list);
        popUpExpCity.setCancelable(true);
        WindowManager.LayoutParams lp = popUpExpCity.getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        popUpExpCity.getWindow().setAttributes(lp);
        popUpExpCity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        popUpExpCity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rv_dialog_list = popUpExpCity.findViewById(R.id.rv_lists);
        rv_dialog_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        GenderListAdapter expCityAdapter = new GenderListAdapter(this, expeditionCityList);
        rv_dialog_list.setAdapter(expCityAdapter);

        expCityAdapter.setClickListener(new RecyclerClickListener() {
            @Override
            public void onClick(View view, int position) {
                String expCityName = expeditionCityList.get(position).getName();
                etIdEmsnCity.setText(expCityName);
                popUpExpCity.dismiss();
            }
        });
        popUpExpCity.show();
    }
    /**
     * Posts the full map, which now holds values from both sign-up screens.
     */
    private void hitSignupApi(HashMap<String, String> signupParams) {
        appUtils.showProgressDialog(this,false);
        ApiInterface apiService = RestApi.createService(ApiInterface.class);
        Call<ResponseBody> call= apiService.registerUser(signupParams);

        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                appUtils.hideProgressDialog();
                // Retrofit fills errorBody only for unsuccessful HTTP codes, in which case body is
                // null, so this branch and the one below never both run. An ERROR key or a false
                // STATUS shows the server's MESSAGE.
                if (response.errorBody()!=null) {
                    try {
                        String resp = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(resp);

                        if(jsonObject.has(Constant.ERROR)){
                            appUtils.showSnakbar(activitySignUpAddInfo, jsonObject.optString(Constant.MESSAGE));
                        }else if(jsonObject.has(Constant.STATUS)){
                            if(!jsonObject.optBoolean(Constant.STATUS)) {
                                appUtils.showSnakbar(activitySignUpAddInfo, jsonObject.optString(Constant.MESSAGE));
                            }
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }

                // On a successful code with STATUS true, the ID number becomes the username and is
                // stored under CI along with the password under PASS, before the next screen
                // opens.
                if (response.body()!=null) {
                    try {
                        String resp = response.body().string();
                        JSONObject jsonObject = new JSONObject(resp);

                        if(jsonObject.optBoolean(Constant.STATUS)){
                            String message = jsonObject.optString(Constant.MESSAGE);
                            appUtils.showSnakbar(activitySignUpAddInfo, message);

                            Intent intent = new Intent(SignUpAddInfoActivity_Melmenix.this, PhoneValidationActivity.class);
                            intent.putExtra("cell_phone",cellPhone);
                            intent.putExtra(Constant.USERNAME,etIdNo.getText().toString());
                            intent.putExtra(Constant.PASSWORD,signupParams.get(Constant.PASSWORD));
                            AppSharedPreference.putString(getApplicationContext(),AppSharedPreference.PREF_KEY.CI, etIdNo.getText().toString());
                            AppSharedPreference.putString(getApplicationContext(),AppSharedPreference.PREF_KEY.PASS, signupParams.get(Constant.PASSWORD));

                            // getString throws JSONException when "Pin" is absent. The catch below
                            // then logs it, and neither the next screen nor the token update runs,
                            // although CI and PASS are already saved.
                            intent.putExtra(Constant.PIN,jsonObject.getString("Pin"));

                            startActivity(intent);
                            // Runs after the preferences write above because it reads CI as the
                            // user id. This activity is not finished, so the callback still runs
                            // after the next screen starts.
                            hitUpdateDeviceTokenApi();
                        }

                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                appUtils.hideProgressDialog();
                appUtils.showSnakbar(activitySignUpAddInfo, t.getMessage());
            }
        });
    }

    /**
     * Builds the token update map with the user-specific access token, the ID number stored under
     * CI, the device type and the Firebase push token. CLIENT_ID is added only when the
     * status_application string equals "4".
     */
    public void hitUpdateDeviceTokenApi() {
        HashMap<String, String > refParamsMap = new HashMap<>();
        refParamsMap.put(Constant.GRANT_TYPE,"password");

        switch (getResources().getString(R.string.status_application)){
            case "4":
                refParamsMap.put(Constant.CLIENT_ID,"MelmenixAppUser");
                break;
        }
        refParamsMap.put(Constant.ACCESS_TOKEN, AppSharedPreference.getString(this, AppSharedPreference.PREF_KEY.USER_SPECIFIC_ACCESS_TOKEN));
        refParamsMap.put(Constant.USER_ID, AppSharedPreference.getString(this, AppSharedPreference.PREF_KEY.CI));
        refParamsMap.put(Constant.DEVICE_TYPE,Constant.ANDROID);
        refParamsMap.put(Constant.DEVICE_TOKEN, FirebaseInstanceId.getInstance().getToken());

        ApiInterface apiService = RestApi.createService(ApiInterface.class);
        Call<ResponseBody> call = apiService.updateDeviceToken(refParamsMap);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.errorBody()!=null) {
                    try {
                        String resp = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(resp);

                        jsonObject.has(Constant.ERROR);
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (response.body()!=null) {
                    try {
                        String resp = response.body().string();
                        JSONObject jsonObject = new JSONObject(resp);

                        if(jsonObject.has(Constant.STATUS)) {
                            if (jsonObject.get(Constant.STATUS) != null) {
                                jsonObject.get(Constant.STATUS).equals(true);
                            }
                        }

                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });

    }


    /**
     * Only a RESULT_OK reply to REQUEST_CODE_PICKER is handled. The chosen code replaces the
     * placeholder text that checkMandatoryField checks for, and focus moves to the number field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICKER && resultCode == RESULT_OK) {
            {
                if (data != null)
                    tvCountryCode.setText(data.getStringExtra(Constant.CODE));

            }
            etPhNo.requestFocus();
        }
        // Passed on for every request code so the base class still receives results it started.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
