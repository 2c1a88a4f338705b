/*
 * Checks whether a date is today, and trims wire time fractions to the three digits
 * SimpleDateFormat reads.
 */
package com.ixdevo.mydocpro.utils;

import java.util.Date;

public class DateUtils {

    /**
     * True when the date falls on the current day in the device's time zone; a null date is not
     * today.
     */
    public static boolean isToday(Date date) {
        // The platform class is named in full because this class is also called DateUtils.
        return date != null && android.text.format.DateUtils.isToday(date.getTime());
    }

    /**
     * Wire times carry six fractional digits, microseconds; SimpleDateFormat reads its S field as a count of
     * milliseconds, so only the first three digits are kept for it.
     */
    public static String toMillis(String time) {
        // 12:30:05.123456+0000 becomes 12:30:05.123+0000. Three or fewer fraction digits match
        // nothing and stay as they are, and a null time throws.
        return time.replaceFirst("(\\.\\d{3})\\d+", "$1");
    }
}
