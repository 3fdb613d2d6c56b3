/*
 * Runs a sign-up screen that checks first name, last name, email and password, then passes them to
 * SignUpAddInfoActivity_Melmenix in a map extra rather than sending them anywhere itself. onCreate
 * picks the layout from the status_application string resource, binds the views and creates the
 * map. onClick runs checkMandatoryField before filling the map and reads the access token from
 * AppSharedPreference at that moment. The layout, the checks and the hand-off each act only when
 * status_application is "4".
 */
package com.melmenix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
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
import com.melmenix.utilities.AppSharedPreference;

import java.util.HashMap;

public class SignUpActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_header)
    TextView tvHeader;
    @BindView(R.id.et_fname)
    EditText etFname;
    @BindView(R.id.et_lname)
    EditText etLname;
    /**
     * The view bound to et_id_no holds the email; its text is validated as an address and sent
     * under Constant.EMAIL.
     */
    @BindView(R.id.et_id_no)
    EditText etEmail;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.activity_sign_up)
    RelativeLayout activitySignUp;

    /**
     * Created once in initViews and reused on every successful tap, so repeated taps overwrite the
     * same six keys instead of adding new ones.
     */
    private HashMap<String, String> signupParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switch (getResources().getString(R.string.status_application)) {
            case "4":
                setContentView(R.layout.activity_sign_up_melmenix);
                break;
        }
        // Binding looks views up in the layout set just above, so it has to run after
        // setContentView.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        tvHeader.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        signupParams = new HashMap<>();
    }

    @OnClick({R.id.activity_sign_up, R.id.btn_signup, R.id.iv_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_sign_up:
                // A tap on the root layout only closes the keyboard.
                appUtils.hideKeyBoard(SignUpActivity.this);
                break;
            case R.id.btn_signup:
                appUtils.hideKeyBoard(SignUpActivity.this);
                // Values are read untrimmed here, so the names keep any surrounding spaces that
                // checkMandatoryField ignores when it tests for emptiness.
                if (checkMandatoryField()) {
                    signupParams.put(Constant.ACCESS_TOKEN, AppSharedPreference.getString(this, AppSharedPreference.PREF_KEY.ACCESS_TOKEN));
                    signupParams.put(Constant.TYPE, Constant.ANDROID);
                    signupParams.put(Constant.NAME, etFname.getText().toString());
                    signupParams.put(Constant.EMAIL, etEmail.getText().toString());
                    signupParams.put(Constant.PASSWORD, etPassword.getText().toString());
                    signupParams.put(Constant.LAST_NAME_FATHER, etLname.getText().toString());

                    switch (getResources().getString(R.string.status_application)) {
                        case "4":

                            Intent intent_itacamba = new Intent(SignUpActivity.this, SignUpAddInfoActivity_Melmenix.class);

                            // HashMap is Serializable, so the whole map travels as a single extra
                            // for the next screen to read back.
                            intent_itacamba.putExtra(Constant.SIGNUP_PARAMS, signupParams);
                            startActivity(intent_itacamba);
                            break;
                    }

                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;

        }
    }

    /**
     * Shows at most one snackbar, for the first check that fails in order, and returns true only
     * when every check passes. For example, the password "abc12" passes the empty and space tests
     * but fails the length test because 5 < 6.
     */
    private Boolean checkMandatoryField() {
        switch (getResources().getString(R.string.status_application)) {
            case "4":
                if (etFname.getText().toString().trim().length() == 0) {
                    appUtils.showSnakbar(activitySignUp, getString(R.string.fname_war_melmenix));
                } else if (etLname.getText().toString().trim().length() == 0) {
                    appUtils.showSnakbar(activitySignUp, getString(R.string.lname_war_melmenix));
                } else if (etEmail.getText().length() == 0) {
                    appUtils.showSnakbar(activitySignUp, getString(R.string.email_war_melmenix));
                } else if (etEmail.getText().toString().contains(" ")) {
                    appUtils.showSnakbar(activitySignUp, getString(R.string.email_spaces_war_melmenix));
                } else if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.getText().toString()).matches()) {
                    appUtils.showSnakbar(activitySignUp, getString(R.string.valid_email_war_melmenix));
                } else if (etPassword.getText().length() == 0) {
                    appUtils.showSnakbar(activitySignUp, getString(R.string.pwd_war_melmenix));
                } else if (etPassword.getText().toString().contains(" ")) {
                    appUtils.showSnakbar(activitySignUp, getString(R.string.pwd_spaces_war_melmenix));
                } else if (etPassword.getText().length() < 6) {
                    appUtils.showSnakbar(activitySignUp, getString(R.string.pwd_six_digit_war_melmenix));
                } else return true;
                break;
        }
        return false;
    }
}
