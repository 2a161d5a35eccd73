/*
 * Formats call timestamps into date and time strings through TimeUtils, either writing them into a
 * SearchableCallLog's sDate and sTime fields or returning them. With the city id info feature on,
 * dates use the time-or-relative-date form; otherwise they use the relative date form.
 */
package com.htc.htcdialer.util;

import android.content.Context;

import com.htc.dialerservicelib.SearchableCallLog;

public class SearchableCallLogUtils {
    /**
     * Writes into the object passed in and returns nothing, so callLog must not be null.
     */
    public static void updateDate(SearchableCallLog callLog, Context context) {
        if (FeatureUtil.isCityIdInfoEnabled())
            callLog.sDate = TimeUtils.getTimeOrRelativeDateStringUsingSystemFormat(context, callLog.date, false);
        else
            callLog.sDate = TimeUtils.getRelativeDateStringUsingSystemFormat(context, callLog.date, false);
    }

    public static String getSearchableCallLogDateString(Context context, long date){
        if (FeatureUtil.isCityIdInfoEnabled())
            return TimeUtils.getTimeOrRelativeDateStringUsingSystemFormat(context, date, false);
        else
            return TimeUtils.getRelativeDateStringUsingSystemFormat(context, date, false);
    }

    /**
     * The time string never depends on the city id feature, unlike the date methods.
     */
    public static void updateTime(SearchableCallLog callLog, Context context) {
        callLog.sTime = TimeUtils.getTimeStringUsingSystemFormat(context, callLog.date, false);
    }

    public static String updateDate(long date, Context context) {
        String sDate;
        if (FeatureUtil.isCityIdInfoEnabled())
            sDate = TimeUtils.getTimeOrRelativeDateStringUsingSystemFormat(context, date, false);
        else
            sDate = TimeUtils.getRelativeDateStringUsingSystemFormat(context, date, false);

        return sDate;
    }

    public static String updateTime(long date, Context context) {
        return TimeUtils.getTimeStringUsingSystemFormat(context, date, false);
    }
}
