package com.velvolix.android.lunalunalite.control.activity;

import android.app.Activity;

/**
 * List of the recorded periods: a screen of the larger app that is not part of this code.
 */
public class PeriodListActivity extends Activity {
}
