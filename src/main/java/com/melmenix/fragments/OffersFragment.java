/*
 * Shows a two-column grid of offers fetched from the server, with pull-to-refresh and a progress
 * bar for loads not started by a swipe. onCreateView binds the views, creates the adapter over a
 * list this fragment owns, and then fetches only if the device is online. hitGetOffersApi sends
 * the stored access token. On an expired-token error it asks the hosting MainActivity to renew the
 * token and then retries itself. On success it refills the list in place, notifies the adapter and
 * reports the count to the parent HomeFragment_Melmenix. Tapping a card opens WebviewActivity with
 * that offer's PDF URL, so the fragment must sit inside that activity and that parent fragment.
 */
package com.melmenix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melmenix.R;
import com.melmenix.activities.MainActivity;
import com.melmenix.activities.WebviewActivity;
import com.melmenix.adapters.OffersAdapter;
import com.melmenix.constants.Constant;
import com.melmenix.customviews.CustomTextView;
import com.melmenix.interfaces.RecyclerClickListener;
import com.melmenix.models.OffersBean;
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

public class OffersFragment extends Fragment implements RecyclerClickListener {


    @BindView(R.id.rv_my_cards)
    RecyclerView rvOffers;
    @BindView(R.id.tv_no_records)
    CustomTextView tvNoRecords;
    @BindView(R.id.progress_bar_mycards)
    ProgressBar progressBarOffers;
    @BindView(R.id.swipe_mycards)
    SwipeRefreshLayout swipeOffers;
    @BindView(R.id.tv_no_internet_connection)
    CustomTextView tvNoInternetConnection;

    private ArrayList<OffersBean> offersList;
    private OffersAdapter offersAdapter;
    private Activity mActivity;
    private AppUtils appUtils;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        // The layout depends on the status_application string resource, and only the value "4"
        // inflates one.
        switch (getResources().getString(R.string.status_application)) {
            case "4":
                view = inflater.inflate(R.layout.fragment_mycards_melmenix, container, false);
                break;
            default:
                break;
        }

