/*
 * Stores period starts, the first-launch and how-to-use flags, the backup reminder time, the ad
 * setting and daily popup marks in one private SharedPreferences file, and turns the period starts
 * into a CycleInfo forecast. load must run first: it opens the preferences and fills SessionStore
 * with the stage text tables the forecast looks up. getCycleInfo averages the gaps between starts
 * into a cycle length, getDefaultCycleInfo assumes 28 days, and both build the forecast through
 * buildCycleInfo.
 */
package com.velvolix.android.lunalunalite.control.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.velvolix.android.lunalunalite.R;
import com.velvolix.android.lunalunalite.control.model.CycleInfo;
import com.velvolix.android.lunalunalite.util.DateUtils;
import com.velvolix.android.lunalunalite.util.SessionStore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the app's stored state in one SharedPreferences file and computes the cycle forecast.
 */
public class CycleDataManager {

    private static final String PREFS_NAME = "cycle_data";
    private static final String KEY_PERIOD_STARTS = "period_starts";
    private static final String KEY_FIRST_LAUNCH_HANDLED = "first_launch_handled";
    private static final String KEY_HOW_TO_USE_SHOWN = "how_to_use_shown";
    private static final String KEY_BACKUP_ALARM_TIME = "backup_alarm_time";
    private static final String KEY_AD_SETTING = "ad_setting";
    private static final int DEFAULT_CYCLE_LENGTH = 28;
    private static final int BACKUP_ALARM_DAYS = 30;

    /**
     * Index codes of skin, diet, beauty, body and extra, by stage 0 to 3.
     */
    private static final int[][] INDEX_CODES = {
        {3, 2, 3, 3, 3},
        {1, 1, 1, 1, 1},
        {2, 2, 1, 2, 2},
        {3, 3, 2, 3, 2},
    };

    private final Context context;
    /**
     * Null until load, so every method that reads or writes it needs load called first.
     */
    private SharedPreferences prefs;

    public CycleDataManager(Context context) {
        this.context = context;
    }

    /**
     * Opens the preferences and fills SessionStore with the stage texts.
     */
    public void load() {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Resources res = context.getResources();
        // Runs on every load, so the latest resource tables replace any earlier ones in the shared
        // store.
        SessionStore.getInstance().setStageTexts(res.getStringArray(R.array.index_stage_texts),
                                                 res.getStringArray(R.array.extra_stage_texts));
    }

    public boolean isFirstLaunchHandled() {
        return prefs.getBoolean(KEY_FIRST_LAUNCH_HANDLED, false);
    }

    public void handleFirstLaunch() {
        // Stamping the reminder time here makes the first backup reminder wait 30 days from the
        // first launch.
        prefs.edit().putBoolean(KEY_FIRST_LAUNCH_HANDLED, true)
             .putLong(KEY_BACKUP_ALARM_TIME, System.currentTimeMillis()).apply();
    }

    public boolean isHowToUseShown() {
        return prefs.getBoolean(KEY_HOW_TO_USE_SHOWN, false);
    }

    public void setHowToUseShown() {
        prefs.edit().putBoolean(KEY_HOW_TO_USE_SHOWN, true).apply();
    }

    /**
     * The forecast from the stored period starts with the user's own cycle length, or null when
     * there is no start.
     */
    public CycleInfo getCycleInfo() {
        List<LocalDate> starts = readPeriodStarts();
        if (starts.isEmpty()) {
            return null;
        }
        int length = DEFAULT_CYCLE_LENGTH;
        // One start gives no gap, so the length stays 28 and hasRecord is later false.
        if (1 < starts.size()) {
            LocalDate first = starts.get(0);
            long span = ChronoUnit.DAYS.between(first, starts.get(starts.size() - 1));
            // Mean gap, rounded half up. Starts 38 and 10 days ago give 28 / 1 = 28; starts 54, 30
            // and 5 days ago give 49 / 2 = 24.5, which rounds to 25.
            length = (int) Math.round((double) span / (starts.size() - 1));
        }
        return buildCycleInfo(starts, length);
    }

    /**
     * The forecast for a 28-day cycle from the latest start, or the unknown info with no start.
     */
    public CycleInfo getDefaultCycleInfo() {
        List<LocalDate> starts = readPeriodStarts();
        if (!starts.isEmpty()) {
            // Any start gives a forecast from the latest start with 28 days, ignoring the measured
            // length; with only one start this equals getCycleInfo.
            return buildCycleInfo(starts, DEFAULT_CYCLE_LENGTH);
        }
        SessionStore store = SessionStore.getInstance();
        CycleInfo info = new CycleInfo();
        // With no start, stage and daysOver are -1, the dates stay null, and every card shows the
        // text for code 0.
        info.stage = -1;
        info.daysOver = -1;
        info.pregnancyPossibility = "—";
        info.skinStage = store.getStageText(0);
        info.dietStage = info.skinStage;
        info.beautyStage = info.skinStage;
        info.bodyStage = info.skinStage;
        info.extraStage = store.getExtraStageText(0);
        return info;
    }

