/*
 * Shows the pregnancy possibility and the next ovulation date and weekday, read fresh from the
 * stored data each time refresh runs.
 */
package com.velvolix.android.lunalunalite.control.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velvolix.android.lunalunalite.R;
import com.velvolix.android.lunalunalite.control.manager.CycleDataManager;
import com.velvolix.android.lunalunalite.control.model.CycleInfo;

/**
 * The pregnancy possibility and the next ovulation day.
 */
public class PregnancyPossibleDialog extends AlertDialog {

    public PregnancyPossibleDialog(Context context) {
        super(context);
        setTitle(R.string.str_pregnancy_possible);
        // Called before the button is set so the message exists from the start; callers can call
        // it again to pick up changed data.
        refresh();
        setButton(BUTTON_POSITIVE, context.getString(R.string.str_ok),
                  (DialogInterface.OnClickListener) null);
    }

    /**
     * Builds the message from the stored data; an abnormal cycle uses the default forecast.
     */
    public void refresh() {
        // A new manager each time, loaded before use, because its reads need load to have opened
        // the preferences.
        CycleDataManager dataManager = new CycleDataManager(getContext());
        dataManager.load();
        CycleInfo info = dataManager.getCycleInfo();
        if (null == info || info.isAbnormal) {
            info = dataManager.getDefaultCycleInfo();
        }
        setMessage(getContext().getString(R.string.str_pregnancy_msg, info.pregnancyPossibility,
                                          info.nextOvulationDate, info.nextOvulationDay));
    }
}
