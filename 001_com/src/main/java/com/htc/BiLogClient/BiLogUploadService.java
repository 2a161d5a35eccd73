/*
 * Queues analytics log lines in the local SQLite table "bi_logs" and uploads them in batches over
 * HTTPS, running each intent on the IntentService worker thread. ACTION_ADD_LOG inserts one row
 * and may arm a repeating alarm, and that alarm later delivers ACTION_SEND_LOG. A send first loads
 * the server config through getConfig. Then, for each environment, it packs rows with
 * packLogContent and posts them with postLogPackage, which deletes the rows the server accepts,
 * for as long as canSendLog allows. ACTION_FORCE_FLUSH sends a single newest-first package for
 * BiLogger.environment. The static config fields are written by getConfig and read by the packing,
 * URL and gating methods, so getConfig runs before any packing.
 */
package com.htc.BiLogClient;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BiLogUploadService extends IntentService {

	/**
	 * Intent actions handled by onHandleIntent. ADD_LOG is ignored unless both EXTRA_LOG_CONTENT
	 * and EXTRA_LOG_ENVIRONMENT are present.
	 */
	static final String ACTION_ADD_LOG = "com.htc.BiLogClient.ACTION_ADD_LOG";
	static final String ACTION_SEND_LOG = "com.htc.BiLogClient.ACTION_SEND_LOG";
	static final String ACTION_FORCE_FLUSH = "com.htc.BiLogClient.ACTION_FORCE_FLUSH";
	static final String EXTRA_LOG_CONTENT = "log_content";
	static final String EXTRA_LOG_ENVIRONMENT = "log_environment";
	static final String EXTRA_IS_FLUSH_ALL = "is_flushall";

	private final static String TAG = "[CSBICLIENT][v12]["
			+ BiLogUploadService.class.getSimpleName() + "]";

	/**
	 * Appended to the log URL from getLogUrl. Scheduled and flush-all sends use "s/", and
	 * ACTION_FORCE_FLUSH uses "f/".
	 */
	private static final String SUFFIX_SEND = "s/";
	private static final String SUFFIX_FLUSH = "f/";

	// interval between alarm
	private static final long ALARM_INTERVAL = 1000 * 60 * 30; // 30 minute
	/**
	 * The first alarm fires 15 minutes after setAlarm(true), then repeats inexactly about every 30
	 * minutes.
	 */
	private static final long ALARM_TRIGGER_AT = 1000 * 60 * 15; // 15 minute
	/**
	 * Static, so it reflects only setAlarm calls made in this process and starts false again after
	 * a restart. Re-arming then targets the same PendingIntent, so AlarmManager replaces the
	 * existing alarm instead of adding another.
	 */
	private static boolean isAlarmOn = false;

	// need to get config after this times elapsed number
	private static long configExpireTime = 0;
	// low back boundary of battery level to send
	private static final float MIN_BATTERY_LEVEL = 0.3f;

	// config
	private static boolean isCompress = true;
	private static boolean isDev = false;
	private static JSONObject environmentMapping = null;

	/**
	 * The limit serves twice: a single log is accepted only if shorter than packageSize - 1, and a
	 * package stops before its char total reaches it. It holds 20480 until a server config
	 * replaces it.
	 */
	private static int packageSize = 1024 * 20; // 20KB
	private static int packageLine = 20;
	private static boolean screenOffOnly = true;
	private static boolean wifiOnly = true;

	/**
	 * Created in onCreate, before any intent reaches onHandleIntent on the worker thread.
	 */
	private BiLogDBHandler dbHandler; // db

	private static final String API_INIT = "/init/";
	private static final String API_LOG = "/log/";
	private static final String DEV_URL = "https://csbi.htctouch.com";
	private static final String PRODUCTION_URL = "https://csbi.htcsense.com";

	// agree the Terms of Service
	static final String SHOW_USER_AGREE_DIALOG = "show_user_agree_dialog";
	static final String DEFAULT_USER_AGREEMENT = "default_user_agreement";
	static final String SHAREDPREF_NAME = "com.htc.BiLogClient";

	// config Json Object
	private static final String CONFIG_COMPRESS = "compress";
	private static final String CONFIG_URL = "url";
	private static final String CONFIG_EXPIRE_TIME = "expire_time";
	private static final String CONFIG_EXPIRE_EPOCH = "expire_epoch";
	private static final String CONFIG_ORIGINAL_STRING = "server_response_string";
	private static final String CONFIG_PACKAGE_SIZE = "package_size";
	private static final String CONFIG_PACKAGE_LINE = "package_line";
	private static final String CONFIG_SCREEN_OFF_ONLY = "screen_off_only";
	private static final String CONFIG_WIFI_ONLY = "wifi_only";
	private static final String CONFIG_DEV_APPID = "dev_app_id";
	private static final String CONFIG_VERSION = "version";
	static final String CONFIG_DISABLE_ALARM = "disable_alarm";

	public BiLogUploadService() {
		super("BiLogUploadService");
	}

	/**
	 * These lifecycle overrides only log and then delegate to IntentService.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		DebugLog.d(TAG, "onBind()");
		return super.onBind(intent);
	}

	@Override
	public void onCreate() {
		DebugLog.d(TAG, "onCreate()");
		this.dbHandler = new BiLogDBHandler(this);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		DebugLog.d(TAG, "onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		DebugLog.d(TAG, "onStart()");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DebugLog.d(TAG, "onStartCommand()");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void setIntentRedelivery(boolean enabled) {
		DebugLog.d(TAG, "setIntentRedelivery()");
		super.setIntentRedelivery(enabled);
	}

	// true if the agreement dialog is not shown or the default agreement is set
	static boolean getUserAgreementFlag(Context ctx) {

		// The dialog flag is read from a preference file named after the key itself. When that
		// file lacks the key, both reads default to true, so logging is allowed unless a false
		// value was stored.
		boolean isShowDialog = ctx
				.getSharedPreferences(SHOW_USER_AGREE_DIALOG,
						Context.MODE_PRIVATE)
				.getBoolean(SHOW_USER_AGREE_DIALOG, true);

		if (!isShowDialog)
			return true;

		return ctx.getSharedPreferences(SHAREDPREF_NAME, Context.MODE_PRIVATE)
				.getBoolean(DEFAULT_USER_AGREEMENT, true);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		DebugLog.d(TAG, "onHandleIntent()");

		// A rejected intent is simply dropped; it is not re-queued once agreement is given.
		if (intent == null || intent.getAction() == null
				|| getUserAgreementFlag(this) == false)
			return;

		String action = intent.getAction();

		if (ACTION_ADD_LOG.equals(action) == true
				&& intent.hasExtra(EXTRA_LOG_CONTENT) == true
				&& intent.hasExtra(EXTRA_LOG_ENVIRONMENT) == true) {

			// add(append) one log to db
			String logContent = intent.getStringExtra(EXTRA_LOG_CONTENT);

			// With packageSize 20480, content up to 20478 chars is accepted. Even with its
			// appended newline (20479 chars), such a row alone stays under the package limit.
			if (logContent.length() < packageSize - 1) {

				SQLiteDatabase db = this.dbHandler.getWritableDatabase();

				ContentValues cv = new ContentValues();

				cv.put("timestamp",
						System.currentTimeMillis());
				cv.put("environment",
						intent.getStringExtra(EXTRA_LOG_ENVIRONMENT));
				cv.put("content", logContent);

				long rowid = db.insert("bi_logs", null, cv);
				DebugLog.d(TAG, "add log to db, rowid = " + rowid);

				// The alarm is armed only while charging with more than 30% battery. Otherwise the
				// row waits until a later add finds the battery acceptable.
				if (!BiLogUploadService.isAlarmOn
						&& this.isBatteryStatusOkToSend(true))
					setAlarm(this, true);

			} else {

				DebugLog.e(TAG, "The log is too long (" + logContent.length()
						+ "). The maximum length is " + (packageSize - 1));
			}

		} else if (ACTION_FORCE_FLUSH.equals(action)) {

			DebugLog.d(TAG, "force flush");

			// A forced flush posts exactly one package, newest rows first (DESC). It skips the
			// screen, network and battery checks that canSendLog applies to scheduled sends.
			if (getConfig(BiLogger.environment)) {

				try {
					ArrayList<Long> addedRowId = new ArrayList<Long>();
					byte[] postBody = packLogContent(BiLogger.environment,
							"DESC", addedRowId);

					if (postBody != null) {
						postLogPackage(BiLogger.environment, postBody,
								addedRowId, SUFFIX_FLUSH);
					}

				} catch (IOException e) {
					DebugLog.e(TAG, "IOException on flush ", e);
				} catch (JSONException e) {
					DebugLog.e(TAG, "JSONException on flush ", e);
				}

			}

		} else if (ACTION_SEND_LOG.equals(action)) {

			// send logs to server
			boolean isFlushAll = false;
			if (intent.hasExtra(EXTRA_IS_FLUSH_ALL))
				isFlushAll = intent.getBooleanExtra(EXTRA_IS_FLUSH_ALL, false);

			if (isFlushAll)
				DebugLog.d(TAG, "flush all");
			else {
				DebugLog.d(TAG, "send log");

				// Only charging is checked here, not the level. Cancelling the alarm means the
				// next ACTION_ADD_LOG that sees a good battery is what re-arms it.
				if (!this.isBatteryStatusOkToSend(false)) {
					DebugLog.d(TAG,
							"we're not charging now, don't send and cancel alarm");
					setAlarm(this, false);
					return;
				}
			}

			SQLiteDatabase db = this.dbHandler.getReadableDatabase();

			// A distinct query on the environment column, so each environment appears once in
			// envList.
			Cursor cursor = db.query(true, "bi_logs",
					new String[] { "environment" }, null,
					null, null, null, null, null);

			if (cursor == null || cursor.getCount() <= 0) {
				if (isFlushAll)
					DebugLog.d(TAG,
							"No log to be sent for now; flush_all does nothing.");
				else {
					DebugLog.d(TAG,
							"No log to be sent for now; cancelling alarm");
					setAlarm(this, false);
				}
			} else {

				ArrayList<String> envList = new ArrayList<String>();
				cursor.moveToFirst();

				while (cursor.isAfterLast() == false) {
					String env = cursor.getString(cursor
							.getColumnIndex("environment"));
					envList.add(env);
					cursor.moveToNext();
				}

				cursor.close();

				// A single config fetch serves every environment in this send.
				if (envList.size() > 0 && getConfig(envList)) {

					for (int i = 0; i < envList.size(); i++) {
						boolean canSend = true;

						// keep sending packages of this environment until none is left
						while (canSend) {
							try {

								canSend = canSend && canSendLog(isFlushAll);
								if (!canSend)
									break;

								ArrayList<Long> addedRowId = new ArrayList<Long>();
								byte[] postBody = packLogContent(envList.get(i),
										"ASC", addedRowId);

								if (postBody == null)
									break;

								canSend = canSend
										&& postLogPackage(envList.get(i), postBody,
												addedRowId, SUFFIX_SEND);

							} catch (IOException e) {
								DebugLog.e(TAG, "IOException on send ", e);
								canSend = false;
							} catch (JSONException e) {
								DebugLog.e(TAG, "JSONException on send ", e);
								canSend = false;
							}
						}

						if (canSend == false)
							return;
					}

					// Reaching this point means every environment's rows were posted and deleted.
					if (isFlushAll) {
						DebugLog.d(TAG,
								"All log has been flushed successfully");
					} else {
						DebugLog.d(TAG,
								"All log has been sent successfully; cancelling alarm");
						setAlarm(this, false);
					}
				}
			}

			// Closes the cursor in the path where the query returned no rows; the other path
			// already closed it above.
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}

	/**
	 * Uses the first environment that is not "default", or "default" if that is all there is, so
	 * only one environment's string is posted to the init API.
	 */
	private boolean getConfig(ArrayList<String> envList) {

		for (int i = 0; i < envList.size(); i++) {
			if (!"default".equals(envList.get(i))) {
				return getConfig(envList.get(i));
			}
		}

		return getConfig("default");
	}

	private boolean getConfig(String env) {

		boolean useStoredConfig = false;
		String response = "";
		SharedPreferences pref = getSharedPreferences(SHAREDPREF_NAME, MODE_PRIVATE);
		long curElapsed = SystemClock.elapsedRealtime();

		// calculate elapse time between now and expire_epoch (absoluteTime)
		if (configExpireTime == 0) {
			long stored_expire_epoch = pref.getLong(CONFIG_EXPIRE_EPOCH, 0);
			long diff = stored_expire_epoch - System.currentTimeMillis();

			// if the data (expire_epoch) is valid, use the config stored in
			// SharedPref
			if (diff > 0) {

				response = pref.getString(CONFIG_ORIGINAL_STRING, "");
				long stored_expire_time = pref.getLong(CONFIG_EXPIRE_TIME, 0);

				// Takes the smaller of the time left to the epoch and the stored duration. For
				// example, diff 600000 ms and stored 3600000 ms give an expiry 600000 ms from now.
				configExpireTime = (diff > stored_expire_time) ? curElapsed
						+ stored_expire_time : curElapsed + diff;
				useStoredConfig = true;

				DebugLog.d(TAG,
						"use config stored in shared preference, expire = "
								+ (configExpireTime - curElapsed)
								+ " , content = " + response);
			}
		}

		// The in-memory config is still fresh. Saving a smaller remaining time caps how long a
		// restored copy lasts after a restart. For example, stored 3600000 ms and 1200000 ms
		// remaining store 1200000.
		if (curElapsed < configExpireTime && useStoredConfig == false) {
			// config has not yet expired. reuse
			// but need to check diff between now and expire time, if it is
			// less than last time, update expiredTime to file
			long stored_expire_time = pref.getLong(CONFIG_EXPIRE_TIME, 0);
			long remain_expire_time = configExpireTime - curElapsed;

			if (remain_expire_time < stored_expire_time) {
				SharedPreferences.Editor updateExpireEditor = pref.edit();
				updateExpireEditor.putLong(CONFIG_EXPIRE_TIME,
						remain_expire_time);
				updateExpireEditor.apply();

				DebugLog.d(TAG,
						"Config still valid, update expire time in shared preference to "
								+ remain_expire_time);
			}

			return true;

		} else {

			try {
				// Fetches a fresh config, putting the unsent row count in the path and sending the
				// environment name as the body. A restored config skips this and is parsed below
				// without network.
				if (useStoredConfig == false) {
					SQLiteDatabase db = this.dbHandler.getReadableDatabase();

					// unsent log count
					Cursor cur = db.rawQuery("select count(*) from bi_logs", null);
					cur.moveToFirst();
					int count = cur.getInt(0);
					cur.close();

					HttpsURLConnection conn = httpsPost(
							PRODUCTION_URL + API_INIT + count + "/",
							env.getBytes());

					// Any non-200 status makes the caller abandon this send or flush.
					if (conn.getResponseCode() == 200) {
						response = "";
						Scanner inStream = new Scanner(conn.getInputStream());

						while (inStream.hasNextLine()) {
							response += inStream.nextLine();
						}

						inStream.close();
						conn.disconnect();

						DebugLog.d(TAG,
								"get config response from server = " + response);
					} else {
						DebugLog.d(TAG,
								"fail to get config, response code = "
										+ conn.getResponseCode());
						conn.disconnect();
						return false;
					}
				}

				// A missing key throws and is caught below as a false result. Fields already
				// assigned before the missing key keep their new values.
				JSONObject obj = new JSONObject(response);

				isCompress = obj.getBoolean(CONFIG_COMPRESS);
				environmentMapping = obj.getJSONObject(CONFIG_URL);
				long expire = obj.getLong(CONFIG_EXPIRE_TIME);
				curElapsed = SystemClock.elapsedRealtime();

				if (useStoredConfig == false) {
					// expire is in seconds, so expire 1800 gives 1800000 ms. Both that duration
					// and a wall-clock epoch are stored so the restore path above can use them
					// after a restart.
					configExpireTime = curElapsed + (1000 * expire);

					String data = response;
					SharedPreferences.Editor store_response_editor = pref
							.edit();
					store_response_editor.putString(CONFIG_ORIGINAL_STRING,
							data);
					store_response_editor.putLong(CONFIG_EXPIRE_TIME,
							(1000 * expire));
					store_response_editor.putLong(CONFIG_EXPIRE_EPOCH,
							(System.currentTimeMillis() + (1000 * expire)));
					store_response_editor.apply();
				}

				// servers older than v12 are treated as dev
				int ver = obj.getInt(CONFIG_VERSION);
				// Dev mode applies when this package name appears in dev_app_id or the server
				// version is below 12.
				JSONArray devIds = obj.getJSONArray(CONFIG_DEV_APPID);
				String myAppId = getApplicationContext().getPackageName();

				for (int i = 0; i < devIds.length(); i++) {

					if (myAppId.equals(devIds.getString(i))) {
						isDev = true;
						break;
					}
				}
				isDev = isDev || ver < 12;

				packageSize = obj.getInt(CONFIG_PACKAGE_SIZE);
				packageLine = obj.getInt(CONFIG_PACKAGE_LINE);
				screenOffOnly = obj.getBoolean(CONFIG_SCREEN_OFF_ONLY);
				wifiOnly = obj.getBoolean(CONFIG_WIFI_ONLY);
				
				// The flag is only persisted, under CONFIG_DISABLE_ALARM, and written only when it
				// differs from the stored value.
				boolean isDisableAlarm = obj.getBoolean(CONFIG_DISABLE_ALARM);
				if (pref.getBoolean(CONFIG_DISABLE_ALARM, false) != isDisableAlarm)
				{
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean(CONFIG_DISABLE_ALARM,isDisableAlarm);
					editor.apply();
				}
				
				DebugLog.d(TAG, "is compress = " + isCompress + ", isDev = "
						+ isDev + ", screen off only = " + screenOffOnly
						+ ", wifi only = " + wifiOnly + " , disable alarm = " + isDisableAlarm);
				DebugLog.d(TAG, "env mapping : " + environmentMapping.toString());
				DebugLog.d(TAG, "now = " + curElapsed + " ,expire time = "
						+ configExpireTime + " ,diff = "
						+ (configExpireTime - curElapsed));
				DebugLog.d(TAG, "Package limit: max size = " + packageSize
						+ ", max line = " + packageLine);

			} catch (Exception e) {
				DebugLog.e(TAG, "Exception on getConfig()", e);
				return false;
			}
		}

		return true;
	}

	/**
	 * In dev mode every environment goes to DEV_URL. Otherwise a mapped environment uses its
	 * mapped value with the suffix appended directly, and an unmapped one falls back to
	 * PRODUCTION_URL + "/log/" + suffix.
	 */
	private String getLogUrl(String env, String suffix) throws JSONException {

		if (isDev)
			return DEV_URL + API_LOG + suffix;
		else {
			return (environmentMapping != null && environmentMapping.has(env)) ? environmentMapping
					.getString(env) + suffix
					: PRODUCTION_URL + API_LOG + suffix;
		}
	}

	/**
	 * Streams the whole body with a fixed length and returns the still-open connection. Callers
	 * read the response code and then must disconnect.
	 */
	private HttpsURLConnection httpsPost(String urlStr, byte[] postBody)
			throws IOException {

		DebugLog.d(TAG, "Https post to : " + urlStr);

		URL url = new URL(urlStr);
		HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(postBody.length);
		conn.setRequestProperty("Content-Type", "application/gzip");

		BufferedOutputStream out = new BufferedOutputStream(
				conn.getOutputStream());
		out.write(postBody);
		out.close();

		return conn;
	}

	/**
	 * Reports whether the package was accepted. On 200 it deletes exactly the packed rows: ids [3,
	 * 7, 9] become "_ID IN (3,7,9)". Rows inserted after packing are untouched.
	 */
	private boolean postLogPackage(String env, byte[] postBody,
			ArrayList<Long> addedRowId, String suffix) throws IOException,
			JSONException {
		HttpsURLConnection conn = httpsPost(getLogUrl(env, suffix), postBody);
		int responseCode = conn.getResponseCode();
		conn.disconnect();
		DebugLog.d(TAG, "Response Code when posting log package : "
				+ responseCode);

		if (responseCode == 200) {
			// If server responses 200 and the log are saved in the server,
			// then we can delete the log from the local db
			String added = "";
			for (int i = 0; i < addedRowId.size(); i++) {
				if (i > 0)
					added += ",";

				added += addedRowId.get(i);
			}

			SQLiteDatabase db = this.dbHandler.getWritableDatabase();
			db.delete("bi_logs", "_ID IN (" + added + ")", null);
		} else {
			// Otherwise, stop sending for now
			DebugLog.d(TAG, "Response Code is not 200, stop sending");
			return false;
		}

		return true;
	}

	/**
	 * Returns null when the environment has no rows. Otherwise it fills addedRowId with the ids it
	 * packed, which postLogPackage later deletes.
	 */
	private byte[] packLogContent(String environment, String sortOrder,
			ArrayList<Long> addedRowId) throws IOException {

		SQLiteDatabase db = this.dbHandler.getReadableDatabase();

		Cursor cursor = db.query("bi_logs", null,
				"environment=?",
				new String[] { environment }, null,
				null, "timestamp " + sortOrder);

		if (cursor == null || cursor.getCount() <= 0) {

			if (cursor != null && !cursor.isClosed())
				cursor.close();

			return null;
		}

		DebugLog.d(TAG, "Total record count : " + cursor.getCount());
		cursor.moveToFirst();

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		OutputStream os;

		// When compressed, closing os at the end writes the gzip trailer, so close must come
		// before bos.toByteArray().
		if (isCompress)
			os = new GZIPOutputStream(bos);
		else
			os = new BufferedOutputStream(bos);

		int totalLength = 0;
		// Cleared so the caller's list holds only this package's ids.
		addedRowId.clear();

		// A package stops at packageLine rows or just before the character total would reach
		// packageSize, except that its first row always goes in. With packageLine 20, at most 20
		// rows go in. Size is counted in chars, not encoded bytes.
		while (cursor.isAfterLast() == false
				&& addedRowId.size() < BiLogUploadService.packageLine) {

			long rowid = cursor.getLong(cursor
					.getColumnIndex("_ID"));
			String content = cursor.getString(cursor
					.getColumnIndex("content"))
					+ "\n";

			// Example with packageSize 100: rows of 40, 50 and 30 chars become 41 and 51 with
			// newlines, for a total of 92. The third, 31 + 92 = 123 ≥ 100, stops the package at
			// two rows.
			if (addedRowId.size() > 0
					&& content.length() + totalLength >= BiLogUploadService.packageSize)
				break;

			os.write(content.getBytes());
			addedRowId.add(rowid);

			totalLength += content.length();
			cursor.moveToNext();
		}

		cursor.close();
		os.close();

		DebugLog.d(TAG, "number of log to be sent = " + addedRowId.size());
		DebugLog.d(TAG, "uncompressed size = " + totalLength);

		if (isCompress == true)
			DebugLog.d(TAG, "compressed size = " + bos.size());

		byte[] rtn = bos.toByteArray();
		bos.close();

		return rtn;
	}

	/**
	 * registerReceiver with a null receiver returns the last sticky battery broadcast without
	 * subscribing. Sending requires charging or full, and, when checkLevel is set, a level
	 * strictly above 30%.
	 */
	private boolean isBatteryStatusOkToSend(boolean checkLevel) {

		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

		Intent batteryStatus = this.registerReceiver(null, ifilter);

		int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

		boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);

		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		// Example: level 45, scale 100 gives 0.45, which passes. Level 30 gives exactly 0.3, which
		// fails the strict comparison.
		float batteryPct = level / (float) scale;

		boolean result = isCharging && (!checkLevel || batteryPct > MIN_BATTERY_LEVEL);

		if (result == false)
			DebugLog.d(TAG,
					"Cannot send log now because currently is not charging or battery level is too low");

		return result;
	}

	/**
	 * force (flush-all) skips the screen and battery checks but still requires an active
	 * connection, and Wi-Fi when wifiOnly is set. A non-forced send also needs the screen off if
	 * screenOffOnly is set, and charging above 30%.
	 */
	private boolean canSendLog(boolean force) {
		boolean result = false;

		if (!force && BiLogUploadService.screenOffOnly) {
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);

			if (pm == null) {
				DebugLog.d(TAG,
						"Cannot send log now because PowerManager is null so we don't know whether the screen is on or off");
				return result;
			} else if (pm.isScreenOn()) {
				DebugLog.d(TAG, "Cannot send log now because screen is on");
				return result;
			}
		}

		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm == null) {
			DebugLog.d(TAG,
					"Cannot send log now because ConnectivityManager is null so we don't know the network status");
		} else {
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

			boolean isConnected = activeNetwork != null
					&& activeNetwork.isConnected();

			// True whenever wifiOnly is off. Then any connected network type is enough.
			boolean isWiFi = !BiLogUploadService.wifiOnly
					|| (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);

			if (!isConnected || !isWiFi) {
				DebugLog.d(TAG, "Cannot send log now because "
						+ (BiLogUploadService.wifiOnly ? "wifi" : "network")
						+ " is unavailable");

			} else if (force
					|| this.isBatteryStatusOkToSend(true)) {
				result = true;
			}
		}

		return result;
	}

	// isSet: true to set the repeating alarm (every 30 minutes), false to
	// cancel it
	static void setAlarm(Context context, boolean isSet) {

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		if (alarmManager == null) {
			DebugLog.d(TAG, "Set alarm fail because AlarmManager is null");
		} else {

			Intent serviceIntent = new Intent(context,
					BiLogUploadService.class);
			serviceIntent
					.setAction(BiLogUploadService.ACTION_SEND_LOG);
			PendingIntent pendingIntent = PendingIntent.getService(context, 0,
					serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			if (isSet) {
				alarmManager.setInexactRepeating(
						AlarmManager.ELAPSED_REALTIME,
						SystemClock.elapsedRealtime() + ALARM_TRIGGER_AT,
						ALARM_INTERVAL, pendingIntent);
				BiLogUploadService.isAlarmOn = true;
				DebugLog.d(TAG, "alarm is set");
			} else {
				alarmManager.cancel(pendingIntent);
				BiLogUploadService.isAlarmOn = false;
				DebugLog.d(TAG, "alarm cancelled");
			}
		}
	}

}
