/*
 * Alert with a message given by the caller, an OK button that forwards to the optional Listener,
 * and a cancel button that only closes it.
 */
package com.velvolix.android.lunalunalite.control.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velvolix.android.lunalunalite.R;

/**
 * A message with OK and cancel.
 */
public class MessageDialog extends AlertDialog {

    /**
     * Told when OK is pressed.
     */
    public interface Listener {
        void onOk();
    }

    private Listener listener;

    public MessageDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setButton(BUTTON_POSITIVE, context.getString(R.string.str_ok), (dialog, which) -> {
            // With no listener set, OK only closes the dialog.
            if (null != listener) {
                listener.onOk();
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.str_cancel),
                  (DialogInterface.OnClickListener) null);
    }

    /**
     * May be called any time before OK is pressed; a later call replaces the earlier listener.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
