/*
 * Converts Dates to local calendar days in the default time zone and counts whole days between
 * them.
 */
package com.velvolix.android.lunalunalite.util;

import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * Date helpers working on calendar days of the default time zone.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Signed number of calendar days from b to a (positive when a is later).
     */
    public static int compareDays(Date a, Date b) {
        ZoneId zone = ZoneId.systemDefault();
        // Times of day are dropped first, so one hour across midnight counts as one day.
        return (int) ChronoUnit.DAYS.between(b.toInstant().atZone(zone).toLocalDate(),
                                             a.toInstant().atZone(zone).toLocalDate());
    }
}
