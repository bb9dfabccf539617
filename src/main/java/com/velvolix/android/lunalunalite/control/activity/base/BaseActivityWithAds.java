/*
 * Base of screens that show a title and ads. onCreate sets the title from the subclass's
 * getPageTitle and logs a page view, back goes through the overridable handleBack, and helpers
 * check the network, pre-measure a view and request an ad.
 */
package com.velvolix.android.lunalunalite.control.activity.base;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.velvolix.android.lunalunalite.analytics.AnalyticsHelper;

import adsdk.AdClient;

/**
 * Base of the screens that show a page title, send a page view and request ads.
 */
public abstract class BaseActivityWithAds extends Activity {

    public abstract String getPageTitle();

    public abstract String getAnalyticsType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs inside a subclass's super.onCreate, so getPageTitle and getAnalyticsType must work
        // before the subclass's own onCreate code runs.
        setTitle(getPageTitle());
        AnalyticsHelper.sendPageView(this);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * What back does; by default the screen closes.
     */
    public void handleBack() {
        finish();
    }

    protected boolean isNetworkAvailable() {
        ConnectivityManager manager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return null != info && info.isConnected();
    }

    /**
     * Measures a view that is not laid out yet by its own layout size, so that its measured
     * size can be read.
     */
    protected void measureView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Parent spec 0 is unspecified, so a fixed width or height is measured exactly, while
        // MATCH_PARENT or WRAP_CONTENT lets the view take the size it wants. The view must already
        // have layout params.
        view.measure(ViewGroup.getChildMeasureSpec(0, 0, params.width),
                     ViewGroup.getChildMeasureSpec(0, 0, params.height));
    }

    protected void requestAd(int slot, int phaseType, int adSetting) {
        AdClient.request(this, slot, phaseType, adSetting);
    }
}
