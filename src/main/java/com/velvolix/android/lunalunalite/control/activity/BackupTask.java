/*
 * Runs the backup through the activity's CycleDataManager and posts message 2, with arg1 1 on
 * success or 0 on failure, which MessageHandler turns into a toast.
 */
package com.velvolix.android.lunalunalite.control.activity;

import android.os.Handler;

/**
 * Writes the backup file and reports the result to the activity's message handler.
 */
class BackupTask implements Runnable {

    private final TopPageActivity activity;

    BackupTask(TopPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean written = activity.dataManager.backup();
        Handler handler = activity.messageHandler;
        if (null != handler) {
            handler.obtainMessage(2, written ? 1 : 0, 0).sendToTarget();
        }
    }
}
