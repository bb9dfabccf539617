package com.velvolix.android.lunalunalite.control.activity;

import android.app.Activity;

/**
 * Entry screen of the larger app; here it only holds how the app was launched.
 */
public class MainActivity extends Activity {

    /**
     * 0 is a normal launch.
     */
    static int launchType = 0;
}
