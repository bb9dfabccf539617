package com.velvolix.android.lunalunalite.control.activity;

import android.app.Activity;

/**
 * The calendar: a screen of the larger app that is not part of this code.
 */
public class CalendarMainActivity extends Activity {
}
