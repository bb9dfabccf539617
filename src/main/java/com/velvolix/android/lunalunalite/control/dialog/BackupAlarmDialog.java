/*
 * Reminder that shows the message resource given by the caller and has three buttons. Back up now
 * and data management each forward to the Listener set by setListener; later only closes the
 * dialog.
 */
package com.velvolix.android.lunalunalite.control.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velvolix.android.lunalunalite.R;

/**
 * Reminds to back up the data.
 */
public class BackupAlarmDialog extends AlertDialog {

    /**
     * Told which of the two actions is chosen.
     */
    public interface Listener {
        void onBackup();

        void onDataManage();
    }

    private Listener listener;

    public BackupAlarmDialog(Context context, int messageId) {
        super(context);
        setMessage(context.getString(messageId));
        setButton(BUTTON_POSITIVE, context.getString(R.string.str_backup_now), (dialog, which) -> {
            // The null check lets the dialog be shown before a listener is set; a click then only
            // closes it.
            if (null != listener) {
                listener.onBackup();
            }
        });
        setButton(BUTTON_NEUTRAL, context.getString(R.string.str_data_manage), (dialog, which) -> {
            if (null != listener) {
                listener.onDataManage();
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.str_later),
                  (DialogInterface.OnClickListener) null);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
