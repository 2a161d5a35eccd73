/*
 * Formats message time stamps relative to the current local day, choosing among four
 * caller-supplied strings or a weekday name. The constructor stores the strings in an array
 * indexed by the INDEX constants. formatTimeStampString compares the time with today's midnight: a
 * time pattern for today, a fixed string for yesterday, the day name for earlier days this week,
 * and a yearly pattern for anything older. A static helper uses built-in patterns instead and
 * checks only whether the time is today or in this year.
 */
package com.htc.wrap.messaging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;

public class DateFormatUtils {
	private DateFormatUtils() {
	}


    /**
     * Slots of mFormatPatterns; DATE_FORMAT_COUNT sizes the array and must stay one past the
     * highest index.
     */
    private static final int INDEX_DAILY_FORMAT = 0;
    private static final int INDEX_24_HOUR_FORMAT = 1;
    private static final int INDEX_YESTERDAY_FORMAT = 2;
    private static final int INDEX_YEARLY_FORMAT = 3;
    private static final int DATE_FORMAT_COUNT = 4;
    private final String[] mFormatPatterns = new String[DATE_FORMAT_COUNT];

    /**
     * One day, 86,400,000 ms; used to step back to yesterday and to count whole days back to the
     * week's start.
     */
    private static final long sDailyMillis = 1000 * 60 * 60 * 24;
    /***
     * parameters for formatter
     * @param context
     * @param dailyFormat : (date_format)
     * @param format24 : (date_format_24_hour_mode)
     * @param yesterday : (yesterday)
     * @param yearlyFormat : (date_format_another_year_mode)
     */
    public DateFormatUtils(Context context, final String dailyFormat, final String format24,
                           final String yesterday, final String yearlyFormat) {
        mContext = context;
        mFormatPatterns[DateFormatUtils.INDEX_DAILY_FORMAT] = dailyFormat;
        mFormatPatterns[DateFormatUtils.INDEX_24_HOUR_FORMAT] = format24;
        mFormatPatterns[DateFormatUtils.INDEX_YESTERDAY_FORMAT] = yesterday;
        mFormatPatterns[DateFormatUtils.INDEX_YEARLY_FORMAT] = yearlyFormat;
    }

    private Context mContext;

    /**
     * Return formatted time stamp string
     * @param time Input time in milliseconds
     * @return formatted string
     */
    @SuppressLint("SimpleDateFormat")

    public String formatTimeStampString(final long time) {
        // The 12/24-hour choice follows the system setting read through the stored context.
        return formatTimeStampString(time, DateFormat.is24HourFormat(mContext));
    }

    public final String formatTimeStampString(final long when, final boolean bIs24HourFormat) {
        String formatStr = "";
        Time mNowtime;
        long currectTime = System.currentTimeMillis();
        long yesterdayTime = 0;

        mNowtime = new Time();
        mNowtime.set(currectTime);
        int weekday = mNowtime.weekDay;
        // Keeps the date but zeroes hour, minute and second, so currectTime becomes today's local
        // midnight; weekday was read before this change.
        mNowtime.set(0, 0, 0, mNowtime.monthDay, mNowtime.month, mNowtime.year);
        currectTime = mNowtime.toMillis(false);
        yesterdayTime = currectTime - DateFormatUtils.sDailyMillis;
        if (when >= currectTime) {
            if (bIs24HourFormat) {
                formatStr = mFormatPatterns[DateFormatUtils.INDEX_24_HOUR_FORMAT];
            } else {
                formatStr = mFormatPatterns[DateFormatUtils.INDEX_DAILY_FORMAT];
            }
        } else if (when < currectTime && when >= yesterdayTime) {
            // The yesterday string is returned as it is and never applied as a format pattern.
            formatStr = mFormatPatterns[DateFormatUtils.INDEX_YESTERDAY_FORMAT];
            return formatStr;
        } else if (weekday!=-1 && currectTime-(DateFormatUtils.sDailyMillis*weekday) <= when) {
            Time time = new Time();
            time.set(when);
            // Adds one because DateUtils takes Calendar day numbers, where Sunday is 1, while Time
            // counts from 0.
            formatStr = DateUtils.getDayOfWeekString(
                    time.weekDay + 1, DateUtils.LENGTH_LONG);
            return formatStr;
        } else {
            formatStr = mFormatPatterns[DateFormatUtils.INDEX_YEARLY_FORMAT];
        }
        // Only the today and yearly branches reach here, and the chosen string is used as a
        // DateFormat pattern.
        return DateFormat.format(formatStr, when).toString();
    }

    /**
     * Format time stamp string for future date time
     * @return formatted string
     */
    @SuppressLint("SimpleDateFormat")

    public static String formatTimeStampStringForFuture(final Context context, final long when) {
        // Does not check that the time lies ahead; it only compares local calendar fields of the
        // time and of now.
        Time timeFuture = new Time();
        timeFuture.set(when);

        Time timeCurrent = new Time();
        timeCurrent.set(System.currentTimeMillis());

        String year_format = ", yyyy";
        String date_format = "MMM dd";
        String format_12hr = "hh:mm aa";
        String format_24hr = "kk:mm";
        String resultStr;

        // Same year and day gives hours and minutes only, same year on another day gives month and
        // day, and another year appends ", yyyy" to the month-day text.
        if (timeFuture.year == timeCurrent.year) {
            if (timeFuture.month == timeCurrent.month && timeFuture.monthDay == timeCurrent.monthDay) {
                if (DateFormat.is24HourFormat(context)) {
                    resultStr = DateFormat.format(format_24hr, when).toString();
                } else {
                    resultStr = DateFormat.format(format_12hr, when).toString();
                }
            } else {
                resultStr = DateFormat.format(date_format, when).toString();
            }
        } else {
            resultStr = DateFormat.format(date_format, when).toString() +
                    DateFormat.format(year_format, when);
        }
        return resultStr;
    }
}
