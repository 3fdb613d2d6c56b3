/*
 * Shows a fixed privacy and terms screen. onCreate picks the layout by the status_application
 * string, binds the views, fills the header and body from string resources and shows the back
 * arrow. Tapping the arrow leaves through onBackPressed.
 */
package com.melmenix.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melmenix.R;

public class PrivacyTermsActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_header)
    TextView tvHeader;
    @BindView(R.id.tv_terms_text)
    TextView tvTermsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the value "4" sets a layout. setContentView has to run before ButterKnife.bind,
        // because the bind looks the ids up in that content.
        switch (getResources().getString(R.string.status_application)) {
            case "4":
                setContentView(R.layout.activity_privacy_terms_melmenix);
                break;
        }
        ButterKnife.bind(this);
        tvHeader.setText(getString(R.string.privacy_terms_header_melmenix));
        tvTermsText.setText(getString(R.string.privacy_terms_text_melmenix));
        ivBack.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.iv_back)
    public void onClick(View view) {
        onBackPressed();
    }
}
