/*
 * Shows a swipeable three-page tutorial with a dot indicator and sends the sign-in and sign-up
 * buttons to their screens. onCreate picks the layout from the status_application string, binds
 * the views, then configures the pager, so the layout must be set before binding and binding must
 * finish before setUpViewPager touches the bound views.
 */
package com.melmenix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melmenix.R;
import com.melmenix.adapters.TutorialsPagerAdapter_Melmenix;
import com.melmenix.utilities.CirclePageIndicator;

public class WelcomeActivity extends BaseActivity {

    @BindView(R.id.vp_tutorials)
    ViewPager vpTutorials;
    @BindView(R.id.indicator)
    CirclePageIndicator indicator;
    private TutorialsPagerAdapter_Melmenix tutorialsPagerAdapter_Itacamba;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set only when status_application equals "4"; any other value sets no
        // content view here.
        switch (getResources().getString(R.string.status_application)){

            case "4":
                setContentView(R.layout.activity_welcome_melmenix);
                break;
        }

        ButterKnife.bind(this);


        // Must come after ButterKnife.bind, because it uses the injected vpTutorials and
        // indicator.
        setUpViewPager();
    }

    private void setUpViewPager() {

        float density = getResources().getDisplayMetrics().density;

        switch (getResources().getString(R.string.status_application)) {

            case "4":
                tutorialsPagerAdapter_Itacamba = new TutorialsPagerAdapter_Melmenix(getSupportFragmentManager());

                vpTutorials.setAdapter(tutorialsPagerAdapter_Itacamba);

                indicator.setPageColor(ContextCompat.getColor(this, R.color.indicatorColor_itacamba));
                indicator.setFillColor(ContextCompat.getColor(this, R.color.colorWhite));
                // The adapter is set on the pager before the indicator is attached to it.
                indicator.setViewPager(vpTutorials);
                // The radius is in pixels, so it is 3 dp scaled by density, for example 6 px at
                // density 2.0.
                indicator.setRadius(3 * density);
                break;
        }


    }

    @OnClick({R.id.btn_signup, R.id.btn_signin})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_signin:
                startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                break;
            case R.id.btn_signup:
                startActivity(new Intent(WelcomeActivity.this, SignUpActivity.class));
                break;
        }
    }
}
