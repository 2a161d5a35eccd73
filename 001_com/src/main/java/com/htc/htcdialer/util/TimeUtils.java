/*
 * Turns call timestamps into dialer labels. A date on the same local calendar day as the reference
 * becomes a "today" label or the time of day. The previous day becomes a "yesterday" label, and
 * any other date is formatted with a pattern read from system settings. All methods share static
 * Time objects and cached format and label strings, which each call overwrites. getDateString uses
 * whatever format was last loaded, while the relative-date methods reload the settings on every
 * call.
 */
package com.htc.htcdialer.util;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;

import com.htc.dialerservicelib.util.FeatureUtil;
import com.htc.htcdialer.R;

import java.util.Date;

public class TimeUtils {

    //Read System date format settings.
    private static final String DEFAULT_DATE_FORMAT = "EE, MMM d";
    /**
     * Starts as DEFAULT_DATE_FORMAT so getDateString can format even before loadSystemDateFormat
     * has run.
     */
    private static String sDateFormat = DEFAULT_DATE_FORMAT;
    /**
     * Stays null until loadSystemDateFormat runs; the methods that use it load it first.
     */
    private static CharSequence sShortDateFormat = null;
    /**
     * Holds the "date_format" setting used by the relative-date methods when includingYear is set.
     */
    private static CharSequence sFullDateFormat = DEFAULT_DATE_FORMAT;

    /**
     * Shared scratch objects reset by every formatting call; only their gmtoff is read after set.
     */
    private static Time mStartTime = new Time();
    private static Time mCurrentTime = new Time();

    /**
     * Localized labels filled lazily by getYesterday and getToday and cleared by
     * notifyUpdateDateString.
     */
    private static String YESTERDAY = null;
    private static String TODAY = null;
    
    /**
     * Reads "date_format" and "date_format_short" from Settings.System and falls back to resource
     * defaults when a setting is null. sDateFormat ends up holding the short setting, or
     * DEFAULT_DATE_FORMAT when that is empty. Any exception is logged and leaves the values set so
     * far.
     */
    public static void loadSystemDateFormat(Context context)
    {
        try {
            sDateFormat = Settings.System.getString(context.getContentResolver(),
                    "date_format");
            if (sDateFormat == null) {
                sDateFormat = context.getString(R.string.default_date_format);
            }
            sFullDateFormat = sDateFormat;
            
            sShortDateFormat = Settings.System.getString(context.getContentResolver(),
                    "date_format_short");
            if(sShortDateFormat == null)
            {
                sShortDateFormat = context.getString(R.string.default_date_format_short);
            }
            sDateFormat = Settings.System.getString(context.getContentResolver(),
                    "date_format_short");
            if(TextUtils.isEmpty(sDateFormat))
            {
                sDateFormat = DEFAULT_DATE_FORMAT;
            }
        } catch (Exception e) {
            Log.w("DialerService_Error", "TimeUtils.loadSystemDateFormat", e);
        }
    }

    public static String getDateString(Context context, long dateMillis) {
        String dateStr = null;
        // 0 means the entry has no date, so null is returned.
        if (dateMillis == 0) {
            return dateStr;
        }
        try {
            long now = System.currentTimeMillis();
            mStartTime.set(dateMillis);
            mCurrentTime.set(now);
            // Julian days use each Time's gmtoff, so the gap counts local calendar days rather
            // than 24-hour spans: 23:30 yesterday against 00:10 today gives a gap of 1.
            int startDay = Time.getJulianDay(dateMillis, mStartTime.gmtoff);
            int today = Time.getJulianDay(now, mCurrentTime.gmtoff);

            // abs also counts future dates, but a gap of 1 in the future leaves dateStr null
            // because past is false.
            int gap = Math.abs(today - startDay);
            boolean past = now > dateMillis;
            
            if (gap == 1) {
            	if(past)
            		dateStr = getYesterday(context.getResources());
            } else if (gap == 0) {
            	// With city-id info enabled, today's entries get an empty string instead of the
            	// "today" label.
            	if(FeatureUtil.isCityIdInfoEnabled()) {
            		dateStr = "";
            	}else {
            		dateStr = getToday(context.getResources());
            	}
            } else {
                dateStr = DateFormat.format(sDateFormat, dateMillis).toString();
            }            
        } catch (Exception e) {
            Log.w("DialerService_Error", "TimeUtils.getDateString", e);
        }
        return dateStr;
    }

	public static String getRelativeDateStringUsingSystemFormat(Context context, long dateMillis,
            boolean includingYear) {
    	return getRelativeDateStringUsingSystemFormat(context, dateMillis, includingYear, System.currentTimeMillis());
    }

