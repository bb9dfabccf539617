/*
 * Writes analytics events as info lines to the Android log under one tag. A launch event names the
 * activity's class, and a page view carries the screen's title and analytics type;
 * BaseActivityWithAds sends the page view from its onCreate.
 */
package com.velvolix.android.lunalunalite.analytics;

import android.app.Activity;
import android.util.Log;

import com.velvolix.android.lunalunalite.control.activity.base.BaseActivityWithAds;

/**
 * Analytics events. No analytics service runs in this build, so each event goes to the Android
 * log under the tag "Analytics".
 */
public final class AnalyticsHelper {

    private static final String TAG = "Analytics";

    private AnalyticsHelper() {
    }

    public static void sendLaunch(Activity activity) {
        Log.i(TAG, "launch " + activity.getClass().getSimpleName());
    }

    public static void sendPageView(BaseActivityWithAds activity) {
        Log.i(TAG, "pageview " + activity.getPageTitle() + " " + activity.getAnalyticsType());
    }
}
