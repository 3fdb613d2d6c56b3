/*
 * Lists FAQ questions from the server and opens a question's answer when its row is tapped. The
 * request uses the app-level access token, not the user token. On an expired-token error it asks
 * MainActivity for a new token and repeats itself with no further check. setAdapter keeps the list
 * it displays in faqList, so a row position maps straight to its question and answer.
 */
package com.melmenix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melmenix.R;
import com.melmenix.activities.MainActivity;
import com.melmenix.constants.Constant;
import com.melmenix.models.faqs.Datum;
import com.melmenix.models.faqs.FaqModel;
import com.melmenix.network.ApiInterface;
import com.melmenix.network.RestApi;
import com.melmenix.utilities.AppSharedPreference;
import com.melmenix.utilities.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HelpFragment extends Fragment {

    @BindView(R.id.lv_faqs)
    ListView lvFaqs;

    private Activity mActivity;
    private AppUtils appUtils;
    /**
     * Set only in setAdapter; row positions index into it.
     */
    private List<Datum> faqList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        switch (getResources().getString(R.string.status_application)) {
            case "4":
                view = inflater.inflate(R.layout.fragment_help_melmenix, container, false);
                break;
            default:
                break;
        }
        ButterKnife.bind(this, view);
        mActivity = getActivity();
        appUtils = AppUtils.getInstance();
        // The listener is attached before any data arrives, but the list has no adapter and so no
        // rows until setAdapter assigns faqList.
        lvFaqs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ((MainActivity) mActivity).pushQuestionsFragment(faqList.get(position).getQuestion(), faqList.get(position).getAnswer());
            }
        });
        if (appUtils.isInternetOn(mActivity)) {
            hitGetFaqsApi();
        } else {
            appUtils.showToast(mActivity, getString(R.string.network_war));
        }
        return view;
    }

    private void setAdapter(List<Datum> faqs) {
        faqList = faqs;
        List<String> questions = new ArrayList<>();
        // Questions keep server order, so row i shows faqList.get(i).
        for (Datum datum : faqs) {
            questions.add(datum.getQuestion());
        }
        // simple_list_item_1 renders each question string in a single text view.
        lvFaqs.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, questions));
    }

    private void hitGetFaqsApi() {
        appUtils.showProgressDialog(mActivity, true);
        ApiInterface service = RestApi.createService(ApiInterface.class);
        // Uses the app-level ACCESS_TOKEN preference, not the user-specific one used by the
        // profile and cards screens.
        Call<FaqModel> call = service.getFaqs(AppSharedPreference.getString(mActivity, AppSharedPreference.PREF_KEY.ACCESS_TOKEN));
        call.enqueue(new Callback<FaqModel>() {
            @Override
            public void onResponse(Call<FaqModel> call, Response<FaqModel> response) {
                if (response.errorBody() != null) {
                    try {
                        String resp = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(resp);
                        if (jsonObject.optString(Constant.ERROR).equalsIgnoreCase(Constant.EXPIRED_TOKEN)) {
                            ((MainActivity) mActivity).hitAccessTokenApi(mActivity, new Runnable() {
                                @Override
                                public void run() {
                                    // The retry runs unconditionally after the refresh; there is
                                    // no refresh-expired check as in the profile and cards
                                    // requests.
                                    hitGetFaqsApi();
                                }
                            });
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        appUtils.showToast(mActivity, mActivity.getString(R.string.txt_something_went_wrong));
                    }
                } else if (response.body() != null) {
                    // The body is already mapped by Gson; a false status shows the server's
                    // message instead of a list.
                    if (response.body().getStatus()) {
                        setAdapter(response.body().getData());
                    } else {
                        appUtils.showToast(mActivity, response.body().getMessage());
                    }
                }
                // Hidden after both branches, so error bodies, parse failures and successes all
                // clear the dialog.
                appUtils.hideProgressDialog();
            }

            @Override
            public void onFailure(Call<FaqModel> call, Throwable t) {
                appUtils.hideProgressDialog();
                appUtils.showToast(mActivity, t.getMessage());
            }
        });
    }
}
