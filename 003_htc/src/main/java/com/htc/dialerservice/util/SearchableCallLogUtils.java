/*
 * Fills in or returns display strings for call log entries from their timestamp, handing
 * formatting to TimeUtils with the system format. Date strings use the time-or-relative-date form
 * when FeatureUtil.isCityIdInfoEnabled() is true and the relative-date form otherwise; time
 * strings use the time form. The overloads that take a SearchableCallLog write into its sDate or
 * sTime field, while those that take a timestamp return the string.
 */
package com.htc.dialerservice.util;

import android.content.Context;

import com.htc.dialerservicelib.SearchableCallLog;
import com.htc.htcdialer.util.TimeUtils;

/**
 * class for searchable calllog utils
 */
public class SearchableCallLogUtils {

    /**
     * Overwrites log.sDate from log.date; log must not be null.
     */
    public static void  updateDate(SearchableCallLog log, Context context) {
	if (FeatureUtil.isCityIdInfoEnabled()) {
	    log.sDate = TimeUtils.getTimeOrRelativeDateStringUsingSystemFormat(context, log.date, false);
	} else {
	    log.sDate = TimeUtils.getRelativeDateStringUsingSystemFormat(context, log.date, false);
	}
    }

    /**
     * Get searchable calllog date time string.
     * @param context
     */
    public static String getSearchableCallLogDateString(Context context, long timeStamp) {
	// Returns the same string as updateDate(long, Context) for the same timestamp.
	if(FeatureUtil.isCityIdInfoEnabled()) {
	    return TimeUtils.getTimeOrRelativeDateStringUsingSystemFormat(context, timeStamp, false);
	}
	return TimeUtils.getRelativeDateStringUsingSystemFormat(context, timeStamp, false);
    }
    
    public static void updateTime(SearchableCallLog log, Context context) {
	// Overwrites log.sTime from log.date with no feature check.
	log.sTime = TimeUtils.getTimeStringUsingSystemFormat(context, log.date, false);
    }
    
    /**
     * Update searchable calllog date string by time stamp.
     * @param context
     */
    public static String updateDate(long timeStamp, Context context){
    	// Same feature switch as updateDate(SearchableCallLog, Context), but returns the string
    	// instead of storing it.
    	String str = "";
	if (FeatureUtil.isCityIdInfoEnabled()) {
		str = TimeUtils.getTimeOrRelativeDateStringUsingSystemFormat(context, timeStamp, false);
	} else {
		str = TimeUtils.getRelativeDateStringUsingSystemFormat(context, timeStamp, false);
	}
    	return str;
        }
    
    /**
     * Update searchable calllog time string by time stamp.
     * @param context
     */
    public static String updateTime(long timeStamp, Context context){
    	// Returns what updateTime(SearchableCallLog, Context) would store for this timestamp.
    	return TimeUtils.getTimeStringUsingSystemFormat(context, timeStamp, false);
        }
}
