/*
 * Keeps the activity and an id; onOk passes both to TopPageActivity.openPeriodScreen, so one class
 * serves every dialog that leads to a period screen.
 */
package com.velvolix.android.lunalunalite.control.activity;

import com.velvolix.android.lunalunalite.control.dialog.MessageDialog;

/**
 * OK on a dialog opens the period screen of the dialog's id.
 */
class NoPeriodDataListener implements MessageDialog.Listener {

    private final TopPageActivity activity;
    private final int id;

    NoPeriodDataListener(TopPageActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onOk() {
        TopPageActivity.openPeriodScreen(activity, id);
    }
}
