/*
 * Robolectric tests of the top page and its helpers. Each test writes period starts and flags into
 * the preferences file that CycleDataManager reads, builds TopPageActivity, then checks texts,
 * dialogs, started screens and toasts. Dates are relative to today, so the expected numbers come
 * from day offsets. Background results are awaited by idling the main looper, and Robolectric
 * resets preferences, dialogs and toasts between tests.
 */
package com.velvolix.android.lunalunalite.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velvolix.android.lunalunalite.R;
import com.velvolix.android.lunalunalite.control.NotifyEvent;
import com.velvolix.android.lunalunalite.control.ObserverHub;
import com.velvolix.android.lunalunalite.control.manager.CycleDataManager;
import com.velvolix.android.lunalunalite.control.model.CycleInfo;
import com.velvolix.android.lunalunalite.data.model.CsvBanner;
import com.velvolix.android.lunalunalite.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The jobs of the top page, driven as a user would, with period starts stored beforehand.
 */
@RunWith(RobolectricTestRunner.class)
public class TopPageActivityTest {

    /**
     * Milliseconds in a day, used to move the backup reminder time back.
     */
    static final long DAY = 86400000L;

    static SharedPreferences prefs() {
        // Same file name as CycleDataManager's preferences, so values written here are what the
        // activity reads.
        return RuntimeEnvironment.getApplication().getSharedPreferences("cycle_data", Context.MODE_PRIVATE);
    }

    /**
     * Period starts the given numbers of days before today.
     */
    static String daysAgo(int... days) {
        StringBuilder starts = new StringBuilder();
        for (int day : days) {
            // LocalDate prints as yyyy-MM-dd. readPeriodStarts skips the trailing comma and sorts
            // the dates, so the order of arguments does not matter.
            starts.append(LocalDate.now().minusDays(day)).append(',');
        }
        return starts.toString();
    }

    /**
     * Starts the top page after its first launch, with the given period starts.
     */
    static TopPageActivity start(String starts) {
        store(starts, 0);
        // setup runs the activity through create, start and resume, so the forecast and any popups
        // are in place on return.
        return Robolectric.buildActivity(TopPageActivity.class).setup().get();
    }

    static void store(String starts, int backupDaysAgo) {
        // Both first-launch flags are set so the how-to-use screen is skipped; commit writes at
        // once, so the next read sees the values.
        prefs().edit().putString("period_starts", starts).putBoolean("first_launch_handled", true)
               .putBoolean("how_to_use_shown", true)
               .putLong("backup_alarm_time", System.currentTimeMillis() - backupDaysAgo * DAY).commit();
    }

    static CycleInfo info(String starts) {
        store(starts, 0);
        CycleDataManager manager = new CycleDataManager(RuntimeEnvironment.getApplication());
        // load must come before getCycleInfo because it opens the preferences.
        manager.load();
        return manager.getCycleInfo();
    }

    static String today() {
        return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Dialog buttons deliver their click through a message on the main looper, so idling runs
        // the listener.
        idle();
    }

