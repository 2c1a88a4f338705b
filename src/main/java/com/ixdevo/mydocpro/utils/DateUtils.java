package com.ixdevo.mydocpro.utils;

import java.util.Date;

public class DateUtils {

    /**
     * True when the date falls on the current day in the device's time zone; a null date is not
     * today.
     */
    public static boolean isToday(Date date) {
        return date != null && android.text.format.DateUtils.isToday(date.getTime());
    }
}
