/*
 * Formats lesson dates and playback times as text.
 */
package com.cyritec.listeningenglish.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeFormatter {

    /**
     * A lesson's time, in seconds since the epoch as the songs API sends it, as a date such as
     * "Nov 20, 2026". A time that is not a number is shown as it is.
     */
    public static String format(String time) {
        try {
            // A new formatter is made on each call, since SimpleDateFormat holds state and is not
            // thread-safe.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
            // UTC keeps the date the same on every device, whatever its time zone.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormat.format(new Date(Long.parseLong(time.trim()) * 1000L));
        } catch (Exception e) {
            return time;
        }
    }

    /**
     * A playback position in whole seconds as "mm:ss", so 0 gives "00:00" and 3725 "62:05".
     */
    public static String format(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
