package com.velvolix.android.lunalunalite.control.activity;

import android.app.Activity;

/**
 * Details of the index cards: a screen of the larger app that is not part of this code.
 */
public class IndexDetailActivity extends Activity {
}
