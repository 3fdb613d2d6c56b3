/*
 * Hosts the main screen: it checks for a stored CI value, swaps fragments into one container, and
 * keeps the toolbar header, icons and logo in step with the fragment being shown. Most UI branches
 * run only when the status_application string resource is "4". Toolbar taps go through onClick,
 * which opens help, passes the second icon to an account-details listener, dials a support number
 * fetched from the server, or opens history, depending on the current fragment. onBackPressed
 * undoes the toolbar changes each push made, guided by two 1/2 flags set by the account-details
 * and help pushes. A receiver registered in onCreate shows a PIN dialog whenever a MOSTRAR_DIALOG
 * broadcast arrives.
 */
package com.melmenix.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melmenix.R;
import com.melmenix.constants.Constant;
import com.melmenix.customviews.CustomTextView;
import com.melmenix.fragments.AccountDetailsFragment;
import com.melmenix.fragments.HelpFragment;
import com.melmenix.fragments.HistoryFragment_Melmenix;
import com.melmenix.fragments.HomeFragment_Melmenix;
import com.melmenix.fragments.QuestionsFragment;
import com.melmenix.interfaces.OnToolbarItemClickListener;
import com.melmenix.network.ApiInterface;
import com.melmenix.network.RestApi;
import com.melmenix.services.IntentServicePIN;
import com.melmenix.utilities.AppSharedPreference;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity {

    /**
     * Static flag, set to true each time empezarServicio starts the PIN service; because it is
     * public and static, it is shared by every instance and readable from other classes.
     */
    public static Boolean ACTIVO = true;
    /**
     * The one container used by every replace transaction and every findFragmentById lookup here;
     * the toolbar logic decides what to show from the fragment found in it.
     */
    private int FRAGMENT_CONTAINER = R.id.main_fragment_container;

    @BindView(R.id.activity_main)
    RelativeLayout activityMain;
    @BindView(R.id.tv_header)
    CustomTextView tvHeader;
    @BindView(R.id.iv_info)
    ImageView ivFirst;
    @BindView(R.id.iv_call)
    ImageView ivSecond;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_logo_main_point)
    ImageView ImageactivityMain;
    /**
     * Set from outside through setOnToolbarItemClickListener; onClick calls it only while
     * AccountDetailsFragment is current, and skips it when it is null.
     */
    private OnToolbarItemClickListener onToolbarItemClickListener;
    /**
     * Balance string that pushHistoryFragment passes to the history fragment under "balance_key";
     * it stays null until setTotalBalance is called.
     */
    private String totalBalance;
    /**
     * True only during the 2000 ms after a first back press on the home fragment; a second press
     * in that window lets the activity close.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Holds 2 after pushAccountDetailsFragment and 1 otherwise; onBackPressed resets it to 1 after
     * each back press in the "4" branch.
     */
    private int Fragment_detail_option = 1;
    /**
     * Set to 2 by pushHelpFragment only when help was opened while the detail flag was 2, so back
     * from help can tell it is returning to account details and keep the logo hidden.
     */
    private int Fragment_help_option = 1;
    /**
     * Stays null if onCreate sends the user back to login, which is why onDestroy checks it before
     * unregistering.
     */
    private broadCastReceiver receiver;

    public void setOnToolbarItemClickListener(OnToolbarItemClickListener onToolbarItemClickListener) {
        this.onToolbarItemClickListener = onToolbarItemClickListener;
    }


    public void setTotalBalance(String totalBalance) {
        this.totalBalance = totalBalance;
    }

    /**
     * Sets ACTIVO before the service starts, so the flag is already true when the service begins
     * running.
     */
    private void empezarServicio() {
        ACTIVO = true;

        final Intent abrirServicio = new Intent(this, IntentServicePIN.class);
        startService(abrirServicio);
    }

    /**
     * Returns false, after a long toast asking the user to sign in again, when no CI value is
     * stored in shared preferences; an empty string still counts as present.
     */
    private boolean verificarSiExisteCi() {
        final String ci = AppSharedPreference.getString(getApplicationContext(), AppSharedPreference.PREF_KEY.CI);
        if (ci == null) {
            Toast.makeText(getApplicationContext(), "Porfavor vuelve a iniciar sesion, hemos mejorado nuestro servicio. Gracias por su comprension", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In case "4", the code falls through into default on purpose when the CI check passes, so
        // the binding and setup steps below run for both paths. A missing CI opens LoginActivity,
        // finishes this activity and breaks before the views are bound.
        switch (getResources().getString(R.string.status_application)) {

            case "4":   /* Aplicacion Melmenix*/

                setContentView(R.layout.activity_main_melmenix);
                if (!verificarSiExisteCi()) {
                    Intent volverAlogin = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(volverAlogin);
                    finish();
                    break;
                }

            default:

                // Binding has to happen before initialSetup and pushHomeFragment, because both use
                // the bound toolbar views.
                ButterKnife.bind(this);
                AppSharedPreference.putBoolean(this, AppSharedPreference.PREF_KEY.IS_LOGIN, true);
                initialSetup();
                pushHomeFragment();
                IntentFilter filter = new IntentFilter();
                filter.addAction("MOSTRAR_DIALOG");
                receiver = new broadCastReceiver();
                // On Android 13 and later, the receiver is registered as not exported, so
                // broadcasts from other apps do not reach it; older versions use the two-argument
                // form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(receiver, filter);
                }
                empezarServicio();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Makes both toolbar icons and the back arrow visible. In status "4" it sets the info and
     * history icons, and the history icon's content description matches what onClick does for it
     * on the home fragment.
     */
    private void initialSetup() {

        ivFirst.setVisibility(View.VISIBLE);
        ivSecond.setVisibility(View.VISIBLE);
        switch (getResources().getString(R.string.status_application)) {

            case "4":  /* Aplicacion Melmenix*/

                ivFirst.setImageResource(R.drawable.ic_nav_info_melmenix);
                ivSecond.setImageResource(R.drawable.ic_history_melmenix_24dp);
                ivSecond.setContentDescription(getString(R.string.history));
                break;

        }

        ivBack.setVisibility(View.VISIBLE);
    }

    public void changeHeaderTitle(String title) {
        tvHeader.setText(title);
    }

    public void changeImage(int image) {
        ivSecond.setImageResource(image);
    }

    /**
     * Brings the toolbar back to its home state: info and history icons, an empty header in status
     * "4", and no back arrow.
     */
    public void setHomeToolbar() {
        ivFirst.setVisibility(View.VISIBLE);
        ivSecond.setVisibility(View.VISIBLE);

        switch (getResources().getString(R.string.status_application)) {
            case "4": /* Aplicacion Melmenix*/
                ivFirst.setImageResource(R.drawable.ic_nav_info_melmenix);
                ivSecond.setImageResource(R.drawable.ic_history_melmenix_24dp);
                ivSecond.setContentDescription(getString(R.string.history));
                tvHeader.setText("");
                break;
        }
        ivBack.setVisibility(View.GONE);
    }

    public void hideBackButton() {
        ivBack.setVisibility(View.GONE);
    }

    /**
     * Fetches the support phone number with the stored access token and opens the dialer on it. If
     * the server reports an expired token, it refreshes the token through hitAccessTokenApi and
     * then calls itself again; any other error object is ignored without a message.
     */
    private void hitSupportPhoneApi() {
        appUtils.showProgressDialog(this, true);
        ApiInterface apiInterface = RestApi.createService(ApiInterface.class);

        Call<ResponseBody> call = apiInterface.getSupportPhone(AppSharedPreference.getString(this, AppSharedPreference.PREF_KEY.ACCESS_TOKEN));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                appUtils.hideProgressDialog();
                // A null body, such as on an HTTP error response, only hides the progress dialog
                // and shows nothing.
                if (response.body() != null) {
                    try {
                        String resp = response.body().string();
                        JSONObject jsonObject = new JSONObject(resp);
                        if (jsonObject.has(Constant.ERROR)) {
                            if (jsonObject.optString(Constant.ERROR).equals(Constant.EXPIRED_TOKEN)) {
                                hitAccessTokenApi(MainActivity.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        hitSupportPhoneApi();
                                    }
                                });
                            }
                        } else if (jsonObject.optBoolean(Constant.STATUS)) {
                            // For example, a Phone value of 123 produces the URI tel:123;
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call.
                            String phoneNumber = jsonObject.optString("Phone");

                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + phoneNumber));
                            startActivity(intent);
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        appUtils.showToast(MainActivity.this, getString(R.string.txt_something_went_wrong));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                appUtils.hideProgressDialog();
                appUtils.showToast(MainActivity.this, t.getMessage());
            }
        });
    }

    /**
     * Replaces the container without adding to the back stack and tags the fragment with its class
     * string, so the home fragment sits at the bottom of the stack.
     */
    public void pushHomeFragment() {

        switch (getResources().getString(R.string.status_application)) {

            case "4":  /* Aplicacion Melmenix*/
                ivSecond.setImageResource(R.drawable.ic_history_melmenix_24dp);
                ivSecond.setContentDescription(getString(R.string.history));
                getSupportFragmentManager().beginTransaction().replace(FRAGMENT_CONTAINER, new HomeFragment_Melmenix(), HomeFragment_Melmenix.class.toString()).commit();
                break;
        }

    }

    /**
     * Marks the detail flag as 2 so that a later help push and its back press know they started
     * from account details. In status "4", it turns the second icon into an edit button and hides
     * the logo.
     */
    public void pushAccountDetailsFragment() {

        Fragment_detail_option = 2;
        tvHeader.setText(getString(R.string.accnt_details));
        ivBack.setVisibility(View.VISIBLE);

        switch (getResources().getString(R.string.status_application)) {

            case "4":   /* Aplicacion Melmenix*/

                ivSecond.setImageResource(R.drawable.ic_edit_white_24dp_melmenix);
                ivSecond.setContentDescription(getString(R.string.edit));
                ImageactivityMain.setVisibility(View.GONE);
                activityMain.setScrollContainer(true);

                break;
        }

        getSupportFragmentManager().beginTransaction().replace(FRAGMENT_CONTAINER, new AccountDetailsFragment()).addToBackStack(null).commit();
    }

    /**
     * Copies the detail flag into the help flag (2 only if account details was opened first)
     * before replacing the fragment; onBackPressed reads both flags when leaving help.
     */
    public void pushHelpFragment() {

        if (Fragment_detail_option == 2) {
            Fragment_help_option = 2;
        } else {
            Fragment_help_option = 1;
        }
        tvHeader.setText(getString(R.string.help));
        ivBack.setVisibility(View.VISIBLE);
        ivFirst.setVisibility(View.GONE);

        switch (getResources().getString(R.string.status_application)) {

            case "4":   /* Aplicacion Melmenix*/

                ImageactivityMain.setVisibility(View.GONE);
                ivSecond.setImageResource(R.drawable.ic_nav_call_melmenix);
                ivSecond.setContentDescription(getString(R.string.call));

                break;
        }


        getSupportFragmentManager().beginTransaction().replace(FRAGMENT_CONTAINER, new HelpFragment()).addToBackStack(null).commit();
    }

    /**
     * Hides both toolbar icons for the question view; onBackPressed shows the second icon again
     * when leaving QuestionsFragment.
     */
    public void pushQuestionsFragment(String question, String answer) {
        tvHeader.setText(getString(R.string.help));
        ivFirst.setVisibility(View.GONE);
        ivSecond.setVisibility(View.GONE);

        switch (getResources().getString(R.string.status_application)) {
            case "4":  /* Aplicacion Melmenix*/
                ImageactivityMain.setVisibility(View.GONE);
                break;
        }

        getSupportFragmentManager().beginTransaction().replace(FRAGMENT_CONTAINER, QuestionsFragment.newInstance(question, answer)).addToBackStack(null).commit();
    }

    /**
     * Shows both icons and sets the account-details title, then calls popBackStack once per entry
     * counted at each loop check.
     */
    private void removeAllFromBackStack() {
        ivFirst.setVisibility(View.VISIBLE);
        ivSecond.setVisibility(View.VISIBLE);
        tvHeader.setText(getString(R.string.accnt_details));
        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * The iv_call view is a multi-purpose second icon: edit on account details, call on history
     * and help, and history on home, matching the icons set by each push method.
     */
    @OnClick({R.id.iv_info, R.id.iv_back, R.id.iv_call})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_info:
                pushHelpFragment();
                break;
            case R.id.iv_call:
                Fragment fragment = getSupportFragmentManager().findFragmentById(FRAGMENT_CONTAINER);
                // Account details gets the icon through the listener, so the fragment can handle
                // the edit tap itself.
                if (fragment instanceof AccountDetailsFragment && onToolbarItemClickListener != null) {
                    onToolbarItemClickListener.onToolbarItemClicked(ivSecond);
                }

                if (fragment instanceof HistoryFragment_Melmenix || fragment instanceof HelpFragment) {
                    // The support call is made only when appUtils reports a connection; otherwise
                    // a snackbar on the root layout warns the user.
                    if (appUtils.isInternetOn(this)) {

                        hitSupportPhoneApi();
                    } else {
                        appUtils.showSnakbar(activityMain, getString(R.string.network_war));
                    }

                } else {

                    switch (getResources().getString(R.string.status_application)) {

                        case "4":  /* Aplicacion Melmenix*/

                            if (fragment instanceof HomeFragment_Melmenix) {
                                pushHistoryFragment();
                            }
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
     * Switches the second icon to the call action and shows the logo. The balance is passed only
     * if setTotalBalance supplied one, but an arguments bundle is attached either way.
     */
    private void pushHistoryFragment() {
        Fragment f = null;

        switch (getResources().getString(R.string.status_application)) {

            case "4":   /* Aplicacion Melmenix*/

                tvHeader.setText("");
                ivBack.setVisibility(View.VISIBLE);
                ivFirst.setVisibility(View.GONE);
                ivSecond.setImageResource(R.drawable.ic_nav_call_melmenix);
                ivSecond.setContentDescription(getString(R.string.call));
                ImageactivityMain.setVisibility(View.VISIBLE);
                f = new HistoryFragment_Melmenix();
                break;

        }

        Bundle bundle = new Bundle();
        if (totalBalance != null)
            bundle.putString("balance_key", totalBalance);
        f.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(FRAGMENT_CONTAINER, f).addToBackStack(null).commit();
    }

    /**
     * Hides the keyboard first, then chooses what to restore from the fragment that is still
     * current, before any pop happens. Every status-"4" path ends by resetting both option flags
     * to 1.
     */
    @Override
    public void onBackPressed() {
        appUtils.hideKeyBoard(this);
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(FRAGMENT_CONTAINER);
        switch (getResources().getString(R.string.status_application)) {

            case "4": /* Aplicacion Melmenix*/

                ImageactivityMain.setVisibility(View.VISIBLE);
                if (currentFragment instanceof QuestionsFragment) {
                    ivSecond.setVisibility(View.VISIBLE);
                    ImageactivityMain.setVisibility(View.GONE);
                    super.onBackPressed();

                } else if (currentFragment instanceof HelpFragment) {
                    ImageactivityMain.setVisibility(View.GONE);
                    ivFirst.setVisibility(View.VISIBLE);
                    ivSecond.setVisibility(View.VISIBLE);

                    // Both flags are 2 only when help was opened from account details, so the logo
                    // stays hidden on return; in any other case the flags are reset and the logo
                    // comes back.
                    if (Fragment_detail_option == 2 && Fragment_help_option == 2) {
                        ImageactivityMain.setVisibility(View.GONE);
                    } else {
                        Fragment_help_option = 1;
                        Fragment_detail_option = 1;
                        ImageactivityMain.setVisibility(View.VISIBLE);
                    }
                    super.onBackPressed();

                } else if (currentFragment instanceof AccountDetailsFragment && ((AccountDetailsFragment) currentFragment).getCurrentMode() == 1) {
                    // leave edit mode and return to the profile view
                    ((AccountDetailsFragment) currentFragment).switchProfileView(0);
                    ImageactivityMain.setVisibility(View.GONE);

                } else if (currentFragment instanceof HomeFragment_Melmenix) {
                    ImageactivityMain.setVisibility(View.VISIBLE);
                    // Sets the container height to the display height minus 120 pixels each time
                    // back is pressed on home.
                    Display display = getWindowManager().getDefaultDisplay();
                    FrameLayout frame_main = findViewById(R.id.main_fragment_container);
                    frame_main.getLayoutParams().height = display.getHeight() - 120;
                    // Worked case: first press sets the flag and shows the toast; a second press
                    // within 2000 ms calls super and leaves; after 2000 ms, the posted runnable
                    // clears the flag and the next press starts the cycle again.
                    if (doubleBackToExitPressedOnce) {
                        super.onBackPressed();
                    } else {
                        doubleBackToExitPressedOnce = true;
                        Toast.makeText(this, getString(R.string.click_again_exit), Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doubleBackToExitPressedOnce = false;
                            }
                        }, 2000);
                    }
                } else {
                    ImageactivityMain.setVisibility(View.VISIBLE);
                    super.onBackPressed();
                }
                Fragment_help_option = 1;
                Fragment_detail_option = 1;
                break;
        }

    }

    /**
     * Inner, non-static receiver, so it can inflate the dialog with the activity's layout
     * inflater; it is registered for MOSTRAR_DIALOG only.
     */
    public class broadCastReceiver extends BroadcastReceiver {

        /**
         * Created when the receiver is constructed during onCreate, so it posts to the main
         * thread's looper.
         */
        Handler handler = new Handler();

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals("MOSTRAR_DIALOG")) {
                // The pin extra is shown as given; if it is absent, the text view gets null and
                // shows an empty field.
                String pin = intent.getStringExtra("pin");
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                View alertDialogView = getLayoutInflater().inflate(R.layout.stellera_dialog_mostrar_pin, null);
                TextView tvPin = alertDialogView.findViewById(R.id.tvpin);
                tvPin.setText(pin);
                alertDialogBuilder.setView(alertDialogView);
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
                final AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                // close the PIN dialog automatically after ten seconds
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Calling cancel after the user has already pressed OK acts on a dismissed
                        // dialog, which AlertDialog tolerates.
                        alertDialog.cancel();
                    }
                }, 10000);
            }

        }

    }
}
