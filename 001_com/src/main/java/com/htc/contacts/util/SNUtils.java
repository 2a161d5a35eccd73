/*
 * Strips embedded markup blocks (HTCData, FDMID and sn sections) out of contact note text,
 * optionally collecting what it removes, and computes the end-of-day cutoff time for showing
 * upcoming events. The cutoff reads a system setting through a lazily created singleton that
 * caches the day count. Callers mark that cache dirty with setEventDaysTimeSettingsDirty, so the
 * next cutoff call rereads the setting.
 */
package com.htc.contacts.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Calendar;

public final class SNUtils {
	private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
	private static final String TAG = SNUtils.class.getName();
	/**
	 * Created by initUtils on first use; both event methods call initUtils before reading it, so
	 * it is set by the time they use it.
	 */
	private static SNUtils mInstance = null;
	public static final String FACEBOOK_ACCOUNT_TYPE = "com.htc.socialnetwork.facebook";
	public static final String FLICKR_ACCOUNT_TYPE = "com.htc.socialnetwork.flickr";
	public static final String SN_SERVICE_FACEBOOK = "facebook";
	public static final String SN_SERVICE_FLICKR = "flickr";
	
	public static final String LINK_DATA_STARTING_TOKEN = "<sn>";
	public static final String LINK_DATA_ENDING_TOKEN = "</sn>";
	
	public static final String FDMID_STARTING_TOKEN = "<FDMID>";
	public static final String FDMID_ENDING_TOKEN = "</FDMID>";
	
	public static final String HTC_DATA_STARTING_TOKEN = "<HTCData>";
	public static final String HTC_DATA_ENDING_TOKEN = "</HTCData>";
	public static final int DefaultEventDisplaySettingDays = 3;
	/**
	 * Cached day count, reread from the system setting only while mIsEventDisplaySettingsDirty is
	 * true; it is also the fallback when the setting is absent.
	 */
	private int mEventDisplaySettingsDays = DefaultEventDisplaySettingDays;
	private boolean mIsEventDisplaySettingsDirty = true;
	
	private SNUtils(Context context) {
		// Nothing to do
	}

	public static synchronized void initUtils(Context context) {
		if (mInstance == null) {
			mInstance = new SNUtils(context);
		}
	}

	public static String extractNoteText(String sText) {
        return extractNoteText(sText, null);
    }

	// Remove tags, also extract them to tagString
	public static String extractNoteText(String sText, StringBuilder tagString) {
		// Removal runs HTCData first, then FDMID, then sn. Each pass sees the text left by the one
		// before, and tagString collects the removed blocks in that order.
		if (!TextUtils.isEmpty(sText)) {
			sText = removeTagString(sText, HTC_DATA_STARTING_TOKEN, HTC_DATA_ENDING_TOKEN, tagString);
			sText = removeTagString(sText, FDMID_STARTING_TOKEN, FDMID_ENDING_TOKEN, tagString);
			sText = removeTagString(sText, LINK_DATA_STARTING_TOKEN, LINK_DATA_ENDING_TOKEN, tagString);
		}
		return sText;
	}

	public static String removeTagString(String sText, String sBeginTag, String sEndTag, StringBuilder tagString) {
        if (!TextUtils.isEmpty(sText) && !TextUtils.isEmpty(sBeginTag) && !TextUtils.isEmpty(sEndTag)) {
			StringBuilder sbText = new StringBuilder(sText);
			// Each pass pairs the first begin tag with the first end tag. For "a<sn>x</sn>b" it
			// appends "<sn>x</sn>" to tagString and leaves "ab"; the loop ends when no begin tag
			// remains.
			while (-1 != sbText.indexOf(sBeginTag)) {
				int startingIndex = sbText.indexOf(sBeginTag);
				int endingIndex = sbText.indexOf(sEndTag);

				// A begin tag with no end tag, as in "<sn>abc", stops the loop and leaves that
				// text as it is.
				if (-1 == endingIndex)
					break;

				endingIndex += sEndTag.length();
				// An end tag that comes before the begin tag, as in "</sn><sn>", gives
				// startingIndex >= endingIndex and stops the loop rather than deleting the wrong
				// span.
				if (endingIndex > sbText.length() || -1 == startingIndex || -1 == endingIndex ||
					startingIndex >= endingIndex)
					break;

				if (null != tagString) {
					tagString.append(sbText.substring(startingIndex, endingIndex));
				}

				sbText.delete(startingIndex, endingIndex);
			}
			sText = sbText.toString();
		}
		return sText;
	}

	public static long getEventDaysTimeBySettings(Context context, long now) {
		initUtils(context);
		// The setting is read once and reused until setEventDaysTimeSettingsDirty is called. The
		// default passed in is the current cached value, which starts at 3 days.
		if(true == mInstance.mIsEventDisplaySettingsDirty){
			mInstance.mEventDisplaySettingsDays = Settings.System.getInt(context.getContentResolver(), 
		    		"show_events_within_days", mInstance.mEventDisplaySettingsDays);
			mInstance.mIsEventDisplaySettingsDirty = false;
		}

		// Align setting time to end of day
		long settingTimeMillis = now + 86400000L * mInstance.mEventDisplaySettingsDays;
		// 86400000 ms is one day. With 3 days and now at Monday 10:00, the result is Thursday
		// 23:59:59.999 in the default time zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(settingTimeMillis);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);

		return calendar.getTimeInMillis();
	}

	/**
	 * Forces the next getEventDaysTimeBySettings call to reread the setting after it has changed.
	 */
	public static void setEventDaysTimeSettingsDirty(Context context){
		initUtils(context);
		mInstance.mIsEventDisplaySettingsDirty = true;
	}
	
}
