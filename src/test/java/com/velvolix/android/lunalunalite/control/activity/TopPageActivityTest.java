package com.velvolix.android.lunalunalite.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velvolix.android.lunalunalite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;

/**
 * The jobs of the top page, driven as a user would, with period starts stored beforehand.
 */
@RunWith(RobolectricTestRunner.class)
public class TopPageActivityTest {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("cycle_data", Context.MODE_PRIVATE);
    }

    /**
     * Period starts the given numbers of days before today.
     */
    static String daysAgo(int... days) {
        StringBuilder starts = new StringBuilder();
        for (int day : days) {
            starts.append(LocalDate.now().minusDays(day)).append(',');
        }
        return starts.toString();
    }

    /**
     * Starts the top page after its first launch, with the given period starts.
     */
    static TopPageActivity start(String starts) {
        prefs().edit().putString("period_starts", starts).putBoolean("first_launch_handled", true)
               .putBoolean("how_to_use_shown", true)
               .putLong("backup_alarm_time", System.currentTimeMillis()).commit();
        return Robolectric.buildActivity(TopPageActivity.class).setup().get();
    }

    static String text(TopPageActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String started(TopPageActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return null != intent ? intent.getComponent().getShortClassName() : null;
    }

    @Test
    public void normalCycleShowsForecast() {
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
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
