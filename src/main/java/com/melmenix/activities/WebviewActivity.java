/*
 * Opens the page named by the "url" intent extra in a WebView with JavaScript on, after picking
 * the layout the same way the other screens do. The back arrow closes the screen through
 * onBackPressed.
 */
package com.melmenix.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melmenix.R;

public class WebviewActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.webview)
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switch (getResources().getString(R.string.status_application)) {
            case "4":
                setContentView(R.layout.activity_webview_melmenix);
                break;
        }
        ButterKnife.bind(this);
        ivBack.setVisibility(View.VISIBLE);
        webview.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links load inside this WebView instead of being handed to
        // another app.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(getIntent().getStringExtra("url"));
    }

    @OnClick(R.id.iv_back)
    public void onClick(View view) {
        onBackPressed();
    }
}
