/*
 * Stand-in for the ad network's SDK, which is not part of this code: it logs each request under
 * the tag "AdClient" and shows no ad.
 */
package adsdk;

import android.content.Context;
import android.util.Log;

public final class AdClient {

    private AdClient() {
    }

    public static void request(Context context, int slot, int phaseType, int adSetting) {
        Log.i("AdClient", "request slot=" + slot + " phase=" + phaseType + " setting=" + adSetting
              + " from " + context.getClass().getSimpleName());
    }
}
