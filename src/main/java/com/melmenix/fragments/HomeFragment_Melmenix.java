/*
 * Shows the home screen. Two tabs swap a new child fragment into a container, a header shows the
 * offers count and the cash balance from the server, and a slider opens RedemptionActivity when
 * the balance is positive. onCreateView must run first, because it binds the views and sets
 * mActivity and appUtils, which every other method uses. Each Retrofit call reads a token from
 * shared preferences. On an expired-token error it asks MainActivity to get a new token and then
 * repeats itself. The customer call and setTotalCompanyBalance both write myStellarBalance, and
 * the swipe handler reads it. The redemption path runs from the balance call to the convert alert,
 * then the redemption call, then the confirmation banner.
 */
package com.melmenix.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.melmenix.R;
import com.melmenix.activities.MainActivity;
import com.melmenix.activities.RedemptionActivity;
import com.melmenix.constants.Constant;
import com.melmenix.customviews.CustomTextView;
import com.melmenix.network.ApiInterface;
import com.melmenix.network.RestApi;
import com.melmenix.utilities.AppSharedPreference;
import com.melmenix.utilities.AppUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Several methods cast the host to MainActivity, so this fragment only works inside that activity.
 */
public class HomeFragment_Melmenix extends Fragment {
    /**
     * ButterKnife fills these views in onCreateView and they are null before that, so no method
     * that touches them may run earlier.
     */
    @BindView(R.id.fl_fragment_container)
    FrameLayout flFragmentContainer;
    @BindView(R.id.tv_my_cards)
    CustomTextView tvMyCards;
    @BindView(R.id.tv_offers)
    CustomTextView tvOffers;
    @BindView(R.id.rl_my_cards)
    RelativeLayout rlMyCards;
    @BindView(R.id.rl_offers)
    RelativeLayout rlOffers;
    @BindView(R.id.ll_tabs)
    LinearLayout llTabs;
    @BindView(R.id.tv_account)
    CustomTextView tvAccount;
    @BindView(R.id.tv_offers_no)
    CustomTextView tvOffersNo;
    @BindView(R.id.rl_bottom_layout)
    RelativeLayout rlBottomLayout;
    private Activity mActivity;
    private String urbalance;
    /**
     * True only after a release that snapped the arrow to the right end. resetSwipeButton and a
     * release short of the middle clear it.
     */
    private Boolean isSwiped = false;
    private double totalCompanyBalance = 0;
    /**
     * Gap between the arrow's x and the finger's raw x at touch-down. Adding it to later raw x
     * values keeps the arrow under the same point of the finger instead of jumping its left edge
     * to the finger.
     */
    private float dx;
    @BindView(R.id.ib_swipe_arrow)
    ImageButton ibSwipeArrow;
    @BindView(R.id.tv_swipe_to_redeem)
    CustomTextView tvSwipeToRedeem;
    @BindView(R.id.rl_swipe)
    RelativeLayout rlSwipe;

