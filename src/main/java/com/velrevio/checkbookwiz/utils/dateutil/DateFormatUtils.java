/*
 * Each method returns a new SimpleDateFormat built from a field skeleton that
 * getBestDateTimePattern orders and punctuates for the default locale; the hour field follows the
 * device's 12- or 24-hour setting.
 */
package com.velrevio.checkbookwiz.utils.dateutil;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats in the device's locale and clock setting.
 */
public class DateFormatUtils {
    private static SimpleDateFormat localized(String skeleton) {
        Locale locale = Locale.getDefault();
        return new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, skeleton), locale);
    }

    public static SimpleDateFormat getDayItemsimpleDateFormat(Context context) {
        return localized("EEEMMMdyyyy");
    }

    public static SimpleDateFormat getLocaleMonthAndYearFormat() {
        return localized("MMMMyyyy");
    }

    public static SimpleDateFormat getYeartoDay(Context context) {
        return localized("yyyyMMMd");
    }

    public static SimpleDateFormat getYeartosecond(Context context) {
        return localized(DateFormat.is24HourFormat(context) ? "yyyyMMMdHHmmss" : "yyyyMMMdhhmmss");
    }

    public static SimpleDateFormat getHourtoMinuites(Context context) {
        return localized(DateFormat.is24HourFormat(context) ? "HHmm" : "hhmm");
    }

    public static SimpleDateFormat getEqualsMonthToDayDateFormat() {
        // A fixed pattern in Locale.US, independent of the device locale, so two times on the same
        // day always give the same eight-digit string.
        return new SimpleDateFormat("yyyyMMdd", Locale.US);
    }
}
