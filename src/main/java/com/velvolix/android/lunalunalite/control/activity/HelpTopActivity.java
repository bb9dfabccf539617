package com.velvolix.android.lunalunalite.control.activity;

import android.app.Activity;

/**
 * Help: a screen of the larger app that is not part of this code.
 */
public class HelpTopActivity extends Activity {
}
