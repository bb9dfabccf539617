/*
 * Alert with the abnormal-cycle message and one OK button; the null listener means OK only closes
 * the dialog.
 */
package com.velvolix.android.lunalunalite.control.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velvolix.android.lunalunalite.R;

/**
 * Tells that the cycle is out of the normal range.
 */
public class AbnormalCycleDialog extends AlertDialog {

    public AbnormalCycleDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.str_abnormal_cycle_msg));
        setButton(BUTTON_POSITIVE, context.getString(R.string.str_ok),
                  (DialogInterface.OnClickListener) null);
    }
}
