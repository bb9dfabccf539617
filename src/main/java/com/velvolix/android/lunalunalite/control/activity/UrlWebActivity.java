/*
 * Loads the address from the LINK_URL extra into a WebView that fills the screen; the top page
 * starts it for banners of link type 0.
 */
package com.velvolix.android.lunalunalite.control.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page of the extra LINK_URL.
 */
public class UrlWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("LINK_URL"));
    }
}
