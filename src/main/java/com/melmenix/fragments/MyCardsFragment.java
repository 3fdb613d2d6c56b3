/*
 * Shows the customer's cards with balances in a pull-to-refresh list and reports their summed
 * balance to the parent fragment. cardsList is created once, handed to the adapter, and then
 * cleared, refilled and notified on each successful load. Loading feedback depends on the trigger:
 * the progress bar shows unless a swipe is already showing its spinner. Both indicators are
 * cleared however the request ends. A no-connection label shows when offline at start or on
 * transport failure, and hides on any server response.
 */
package com.melmenix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melmenix.R;
import com.melmenix.activities.MainActivity;
import com.melmenix.adapters.MyCardsAdapter;
import com.melmenix.constants.Constant;
import com.melmenix.customviews.CustomTextView;
import com.melmenix.network.ApiInterface;
import com.melmenix.network.RestApi;
import com.melmenix.utilities.AppSharedPreference;
import com.melmenix.utilities.AppUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyCardsFragment extends Fragment {

    @BindView(R.id.rv_my_cards)
    RecyclerView rvMyCards;
    @BindView(R.id.tv_no_records)
    CustomTextView tvNoRecords;
    @BindView(R.id.progress_bar_mycards)
    ProgressBar progressBarMyCards;
    @BindView(R.id.swipe_mycards)
    SwipeRefreshLayout swipeMyCards;
    @BindView(R.id.tv_no_internet_connection)
    CustomTextView tvNoInternetConnection;

    /**
     * Cleared and refilled in place on each successful load, followed by notifyDataSetChanged.
     */
    private ArrayList<JSONObject> cardsList;
    private MyCardsAdapter myCardsAdapter;
    private Activity mActivity;
    private AppUtils appUtils;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        switch (getResources().getString(R.string.status_application)) {
            case "4":
                view = inflater.inflate(R.layout.fragment_mycards_melmenix, container, false);
                break;
            default:
                break;
        }

        ButterKnife.bind(this, view);
        mActivity = getActivity();
        appUtils = AppUtils.getInstance();
        // The list, the adapter and the refresh listener must exist before the first request,
        // whose callback fills cardsList and notifies the adapter.
        setUpRecyclerView();
        setUpRefreshing();
        if (appUtils.isInternetOn(mActivity)) {
            hitGetMyCardsApi();
        } else {
            appUtils.showToast(mActivity, getString(R.string.network_war));
            // Offline at start gives both a toast and a label that stays until a response arrives.
            tvNoInternetConnection.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void setUpRecyclerView() {
        rvMyCards.setLayoutManager(new LinearLayoutManager(mActivity));
        cardsList = new ArrayList<>();
        myCardsAdapter = new MyCardsAdapter(mActivity, cardsList);
        rvMyCards.setAdapter(myCardsAdapter);
    }

    /**
     * setup refreshing
     */
    private void setUpRefreshing() {
        swipeMyCards.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (appUtils.isInternetOn(mActivity)) {
                    hitGetMyCardsApi();
                } else {
                    // An offline swipe makes no request, so no callback would stop the spinner; it
                    // is stopped here.
                    if (swipeMyCards.isRefreshing()) {
                        swipeMyCards.setRefreshing(false);
                    }
                    appUtils.showToast(mActivity, getString(R.string.network_war));
                }
            }
        });
    }

    /**
     * The null check covers calls before onCreateView has bound the views.
     */
    public boolean isRefreshing() {
        return swipeMyCards != null && swipeMyCards.isRefreshing();
    }

    /**
     * api to get the customer's cards with their balances
     */
    private void hitGetMyCardsApi() {
        // A swipe-triggered load already shows the refresh spinner, so the progress bar only
        // appears for other loads.
        if (!swipeMyCards.isRefreshing()) {
            progressBarMyCards.setVisibility(View.VISIBLE);
        }
        ApiInterface service = RestApi.createService(ApiInterface.class);
        Call<ResponseBody> call = service.getRedentionClub_Beauty(AppSharedPreference.getString(mActivity, AppSharedPreference.PREF_KEY.USER_SPECIFIC_ACCESS_TOKEN));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any HTTP response, even an error, shows the server was reached, so the label is
                // hidden first.
                tvNoInternetConnection.setVisibility(View.GONE);
                if (response.errorBody() != null) {
                    try {
                        String resp = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(resp);
                        if (jsonObject.optString(Constant.ERROR).equalsIgnoreCase(Constant.EXPIRED_TOKEN)) {
                            ((MainActivity) mActivity).hitRefreshUserSpecificAccessTokenApi(mActivity, new Runnable() {
                                @Override
                                public void run() {
                                    if (!AppSharedPreference.getBoolean(mActivity,
                                            AppSharedPreference.PREF_KEY.IS_REFRESH_TOKEN_EXPIRED)) {
                                        hitGetMyCardsApi();
                                    }
                                }
                            });
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response.body() != null) {
                    try {
                        String resp = response.body().string();
                        JSONObject jsonObject = new JSONObject(resp);
                        if (jsonObject.optBoolean(Constant.STATUS)) {
                            JSONArray dataArray = jsonObject.optJSONArray(Constant.DATA);
                            // Missing or non-numeric balances count as 0 through optDouble's
                            // fallback. For example, balances 12.5, absent and 7 give a total of
                            // 19.5.
                            double totalBalance = 0;
                            // Clearing first makes a refresh replace rather than append. A
                            // status-true response without a data array ends with an empty list
                            // and the no-records label.
                            cardsList.clear();
                            if (dataArray != null) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject dataObject = dataArray.optJSONObject(i);
                                    totalBalance += dataObject.optDouble("balance", 0);
                                    cardsList.add(dataObject);
                                }
                            }
                            // The no-records label only changes on status-true responses.
                            tvNoRecords.setVisibility(cardsList.size() == 0 ? View.VISIBLE : View.GONE);
                            // After notifying, the total is passed to the parent, which the cast
                            // requires to be a HomeFragment_Melmenix.
                            myCardsAdapter.notifyDataSetChanged();
                            ((HomeFragment_Melmenix) getParentFragment()).setTotalCompanyBalance(totalBalance);
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached after every response branch, including error bodies and parse failures.
                if (swipeMyCards.isRefreshing()) {
                    swipeMyCards.setRefreshing(false);
                }
                progressBarMyCards.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure shows the label but no toast.
                tvNoInternetConnection.setVisibility(View.VISIBLE);
                progressBarMyCards.setVisibility(View.GONE);
                if (swipeMyCards.isRefreshing()) {
                    swipeMyCards.setRefreshing(false);
                }
            }
        });
    }
}
