package com.htc.contacts.util;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.htc.contactssub.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * TimeUtils is a tool class to handle time format<br>
 *
 */
public final class TimeUtils {
	private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
	
	private static final String TAG = "TimeUtils";

    private static CharSequence sDailyFormat;

    private static CharSequence sDailyFormat24;

    private static CharSequence sYearlyFormat;

    private static CharSequence sDateFormat;
    private static CharSequence sShortDateFormat;
    public static final String DEFAULT_DATE_FORMAT = "EE, MMM d, yyyy";
    public static final String DEFAULT_DATE_FORMAT_SHORT = "EE, MMM d";

    private static TimeUtils sInstance;
    
    private TimeUtils(Context context) {

		Resources res = Resources.getSystem();
		if (res == null) {
			return;
		}
		String oldLocaleISO3 = res.getConfiguration().locale.getISO3Language();

		Configuration config = res.getConfiguration();
		if (config == null) {
			return;
		}

		//Check current locale, it may be change by in app so config it
		String systemLocaleISO3 = Locale.getDefault().getISO3Language();
		if(!TextUtils.isEmpty(oldLocaleISO3) && !TextUtils.isEmpty(systemLocaleISO3) ) {
			if(!oldLocaleISO3.equals(systemLocaleISO3)) {
				config.locale = Locale.getDefault();
				if (Resources.getSystem() != null) {
					Resources.getSystem().updateConfiguration(config, null);
				}
			}
		} else {
			return;
		}
		loadSystemDateFormat(context);

		try{
			context.registerReceiver(new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					loadSystemDateFormat(context);
				}
			}, new IntentFilter("com.htc.intent.action.TIMEFORMAT_CHANGED"),"com.htc.permission.APP_PLATFORM",null);
		}catch(Exception e){
			if (DEBUG) {
			    Log.w(TAG, "fail to register the system time change broadcasting");
			}
		}
    }

    private static void loadSystemTimeFormat(Context context) {
        Resources rc = context.getResources();
        if (rc != null) {
            sDailyFormat = rc.getText(R.string.dailyFormat);
            sDailyFormat24 = rc.getText(R.string.dailyFormat24);
            sYearlyFormat = rc.getText(R.string.yearlyFormat);
        }
    }

    private static void loadSystemDateFormat(Context context) {
        ContentResolver resolver = null;
        if (context != null) {
            resolver = context.getContentResolver();
        }

        if (resolver != null) {
            sDateFormat = Settings.System.getString(resolver,
                    Settings.System.DATE_FORMAT);
            sShortDateFormat = Settings.System.getString(resolver,
                    "date_format_short");
        }
        if (sDateFormat == null) {
            sDateFormat = getDateFormat(context);
        }
        if (sShortDateFormat == null) {
        	sShortDateFormat = getDateFormatShort(context);
        }
    }

    public static TimeUtils getTimeUtils(Context context) {
        init(context);
        return sInstance;

    }

    public synchronized static void init(Context context) {

        if (sInstance == null) {
            sInstance = new TimeUtils(context);
        }

    }

    /**
     * Get time format.
     *
     * @param is24HourFormat
     *            -true if it is 24 hour format.
     * @return the time format
     */
    private static final DateFormat getTimeFormat(Context context, boolean is24HourFormat) {
        return is24HourFormat ? new SimpleDateFormat("HH:mm") : new SimpleDateFormat("h:mm a");
    }

    /**
     * Get formatted time.
     *
     * @param is24HourFormat
     *            -true if it is 24 hour format.
     * @param timemillis
     *            -time value
     * @return formatted time string {@link String}
     */
    public static final String getFormatTime(Context context, boolean is24HourFormat, long timemillis) {
        return getTimeFormat(context, is24HourFormat).format(timemillis);
    }

    /**
     * Use system setting to get a time string.
     * Be noted that input memory context is application context, not activity
     * context.
     *
     * @param context
     *            Memory context is application context, not activity context.
     * @param time
     *            ms since epoch time
     * @param fullformat
     *            unused.
     * @return Time string.
     */

    public static String getTimeStringUsingSystemFormat(Context context, long time,
            boolean fullformat) {
        return android.text.format.DateFormat.getTimeFormat(context).format(
                new Date(time));
    }

    /**
     * Use system setting to get a time or relative date string. Be noted that
     * input memory context is application context, not activity context.
     *
     * @param context
     *            Memory context is application context, not activity context.
     * @param time
     *            ms since epoch time
     * @param fullformat
     *            true to use the full date format, false to use the short one.
     * @return Time string.
     */
    public static String getTimeOrRelativeDateStringUsingSystemFormat(Context context,
        long time,
        boolean fullformat) {
          return getTimeOrRelativeDateStringUsingSystemFormat(context, time, fullformat, System.currentTimeMillis());
    }
    /**
     * Use system setting to get a time or relative date string. Be noted that
     * input memory context is application context, not activity context.
     *
     * @param context
     *            Memory context is application context, not activity context.
     * @param time
     *            ms since epoch time
     * @param fullformat
     *            true to use the full date format, false to use the short one.
     * @param currentDate
     *            The date which is most similar today.
     * @return Time string.
     */
    public static String getTimeOrRelativeDateStringUsingSystemFormat(Context context,
            long time,
            boolean fullformat,
            long currentDate) {
        String result = null;
        if (context == null) {
            return result;
        }

        Time startTime = new Time();
        startTime.set(time);

        Time today = new Time();
        today.set(currentDate);

        loadSystemTimeFormat(context);
        loadSystemDateFormat(context);

        CharSequence dateFormat;

        if (fullformat) {
            dateFormat = sDateFormat;
        } else {
            dateFormat = sShortDateFormat;
        }

        int startDay = Time.getJulianDay(time, startTime.gmtoff);
        int todayDay = Time.getJulianDay(currentDate, today.gmtoff);
        int days = Math.abs(todayDay - startDay);

        boolean past = currentDate > time;

        if (days == 1) {
            Resources r = context.getResources();
            if (r != null) {
                result = r.getString(past ? R.string.tm_yesterday : R.string.tm_tomorrow);
            }
        } else if (days == 0) {
            result = android.text.format.DateFormat.getTimeFormat(context)
                    .format(new Date(time));
        } else {
            result = android.text.format.DateFormat.format(dateFormat, time).toString();
        }

        return result;
    }

    /**
     * Use system setting to get a relative date string (e.g. today, tomorrow,
     * yesterday, plain string). Be noted that input memory context is
     * application context, not activity context.
     *
     * @param context
     *            Memory context is application context, not activity context.
     * @param time
     *            ms since epoch time
     * @param fullformat
     *            true to use the full date format, false to use the short one.
     * @return Time string.
     */
    public static String getRelativeDateStringUsingSystemFormat(Context context, long time,
            boolean fullformat) {
          return getRelativeDateStringUsingSystemFormat(context, time, fullformat, System.currentTimeMillis());
    }
    /**
     * Use system setting to get a relative date string (e.g. today, tomorrow,
     * yesterday, plain string). Be noted that input memory context is
     * application context, not activity context.
     *
     * @param context
     *            Memory context is application context, not activity context.
     * @param time
     *            ms since epoch time
     * @param fullformat
     *            true to use the full date format, false to use the short one.
     * @param currentTime
     *            Today time.
     * @return Time string.
     */
    public static String getRelativeDateStringUsingSystemFormat(Context context,
	    long time,
	    boolean fullformat,
	    long currentTime) {
        String result = null;
        if (context == null) {
            return result;
        }

        Time startTime = new Time();
        startTime.set(time);

        Time today = new Time();
        today.set(currentTime);

        loadSystemDateFormat(context);

        CharSequence dateFormat;

        if (fullformat) {
            dateFormat = sDateFormat;
        } else {
            dateFormat = sShortDateFormat;
        }

        int startDay = Time.getJulianDay(time, startTime.gmtoff);
        int todayDay = Time.getJulianDay(currentTime, today.gmtoff);
        int days = Math.abs(todayDay - startDay);

        boolean past = currentTime > time;

        Resources r = context.getResources();

        if (days == 1) {
            if (r != null) {
                if (past) {
                    result = r.getString(R.string.tm_yesterday);
                } else {
                    result = r.getString(R.string.tm_tomorrow);
                }
            }
        } else if (days == 0) {
            if (r != null) {
                result = r.getString(R.string.time_today);
            }
        } else {
            result = android.text.format.DateFormat.format(dateFormat, time).toString();
        }

        return result;
    }
    
    /**
     * Use system setting to get a relative time string. Be noted that input memory
     * context is application context, not activity context.<br>
     * 
     * @param context
     *            Memory context is application context, not activity context.
     * @param time
     *            In milliseconds since epoch time.
     * @param fullformat
     *            true to use the full date format, false to use the short one.
     * @return Relative time string.
     */
    public static String getRelativeTimeStringUsingSystemFormat(Context context, long time, boolean fullformat){
        return getRelativeTimeStringUsingSystemFormat(context, time, fullformat, System.currentTimeMillis());
    }
    
    /**
     * Use system setting to get a relative time string. Be noted that input memory
     * context is application context, not activity context.<br>
     * 
     * @param context
     *            Memory context is application context, not activity context.
     * @param timeMillis
     *            In milliseconds since epoch time that we want to use.
     * @param fullformat
     *            true to use the full date format, false to use the short one.
     * @param currentTimeMillis
     *            In milliseconds since epoch time which is most similar to today.
     * @return Relative time string.
     */
    public static String getRelativeTimeStringUsingSystemFormat(Context context,
            long timeMillis,
            boolean fullformat,
            long currentTimeMillis) {
        String result = null;
        if (context == null) {
            return result;
        }

        Time startTime = new Time();
        startTime.set(timeMillis);

        Time todayTime = new Time();
        todayTime.set(currentTimeMillis);

        CharSequence dateFormat;

        if (fullformat) {
            dateFormat = sDateFormat;
        } else {
            dateFormat = sShortDateFormat;
        }

        int startDay = Time.getJulianDay(timeMillis, startTime.gmtoff);
        int todayDay = Time.getJulianDay(currentTimeMillis, todayTime.gmtoff);
        int days = Math.abs(todayDay - startDay);

        boolean isPast = currentTimeMillis > timeMillis;

        Resources r = context.getResources();
        if (r != null) {
            if (days == 1) {
                if (isPast) {
                    result = r.getString(R.string.tm_yesterday);
                } else {
                    result = r.getString(R.string.tm_tomorrow);
                }
            } else if (days == 0) {
                result = r.getString(R.string.tm_today);
            } else {
                if (days <= 7) {
                    int numId = isPast ? ResourcesUtils.FrameworkResource
                            .getNumDayAgoPlurals()
                            : ResourcesUtils.FrameworkResource
                                    .getInNumDaysPlurals();
                    String str = r.getQuantityString(numId, days);
                    result = String.format(str, days);
                } else {
                    result = android.text.format.DateFormat.format(dateFormat, timeMillis).toString();
                }
            }
        }

        return result;
    }

    public static String getDateFormat(Context context) {
        ContentResolver contentResolver = null;
        if (context != null) {
            contentResolver = context.getContentResolver();
        }
        String dateFormate = null;
        if (contentResolver != null) {
            dateFormate = Settings.System.getString(contentResolver,
                    Settings.System.DATE_FORMAT);
        }
        if (TextUtils.isEmpty(dateFormate)) {
            Log.v(TAG, "We get empty date formate from Settings.System.DATE_FORMAT");
            if (context != null) {
                dateFormate = context.getString(R.string.default_date_format);
            }
            if (TextUtils.isEmpty(dateFormate)) {
                Log.v(TAG, "We get empty date formate from local resource");
                dateFormate = DEFAULT_DATE_FORMAT;
            }
        }
        return dateFormate;
    }
    public static String getDateFormatShort(Context context) {

        ContentResolver contentResolver = null;
        if (context != null) {
            contentResolver = context.getContentResolver();
        }
        String dateFormate = null;
        if (contentResolver != null) {
            dateFormate = Settings.System.getString(contentResolver,
                    "date_format_short");
        }
        if (TextUtils.isEmpty(dateFormate)) {
            Log.v(TAG, "We get empty date formate from HtcWrapSettings.System.DATE_FORMAT_SHORT");
            if (context != null) {
                dateFormate = context.getString(R.string.default_date_format_short);
            }
            if (TextUtils.isEmpty(dateFormate)) {
                Log.v(TAG, "We get empty short date formate from local resource");
                dateFormate = DEFAULT_DATE_FORMAT_SHORT;
            }
        }
        return dateFormate;
    }

    public static class DateTimeCache {
        public String date;

        public String time;

        public DateTimeCache(String date, String time) {
            this.date = date;
            this.time = time;
        }

    }

}
