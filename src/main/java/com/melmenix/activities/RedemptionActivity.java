/*
 * Runs the redemption flow in one fragment container. The option list is shown first, and picking
 * an option swaps in a field fragment that receives the option's id and name. The field fragment
 * goes onto the back stack, so Back returns to the list, while the list itself is not stacked, so
 * Back from it leaves the activity.
 */
package com.melmenix.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melmenix.R;
import com.melmenix.constants.Constant;
import com.melmenix.customviews.CustomTextView;
import com.melmenix.fragments.redemption_fragment.RedemptionFieldFragment;
import com.melmenix.fragments.redemption_fragment.RedemptionOptionFragment;
import com.melmenix.utilities.AppUtils;

public class RedemptionActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_header)
    CustomTextView tvHeader;
    @BindView(R.id.iv_info)
    ImageView ivInfo;
    @BindView(R.id.iv_call)
    ImageView ivCall;
    @BindView(R.id.activity_redemption)
    RelativeLayout activityRedemption;

    private int FRAG_CONTAINER = R.id.fl_redemption_container;


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout, view binding, appUtils and the empty header are set only when
        // status_application is "4".
        switch (getResources().getString(R.string.status_application)) {
            case "4":
                setContentView(R.layout.activity_redemption_melmenix);
                ButterKnife.bind(this);
                appUtils = AppUtils.getInstance();
                tvHeader.setText("");
                break;
        }
        // On recreation the fragment manager restores the current fragment itself, so the list is
        // added only on first creation to avoid a duplicate.
        if (savedInstanceState == null) {
            pushRedemptionOptionFragment();
        }
    }

    public void pushRedemptionOptionFragment() {
        Fragment fragment = new RedemptionOptionFragment();
        // Stops the root layout from acting as a scroll container, so it is not resized to make
        // room for the keyboard.
        activityRedemption.setScrollContainer(false);

        // load fragment
        getSupportFragmentManager()
                .beginTransaction()
                .replace(FRAG_CONTAINER, fragment, RedemptionOptionFragment.class.toString())
                .commit();
    }

    /**
     * Option id and name go into the fragment's argument bundle under the OPTION_ID and
     * OPTION_NAME keys.
     */
    public void pushRedemptionFieldFragment(String optionId, String optionName) {
        Bundle bundle = new Bundle();
        bundle.putString(Constant.OPTION_ID, optionId);
        bundle.putString(Constant.OPTION_NAME, optionName);
        Fragment fragment = new RedemptionFieldFragment();
        fragment.setArguments(bundle);
        // load fragment
        getSupportFragmentManager()
                .beginTransaction()
                .replace(FRAG_CONTAINER, fragment, RedemptionFieldFragment.class.toString())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before the default handling, which pops the field fragment or
        // finishes the activity.
        appUtils.hideKeyBoard(this);
        super.onBackPressed();
    }

    @OnClick({R.id.activity_redemption, R.id.iv_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_redemption:
                appUtils.hideKeyBoard(this);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }
}
