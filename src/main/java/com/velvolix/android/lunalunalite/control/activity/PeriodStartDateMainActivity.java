package com.velvolix.android.lunalunalite.control.activity;

import android.app.Activity;

/**
 * Entry of a period's start date: a screen of the larger app that is not part of this code.
 */
public class PeriodStartDateMainActivity extends Activity {
}