        // Binding must come before setUpRecyclerView and setUpRefreshing, because both of them use
        // the bound views.
        ButterKnife.bind(this, view);
        mActivity = getActivity();
        appUtils = AppUtils.getInstance();
        setUpRecyclerView();
        setUpRefreshing();
        // When offline, the list stays empty and the no-connection text stays visible until a
        // pull-to-refresh reaches the server.
        if (appUtils.isInternetOn(mActivity)) {
            hitGetOffersApi();
        } else {
            appUtils.showToast(mActivity, getString(R.string.network_war));
            tvNoInternetConnection.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void setUpRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 2);
        rvOffers.setLayoutManager(layoutManager);
        rvOffers.smoothScrollToPosition(0);
        // The list is handed to the adapter here and afterwards is only cleared and refilled,
        // never reassigned, so notifyDataSetChanged works on the same object.
        offersList = new ArrayList<>();
        offersAdapter = new OffersAdapter(mActivity, offersList);
        rvOffers.setAdapter(offersAdapter);
        // The fragment is its own click listener and receives the tapped adapter position in
        // onClick.
        offersAdapter.setClickListener(this);
    }

    @Override
    public void onClick(View view, int position) {
        // The position indexes offersList directly, so it relies on adapter positions matching the
        // list order.
        Intent intent = new Intent(mActivity, WebviewActivity.class);
        intent.putExtra("url", offersList.get(position).getOfferPdfUrl());
        startActivity(intent);
    }

    /**
     * setup refreshing
     */
    private void setUpRefreshing() {
        // An offline refresh turns the spinner off at once, while an online refresh leaves it
        // spinning until the request callback ends it.
        swipeOffers.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (appUtils.isInternetOn(mActivity)) {
                    hitGetOffersApi();
                } else {
                    if (swipeOffers.isRefreshing()) {
                        swipeOffers.setRefreshing(false);
                    }
                    appUtils.showToast(mActivity, getString(R.string.network_war));
                }
            }
        });
    }

    /**
     * The null check covers calls made before onCreateView has bound the views; in that case this
     * returns false.
     */
    public boolean isRefreshing() {
        return swipeOffers != null && swipeOffers.isRefreshing();
    }

    /**
     * api to hit get all offers api
     */
    private void hitGetOffersApi() {
        // The progress bar is shown only when no swipe refresh is running, so the two indicators
        // never show together.
        if (!swipeOffers.isRefreshing()) {
            progressBarOffers.setVisibility(View.VISIBLE);
        }
        ApiInterface service = RestApi.createService(ApiInterface.class);
        // The token is read from preferences on every call, so a retry after token renewal sends
        // the new token.
        Call<ResponseBody> call = service.getPublicityOffers(AppSharedPreference.getString(mActivity, AppSharedPreference.PREF_KEY.ACCESS_TOKEN));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any HTTP response, even an error, means the server was reached, so the
                // no-connection text is hidden.
                tvNoInternetConnection.setVisibility(View.GONE);
                if (response.errorBody() != null) {
                    try {
                        final String resp = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(resp);
                        if (jsonObject.has(Constant.ERROR)) {
                            // Only an EXPIRED_TOKEN error triggers renewal; any other error ends
                            // the load and leaves the list as it was.
                            if (jsonObject.optString(Constant.ERROR).equals(Constant.EXPIRED_TOKEN)) {
                                ((MainActivity) mActivity).hitAccessTokenApi(mActivity, new Runnable() {
                                    @Override
                                    public void run() {
                                        // The retry runs the whole request again, including the
                                        // progress-bar check and a fresh token read.
                                        hitGetOffersApi();
                                    }
                                });
                            }
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response.body() != null) {
                    try {
                        final String resp = response.body().string();
                        JSONObject jsonObject = new JSONObject(resp);
                        // A false status leaves both the list and the no-records text unchanged.
                        if (jsonObject.optBoolean(Constant.STATUS)) {
                            JSONArray dataArray = jsonObject.optJSONArray(Constant.DATA);
                            if (dataArray != null) {
                                // For example, an empty array shows the no-records text and leaves
                                // zero items, while three objects hide the text and leave three
                                // items.
                                tvNoRecords.setVisibility(dataArray.length() == 0 ? View.VISIBLE : View.GONE);
                                offersList.clear();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject dataObject = dataArray.optJSONObject(i);
                                    OffersBean offersBean = new OffersBean();
                                    offersBean.setCompanyName(dataObject.optString(Constant.NAME_COMPANY));
                                    offersBean.setOfferImageUrl(dataObject.optString(Constant.URL_JPG));
                                    offersBean.setOfferPdfUrl(dataObject.optString(Constant.URL_PDF));
                                    offersBean.setTitle(dataObject.optString(Constant.TITLE));
                                    offersBean.setSubtitle(dataObject.optString(Constant.SUBTITLE));
                                    offersBean.setUntil(dataObject.optString(Constant.UNTIL));
                                    offersList.add(offersBean);
                                }
                            } else {
                                // A missing data array shows the no-records text without clearing
                                // the list, so any earlier items remain.
                                tvNoRecords.setVisibility(View.VISIBLE);
                            }
                            // After the adapter is notified, the item count goes to the parent
                            // fragment through a cast, which requires the parent to be
                            // HomeFragment_Melmenix.
                            offersAdapter.notifyDataSetChanged();
                            ((HomeFragment_Melmenix) getParentFragment()).setOffersCount(offersList.size());
                        }
                    } catch (IOException | JSONException e) {
                        // Read or parse failures are only logged; the list keeps its earlier
                        // content.
                        e.printStackTrace();
                    }
                }
                // The swipe spinner is turned off first, so the check that follows finds it off
                // and hides the progress bar in every case.
                if (swipeOffers.isRefreshing()) {
                    swipeOffers.setRefreshing(false);
                }
                if (!swipeOffers.isRefreshing()) {
                    progressBarOffers.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure means the server was not reached, so the no-connection text
                // is shown.
                tvNoInternetConnection.setVisibility(View.VISIBLE);
                // Refreshing is checked before it is turned off, so the progress bar is hidden
                // only for loads that showed it.
                if (!swipeOffers.isRefreshing()) {
                    progressBarOffers.setVisibility(View.GONE);
                }
                if (swipeOffers.isRefreshing()) {
                    swipeOffers.setRefreshing(false);
                }
            }
        });
    }
}
