/*
 * Connects the backup reminder's two action buttons to TopPageActivity's static helpers: the
 * positive button starts a backup, and the neutral one opens the data management screen.
 */
package com.velvolix.android.lunalunalite.control.activity;

import com.velvolix.android.lunalunalite.control.dialog.BackupAlarmDialog;

/**
 * Starts the backup or opens the data management screen from the backup reminder.
 */
class BackupAlarmListener implements BackupAlarmDialog.Listener {

    private final TopPageActivity activity;

    BackupAlarmListener(TopPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackup() {
        TopPageActivity.startBackup(activity);
    }

    @Override
    public void onDataManage() {
        TopPageActivity.openDataManager(activity);
    }
}
