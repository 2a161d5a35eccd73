/*
 * Fetches Facebook data (large profile photo URL, logged-in user, events) through the
 * socialnetwork method classes. Each fetch is built with a shared FacebookAuth, which
 * getFacebookAuth reads lazily from a content provider and caches in a static field until
 * cleanFacebookAuth clears it. Every fetch catches all exceptions and returns null instead. Two
 * time helpers shift a timestamp toward US Pacific time and compute a window from now to the end
 * of a configured day.
 */
package com.htc.contacts.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.htc.socialnetwork.facebook.data.FacebookAuth;
import com.htc.socialnetwork.facebook.data.FacebookEvent;
import com.htc.socialnetwork.facebook.data.FacebookProfile;
import com.htc.socialnetwork.facebook.data.FacebookUser;
import com.htc.socialnetwork.facebook.method.GetEvents;
import com.htc.socialnetwork.facebook.method.GetProfilesForLargePhoto;
import com.htc.socialnetwork.facebook.method.GetUsers;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class HtcFacebookUtils{
	private static String TAG = "HtcFacebookUtils";
	private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
	private static final String FACEBOOK_AUTH_KEY_URI = "content://com.htc.sense.socialnetwork.facebook/key_get";
	/**
	 * Cached auth shared by every fetch, volatile so a value set or cleared on one thread is seen
	 * by others; null means the next getFacebookAuth call queries the provider again.
	 */
	private static volatile FacebookAuth Au = null;

	public static String getFacebookLargePhotoUrl(Context context, String uid) {
		String facebookLargePhotoUrl = null;
		if (context != null && !TextUtils.isEmpty(uid)) {
			try {
				GetProfilesForLargePhoto gpflp = new GetProfilesForLargePhoto(context, getFacebookAuth(context));
				if (gpflp != null) {
					gpflp.start(uid);
					FacebookProfile[] mProfiles = gpflp.mProfiles;
					// Only a result of exactly one profile is used; zero or several profiles leave
					// the URL null.
					if (mProfiles != null && 1 == mProfiles.length) {
						facebookLargePhotoUrl = mProfiles[0].pic_big;
					}
					if (DEBUG) {
						Log.d(TAG, "getFacebookLargePhotoUrl facebookLargePhotoUrl: " + facebookLargePhotoUrl);
					}
				}
			} catch (Exception e) {
				Log.w(TAG, "getFacebookLargePhotoUrl", e);
			}
		}

		return facebookLargePhotoUrl;
	}

	public static FacebookUser getFacebookLoginUserInfo(Context context) {
		FacebookUser user = null;
		try {
			GetUsers getUsers = new GetUsers(context, getFacebookAuth(context));
			getUsers.startWithLoginUser();
			// An empty mUsers array throws here and, like any failure, is caught so null is
			// returned.
			user = getUsers.mUsers[0];
		} catch (Exception e) {
			Log.w(TAG, "getFacebookLoginUserInfo", e);
		}
		return user;
	}

	public static FacebookEvent[] getFacebookEvent(Context context, String uid) {
		FacebookEvent[] events = null;
		if (context != null && !TextUtils.isEmpty(uid)) {
			try {
				GetEvents ge = new GetEvents(context, getFacebookAuth(context));
				if (ge != null) {
					ge.start(uid);
					events = ge.mEvents;
				}
			} catch (Exception e) {
				Log.w(TAG, "getFacebookEvent", e);
			}
		}
		return events;
	}

	public static FacebookAuth getFacebookAuth(Context context) {
		if (DEBUG) {Log.d(TAG, "getFacebookAu Au: " + Au);}
		// The provider is queried only while nothing is cached; if the cursor is null or has no
		// rows, Au stays null and the next call tries again.
		if (Au == null) {
			String Token = null;
			FacebookAuth auth = null;
			Cursor c = context.getContentResolver().query(Uri.parse(FACEBOOK_AUTH_KEY_URI), null, null, null, null);
			if (c != null) {
				// Only the first row's token column is read; the break stops the loop after it.
				while (c.moveToNext()) {
					Token = c.getString(c.getColumnIndex("token"));
					auth = new FacebookAuth();
					auth.mAccessToken = Token;
					break;
				}
				c.close();
			}
			Au = auth;
		}

		return Au;
	}

	public static void cleanFacebookAuth() {
		// Forces the next getFacebookAuth call to re-read the token from the provider.
		Au = null;
		if (DEBUG) {
			Log.d(TAG, "cleanFacebookAu");
		}
	}

	public static long _getFacebookTime(long time) {
		TimeZone fbTimeZone = TimeZone.getTimeZone("America/Los_Angeles");
		int fbRawOffset;
		if(fbTimeZone.inDaylightTime(new Date(time)))
			fbRawOffset = fbTimeZone.getRawOffset() + fbTimeZone.getDSTSavings();
		else
			fbRawOffset = fbTimeZone.getRawOffset();
		// Shifts by the device's offset minus the Los Angeles offset at that instant, with DST
		// counted on both sides; e.g. device at UTC in LA summer gives fbRawOffset =
		// -8h + 1h = -7h, so the result is time - (0 - (-7h)) = time - 7h.
		time = time - ( TimeZone.getDefault().getOffset(time) - fbRawOffset );
		return time;
	}

	public static long[] getCurrentTime(Context context) {
		// Window length in days comes from system settings and is 3 when the setting is unset.
		int showDays = Settings.System.getInt(context.getContentResolver(), "show_events_within_days", 3);
		long returnDateTime[] = new long[2];
		returnDateTime[0] = System.currentTimeMillis();

		long mDay = 86400000; // 24 * 60 * 60 * 1000 = 86400000
		long mFinalTime = returnDateTime[0] + mDay * showDays;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mFinalTime);
		// Clamps the end to the last millisecond of that day in the default time zone; e.g. now
		// Monday 10:00 with 3 days gives Thursday 23:59:59.999.
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		mFinalTime = calendar.getTimeInMillis();

		returnDateTime[1] = mFinalTime;

		return returnDateTime;
	}
}
