/*
 * Drives TopPageActivity through Robolectric's full lifecycle and waits until its banner list has
 * been set. It then prints each value the top page shows to standard output: the tab heading, the
 * forecast and ovulation texts, the five index cards, the banner, any activity it started and any
 * open dialog. Views are read through the text and started helpers of TopPageActivityTest and
 * through the fields viewPager and csvBanners. It asserts nothing itself.
 */
package com.velvolix.android.lunalunalite.control.activity;

import static com.velvolix.android.lunalunalite.control.activity.TopPageActivityTest.started;
import static com.velvolix.android.lunalunalite.control.activity.TopPageActivityTest.text;
import static com.velvolix.android.lunalunalite.control.activity.TopPageActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.velvolix.android.lunalunalite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the top page as the Android host would and prints what it shows.
 * Run it with: mvn -B test -Dtest=TopPageLaunch
 */
@RunWith(RobolectricTestRunner.class)
public class TopPageLaunch {

    @Test
    public void launch() throws InterruptedException {
        // setup() runs create, start, postCreate, resume and visible in turn, so the views are
        // filled before anything is read.
        TopPageActivity activity = Robolectric.buildActivity(TopPageActivity.class).setup().get();
        // The banners load on a thread of their own and arrive through the main looper.
        waitFor(() -> null != activity.csvBanners);

        System.out.println("title:      " + activity.getTitle());
        // The heading follows the current tab: item 0 prints the forecast title, any other item
        // prints the status title.
        System.out.println("tab:        " + (0 == activity.viewPager.getCurrentItem()
                ? text(activity, R.id.tv_today_forcast_title) : text(activity, R.id.tv_today_status_title)));
        System.out.println("forecast:   " + text(activity, R.id.tv_next_menses_str) + " "
                + text(activity, R.id.tv_between_next_menses) + " 天");
        System.out.println("next:       " + text(activity, R.id.tv_next_menses_date) + " "
                + text(activity, R.id.tv_next_menses_day));
        System.out.println("ovulation:  " + text(activity, R.id.tv_next_ovulation_date) + " "
                + text(activity, R.id.tv_next_ovulation_day));
        System.out.println("pregnancy:  " + text(activity, R.id.tv_pregnancy_possible));
        // The five cards carry the same child ids, so each type and stage view is looked up inside
        // its own card. A lookup from the activity would return the first match every time.
        int[] cards = {R.id.fl_top_index_skin, R.id.fl_top_index_diet, R.id.fl_top_index_beauty,
                       R.id.fl_top_index_body, R.id.fl_top_index_sofy};
        StringBuilder stages = new StringBuilder();
        for (int card : cards) {
            TextView type = activity.findViewById(card).findViewById(R.id.tv_indexType);
            TextView stage = activity.findViewById(card).findViewById(R.id.tv_indexStage);
            stages.append(type.getText()).append(' ').append(stage.getText()).append("  ");
        }
        System.out.println("cards:      " + stages);
        System.out.println("banner:     " + text(activity, R.id.csv_msg_content));
        // A null from the helper, meaning no value, is printed as "-".
        String started = started(activity);
        System.out.println("started:    " + (null != started ? started : "-"));
        // The latest dialog may already be dismissed, so its message is printed only while it is
        // showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog:     " + (null != dialog && dialog.isShowing()
                ? shadowOf(dialog).getMessage() : "-"));
    }
}
