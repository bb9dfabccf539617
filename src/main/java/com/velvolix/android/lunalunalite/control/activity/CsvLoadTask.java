/*
 * Reads the banner CSV resource line by line and keeps the rows whose first column equals the
 * phase given at construction. It posts them as message 1 to the activity's MessageHandler, which
 * stores the list and shows one banner from it.
 */
package com.velvolix.android.lunalunalite.control.activity;

import android.os.Handler;
import android.util.Log;

import com.velvolix.android.lunalunalite.R;
import com.velvolix.android.lunalunalite.data.model.CsvBanner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the banners of one phase from res/raw/csv_banner.csv (phase,linkType,linkUrl,message a
 * line) and hands them to the activity's message handler.
 */
class CsvLoadTask implements Runnable {

    private final TopPageActivity activity;
    private final int phaseType;

    CsvLoadTask(TopPageActivity activity, int phaseType) {
        this.activity = activity;
        this.phaseType = phaseType;
    }

    @Override
    public void run() {
        List<CsvBanner> banners = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                activity.getResources().openRawResource(R.raw.csv_banner), StandardCharsets.UTF_8))) {
            String line;
            while (null != (line = reader.readLine())) {
                // The limit of 4 leaves any further commas inside the message column, so a message
                // may contain commas.
                String[] columns = line.split(",", 4);
                // Lines with fewer than four columns or of another phase are skipped, so the list
                // can end up empty.
                if (4 == columns.length && phaseType == Integer.parseInt(columns[0].trim())) {
                    CsvBanner banner = new CsvBanner();
                    banner.linkType = Integer.parseInt(columns[1].trim());
                    banner.linkUrl = columns[2].trim();
                    banner.message = columns[3].trim();
                    banners.add(banner);
                }
            }
        } catch (IOException e) {
            Log.e("CsvLoadTask", "banner csv not read", e);
        }
        Handler handler = activity.messageHandler;
        if (null != handler) {
            handler.obtainMessage(1, banners).sendToTarget();
        }
    }
}
