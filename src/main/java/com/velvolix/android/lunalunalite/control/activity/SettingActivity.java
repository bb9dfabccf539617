package com.velvolix.android.lunalunalite.control.activity;

import android.app.Activity;

/**
 * Settings: a screen of the larger app that is not part of this code.
 */
public class SettingActivity extends Activity {
}
