package com.velvolix.android.lunalunalite.control.activity;

import android.app.Activity;

/**
 * Data management (backup and restore): a screen of the larger app that is not part of this code.
 */
public class DataManagerActivity extends Activity {
}
