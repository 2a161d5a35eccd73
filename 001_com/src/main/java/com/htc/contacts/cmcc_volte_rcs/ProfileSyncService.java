/*
 * Keeps contacts' photos in step with a per-number profile photo source, for devices where
 * FeatureUtil.isCMCCRCS is true. The static launch methods queue an intent, and onHandleIntent
 * runs it on the IntentService worker thread. It either waits for Wi-Fi and sweeps every contact,
 * or syncs one contact. For each contact it picks raw contacts, skips read-only or SIM-account
 * ones, and then skips any raw contact whose existing photo row has no positive timestamp in the
 * reused DATA6 column. It fetches photo bytes for each phone number, then inserts or updates the
 * Photo data row and stops at the first write that succeeds. A full sweep runs at most once per
 * threshold window, tracked by a timestamp in the default SharedPreferences.
 */
package com.htc.contacts.cmcc_volte_rcs;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.PhotoUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class ProfileSyncService extends IntentService {

	private static final String TAG = "ProfileSyncService";
	private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

	/**
	 * The Photo row's DATA6 column holds the sync timestamp: a positive value lets the sync
	 * overwrite that photo, while zero or no value makes it keep the photo.
	 */
	public static final String CMCC_PROFILE_TIMESTAMP = ContactsContract.CommonDataKinds.Photo.DATA6;
	private static final String KEY_ACTION_UPDATE_ALL_TIMESTAMP = "key_action_update_all_timestamp";
	private static final String ACTION_UPDATE_ALL = "com.htc.contacts.util.ProfileSyncService.ACTION_UPDATE_ALL";
	private static final String ACTION_UPDATE_ONE = "com.htc.contacts.util.ProfileSyncService.ACTION_UPDATE_ONE";

	/**
	 * Pause between Wi-Fi checks in onHandleIntent, in milliseconds.
	 */
	private static final long SLEEPTIME = 10000; 
	/**
	 * Minimum gap between full sweeps; it is compared against a difference of currentTimeMillis
	 * values, so it spans seven days.
	 */
	private static final long THRESHOLD = 604800000;
	private static String CONTACT_ID_KEY = "ContactId";
	private static String CHECK_PHOTO_FIRST_KEY = "CheckPhotoFirst";

	public ProfileSyncService() {
		super(TAG);

		if (DEBUG) Log.d(TAG, "ProfileSyncService");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (DEBUG) Log.d(TAG, "onDestroy");
	}

	/**
	 * Queues a full sweep; onHandleIntent still decides whether Wi-Fi and the sweep interval allow
	 * it to run.
	 */
	public static void launchProfileSyncService(Context context) {
		if (DEBUG) Log.d(TAG, "launchProfileSyncService");

		try {
			Intent intent = createProfileSyncServiceIntent(context);
			if (null != intent) {
				context.startService(intent);
			}
		} catch (SecurityException ex) {
			Log.w(TAG, "launchProfileSyncService", ex);

		} catch (Exception e) {
			Log.w(TAG, "launchProfileSyncService", e);
		}
	}

	/**
	 * Queues a sync of one contact; a contactId of zero or less yields no intent, so nothing
	 * starts.
	 */
	public static void launchProfileSyncService(Context context, long contactId, boolean checkPhotoFirst) {
		if (DEBUG) Log.d(TAG, "launchProfileSyncService contactId: " + contactId + ", checkPhotoFirst: " + checkPhotoFirst);

		try {
			Intent intent = createProfileSyncServiceIntent(context, contactId, checkPhotoFirst);
			if (null != intent) {
				context.startService(intent);
			}
		} catch (SecurityException ex) {
			Log.w(TAG, "launchProfileSyncService", ex);

		} catch (Exception e) {
			Log.w(TAG, "launchProfileSyncService", e);
		}
	}

	private static Intent createProfileSyncServiceIntent(Context context) {
		Intent intent = null;
		if (null != context) {
			intent = new Intent(context, ProfileSyncService.class);
			intent.setAction(ACTION_UPDATE_ALL);
		}
		return intent;
	}

	private static Intent createProfileSyncServiceIntent(Context context, long contactId, boolean checkPhotoFirst) {
		Intent intent = null;
		if (null != context && 0 < contactId) {
			intent = new Intent(context, ProfileSyncService.class);
			intent.setAction(ACTION_UPDATE_ONE);

			Bundle b = new Bundle();
			b.putLong(CONTACT_ID_KEY, contactId);
			b.putBoolean(CHECK_PHOTO_FIRST_KEY, checkPhotoFirst);
			intent.putExtras(b);
		}
		return intent;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (null != intent) {
			String action = intent.getAction();
			if (null == action || TextUtils.isEmpty(action)) {
				return;
			}
			Context context = getApplicationContext();
			// Both actions do nothing unless FeatureUtil.isCMCCRCS holds, even though the launch
			// methods never check it.
			if (null == context || !FeatureUtil.isCMCCRCS()) {
				return;
			}

			if (DEBUG) Log.d(TAG, "onHandleIntent action: " + action);
			if (ACTION_UPDATE_ALL.equals(action)) {
				// Up to three Wi-Fi checks with a 10 s sleep after each failed one, so the thread
				// blocks for about 30 s at most. With no Wi-Fi, retry goes 3→2→1→0 and the loop
				// exits. Once Wi-Fi is seen, retry is set to 0 and the decrement makes it -1, so
				// the loop ends at once.
				int retry = 3;
				boolean wifiConnect = false;
				do {
					if (DEBUG) Log.d(TAG, "onHandleIntent ACTION_UPDATE_ALL retry: " + retry);
					boolean is_wifi_connect = ContactsUtils.checkWifi(context);
					if (is_wifi_connect) {
						wifiConnect = true;
						retry = 0;								
					}
					if (!wifiConnect) {
						// sleep 10 seconds
						try {
							Thread.sleep(SLEEPTIME);
						} catch (Exception e) {}
					}
					retry--;
				} while (0 < retry);

				if (DEBUG) Log.d(TAG, "onHandleIntent ACTION_UPDATE_ALL wifiConnect: " + wifiConnect);
				if (wifiConnect) {
					profileSyncAll();
				}
			} else if (ACTION_UPDATE_ONE.equals(action)) {
				Bundle b = intent.getExtras();
				if (null != b) {
					// A missing id reads as -1, which profileSyncContact rejects.
					long contactId = b.getLong(CONTACT_ID_KEY, -1);
					boolean checkPhotoFirst = b.getBoolean(CHECK_PHOTO_FIRST_KEY, false);
					profileSyncContact(contactId, checkPhotoFirst);
				}
			} 
		}
	}

	private void profileSyncAll() {
		if (DEBUG) Log.d(TAG,"profileSyncAll");

		Context context = getApplicationContext();
	    if (null == context) {
	        return;
	    }

	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    if (null == prefs) {
	    	return;
	    }

	    long lastSyncAllTimestamp = prefs.getLong(KEY_ACTION_UPDATE_ALL_TIMESTAMP, 0);
	    if (DEBUG) Log.d(TAG,"profileSyncAll lastSyncAllTimestamp: " + lastSyncAllTimestamp);
	    // With no stored timestamp the threshold is 0, so the first sweep always runs (the
	    // interval is never negative). After that, a sweep within THRESHOLD of the last one is
	    // skipped.
	    long threshold = 0 < lastSyncAllTimestamp ? THRESHOLD : 0;
	    if (DEBUG) Log.d(TAG,"profileSyncAll threshold: " + threshold);
	    long nowTimestamp = System.currentTimeMillis();
	    if (DEBUG) Log.d(TAG,"profileSyncAll nowTimestamp: " + nowTimestamp);
	    long interval = nowTimestamp - lastSyncAllTimestamp;
	    if (DEBUG) Log.d(TAG,"profileSyncAll interval: " + interval);
	    if (interval < threshold) {
	    	if (DEBUG) Log.d(TAG,"profileSyncAll donothing and return");
	    } else {
	    	// Wi-Fi is checked again here because it may have dropped since the retry loop saw it.
	    	if (ContactsUtils.checkWifi(context)) {
	    		if (DEBUG) Log.d(TAG,"profileSyncAll do sync throuth WIFI");

	    		long[] contactIds = queryAllContactId(context);
	    		if (null != contactIds && 0 < contactIds.length) {
	    			for (long contactId : contactIds) {
	    				profileSyncContact(contactId, true);
	    			}
	    		}

	    		// The timestamp is written only after a sweep that actually ran on Wi-Fi, and it
	    		// is taken after all contacts are done. A skipped sweep leaves the old value, so
	    		// the next launch tries again.
	    		SharedPreferences.Editor editor = prefs.edit();
				if (null != editor) {
					long syncAllTimestamp = System.currentTimeMillis();
					if (DEBUG) Log.d(TAG,"profileSyncAll syncAllTimestamp: " + syncAllTimestamp);
					editor.putLong(KEY_ACTION_UPDATE_ALL_TIMESTAMP, syncAllTimestamp);
					editor.apply();
				}
	    	}
	    }
	}

	/**
	 * Picks which raw contact to write to. With checkPhotoFirst, the raw contact that owns the
	 * contact's current photo is tried first, but only when its DATA6 timestamp is positive. If
	 * the contact has no photo, every raw contact is a candidate. Without checkPhotoFirst,
	 * photoDataId and rawContactId stay 0, so the first attempt is skipped and all raw contacts
	 * are tried. On success, a favorite-change broadcast is sent for the contact.
	 */
	private void profileSyncContact(long contactId, boolean checkPhotoFirst) {
		if (DEBUG) Log.d(TAG,"profileSyncContact contactId: " + contactId + ", checkPhotoFirst: " + checkPhotoFirst);
		if (0 >= contactId) {
			return ;
		}

		final Context context = getApplicationContext();
		if (null == context) {
			return;
		}

		boolean needDownload = false;
		long photoDataId = 0;
		long rawContactId = 0;
		boolean doneSync = false;
		try {
			if (!checkPhotoFirst) {
				needDownload = true;
			}
			if (checkPhotoFirst) {
				photoDataId = ContactsUtils.queryPhotoIdByContactId(context, contactId);
				if (0 >= photoDataId) {
					needDownload = true;
				} else {
					Bundle queryPhotoTimeStampBundle = queryPhotoTimeStampByPhotoId(context, photoDataId);
					if (null != queryPhotoTimeStampBundle) {
						rawContactId = queryPhotoTimeStampBundle.getLong(Data.RAW_CONTACT_ID, 0);
						long timeStamp = queryPhotoTimeStampBundle.getLong(CMCC_PROFILE_TIMESTAMP, 0);
						if (DEBUG) Log.d(TAG,"profileSyncContact timeStamp: " + timeStamp + ", rawContactId: " + rawContactId);
						// A photo whose timestamp is 0 or absent is kept as is and nothing is
						// downloaded.
						needDownload = 0 < timeStamp ? true : false;
					} else {
						return;
					}
				}
			}
			if (DEBUG) Log.d(TAG,"profileSyncContact needDownload: " + needDownload + ", photoId: " + photoDataId);

			if (needDownload) {
				// The photo's own raw contact is tried first. It is reached only through
				// checkPhotoFirst with an existing photo.
				if (0 < photoDataId) {
					ArrayList<String> phones = queryPhonesByRawContactId(context, rawContactId);
					doneSync = syncRawContactProfilePhoto(context, rawContactId, phones);
				}
				if (DEBUG) Log.d(TAG,"profileSyncContact doneSync: " + doneSync);

				if (!doneSync) {
					ArrayMap<Long, ArrayList<String>> rawContactId_phones = queryRawContactIdPhonesByContactId(context, contactId);
					if (null != rawContactId_phones) {
						// The raw contact already tried is dropped from the fallback set. When
						// rawContactId is 0, removing key 0 changes nothing.
						rawContactId_phones.remove(Long.valueOf(rawContactId));
						Set<Long> rawContactIds = rawContactId_phones.keySet();
						if (null != rawContactIds && !rawContactIds.isEmpty()) {
							Iterator<Long> iterator = rawContactIds.iterator();
							if (null != iterator) {
								Long LrawContactId = null;
								// Raw contacts are tried in map order until one write succeeds.
								while (iterator.hasNext() && !doneSync) {
									LrawContactId = iterator.next();
									if (null != LrawContactId) {
										doneSync = syncRawContactProfilePhoto(context, LrawContactId, rawContactId_phones.get(LrawContactId));
									}
								}
							}
						}
					}
				}
			}

			if (doneSync) {
				ContactsUtils.broadcastFavoriteChangeIntent(context, contactId);
			}
		} catch(Exception e) {
			Log.w(TAG,"profileSyncContact" + e);
		}
	}

	/**
	 * Returns a Bundle with the raw contact id and DATA6 timestamp of one data row. If no row
	 * matches, the Bundle is empty and callers' getLong defaults give 0. It returns null only for
	 * a null context or photoId ≤ 0.
	 */
	private static Bundle queryPhotoTimeStampByPhotoId(Context context, long photoId) {
		Bundle result = null;
		if (null != context && 0 < photoId) {
			result = new Bundle(2);
			Uri queryUri = null;
			String[] whereArgs = new String[]{String.valueOf(photoId)};
			// Profile data ids live in a separate id range and must be queried through the Profile
			// URI, not Data.CONTENT_URI.
			if (ContactsContract.isProfileId(photoId)) {
				queryUri = ContentUris.withAppendedId(Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, RawContacts.Data.CONTENT_DIRECTORY), photoId);
			} else {
				queryUri = ContentUris.withAppendedId(Data.CONTENT_URI, photoId);
			}

			Cursor c = context.getContentResolver().query(queryUri, new String[]{Data.RAW_CONTACT_ID,
					CMCC_PROFILE_TIMESTAMP}, Data._ID + " = ?", whereArgs, null);
			if (null != c) {
				// If several rows came back, the last one's values would win because each
				// overwrites the same keys.
				while (c.moveToNext()) {
					result.putLong(Data.RAW_CONTACT_ID, c.getLong(0));
					result.putLong(CMCC_PROFILE_TIMESTAMP, c.getLong(1));
				}
				c.close();
			}
		}
		return result;
	}

	/**
	 * Lists every phone DATA1 value of one raw contact, empty or null ones included. It returns
	 * null when there are no rows, and syncRawContactProfilePhoto then does nothing.
	 */
	private static ArrayList<String> queryPhonesByRawContactId(Context context, long rawContactId) {
		ArrayList<String> phones = null;
		if (null != context && 0 < rawContactId) {
			Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
					new String[]{Phone.DATA1}, Phone.RAW_CONTACT_ID + " = ?", 
					new String[]{String.valueOf(rawContactId)}, null);
			if (null != c) {
				if (c.getCount() > 0) {
					phones = new ArrayList<String>(c.getCount());
					String number = null;
					while (c.moveToNext()) {
						number = c.getString(0);
						phones.add(number);
					}
				}
				c.close();
			}
		}
		return phones;
	}

	private static byte[] getRawContactProfilePhoto(Context context, String formattedNumber) {
		byte[] photoStream = null;

		if (null == context || TextUtils.isEmpty(formattedNumber)) {
			return photoStream;
		}

		return photoStream;
	}

	/**
	 * Groups a contact's phone numbers by raw contact id. Empty numbers are dropped, so a raw
	 * contact with only empty numbers is absent from the map. It returns null when the contact has
	 * no phone rows.
	 */
	private static ArrayMap<Long, ArrayList<String>> queryRawContactIdPhonesByContactId(Context context, long contactId) {
		ArrayMap<Long, ArrayList<String>> rawContactId_phones = null;
		if (null != context && 0 < contactId) {
			Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
					new String[]{Phone.RAW_CONTACT_ID, Phone.DATA1}, Phone.CONTACT_ID + " = ?", 
					new String[]{String.valueOf(contactId)}, null);
			if (null != c) {
				if (c.getCount() > 0) {
					rawContactId_phones = new ArrayMap<Long, ArrayList<String>>(c.getCount());
					while (c.moveToNext()) {
						long localRawContactId = c.getLong(c.getColumnIndex(Phone.RAW_CONTACT_ID));
						String number = c.getString(c.getColumnIndex(Phone.DATA1));
						if (!TextUtils.isEmpty(number)) {
							ArrayList<String> phones = rawContactId_phones.get(localRawContactId);
							if (null == phones) {
								phones = new ArrayList<String>(1);
								phones.add(number);
								rawContactId_phones.put(localRawContactId, phones);
							} else {
								phones.add(number);
							}
						}
					}
				}
				c.close();
			}
		}
		return rawContactId_phones;
	}

	/**
	 * Returns true only after a Photo row was inserted or updated with non-empty bytes. It first
	 * applies two gates: skipRawContact, and a positive DATA6 timestamp on any existing photo row.
	 * A raw contact with no photo row passes the timestamp gate because skip stays false.
	 */
	private static boolean syncRawContactProfilePhoto(Context context, long rawContactId, ArrayList<String> phones) {
		if (DEBUG) Log.d(TAG,"syncRawContactProfilePhoto rawContactId: " + rawContactId);
		boolean doneSync = false;
		if (null == context || 0 >= rawContactId || null == phones) {
			return doneSync;
		}

		try {
			boolean skip = skipRawContact(context, rawContactId);
			if (DEBUG) Log.d(TAG,"syncRawContactProfilePhoto by raw contact skip: " + skip);
			if (skip) {
				return doneSync;
			}

			// When no photo row exists, the id is 0 or less and skip keeps its value from
			// skipRawContact.
			long photoDataId = ContactsUtils.queryRawContactPhotoDataId(context, rawContactId);
			if (0 < photoDataId) {
				Bundle queryPhotoTimeStampBundle = queryPhotoTimeStampByPhotoId(context, photoDataId);
				if (null != queryPhotoTimeStampBundle) {
					long timeStamp = queryPhotoTimeStampBundle.getLong(CMCC_PROFILE_TIMESTAMP, 0);
					if (DEBUG) Log.d(TAG,"syncRawContactProfilePhoto timeStamp: " + timeStamp + ", rawContactId: " + rawContactId);
					skip = 0 < timeStamp ? false : true;
				}
			}
			if (DEBUG) Log.d(TAG,"syncRawContactProfilePhoto by check photo timestamp skip: " + skip);
			if (skip) {
				return doneSync;
			}

			if (null != phones) {
				byte[] photoBytes = null;
				long rawContactPhotoDataId = 0;
				ContentValues valuesDataPhoto = null;
				ContentResolver cr = null;
				Uri resultInsert = null;
				int resultUpdate = 0;
				for (String number : phones) {
					if (TextUtils.isEmpty(number)) {
						continue;
					}

					// Numbers are tried in list order, and the first one that yields bytes and a
					// successful write ends the loop.
					photoBytes = getRawContactProfilePhoto(context, number);
					if (null != photoBytes && photoBytes.length > 0) {
						// The photo row is looked up again for each number to choose between
						// insert and update.
						rawContactPhotoDataId = ContactsUtils.queryRawContactPhotoDataId(context, rawContactId);

						// Fill in the photo data on RawContact
						valuesDataPhoto = new ContentValues();
						valuesDataPhoto.put(Photo.PHOTO, photoBytes);
						// Only GIF bytes get skip_processing, a cleared PHOTO_FILE_ID and a fresh
						// DATA6 timestamp. Other images are written with the Photo column alone.
						if (PhotoUtils.isGif(photoBytes)) {
							valuesDataPhoto.put("skip_processing", true);
							valuesDataPhoto.putNull(ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID);
							valuesDataPhoto.put(CMCC_PROFILE_TIMESTAMP, System.currentTimeMillis());
						}

						// With no existing Photo row, a new one needs the raw contact id and Photo
						// MIME type. Otherwise the existing row is updated by _ID, and success
						// means at least one row changed.
						if (0 >= rawContactPhotoDataId) {
							valuesDataPhoto.put(Photo.RAW_CONTACT_ID, rawContactId);
							valuesDataPhoto.put(RawContacts.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
							cr = context.getContentResolver();
							if (null != cr) {
								resultInsert = cr.insert(Data.CONTENT_URI, valuesDataPhoto);
								doneSync = null != resultInsert;
							}
						} else {
							cr = context.getContentResolver();
							if (null != cr) {
								resultUpdate = cr.update(Data.CONTENT_URI, valuesDataPhoto, 
										Data._ID + " = " + rawContactPhotoDataId, null);
								doneSync = 0 < resultUpdate;
							}
						}

						if (doneSync) {
							break;
						}
					}
				}
			}
		} catch(Exception e) {
			Log.w(TAG, "syncRawContactProfilePhoto" + e);
		}

		if (DEBUG) Log.d(TAG,"syncRawContactProfilePhoto doneSync: " + doneSync);
		return doneSync;
	}

	/**
	 * Returns true when the raw contact is not found as a writable row (raw_contact_is_read_only =
	 * 0) outside the listed SIM account types. It returns false on a null context, an id ≤ 0, a
	 * null cursor or a query exception, so those cases are not skipped.
	 */
	private static boolean skipRawContact(Context context, long rawContactId) {
		boolean skip = false;

		if (null != context && 0 < rawContactId) {
			try {
				StringBuilder sbSIMtype = new StringBuilder();
				sbSIMtype.append("'").append("com.htc.contacts.sim").append("'");
				sbSIMtype.append(", ");
				sbSIMtype.append("'").append("com.htc.contacts.sim").append("'");
				sbSIMtype.append(", ");
				sbSIMtype.append("'").append("com.htc.contacts.sim_slot2").append("'");

				Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI, 
							new String[]{RawContacts._ID}, 
							RawContacts._ID + " = ? AND raw_contact_is_read_only = ? AND " + RawContacts.ACCOUNT_TYPE + " NOT IN (" + sbSIMtype.toString() + ")",
							new String[]{String.valueOf(rawContactId), "0"},
							null);
				if (null != c) {
					// No matching row means the contact is read-only, on a SIM account or missing,
					// so it is skipped.
					skip = c.getCount() <= 0;
					c.close();
				}
			} catch(Exception e) {
				Log.w(TAG, "skipRawContact" + e);
			}
		}

		return skip;
	}

	/**
	 * Returns every contact _ID, or null when there are none or the query fails.
	 */
	private static long[] queryAllContactId(Context context){
	long[] contactId=null;
	try{
		if (context != null) {
			String[] projection = new String[] { Contacts._ID };
			Cursor c = context.getContentResolver().query(
					Contacts.CONTENT_URI,
					projection, null, null, null);
			if (c != null) {
				int arraySize = c.getCount();
				if(arraySize>0){
					contactId=new long[arraySize];
					for(int i=0;i<arraySize;i++){
						// If the cursor yields fewer rows than getCount reported, the remaining
						// slots stay 0, and profileSyncContact ignores them.
						if (c.moveToNext()) {
							contactId[i]=c.getLong(0);
						}
					}
				}
				c.close();
			}
		}
	} catch (Exception e) {
		Log.w(TAG, "queryAllContactId", e);
	}
	return contactId;
}
}