    /**
     * The url with the current stage (-1 when unknown) added to its query.
     */
    public String buildUrl(String url) {
        CycleInfo info = getCycleInfo();
        int stage = (null != info ? info.stage : -1);
        // Appends with & when the url already has a query: a url ending in ?x=1 with stage -1 gets
        // &stage=-1, and a url without a query gets ?stage=-1.
        return url + (url.contains("?") ? "&" : "?") + "stage=" + stage;
    }

    /**
     * True unless the popup of this key was already shown today.
     */
    public boolean shouldShowPopup(String key) {
        // Compares against a yyyyMMdd string of the local date; a key never stored gives null, so
        // the popup shows.
        return !today().equals(prefs.getString(key, null));
    }

    public void markPopupShown(String key) {
        prefs.edit().putString(key, today()).apply();
    }

    /**
     * True when the last backup or reminder is 30 or more days back.
     */
    public boolean needsBackupAlarm() {
        // With no stored time the date falls back to epoch 0, so the reminder is due.
        Date last = new Date(prefs.getLong(KEY_BACKUP_ALARM_TIME, 0L));
        // Counts calendar days, not 24-hour spans: a time stamped 30 days ago is due, and one 29
        // days ago is not.
        return BACKUP_ALARM_DAYS <= DateUtils.compareDays(new Date(), last);
    }

    public void resetBackupAlarm() {
        prefs.edit().putLong(KEY_BACKUP_ALARM_TIME, System.currentTimeMillis()).apply();
    }

    public int getAdSetting() {
        return prefs.getInt(KEY_AD_SETTING, 0);
    }

    /**
     * Writes the period starts, one a line, to backup.txt in the app's external files folder.
     * @return true when written
     */
    public boolean backup() {
        File dir = context.getExternalFilesDir(null);
        if (null == dir) {
            dir = context.getFilesDir();
        }
        // FileWriter replaces any earlier backup.txt. If the path cannot be opened, for example
        // because a folder has that name, the IOException makes the method return false.
        try (Writer writer = new FileWriter(new File(dir, "backup.txt"))) {
            for (LocalDate start : readPeriodStarts()) {
                writer.write(start + "\n");
            }
        } catch (IOException e) {
            return false;
        }
        resetBackupAlarm();
        return true;
    }

    private static String today() {
        return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    private List<LocalDate> readPeriodStarts() {
        List<LocalDate> starts = new ArrayList<>();
        // Stored as comma-separated yyyy-MM-dd dates; blank pieces, such as after a trailing comma
        // or in an empty value, are skipped.
        for (String start : prefs.getString(KEY_PERIOD_STARTS, "").split(",")) {
            if (!start.trim().isEmpty()) {
                starts.add(LocalDate.parse(start.trim()));
            }
        }
        // Sorting makes the first and last entries the earliest and latest starts, whatever order
        // they were stored in.
        Collections.sort(starts);
        return starts;
    }

    private CycleInfo buildCycleInfo(List<LocalDate> starts, int length) {
        LocalDate last = starts.get(starts.size() - 1);
        LocalDate today = LocalDate.now();
        LocalDate next = last.plusDays(length);
        LocalDate ovulation = next.minusDays(14);
        long day = ChronoUnit.DAYS.between(last, today);

        CycleInfo info = new CycleInfo();
        info.hasRecord = 1 < starts.size();
        // Needs more than one start. A length from 25 to 38 days inclusive is normal, so 24 or 39
        // is abnormal.
        info.isAbnormal = info.hasRecord && (25 > length || 38 < length);
        // Positive once the predicted start has passed: with length 30 and the last start 34 days
        // ago, next was 4 days ago, so daysOver is 4 and daysToNextMenses is 0.
        info.daysOver = (int) ChronoUnit.DAYS.between(next, today);
        info.daysToNextMenses = Math.max(0, -info.daysOver);
        // With length 28, days 0 to 6 give stage 0, days 7 to 10 stage 1 (below 11), days 11 to 15
        // stage 2 (at most 15), and day 16 on stage 3.
        if (7 > day) {
            info.stage = 0;
        } else if (length - 17 > day) {
            info.stage = 1;
        } else if (length - 13 >= day) {
            info.stage = 2;
        } else {
            info.stage = 3;
        }

        DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("MM月dd日");
        DateTimeFormatter dayFormat = DateTimeFormatter.ofPattern("EEEE", Locale.CHINA);
        info.nextMensesDate = next.format(dateFormat);
        info.nextMensesDay = next.format(dayFormat);
        info.nextOvulationDate = ovulation.format(dateFormat);
        info.nextOvulationDay = ovulation.format(dayFormat);
        info.pregnancyPossibility =
                context.getResources().getStringArray(R.array.pregnancy_possibility)[info.stage];

        // The row for this stage supplies the four index codes and, through the text tables, all
        // five texts; the fifth column is used only for the extra text.
        int[] codes = INDEX_CODES[info.stage];
        SessionStore store = SessionStore.getInstance();
        info.skinIndexCode = codes[0];
        info.dietIndexCode = codes[1];
        info.beautyIndexCode = codes[2];
        info.bodyIndexCode = codes[3];
        info.skinStage = store.getStageText(codes[0]);
        info.dietStage = store.getStageText(codes[1]);
        info.beautyStage = store.getStageText(codes[2]);
        info.bodyStage = store.getStageText(codes[3]);
        info.extraStage = store.getExtraStageText(codes[4]);
        return info;
    }
}
