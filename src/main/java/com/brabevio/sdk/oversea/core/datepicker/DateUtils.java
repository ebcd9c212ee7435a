package com.brabevio.sdk.oversea.core.datepicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text as "yyyy-MM-dd", or "yyyy-MM-dd HH:mm" with time.
 */
public class DateUtils {

    private static SimpleDateFormat format(boolean showTime) {
        return new SimpleDateFormat(showTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", Locale.US);
    }

    public static String formatDate(long timeMillis, boolean showTime) {
        return format(showTime).format(new Date(timeMillis));
    }

    /**
     * Returns 0 when the text is not a date in that form.
     */
    public static long parseDate(String date, boolean showTime) {
        try {
            return format(showTime).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
