/*
 * Bound to the main looper, so the banner loader and the backup task can post from any thread and
 * still have TopPageActivity's fields and views changed on the UI thread.
 */
package com.velvolix.android.lunalunalite.control.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.velvolix.android.lunalunalite.R;
import com.velvolix.android.lunalunalite.data.model.CsvBanner;

import java.util.List;

/**
 * Brings the results of the background tasks to TopPageActivity on the main thread: what 1 is the
 * loaded banner list, what 2 the backup result in arg1 (1 written, 0 failed).
 */
class MessageHandler extends Handler {

    private final TopPageActivity activity;

    MessageHandler(TopPageActivity activity) {
        // Uses the main looper rather than the creating thread's, so messages are always handled
        // on the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            @SuppressWarnings("unchecked")
            List<CsvBanner> banners = (List<CsvBanner>) msg.obj;
            // The list is stored even when empty, so a non-null csvBanners shows that loading has
            // finished.
            activity.csvBanners = banners;
            if (banners.isEmpty()) {
                // -1 marks that no banner is selected.
                activity.selectedBannerIndex = -1;
                break;
            }
            activity.selectedBannerIndex = TopPageActivity.nextRandom(activity, banners.size());
            CsvBanner banner = banners.get(activity.selectedBannerIndex);
            activity.csvMessage.setText(banner.message);
            // Link type 2 means no link, so the lead arrow is hidden; types 0 and 1 show it.
            activity.leadArrow.setVisibility(2 == banner.linkType ? View.GONE : View.VISIBLE);
            break;
        case 2:
            Toast.makeText(activity.getApplicationContext(),
                           1 == msg.arg1 ? R.string.str_backup_done : R.string.str_backup_failed,
                           Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
    }
}