    static void noNetwork() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes isNetworkAvailable return false.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /**
     * Runs the main looper until a background task's result has arrived, five seconds at most.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Returns quietly on timeout, so a missing result fails at the asserts that follow.
        for (int i = 0; 500 > i && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    static void showBanner(TopPageActivity activity, int linkType, String linkUrl) {
        CsvBanner banner = new CsvBanner();
        banner.linkType = linkType;
        banner.linkUrl = linkUrl;
        // Posts a one-banner list straight to the handler, so that banner is the one shown without
        // reading the CSV.
        activity.messageHandler.obtainMessage(1, List.of(banner)).sendToTarget();
        idle();
    }

    static String text(TopPageActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String started(TopPageActivity activity) {
        // Each call takes the next started intent off the queue; null means nothing was started
        // since the last call.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return null != intent ? intent.getComponent().getShortClassName() : null;
    }

    @Test
    public void normalCycleShowsForecast() {
        // Starts 38 and 10 days ago give a 28-day cycle: the next start is in 18 days, ovulation
        // 14 days before it, and day 10 is stage 1 with its possibility string.
        TopPageActivity activity = start(daysAgo(38, 10));
        assertEquals("主页", activity.getTitle().toString());
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals("距下次月经还有", text(activity, R.id.tv_next_menses_str));
        assertEquals("18", text(activity, R.id.tv_between_next_menses));
        LocalDate next = LocalDate.now().plusDays(18);
        assertEquals(String.format("%02d月%02d日", next.getMonthValue(), next.getDayOfMonth()),
                     text(activity, R.id.tv_next_menses_date));
        assertEquals(String.format("%02d月%02d日", next.minusDays(14).getMonthValue(),
                     next.minusDays(14).getDayOfMonth()), text(activity, R.id.tv_next_ovulation_date));
        assertTrue(text(activity, R.id.tv_next_menses_day).startsWith("星期"));
        assertEquals("中", text(activity, R.id.tv_pregnancy_possible));
        // A normal cycle with recorded starts and a fresh backup brings up no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startLogsLaunchPageViewAndAdRequest() {
        start("");
        // One launch line and one page-view line; with no starts the ad request carries phase -1.
        assertEquals(2, ShadowLog.getLogsForTag("Analytics").size());
        assertTrue(ShadowLog.getLogsForTag("AdClient").get(0).msg.contains("phase=-1"));
    }

    @Test
    public void overdueShowsDaysOverAndStatusText() {
        // Starts 64 and 34 days ago give length 30, so the predicted start was 4 days ago and
        // daysOver is 4.
        TopPageActivity activity = start(daysAgo(64, 34));
        assertEquals("月经已推迟", text(activity, R.id.tv_next_menses_str));
        assertEquals("4", text(activity, R.id.tv_between_next_menses));
        assertEquals(activity.getString(R.string.str_forecast_over_text),
                     text(activity, R.id.tv_index_tab_abnomal_text));
        // Length 30 again, now 10 days over, which selects the other status text.
        activity = start(daysAgo(70, 40));
        assertEquals(activity.getString(R.string.str_forecast_over_week_text),
                     text(activity, R.id.tv_index_tab_abnomal_text));
    }

    @Test
    public void noDataPopupOnceADayOpensPeriodEntry() {
        TopPageActivity activity = start("");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No starts brings up the no-period-data popup.
        assertEquals(activity.getString(R.string.str_no_period_data_msg), shadowOf(dialog).getMessage());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(".control.activity.PeriodStartDateMainActivity", started(activity));
        // A second top page on the same day shows no new dialog, since the popup was marked as
        // shown today.
        Robolectric.buildActivity(TopPageActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void abnormalCycleUsesDefaultForecastAndPopup() {
        // Gaps of 20 days average to 20, below 25, so the cycle is abnormal. The top page then
        // uses the 28-day default from the start 20 days ago, which is 8 days ahead, and shows the
        // abnormal popup.
        TopPageActivity activity = start(daysAgo(60, 40, 20));
        assertEquals("8", text(activity, R.id.tv_between_next_menses));
        assertEquals(activity.getString(R.string.str_abnormal_cycle_msg),
                     shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void firstLaunchShowsHowToUseOnceThenPopups() {
        // Nothing is stored, so this is a first launch: how-to-use is started for a result before
        // any popup appears.
        TopPageActivity activity = Robolectric.buildActivity(TopPageActivity.class).setup().get();
        ShadowActivity.IntentForResult howTo = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(".control.activity.HowToUseActivity", howTo.intent.getComponent().getShortClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Only its result lets the popups appear.
        shadowOf(activity).receiveResult(howTo.intent, Activity.RESULT_OK, null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The how-to-use flag now stored keeps a later launch from opening it again.
        TopPageActivity again = Robolectric.buildActivity(TopPageActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }

    @Test
    public void tabsSwipeAndBack() {
        TopPageActivity activity = start(daysAgo(38, 10));
        TextView status = activity.findViewById(R.id.tv_today_status_title);
        activity.findViewById(R.id.ll_tab_title_right).performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());
        // Selecting the forecast tab turns the status tab's title white.
        assertEquals(Color.WHITE, status.getCurrentTextColor());
        activity.findViewById(R.id.ll_tab_title_left).performClick();
        assertEquals(0, activity.viewPager.getCurrentItem());
        // Setting the page directly goes through PageChangeListener, with the same tab result.
        activity.viewPager.setCurrentItem(1);
        assertEquals(Color.WHITE, status.getCurrentTextColor());
        // Back on the forecast page returns to page 0; only back on page 0 closes the screen.
        activity.onBackPressed();
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void indexCardsOpenDetailAndAreInertWithoutData() {
        TopPageActivity activity = start(daysAgo(38, 10));
        View skin = activity.findViewById(R.id.fl_top_index_skin);
        // Stage 1 gives index code 1 for skin, so the card shows stage text 1.
        assertEquals("好", ((TextView) skin.findViewById(R.id.tv_indexStage)).getText().toString());
        skin.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The detail screen receives the card's type code, its index code and the stage.
        assertEquals(1, detail.getIntExtra("SelectedIndexTypeCode", 0));
        assertEquals(1, detail.getIntExtra("IndexCodeSkin", 0));
        assertEquals(1, detail.getIntExtra("Stage", 0));
        skin = start("").findViewById(R.id.fl_top_index_skin);
        // Without starts the cards take no clicks and hide their move icon.
        assertFalse(skin.isClickable());
        assertEquals(View.GONE, skin.findViewById(R.id.ll_moveIcon).getVisibility());
    }

    @Test
    public void pregnancyDialogFromItsRowOnlyWithAStage() {
        TopPageActivity activity = start(daysAgo(38, 10));
        activity.findViewById(R.id.ll_pregnancy_possible).performClick();
        // Stage 1 selects the possibility string that the message starts with.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                   .startsWith("怀孕可能性：中"));
        // Marking the no-data popup as shown today keeps it from adding a dialog.
        prefs().edit().putString("popup_show_no_period_data", today()).commit();
        activity = start("");
        activity.findViewById(R.id.ll_pregnancy_possible).performClick();
        // The one dialog is the pregnancy dialog from the first screen; without a stage, the row
        // opens nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void calendarAndTodayEditButtons() {
        TopPageActivity activity = start(daysAgo(38, 10));
        activity.findViewById(R.id.layout_calendar).performClick();
        assertEquals(".control.activity.CalendarMainActivity", started(activity));
        activity.findViewById(R.id.layout_today_edit).performClick();
        assertEquals(".control.activity.CalendarDailyActivity", started(activity));
    }

    @Test
    public void webButtonOpensStateAddressOrToastsWithoutNetwork() {
        TopPageActivity activity = start(daysAgo(64, 34));
        // Stage 3 of an overdue cycle picks the overdue address, with stage=3 appended.
        activity.findViewById(R.id.btn_forweb).performClick();
        assertEquals("https://example.com/index/over?stage=3",
                     shadowOf(activity).getNextStartedActivity().getDataString());
        activity = start(daysAgo(60, 40, 20));
        // getCycleInfo gives a 20-day length here; day 20 is past 20 - 13 = 7, so stage 3 is
        // appended to the abnormal address.
        activity.findViewById(R.id.btn_forweb).performClick();
        assertEquals("https://example.com/index/abnormal?stage=3",
                     shadowOf(activity).getNextStartedActivity().getDataString());
        noNetwork();
        // Without a network nothing starts, and a toast says so.
        activity.findViewById(R.id.btn_forweb).performClick();
        assertNull(started(activity));
        assertEquals(activity.getString(R.string.str_err_msg_no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerOfThePhaseAndItsTapByLinkType() throws InterruptedException {
        TopPageActivity activity = start("");
        // Waits until MessageHandler has stored the loaded list.
        waitFor(() -> null != activity.csvBanners);
        assertEquals("记录月经开始日，获得周期预测", text(activity, R.id.csv_msg_content));
        View banner = activity.findViewById(R.id.layout_csv_banner);
        banner.performClick();
        // The loaded banner has link type 0, so a tap opens UrlWebActivity with the link as
        // LINK_URL.
        assertEquals("https://example.com/start", shadowOf(activity).getNextStartedActivity().getStringExtra("LINK_URL"));
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Pressing the banner switches the lead arrow to its pressed image.
        assertEquals(R.drawable.top01_lead_arrow_on, shadowOf(activity.leadArrow.getDrawable()).getCreatedFromResId());

        showBanner(activity, 1, "https://example.com/a?x=1");
        banner.performClick();
        // Link type 1 opens the link as the intent's address; buildUrl adds &stage=-1 because the
        // link already has a query and there is no stage.
        assertEquals("https://example.com/a?x=1&stage=-1", shadowOf(activity).getNextStartedActivity().getDataString());
        showBanner(activity, 2, "");
        // Link type 2 hides the arrow, and a tap does nothing.
        assertEquals(View.GONE, activity.leadArrow.getVisibility());
        banner.performClick();
        assertNull(started(activity));
        showBanner(activity, 0, "https://example.com/b");
        noNetwork();
        banner.performClick();
        // Link type 0 needs the network; without it only the toast appears.
        assertNull(started(activity));
        assertEquals(activity.getString(R.string.str_err_msg_no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupAlarmAfterThirtyDays() throws Exception {
        // A reminder time 30 days back makes the backup reminder due at start.
        store(daysAgo(64, 34), 30);
        TopPageActivity activity = Robolectric.buildActivity(TopPageActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.str_backup_alarm_msg), shadowOf(dialog).getMessage());
        // Showing the reminder has already reset its time, so it is no longer due.
        assertFalse(activity.dataManager.needsBackupAlarm());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // The backup result arrives as a message, so the looper is idled until its toast appears.
        waitFor(() -> null != ShadowToast.getLatestToast());
        assertEquals("备份完成", ShadowToast.getTextOfLatestToast());
        File file = new File(activity.getExternalFilesDir(null), "backup.txt");
        // The file holds the two starts in ascending date order, one per line.
        assertEquals(List.of(daysAgo(64).replace(",", ""), daysAgo(34).replace(",", "")),
                     Files.readAllLines(file.toPath()));
        // Dialog id 5 shows the reminder again, and its neutral button opens data management.
        activity.showDialog(5);
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(".control.activity.DataManagerActivity", started(activity));
    }

    @Test
    public void backupThatCannotWriteToastsFailure() {
        TopPageActivity activity = start(daysAgo(38, 10));
        // A folder at the file's path makes FileWriter fail, so backup returns false and the
        // handler shows the failure toast.
        new File(activity.getExternalFilesDir(null), "backup.txt").mkdirs();
        // Runs directly on the test thread; the result message still needs idling to be handled.
        new BackupTask(activity).run();
        idle();
        assertEquals("备份失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsMenuOpensSettingsHowToUseAndHelp() {
        TopPageActivity activity = start(daysAgo(38, 10));
        // Menu item ids 1 to 3 open settings, how-to-use and help.
        assertEquals("设置", shadowOf(activity).getOptionsMenu().findItem(1).getTitle().toString());
        shadowOf(activity).clickMenuItem(1);
        assertEquals(".control.activity.SettingActivity", started(activity));
        shadowOf(activity).clickMenuItem(2);
        assertEquals(".control.activity.HowToUseActivity", started(activity));
        shadowOf(activity).clickMenuItem(3);
        assertEquals(".control.activity.HelpTopActivity", started(activity));
    }

    @Test
    public void refreshOnDataChangeEventAndNewDay() throws Exception {
        store(daysAgo(38, 10), 0);
        ActivityController<TopPageActivity> controller =
                Robolectric.buildActivity(TopPageActivity.class).setup();
        TopPageActivity activity = controller.get();
        prefs().edit().putString("period_starts", daysAgo(38, 11)).commit();
        // New starts alone do not refresh the screen on resume, so the 18 days from the old data
        // remain.
        controller.pause().resume();
        assertEquals("18", text(activity, R.id.tv_between_next_menses));
        ObserverHub.getInstance().post(new NotifyEvent(1));
        controller.pause().resume();
        // After a type 1 event, resume recomputes: starts 38 and 11 days ago give length 27, so
        // the next start is 16 days ahead.
        assertEquals("16", text(activity, R.id.tv_between_next_menses));
        prefs().edit().putString("period_starts", daysAgo(38, 12)).commit();
        Field lastDate = TopPageActivity.class.getDeclaredField("lastDate");
        lastDate.setAccessible(true);
        // Moving lastDate back a day makes resume refresh again without an event: length 26 from
        // 12 days ago leaves 14 days.
        lastDate.set(activity, new Date(System.currentTimeMillis() - DAY));
        controller.pause().resume();
        assertEquals("14", text(activity, R.id.tv_between_next_menses));
    }

    @Test
    public void cycleLengthAndAbnormalBounds() {
        // Gaps of 24, 25, 38 and 39 days test both edges of the normal range of 25 to 38.
        assertTrue(info(daysAgo(29, 5)).isAbnormal);
        assertFalse(info(daysAgo(30, 5)).isAbnormal);
        assertFalse(info(daysAgo(43, 5)).isAbnormal);
        assertTrue(info(daysAgo(44, 5)).isAbnormal);
        // Gaps of 24 and 25 days: the mean 24.5 rounds to 25.
        assertFalse(info(daysAgo(54, 30, 5)).isAbnormal);
        CycleInfo single = info(daysAgo(5));
        assertFalse(single.hasRecord);
        // One start means no record and the default 28 days, so 28 - 5 = 23 days to the next
        // start.
        assertEquals(23, single.daysToNextMenses);
    }

    @Test
    public void stageEdges() {
        int[] days = {6, 7, 10, 11, 15, 16};
        // With one start and 28 days, the stage changes at days 7, 11 and 16.
        int[] stages = {0, 1, 1, 2, 2, 3};
        for (int i = 0; i < days.length; i++) {
            assertEquals(stages[i], info(daysAgo(days[i])).stage);
        }
    }

    @Test
    public void popupOnceADayAndBackupAlarmAtThirtyDays() {
        // A reminder time 29 days back is not due, and 30 days back is; the manager reads the file
        // live, so values stored after load take effect.
        store("", 29);
        CycleDataManager manager = new CycleDataManager(RuntimeEnvironment.getApplication());
        manager.load();
        assertFalse(manager.needsBackupAlarm());
        store("", 30);
        assertTrue(manager.needsBackupAlarm());
        assertTrue(manager.shouldShowPopup("popup"));
        manager.markPopupShown("popup");
        assertFalse(manager.shouldShowPopup("popup"));
        // A mark from yesterday no longer counts for today.
        prefs().edit().putString("popup", LocalDate.now().minusDays(1)
                                 .format(DateTimeFormatter.BASIC_ISO_DATE)).commit();
        assertTrue(manager.shouldShowPopup("popup"));
    }

    @Test
    public void compareDaysAcrossAMonthEnd() {
        // The two times are one hour apart but on either side of midnight and a month end, so
        // their calendar days differ by one either way.
        Date before = new GregorianCalendar(2026, Calendar.JANUARY, 31, 23, 30).getTime();
        Date after = new GregorianCalendar(2026, Calendar.FEBRUARY, 1, 0, 30).getTime();
        assertEquals(1, DateUtils.compareDays(after, before));
        assertEquals(-1, DateUtils.compareDays(before, after));
    }

    @Test
    public void csvLoadKeepsTheRowsOfItsPhase() throws InterruptedException {
        TopPageActivity activity = start(daysAgo(38, 10));
        waitFor(() -> null != activity.csvBanners);
        // The activity's own load found one matching row; phase 3 has two rows in the CSV.
        assertEquals(1, activity.csvBanners.size());
        new CsvLoadTask(activity, 3).run();
        idle();
        assertEquals(2, activity.csvBanners.size());
    }
}