    /**
     * dateReferenceMillis sets the moment that counts as now. includingYear picks sFullDateFormat,
     * otherwise sShortDateFormat.
     */
    public static String getRelativeDateStringUsingSystemFormat(Context context, long dateMillis,
            boolean includingYear, long dateReferenceMillis) {
        String dateStr = null;
        if (dateMillis == 0) {
            return dateStr;
        }
        
        try {
            mStartTime.set(dateMillis);
            mCurrentTime.set(dateReferenceMillis);
        	// Reloaded on every call, so a changed system setting takes effect on the next label.
        	loadSystemDateFormat(context);
        	CharSequence dateFormat = (includingYear)?sFullDateFormat:sShortDateFormat;
            int startDay = Time.getJulianDay(dateMillis, mStartTime.gmtoff);
            int today = Time.getJulianDay(dateReferenceMillis, mCurrentTime.gmtoff);

            int gap = Math.abs(today - startDay);
            boolean past = dateReferenceMillis > dateMillis;
            
            Resources r = context.getResources();
            
            if (gap == 1) {
                if (past)
                    dateStr = getYesterday(r);
            } else if (gap == 0) {
                dateStr = getToday(r);
            } else {
                dateStr = DateFormat.format(dateFormat, dateMillis).toString();
            }

        } catch (Exception e) {
            Log.w("DialerService_Error", "TimeUtils.getRelativeDateStringUsingSystemFormat", e);
        }
        return dateStr;
    }

    /**
     * Formats only the time of day using the system's 12/24-hour format. It returns an empty
     * string, never null, for 0 or on failure.
     */
    public static String getTimeStringUsingSystemFormat(Context context, long dateMillis,
            boolean showYear) {
        try {    
            if (dateMillis != 0){
                java.text.DateFormat systemDateFormateDate = DateFormat.getTimeFormat(context);
                return systemDateFormateDate.format(new Date(dateMillis));
            }
        } catch (Exception e) {
            Log.w("DialerService_Error", "TimeUtils.getTimeStringUsingSystemFormat", e);
        }
        return "";
    }
    
    public static String getTimeOrRelativeDateStringUsingSystemFormat(Context context, long dateMillis, boolean includingYear) {
    	return getTimeOrRelativeDateStringUsingSystemFormat(context, dateMillis, includingYear, System.currentTimeMillis());
    }
    
    /**
     * Unlike the other relative method, a dateMillis of 0 is not rejected. A null context leaves
     * the "yesterday" case null and makes the same-day branch fail and log, returning null.
     */
    public static String getTimeOrRelativeDateStringUsingSystemFormat(Context context, long dateMillis,
                                                                 boolean includingYear, long dateReferenceMillis) {
        String dateStr = null;

        try {
            mStartTime.set(dateMillis);
            mCurrentTime.set(dateReferenceMillis);   
            loadSystemDateFormat(context);
            CharSequence dateFormat = (includingYear)?sFullDateFormat:sShortDateFormat;
            int startDay = Time.getJulianDay(dateMillis, mStartTime.gmtoff);
            int today = Time.getJulianDay(dateReferenceMillis, mCurrentTime.gmtoff);

            int gap = Math.abs(today - startDay);
            boolean past = dateReferenceMillis > dateMillis;
                
            if (gap == 1) {
                if (past){
                    Resources r = null;
                    if(context!=null){
                        r = context.getResources();
                    }
                    if(r != null) dateStr = getYesterday(r);
                }
            } else if (gap == 0) {
                // Same-day entries show the time, for example "14:05", rather than a "today"
                // label.
                dateStr = DateFormat.getTimeFormat(context).format(new Date(dateMillis));
            } else {
                dateStr = DateFormat.format(dateFormat, dateMillis).toString();
            }            
        } catch (Exception e) {
            Log.w("DialerService_Error", "TimeUtils.getTimeOrRelativeDateStringUsingSystemFormat", e);
        }
        return dateStr;
    }    
    
	private static String getYesterday(Resources res) {
		try{
	        // Loaded once: after the label is cached, later Resources arguments are ignored until
	        // notifyUpdateDateString clears it. A null res leaves the label null.
	        if (TextUtils.isEmpty(YESTERDAY)) {
	            if (res != null)
	                YESTERDAY = res.getString(R.string.tm_yesterday);
	        }
		}catch(Exception e){
			Log.w("DialerService_Error", "TimeUtils.getYesterday", e);
		}
        return YESTERDAY;
    }

    private static String getToday(Resources res) {
		try{
	        if (TextUtils.isEmpty(TODAY)) {
	            if (res != null) TODAY = res.getString(R.string.tm_today);
	        }
		}catch(Exception e){
			Log.w("DialerService_Error", "TimeUtils.getToday", e);
		}	        
        return TODAY;

    }
    
    /**
     * The next getToday or getYesterday call then reloads the strings from resources.
     */
    public static void notifyUpdateDateString(){
        YESTERDAY = null;
        TODAY = null;
    }
}
