package com.daltedex.dualsim;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.util.Pair;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Finds which outgoing-call extra and which call-log column hold the SIM slot by comparing two
 * outgoing calls. It stores the result in preferences and reports it to the listener and
 * DualSimCardCloudConnector.
 */
public class DualSimInfoScanner {
	/**
	 * A changed extra counts as a slot only if its key is in this list.
	 */
	private static final String[] DUALSIM_CALL_INTENT_EXTRA = { "subscription", "Subscription", "com.android.phone.extra.slot", "phone",
			"com.android.phone.DialingMode", "simId", "simnum", "phone_type", "simSlot", "linkID" };

	private static final String SCAN_DUAL_INFO_DONE = "scan_dual_info_done_dualsimplugin";
	/**
	 * Stored as "first,second", for example "0,1".
	 */
	private static final String SLOT_SCAN_RESULT = "slot_scan_result_dualsimplugin";
	/**
	 * Stored in the data2String format: the extras of the previous outgoing call.
	 */
	private static final String LAST_SLOT_SCAN_STATE = "last_slot_scan_state_dualsimplugin";

	public static final String UPLOAD_DONE = "upload_done";
	public static final String DUALSIM_DETECTION_RESULT = "dualsim_detection_result_dualsimplugin";
    public static final String DUALSIM_DETECTINFO_UPLOAD = "dualsim_detectinfo_upload_dualsimplugin";
	public static final String DUALSIM_DETECTION_UNKNOWN = "unknown";
	public static final String DUALSIM_DETECTION_NORMAL = "normal";

	private static Context sContext = null;
	private static FindSlot sFindSlot = null;
	private static IScanListener sScanListener = null;

