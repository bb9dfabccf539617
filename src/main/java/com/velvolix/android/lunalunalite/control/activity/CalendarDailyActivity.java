package com.velvolix.android.lunalunalite.control.activity;

import android.app.Activity;

/**
 * Today's record: a screen of the larger app that is not part of this code.
 */
public class CalendarDailyActivity extends Activity {
}
