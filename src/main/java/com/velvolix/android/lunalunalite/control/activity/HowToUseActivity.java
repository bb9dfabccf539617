package com.velvolix.android.lunalunalite.control.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.velvolix.android.lunalunalite.R;

/**
 * Explains how to use the app; back returns to the top page.
 */
public class HowToUseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.str_how_to_use);
        setContentView(text);
    }
}
