/*
 * Shows the user's transaction history in a vertical list, with a total balance taken from the
 * fragment arguments. On view creation it binds the views, sets up the list and shows the balance,
 * then, if the device is online, requests the history using the stored user access token. A
 * successful response goes to setAdapter, which merges consecutive entries with the same date into
 * one row before handing the list to the adapter. An expired-token error asks the host, which must
 * be a MainActivity, to refresh the token and then repeats the request.
 */
package com.melmenix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melmenix.R;
import com.melmenix.activities.MainActivity;
import com.melmenix.adapters.HistoryAdapter_Melmenix;
import com.melmenix.constants.Constant;
import com.melmenix.interfaces.RecyclerClickListener;
import com.melmenix.models.historymodels.Datum;
import com.melmenix.models.historymodels.HistoryModel;
import com.melmenix.network.ApiInterface;
import com.melmenix.network.RestApi;
import com.melmenix.utilities.AppSharedPreference;
import com.melmenix.utilities.AppUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryFragment_Melmenix extends Fragment {

    /**
     * Made visible only when a non-empty history arrives; otherwise its state is left as the
     * layout defines it.
     */
    @BindView(R.id.sub_footer)
    LinearLayout subFooter;

    @BindView(R.id.tv_heading)
    TextView tvHeading;
    @BindView(R.id.tv_total)
    TextView tvTotal;
    @BindView(R.id.rv_history)
    RecyclerView rvHistory;

    private AppUtils appUtils;
    private Activity mActivity;
    private HistoryAdapter_Melmenix historyAdapter_Melmenix;
    private String totalBalance;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_melmenix, container, false);
        mActivity = getActivity();
        ButterKnife.bind(this, view);
        appUtils = AppUtils.getInstance();
        setLayoutManager();
        if (getArguments() != null) {
            // A missing key falls back to "Bs.0.00"; with no arguments at all, the total text
            // keeps its layout value.
            totalBalance = getArguments().getString("balance_key", "Bs.0.00");
            tvTotal.setText(totalBalance);
        }
        // When offline, no request is made and the list stays empty.
        if (appUtils.isInternetOn(mActivity)) {
            hitGetHistory();
        } else {
            appUtils.showToast(mActivity, getString(R.string.network_war));
        }
        return view;
    }

    private void setLayoutManager() {
        // set layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvHistory.setLayoutManager(layoutManager);
        rvHistory.setNestedScrollingEnabled(true);
    }

    private void setAdapter(List<Datum> historyList) {

        // An empty list leaves the screen unchanged and sets no adapter.
        if (historyList.size() > 0)
        {
            subFooter.setVisibility(View.VISIBLE);

            /************** Grouping list entries by date ************/

            List<Datum> new_historyList = historyList;

            // new_historyList is the same list object, so rows are compacted in place. pos counts
            // finished groups and never exceeds i, so each write lands on an index that has
            // already been read.
            String detail_string = "";
            String mount_string = "";
            int pos = 0;
            // Dates are compared with all spaces removed, and merged rows store this space-free
            // form.
            String date = historyList.get(0).getDate().replace(" ","");
            for(int i = 0; i < historyList.size() ; i++)
            {
                // Only runs of adjacent entries merge; equal dates separated by another date end
                // up in separate rows.
                if(historyList.get(i).getDate().replace(" ","").equals(date))
                {
                    // Each entry is prepended, so inside a row the lines appear in reverse of
                    // their response order. Amounts are separated by a blank line and prefixed
                    // with the currency string.
                    detail_string = historyList.get(i).getDetail() + "\n" + detail_string;
                    mount_string = mActivity.getString(R.string.bs)+historyList.get(i).getMount() + "\n\n" + mount_string;
                }
                else {
                    // A date change closes the open group into slot pos, and the current entry
                    // then starts a new group.
                    new_historyList.get(pos).setType(historyList.get(i).getType());
                    new_historyList.get(pos).setDetail(detail_string);
                    new_historyList.get(pos).setDate(date);
                    new_historyList.get(pos).setMount(mount_string);
                    pos ++;

                    detail_string = historyList.get(i).getDetail() + "\n";
                    mount_string = mActivity.getString(R.string.bs)+historyList.get(i).getMount() + "\n\n";
                    date = historyList.get(i).getDate().replace(" ","");
                }

                // The last entry always closes the open group, whether it extended that group or
                // has just started it.
                if(i+1 == historyList.size())
                {
                    new_historyList.get(pos).setType("");
                    new_historyList.get(pos).setDetail(detail_string);
                    new_historyList.get(pos).setDate(date);
                    new_historyList.get(pos).setMount(mount_string);
                    pos++;

                }
            }
            // Example: dates A, A, B give rows at indices 0 (A) and 1 (B) with pos = 2, so one
            // trailing entry is removed and two rows remain.
            if(pos != historyList.size())
            {
                while(pos < new_historyList.size())
                    new_historyList.remove(new_historyList.size()-1);
            }

            historyAdapter_Melmenix = new HistoryAdapter_Melmenix(mActivity, this, new_historyList);
            rvHistory.setAdapter(historyAdapter_Melmenix);
            historyAdapter_Melmenix.setOnRecyclerViewItemClickListener(new RecyclerClickListener() {
                @Override
                public void onClick(View view, int position) {
                }
            });
        }
    }

    public void ShowDetail()
    {
    }

    private void hitGetHistory() {
        appUtils.showProgressDialog(mActivity, true);
        final ApiInterface service = RestApi.createService(ApiInterface.class);
        final Call<HistoryModel> call = service.getHistory(AppSharedPreference.getString(mActivity, AppSharedPreference.PREF_KEY.USER_SPECIFIC_ACCESS_TOKEN));
        call.enqueue(new Callback<HistoryModel>() {
            @Override
            public void onResponse(Call<HistoryModel> call, Response<HistoryModel> response) {
                // An error body is read as JSON; only the expired-token error gets special
                // handling, and any other parsed error shows nothing.
                if (response.errorBody() != null) {
                    try {
                        String resp = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(resp);
                        if (jsonObject.optString(Constant.ERROR).equalsIgnoreCase(Constant.EXPIRED_TOKEN)) {
                            ((MainActivity) mActivity).hitRefreshUserSpecificAccessTokenApi(mActivity, new Runnable() {
                                @Override
                                public void run() {
                                    hitGetHistory();
                                }
                            });
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        appUtils.showToast(mActivity, mActivity.getString(R.string.txt_something_went_wrong));
                    }
                } else if (response.body() != null) {
                    if (response.body().getStatus()) {
                        setAdapter(response.body().getData());
                    } else {
                        appUtils.showToast(mActivity, response.body().getMessage());
                    }
                }
                // Runs on every response path. In the expired-token case the retry shows the
                // dialog again.
                appUtils.hideProgressDialog();
            }

            @Override
            public void onFailure(Call<HistoryModel> call, Throwable t) {
                appUtils.hideProgressDialog();
                // A network or conversion failure shows the throwable's message directly as the
                // toast text.
                appUtils.showToast(mActivity, t.getMessage());
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