    /**
     * Ids that switchFragment accepts; any other value only resets the tab text colours.
     */
    private final int MYCARDS_FRAGMENT = 0;
    private final int OFFERS_FRAGMENT = 1;
    /**
     * Prefix for the balance text, including its trailing space.
     */
    private String currencySign = "Bs ";
    /**
     * Balance that allows or blocks redemption. Each successful customer response and each call to
     * setTotalCompanyBalance overwrite it; it starts at 0, so swiping before any data arrives
     * shows the warning.
     */
    private double myStellarBalance = 0;
    private AppUtils appUtils;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_melmenix, container, false);
        ButterKnife.bind(this, view);
        // mActivity must be set before switchFragment, which needs it to resolve colours. appUtils
        // must be set before hitOffersCountAndBalance.
        mActivity = getActivity();
        appUtils = AppUtils.getInstance();
        switchFragment(MYCARDS_FRAGMENT);
        hitOffersCountAndBalance();
        swipeAction();
        return view;
    }

    private void switchFragment(int id) {
        // Both texts are reset first, so only the chosen tab ends up with the selected colour.
        tvMyCards.setTextColor(ContextCompat.getColor(mActivity, R.color.tabUnSelectedColor));
        tvOffers.setTextColor(ContextCompat.getColor(mActivity, R.color.tabUnSelectedColor));
        switch (id) {
            case MYCARDS_FRAGMENT:
                rlMyCards.setBackgroundColor(Color.parseColor("#ffffff"));
                rlOffers.setBackgroundColor(Color.parseColor("#4a4a4a"));
                tvMyCards.setTextColor(ContextCompat.getColor(mActivity, R.color.tabSelectedColor_Melmenix));
                tvOffers.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
                Fragment fragment = new MyCardsFragment();
                // replace removes the current child and commits a new instance every time, even
                // when the same tab is chosen again.
                getChildFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, fragment).commit();
                break;

            case OFFERS_FRAGMENT:
                tvOffers.setTextColor(ContextCompat.getColor(mActivity, R.color.tabSelectedColor_Melmenix));
                tvMyCards.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
                rlOffers.setBackgroundColor(Color.parseColor("#ffffff"));
                rlMyCards.setBackgroundColor(Color.parseColor("#4a4a4a"));
                fragment = new OffersFragment();
                getChildFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, fragment).commit();
                break;
        }
    }

    private void hitOffersCountAndBalance() {
        // When offline, both requests are skipped without a message. onResume shows the warning
        // for the balance request.
        if (appUtils.isInternetOn(mActivity)) {
            hitGetOffersApi();
            hitGetCustomerApi();
        }
    }

    @OnClick({R.id.rl_my_cards, R.id.rl_offers, R.id.tv_account})
    @Optional
    public void onClick(View view) {
        // Finds the child now shown, so a tab tap can be ignored while that child reports it is
        // refreshing.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fl_fragment_container);
        Log.d("boton", String.valueOf(view.getId()));
        switch (view.getId()) {
            case R.id.rl_my_cards:
                // A tap during a refresh is dropped, not queued. The user must tap again once the
                // refresh ends.
                if ((fragment instanceof OffersFragment && ((OffersFragment) fragment).isRefreshing()) || (fragment instanceof MyCardsFragment && ((MyCardsFragment) fragment).isRefreshing())) {
                    return;
                }
                switchFragment(MYCARDS_FRAGMENT);
                break;

            case R.id.rl_offers:
                if ((fragment instanceof MyCardsFragment && ((MyCardsFragment) fragment).isRefreshing()) || (fragment instanceof OffersFragment && ((OffersFragment) fragment).isRefreshing())) {
                    return;
                }
                switchFragment(OFFERS_FRAGMENT);
                break;

            case R.id.tv_account:
                ((MainActivity) mActivity).pushAccountDetailsFragment();
                break;
        }
    }

    /**
     * Sets both balances. Only myStellarBalance feeds the swipe check, and the next successful
     * customer response replaces it.
     */
    public void setTotalCompanyBalance(double totalCompanyBalance) {
        this.totalCompanyBalance = totalCompanyBalance;
        this.myStellarBalance = totalCompanyBalance;
    }

    @Override
    public void onResume() {
        ((MainActivity) mActivity).setHomeToolbar();
        resetSwipeButton();
        if (appUtils.isInternetOn(mActivity)) {
            hitGetCustomerApi();
        } else {
            appUtils.showToast(mActivity, getString(R.string.network_war));
        }
        super.onResume();
    }

    private void resetSwipeButton() {
        // Animates the arrow to x = 5 over 100 ms and shows the hint again. A release short of the
        // middle sends it to x = 0 instead.
        ibSwipeArrow.animate()
                .x(5)
                .setDuration(100)
                .start();
        isSwiped = false;
        tvSwipeToRedeem.setVisibility(View.VISIBLE);
    }

    private void swipeAction() {
        // Drags the arrow horizontally inside rlSwipe. On release it decides between redeeming and
        // snapping back.
        ibSwipeArrow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stored on touch-down because every later move adds it to the new raw x.
                        dx = v.getX() - event.getRawX();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // The hint hides as soon as a drag starts. A release that fails the
                        // balance check shows it again through resetSwipeButton.
                        tvSwipeToRedeem.setVisibility(View.GONE);
                        // The arrow follows only while both edge expressions stay inside rlSwipe.
                        // With arrow width 100, x 50, raw x 200, left 0 and right 600: 200 + 50 −
                        // 50 = 200 > 0 and 200 + 50 − 150 = 100 < 600, so it moves to 200 + dx.
                        if (event.getRawX() + v.getX() - (v.getWidth() / 2) > rlSwipe.getLeft() && (event.getRawX() + v.getX() - v.getWidth() * 1.5) < rlSwipe.getRight()) {
                            v.animate()
                                    .x(event.getRawX() + dx)
                                    .setDuration(0)
                                    .start();
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Snap to the end when released past the middle, otherwise back to the start
                        if (v.getX() > (((rlSwipe.getWidth() / 2) - (ibSwipeArrow.getWidth() / 2)))) {
                            // With rlSwipe width 600 and arrow width 100, the threshold is 300 −
                            // 50 = 250. A release at x 260 snaps to 600 − 100 = 500; one at x 240
                            // returns to 0.
                            v.animate()
                                    .x(((rlSwipe.getWidth() - ibSwipeArrow.getWidth())))
                                    .setDuration(100)
                                    .start();
                            isSwiped = true;
                        } else {
                            v.animate()
                                    .x(0)
                                    .setDuration(100)
                                    .start();
                            isSwiped = false;
                        }
                        // The decision is made at once, without waiting for the 100 ms snap, so
                        // the activity may start while the arrow is still moving.
                        if (isSwiped) {
                            tvSwipeToRedeem.setVisibility(View.GONE);
                            if (myStellarBalance > 0) {
                                // The arrow stays at the end here. onResume puts it back when the
                                // user returns.
                                startActivity(new Intent(mActivity, RedemptionActivity.class));
                            } else {
                                // A balance of zero or less shows the warning banner and resets
                                // the slider, so a new swipe is needed.
                                String message = getString(R.string.txt_redeem_balance_war);
                                showCustomToast(message);
                                resetSwipeButton();
                            }
                        } else {
                            tvSwipeToRedeem.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Shows a progress dialog and requests the balance with the user token. On a true status it
     * passes the Data string to the convert alert; on a false status it shows the server message
     * as a toast.
     */
    private void hitGetBalanceApi() {
        appUtils.showProgressDialog(mActivity, true);
        ApiInterface apiService = RestApi.createService(ApiInterface.class);
        final Call<ResponseBody> call = apiService.getBalance(AppSharedPreference.getString(mActivity,
                AppSharedPreference.PREF_KEY.USER_SPECIFIC_ACCESS_TOKEN));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only the expired-token error gets a response. Any other error body is read and
                // then dropped.
                if (response.errorBody() != null) {
                    try {
                        String resp = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(resp);
                        if (jsonObject.optString(Constant.ERROR).equalsIgnoreCase(Constant.EXPIRED_TOKEN)) {
                            ((MainActivity) mActivity).hitRefreshUserSpecificAccessTokenApi(mActivity, new Runnable() {
                                @Override
                                public void run() {
                                    // The retry is skipped when the refresh token has also
                                    // expired, so a failed refresh does not send the same request
                                    // again.
                                    if (!AppSharedPreference.getBoolean(mActivity,
                                            AppSharedPreference.PREF_KEY.IS_REFRESH_TOKEN_EXPIRED)) {
                                        hitGetBalanceApi();
                                    }
                                }
                            });
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (response.body() != null) {
                    try {
                        String resp = response.body().string();
                        JSONObject mainObject = new JSONObject(resp);
                        // getBoolean throws when the status key is missing. The catch below then
                        // takes over, and neither the dialog nor the toast appears.
                        if (mainObject.getBoolean(Constant.STATUS)) {
                            showConvertAlertDialog(mainObject.optString("Data"));
                        } else {
                            appUtils.showToast(mActivity, mainObject.optString(Constant.MESSAGE));
                        }

                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Hidden after both branches. On the expired-token path, the retried call shows
                // its own progress dialog again.
                appUtils.hideProgressDialog();

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                appUtils.hideProgressDialog();
            }
        });
    }


    /**
     * Full-screen dimmed dialog that asks to convert the given balance. Yes starts the redemption
     * request and closes the dialog; Not now only closes it.
     */
    private void showConvertAlertDialog(String balanceAmount) {
        final Dialog popupDialog = new Dialog(mActivity);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setContentView(R.layout.dialog_convert_alert);
        WindowManager.LayoutParams lp = popupDialog.getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        popupDialog.getWindow().setAttributes(lp);
        popupDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        popupDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mActivity, R.color.colorBlurWhite)));
        // String.replace swaps every occurrence of the literal word value in the resource text.
        // For example, a balanceAmount of "12.50" appears in each of those places.
        String finalTitle = mActivity.getString(R.string.you_are_about).replace("value", balanceAmount);
        ((TextView) popupDialog.findViewById(R.id.tv_title)).setText(finalTitle);
        popupDialog.findViewById(R.id.btn_not_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
            }
        });
        popupDialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hitSetRedentionApi();
                popupDialog.dismiss();
            }
        });
        popupDialog.show();

    }


    /**
     * Fetches the customer with the user token, reads data.cash as a double and stores it as
     * myStellarBalance. It then formats it for the MainActivity header. It is public and also used
     * after a redemption to refresh the header.
     */
    public void hitGetCustomerApi() {
        ApiInterface apiService = RestApi.createService(ApiInterface.class);
        final Call<ResponseBody> call = apiService.getCustomer(AppSharedPreference.getString(mActivity, AppSharedPreference.PREF_KEY.USER_SPECIFIC_ACCESS_TOKEN));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.errorBody() != null) {
                    try {
                        String resp = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(resp);
                        if (jsonObject.optString(Constant.ERROR).equalsIgnoreCase(Constant.EXPIRED_TOKEN)) {
                            ((MainActivity) mActivity).hitRefreshUserSpecificAccessTokenApi(mActivity, new Runnable() {
                                @Override
                                public void run() {
                                    if (!AppSharedPreference.getBoolean(mActivity, AppSharedPreference.PREF_KEY.IS_REFRESH_TOKEN_EXPIRED)) {
                                        hitGetCustomerApi();
                                    }
                                }
                            });
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (response.body() != null) {
                    try {
                        String resp = response.body().string();
                        // A missing data object gives a null from optJSONObject, and an empty or
                        // non-numeric cash value makes parseDouble throw. Both end in this catch
                        // and leave the stored balance unchanged.
                        try {
                            JSONObject jsonObject = new JSONObject(resp);
                            if (jsonObject.optBoolean(Constant.STATUS)) {
                                String cashBalance = jsonObject.optJSONObject(Constant.DATA).optString("cash");
                                Double balanceInDouble = Double.parseDouble(cashBalance);
                                myStellarBalance = balanceInDouble;
                                // "##.##" keeps every integer digit and at most two decimals, with
                                // no grouping. For example, 1234.567 becomes "Bs 1234.57" and 10.0
                                // becomes "Bs 10". The decimal separator follows the device's
                                // default locale.
                                String balanceWithCurrency = currencySign + new DecimalFormat("##.##").format(balanceInDouble);
                                ((MainActivity) mActivity).setTotalBalance(balanceWithCurrency);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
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
     * Replaces the badge text with the number; it does not check whether the view is still
     * attached.
     */
    public void setOffersCount(int count) {
        tvOffersNo.setText(String.valueOf(count));
    }

    /**
     * Counts the publicity offers. Unlike the other requests, it uses the general access token,
     * renews it through hitAccessTokenApi, and retries without checking any expiry flag.
     */
    private void hitGetOffersApi() {
        ApiInterface apiService = RestApi.createService(ApiInterface.class);
        final Call<ResponseBody> call = apiService.getPublicityOffers(AppSharedPreference.getString(mActivity, AppSharedPreference.PREF_KEY.ACCESS_TOKEN));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.errorBody() != null) {
                    try {
                        String resp = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(resp);
                        // Compares the error code case-sensitively, while the other requests use
                        // equalsIgnoreCase.
                        if (jsonObject.has(Constant.ERROR) && jsonObject.optString(Constant.ERROR).equals(Constant.EXPIRED_TOKEN)) {
                            ((MainActivity) mActivity).hitAccessTokenApi(mActivity, new Runnable() {
                                @Override
                                public void run() {
                                    hitGetOffersApi();
                                }
                            });
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (response.body() != null) {
                    try {
                        String resp = response.body().string();
                        JSONObject jsonObject = new JSONObject(resp);
                        if (jsonObject.optBoolean(Constant.STATUS)) {
                            JSONArray dataArray = jsonObject.optJSONArray(Constant.DATA);
                            // A data array of three offers shows "3", and a true status with no
                            // array shows "0". A false status leaves the badge unchanged.
                            setOffersCount(dataArray != null ? dataArray.length() : 0);
                        }
                    } catch (JSONException | IOException e) {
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
     * Shows a top banner that the back key cannot close, with the message rendered as HTML. A tap
     * closes it, and it also closes by itself after 10 s.
     */
    private void showConvertConfirmationDialog(String message) {
        final Dialog mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_convert_confirmation);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount = 0.0f;
        lp.gravity = Gravity.TOP;
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(lp);
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.setCancelable(false);
        TextView tvConvertText = mDialog.findViewById(R.id.tv_convert_text);
        tvConvertText.setText(Html.fromHtml(message));
        tvConvertText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
        // Refreshes the header balance after the redemption and returns the content to the cards
        // tab behind the banner.
        hitGetCustomerApi();
        switchFragment(MYCARDS_FRAGMENT);
        // A Handler created here posts to the current thread's looper, which is the main thread
        // because Retrofit delivers Android callbacks there. The delayed dismiss therefore runs on
        // the UI thread even if the user already closed the banner.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDialog.dismiss();
            }
        }, 10000);
    }

    /**
     * Posts the user token and the platform type to the redemption endpoint. A true status shows
     * the confirmation banner, a false one toasts the server message, and a network failure toasts
     * a generic error.
     */
    private void hitSetRedentionApi() {
        appUtils.showProgressDialog(mActivity, false);
        HashMap<String, String> params = new HashMap<>();
        params.put(Constant.ACCESS_TOKEN, AppSharedPreference.getString(mActivity, AppSharedPreference.PREF_KEY.USER_SPECIFIC_ACCESS_TOKEN));
        params.put(Constant.TYPE, Constant.ANDROID);
        ApiInterface apiService = RestApi.createService(ApiInterface.class);
        Call<ResponseBody> call = apiService.setRedentionApi(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.errorBody() != null) {
                    try {
                        String resp = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(resp);
                        // An expired token triggers a refresh and one more redemption request,
                        // unless the refresh token has also expired.
                        if (jsonObject.optString(Constant.ERROR).equalsIgnoreCase(Constant.EXPIRED_TOKEN)) {
                            ((MainActivity) mActivity).hitRefreshUserSpecificAccessTokenApi(mActivity, new Runnable() {
                                @Override
                                public void run() {
                                    if (!AppSharedPreference.getBoolean(mActivity,
                                            AppSharedPreference.PREF_KEY.IS_REFRESH_TOKEN_EXPIRED)) {
                                        hitSetRedentionApi();
                                    }
                                }
                            });
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (response.body() != null) {
                    try {
                        String resp = response.body().string();
                        JSONObject jsonObject = new JSONObject(resp);
                        if (jsonObject.optBoolean(Constant.STATUS)) {
                            showConvertConfirmationDialog(jsonObject.optString(Constant.MESSAGE));
                        } else {
                            appUtils.showToast(mActivity, jsonObject.optString(Constant.MESSAGE));
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after both branches, so the progress dialog closes whether the redemption
                // succeeded, failed or needs a retry.
                appUtils.hideProgressDialog();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                appUtils.hideProgressDialog();
                appUtils.showToast(mActivity, mActivity.getString(R.string.txt_something_went_wrong));
            }
        });
    }

    /**
     * Uses the same banner layout as the confirmation but can be cancelled with back. It closes
     * itself after 5 s and does not refresh any data.
     */
    private void showCustomToast(String message) {
        final Dialog mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_convert_confirmation);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount = 0.0f;
        lp.gravity = Gravity.TOP;
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(lp);
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.setCancelable(true);
        TextView tvConvertText = mDialog.findViewById(R.id.tv_convert_text);
        tvConvertText.setText(Html.fromHtml(message));
        tvConvertText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDialog.dismiss();
            }
        }, 5000);
    }

    /**
     * Plain alert with the message as its title and one OK button that cancels it.
     */
    private void showCodePointAlert(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(message);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        // show it
        alertDialog.show();
    }
}