	/**
	 * Context and listener are kept in static fields until ScanEnv.onPostExecute clears them. Both
	 * permissions must be declared in the manifest, or nothing is scanned.
	 */
	public static void checkToScan(Context context, IScanListener scanListener) {
		sScanListener = scanListener;

		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		PackageInfo packageInfo = null;
		int permissionGot = 0;

		// check permission READ_CONTACTS and PROCESS_OUTGOING_CALLS
		try {
			packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
			final String[] perms = packageInfo.requestedPermissions;
			for (String perm : perms) {
				if (perm.equals("android.permission.READ_CONTACTS")) {
					permissionGot++;
				}
				if (perm.equals("android.permission.PROCESS_OUTGOING_CALLS")) {
					permissionGot++;
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// Each declared permission adds one, so a count below 2 means one of them is missing.
		if (permissionGot < 2) {
			TLog.i("DualSimScan", "no enough permssion!");
			return;
		}

		// sFindSlot being non-null means a receiver is already registered. The lock stops two
		// callers from both registering one.
		synchronized (DualSimInfoScanner.class) {
			if (!PrefUtil.isInitialized()) {
				PrefUtil.initialize(context);
			}

			// After the scan is marked done, or while a receiver is already waiting, callers take
			// the upload path instead.
			if (!PrefUtil.getKeyBoolean(SCAN_DUAL_INFO_DONE, false) && sFindSlot == null) {
				sContext = context;
				sFindSlot = new FindSlot();
				registerCallListener(sFindSlot);
			} else {
				DualSimCardCloudConnector.checkAndUploadAsync(context);
			}
		}
	}

	private static void registerCallListener(FindSlot findSlot) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);

		sContext.registerReceiver(findSlot, intentFilter);
	}

	/**
	 * Turns the stored "0,1" into (0, 1). Returns null when no slot pair has been stored yet.
	 */
	private static Pair<Integer, Integer> retrieveSlots() {
		Pair<Integer, Integer> result = null;
		String slotsString = PrefUtil.getKeyString(SLOT_SCAN_RESULT, null);

		if (slotsString != null) {
			String firstSlot = slotsString.split(",")[0];
			String secondSlot = slotsString.split(",")[1];

			result = new Pair<Integer, Integer>(Integer.parseInt(firstSlot), Integer.parseInt(secondSlot));
		}

		return result;
	}

	private static class FindSlot extends BroadcastReceiver {
		private static final String NULL = "NULL";
		private static final String SPLIT = "|";
		private static final String SPLIT_REG = "\\|";

		/**
		 * Until a slot pair is stored, each call goes to scanSlot. After that, the next call
		 * starts ScanEnv, which checks the result against the call log.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getExtras() == null) {
				return;
			}

			if (PrefUtil.getKeyBoolean(SCAN_DUAL_INFO_DONE, false)) {
				return;
			}

			String action = intent.getAction();
			if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
				if (retrieveSlots() == null) {
					scanSlot(intent.getExtras());
				} else {
					new ScanEnv().execute();
				}
			}
		}

		/**
		 * The NULL text keeps a null value distinct in the stored string. A real value of "NULL"
		 * also reads back as null.
		 */
		private String stringStore(String value) {
			return value == null ? NULL : value;
		}

		private String stringRetrieve(String stored) {
			return stored.equals(NULL) ? null : stored;
		}

		/**
		 * Writes entries as key:(first,second) joined by "|". For example, {subscription=(1,null)}
		 * becomes "subscription:(1,NULL)". Returns null for a null or empty map.
		 */
		private String data2String(HashMap<String, Pair<String, String>> data) {
			if (data == null || data.size() == 0) {
				return null;
			}

			StringBuilder stringBuilder = new StringBuilder();
			Set<String> keys = data.keySet();
			for (String key : keys) {
				String string = String.format("%s:(%s,%s)", key, stringStore(data.get(key).first), stringStore(data.get(key).second));
				stringBuilder.append(string);
				stringBuilder.append(SPLIT);
			}

			if (stringBuilder.length() > 0) {
				stringBuilder.setLength(stringBuilder.length() - SPLIT.length());
				return stringBuilder.toString();
			}

			return null;
		}

		/**
		 * Reverses data2String by cutting at the first ':', '(', ',' and ')' of each entry. Any
		 * malformed entry nulls the whole map, so the next call is treated as a first call.
		 */
		private HashMap<String, Pair<String, String>> string2Data(String string) {
			if (string == null || string.length() == 0) {
				return null;
			}

			HashMap<String, Pair<String, String>> hashMap = new HashMap<String, Pair<String, String>>();

			try {
				// split takes a regex, so the "|" separator must be escaped.
				String[] strings = string.split(SPLIT_REG);
				for (String s : strings) {
					String key = s.substring(0, s.indexOf(":"));
					String valueFirst = stringRetrieve(s.substring(s.indexOf("(") + 1, s.indexOf(",")));
					String valueSecond = stringRetrieve(s.substring(s.indexOf(",") + 1, s.indexOf(")")));

					hashMap.put(key, new Pair<String, String>(valueFirst, valueSecond));
				}
			} catch (Exception e) {
				e.printStackTrace();
				hashMap = null;
			}

			return hashMap;
		}

		private HashMap<String, Pair<String, String>> retrieveLastState() {
			String lastStateString = PrefUtil.getKeyString(LAST_SLOT_SCAN_STATE, null);
			return string2Data(lastStateString);
		}

		/**
		 * A null or empty map leaves the previously stored state in place.
		 */
		private void persistScanResult(HashMap<String, Pair<String, String>> data) {
			String string = data2String(data);
			if (string != null) {
				PrefUtil.setKey(LAST_SLOT_SCAN_STATE, string);
			}
		}

		private void persistSlotResult(Pair<Integer, Integer> finalResult) {
			if (finalResult != null) {
				String slotsString = String.format("%d,%d", finalResult.first, finalResult.second);
				PrefUtil.setKey(SLOT_SCAN_RESULT, slotsString);
				TLog.i("DualSimScan", "got slots and persisted: " + slotsString);
			}
		}

		/**
		 * The first call stores every extra as a baseline, and a later call compares against it.
		 * If no slot is found, this call's extras become the new baseline. Returns true only when
		 * a slot pair was stored.
		 */
		private boolean scanSlot(Bundle bundle) {
			Pair<Integer, Integer> result = null;

			try {
				HashMap<String, Pair<String, String>> lastState = retrieveLastState();
				if (lastState == null) { // first outgoing call
					HashMap<String, Pair<String, String>> firstSlot = scanFirstSlot(bundle);
					persistScanResult(firstSlot);
					TLog.i("DualSimScan", "first call");
				} else { // second outgoing call
					TLog.i("DualSimScan", "second call");
					result = compareCaculateSlot(bundle, lastState);
					if (result != null) {
						persistSlotResult(result);
						return true;
					} else {
						HashMap<String, Pair<String, String>> firstSlot = scanFirstSlot(bundle);
						persistScanResult(firstSlot);
					}
				}
			} catch (ClassCastException e) {
			}
			return false;
		}

		/**
		 * Int extras are kept as decimal text and others go through getString. -7 marks "not an
		 * int", so an int extra whose value really is -7 is read through getString.
		 */
		private HashMap<String, Pair<String, String>> scanFirstSlot(Bundle bundle) {
			HashMap<String, Pair<String, String>> hashMap = new HashMap<String, Pair<String, String>>();

			Set<String> keys = bundle.keySet();
			for (String key : keys) {
				int slot = bundle.getInt(key, -7);
				String slot2 = slot == -7 ? bundle.getString(key) : String.valueOf(slot);

				Pair<String, String> pair = new Pair<String, String>(slot2, null);
				hashMap.put(key, pair);
			}

			return hashMap;
		}

		/**
		 * Returns (old, new) for a listed extra whose value changed and parses as an int both
		 * times. For example, "subscription" going 0 then 1 gives (0, 1). Keys missing from the
		 * baseline are ignored. HashMap order decides which key wins if several change.
		 */
		private Pair<Integer, Integer> compareCaculateSlot(Bundle bundle, HashMap<String, Pair<String, String>> hashMap) {
			Set<String> keys = bundle.keySet();

			for (String key : keys) {
				int slot = bundle.getInt(key, -7);
				String slot2 = slot == -7 ? bundle.getString(key) : String.valueOf(slot);

				if (hashMap.containsKey(key)) {
					Pair<String, String> pair = hashMap.get(key);
					if (pair.first == null || !pair.first.equals(slot2)) {
						for (String extraKey : DUALSIM_CALL_INTENT_EXTRA) {
							if (extraKey.equals(key)) {
								try {
									// A null or non-numeric baseline value throws
									// NumberFormatException here, and that key is skipped.
									int slot1 = Integer.parseInt(pair.first);
									int slot3 = Integer.parseInt(slot2);
									return new Pair<Integer, Integer>(slot1, slot3);
								} catch (NumberFormatException e) {
									continue;
								}
							}
						}
					}
				}
			}

			return null;
		}
	}

	private static class ScanEnv extends AsyncTask<Void, Boolean, DualSimTelephonyPrefs> {
		private String mPhoneOne = null;
		private String mPhoneTwo = null;
		private String mUriOne = null;
		private String mUriTwo = null;
		private int mSlotOne = -1;
		private int mSlotTwo = -1;
		private int mSimIdOne = -1;
		private int mSimIdTwo = -1;
		private String mDualSimCalllogColumnName = null;

		private ContentResolver mCR = null;
		private Context mContext = null;

		@Override
		protected void onPreExecute() {
			// Gets the context and resolver on the calling thread, before doInBackground runs.
			mContext = sContext;
			mCR = mContext.getContentResolver();

			super.onPreExecute();
		}

		@Override
		protected DualSimTelephonyPrefs doInBackground(Void... args) {
			List<String[]> simIds = scanCallLogSlot();
			Pair<Integer, Integer> slots = retrieveSlots();
			DualSimTelephonyPrefs result = null;

			DualSimDeviceDetector.checkDevice(mContext);

			// Needs both call-log evidence and stored slots. Otherwise the result stays null, and
			// onPostExecute records a failure.
			if (simIds.size() > 0 && slots != null) {
				mSlotOne = slots.first;
				mSlotTwo = slots.second;
				mSimIdOne = Integer.parseInt(simIds.get(0)[0]);
				mSimIdTwo = Integer.parseInt(simIds.get(0)[1]);
				mDualSimCalllogColumnName = simIds.get(0)[2];

				// If nothing is stored, the default "normal" fails the contains check, so no
				// result is built.
				String className = PrefUtil.getKeyString(DUALSIM_DETECTION_RESULT, DUALSIM_DETECTION_NORMAL);

				TLog.i("DualSimScan", "detect className: " + className);
				if (className.contains("DualSimTelephonyStandard")) {
					boolean motoFlag = false;
					// This variant needs two phone services found; see scanOtherFields.
					motoFlag |= className.contains("DualSimTelephonyStandardThree");

					boolean scanOther = scanOtherFields(motoFlag);
					if (scanOther) {
						TLog.i("DualSimScan", "scan other fileds success");

						if (Constants.isTelePhoneyAvailiable(className)) {

							// Local prefs are built only when exactly one call-log column
							// differed. The upload happens whenever the telephony class is
							// available.
							if (simIds.size() == 1) {
								result = new DualSimTelephonyPrefs(Build.MANUFACTURER, Build.MODEL, className, mPhoneOne, mPhoneTwo,
										mSlotOne, mSlotTwo, mSimIdOne, mSimIdTwo, mUriOne, mUriTwo, mDualSimCalllogColumnName);

								TLog.i("DualSimScan", "Got dual sim info locally!");
								TLog.i("DualSimScan", "telephony: " + result.mValue.first);
								TLog.i("DualSimScan", "fileds: " + result.mValue.second);
							}
							DualSimCardCloudConnector.put(
									mContext,
									new StringBuilder(className).append("\n").append(
											jsonFormat(simIds, new Pair<String, String>(mSlotOne + "", mSlotTwo + ""), new Pair<String, String>(
													mPhoneOne, mPhoneTwo), new Pair<String, String>(mUriOne, mUriTwo))).toString());
						}
					}
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(DualSimTelephonyPrefs result) {
			// A second ScanEnv may finish after the first one has already cleared sContext.
			if (sContext == null) {
				TLog.i("DualSimScan", "Context is null, proves on postExecute has been called before");
				return;
			}

			// Unregistering a receiver that is already gone throws, which is ignored here.
			try {
				sContext.unregisterReceiver(sFindSlot);
			} catch (Exception e) {
			}
			sFindSlot = null;

			if (result != null) {
				PrefUtil.setKey(SCAN_DUAL_INFO_DONE, true);
				if (sScanListener != null) {
					sScanListener.onSuccess(new ScanResult(result.mValue.first, result.mValue.second));
				}

				TLog.i("DualSimScan", "dual sim scan success");
			} else { // fail
				// Both success and failure mark the scan done, so it never restarts by itself.
				// Failure also drops the stored slot pair.
				PrefUtil.deleteKey(SLOT_SCAN_RESULT);

				TLog.i("DualSimScan", "dual sim scan fail");
				PrefUtil.setKey(SCAN_DUAL_INFO_DONE, true);
				if (sScanListener != null) {
					sScanListener.onFail();
				}
			}

			sContext = null;
			sScanListener = null;
		}

		/**
		 * Produces JSON such as {"simIds":{"simid":"(1,2)"},"slots":"(0, 1)",...}. simIds entries
		 * sharing a column name collapse into one.
		 */
		private String jsonFormat(List<String[]> simIds, Pair<String, String> slots, Pair<String, String> phones, Pair<String, String> uris) {
			Map<String, Object> map = new HashMap<String, Object>();

			if (simIds.size() > 0) {
				Map<String, Object> simMap = new HashMap<String, Object>();
				for (String[] s : simIds) {
					simMap.put(s[2], String.format("(%s,%s)", s[0], s[1]));
				}
				map.put("simIds", simMap);
			}
			if (slots != null) {
				map.put("slots", String.format("(%s, %s)", slots.first, slots.second));
			}
			if (phones != null) {
				map.put("phones", String.format("(%s, %s)", phones.first, phones.second));
			}
			if (uris != null) {
				map.put("uris", String.format("(%s, %s)", uris.first, uris.second));
			}

			JSONObject json = new JSONObject(map);
			TLog.i("DualSimScan", "put to server: " + json.toString());
			return json.toString();
		}

		/**
		 * Reads the two newest outgoing calls, since " LIMIT 2" is appended to the date-descending
		 * sort. Row 1 fills the baseline and row 2 is compared against it. On any exception,
		 * returns whatever was collected so far.
		 */
		private List<String[]> scanCallLogSlot() {
			final String CALL_TYPE = "type";

			List<String[]> result = new LinkedList<String[]>();
			Cursor cursor = null;
			try {
				cursor = mCR.query(Calls.CONTENT_URI, null, String.format("%s=?", CALL_TYPE), new String[] { String.valueOf(Calls.OUTGOING_TYPE) },
						Calls.DEFAULT_SORT_ORDER + " LIMIT 2");

				if (cursor != null && cursor.moveToFirst()) {

					int plus = 1;
					HashMap<String, Pair<String, String>> hashMap = new HashMap<String, Pair<String, String>>();

					do {
						String[] columnNames = cursor.getColumnNames();
						for (String columnName : columnNames) {
							boolean needScan = true;
							for (String standard : this.mStandardCallLogColumns) {
								if (standard.equals(columnName)) {
									needScan = false;
									break;
								}
							}

							if (!needScan) {
								continue;
							}

							String value = cursor.getString(cursor.getColumnIndex(columnName));

							if (plus == 1) {
								scanFirstSlot(columnName, value, hashMap);
							} else if (plus == 2) {
								String[] simId = scanSecondSlot(columnName, value, hashMap);
								if (simId != null) {
									result.add(simId);
								}
							}
						}

						plus++;
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return result;
		}

		private void scanFirstSlot(String columnName, String value, HashMap<String, Pair<String, String>> hashMap) {
			TLog.i("DualSimScan", String.format("1 %s:%s", columnName, value));
			Pair<String, String> pair = new Pair<String, String>(value, null);
			hashMap.put(columnName, pair);
		}

		/**
		 * Returns {id1, id2, column} when a column differs between the rows, both values parse as
		 * ints no greater than 5, and the name contains neither "time" nor "duration". For
		 * example, "simid" with 1 then 2 gives {"1","2","simid"}.
		 */
		private String[] scanSecondSlot(String columnName, String value, HashMap<String, Pair<String, String>> hashMap) {
			String[] result = null;
			if (hashMap.containsKey(columnName)) {
				TLog.i("DualSimScan", String.format("2 %s:%s", columnName, value));
				Pair<String, String> pair = hashMap.get(columnName);
				if (pair.first == null || !pair.first.equals(value)) { // scan 2 differ to 1
					pair = new Pair<String, String>(pair.first, value);
					try {
						int simId1 = Integer.parseInt(pair.first);
						int simId2 = Integer.parseInt(pair.second);
						String calllogColName = columnName;
						if (simId1 <= 5 && simId2 <= 5 && !columnName.contains("time") && !columnName.contains("duration")) {
							result = new String[3];

							TLog.i("DualSimScan", String.format("calculate simId from call log: %d, %d, %s", simId1, simId2, columnName));
							result[0] = simId1 + "";
							result[1] = simId2 + "";
							result[2] = calllogColName;
						}
					} catch (NumberFormatException e) {
					}
				}
			}

			return result;
		}

		@SuppressLint("DefaultLocale")
		private boolean scanOtherFields(boolean moto) {
			mPhoneOne = null;
			mPhoneTwo = null;

			boolean getAll = false;

			Field[] fields = Context.class.getFields();
			for (Field field : fields) {
				try {
					// The argument to get is ignored for static fields.
					String serviceName = String.valueOf(field.get(Context.class));
					if (serviceName != null && serviceName.toLowerCase().startsWith("phone")) {
						Object obj = mContext.getSystemService(serviceName);
						if (obj != null) {
							if (mPhoneOne == null) {
								mPhoneOne = serviceName;
								if (!moto) {
									break;
								}
							} else if (mPhoneTwo == null) {
								mPhoneTwo = serviceName;
								break;
							}
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}

			if (mPhoneOne == null || (moto && mPhoneTwo == null)) {
				getAll = false;
			} else {
				getAll = true;
			}

			if (getAll) {
				mUriOne = null;
				mUriTwo = null;
				Pair<String, String> uris = guessURI();
				if (uris != null) {
					mUriOne = uris.first;
					mUriTwo = uris.second;
				}
			}

			return getAll;
		}

		/**
		 * Returns the first candidate pair where both URIs give a non-null cursor. A pair rejected
		 * with IllegalArgumentException is skipped, so the list order sets priority.
		 */
		private Pair<String, String> guessURI() {
			ArrayList<Pair<String, String>> candidates = new ArrayList<Pair<String, String>>();

			// candidate SIM phonebook URIs for the first and second card
			candidates.add(new Pair<String, String>("content://icc/adn1", "content://icc/adn2"));
			candidates.add(new Pair<String, String>("content://icc/adn/cdma", "content://icc/adn/gsm"));
			candidates.add(new Pair<String, String>("content://icc/adn", "content://icc/adn_sub2"));
			candidates.add(new Pair<String, String>("content://icc/ruim/phonebook", "content://icc/sim/phonebook"));
			candidates.add(new Pair<String, String>("content://icc/ruim/fdn", "content://icc/sim/fdn"));
			candidates.add(new Pair<String, String>("content://icc/adn", "content://icc2/adn"));			
			candidates.add(new Pair<String, String>("content://iccmsim/adn", "content://iccmsim/adn_sub2"));
			candidates.add(new Pair<String, String>("content://icc/adn_sub1", "content://icc/adn_sub2"));
			
			ContentResolver contentResolver = mContext.getContentResolver();
			Pair<String, String> result = null;
			for (Pair<String, String> uris : candidates) {
				try {
					Cursor cursor = contentResolver.query(Uri.parse(uris.first), null, null, null, null);
					if (cursor == null)
						continue;
					cursor.close();
					cursor = contentResolver.query(Uri.parse(uris.second), null, null, null, null);
					if (cursor == null)
						continue;
					cursor.close();
					result = uris;
					break;
				} catch (IllegalArgumentException e) {
				}
			}

			return result;
		}


		/**
		 * Every column not listed here is compared between the two call-log rows.
		 */
		private String[] mStandardCallLogColumns = { Calls._ID, Calls._COUNT, Calls.TYPE, Calls.NUMBER, Calls.COUNTRY_ISO, Calls.DATE, Calls.DURATION,
				Calls.NEW, Calls.CACHED_NAME, Calls.CACHED_NUMBER_TYPE, Calls.CACHED_NUMBER_LABEL, Calls.VOICEMAIL_URI, Calls.IS_READ,
				Calls.GEOCODED_LOCATION, Calls.CACHED_LOOKUP_URI, Calls.CACHED_MATCHED_NUMBER, Calls.CACHED_NORMALIZED_NUMBER, Calls.CACHED_PHOTO_ID,
				Calls.CACHED_FORMATTED_NUMBER, };
	}
}
