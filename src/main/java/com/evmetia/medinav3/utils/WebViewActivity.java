package com.evmetia.medinav3.utils;

import android.os.Bundle;
import android.webkit.WebView;

import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.ui.BaseAppActivity;

/**
 * Shows the page at the "url" of the bundle extra, titled with the toolbar title extra.
 */
public class WebViewActivity extends BaseAppActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(ContainerActivity.getToolbarTitleTag()));

        WebView webView = new WebView(this);
        setContentView(webView);
        Bundle bundle = getIntent().getBundleExtra(ContainerActivity.getBundleTag());
        if (bundle != null && bundle.getString("url") != null) {
            webView.loadUrl(bundle.getString("url"));
        }
    }
}
