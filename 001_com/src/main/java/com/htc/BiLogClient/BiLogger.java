/*
 * Builds analytics records and hands them to BiLogUploadService as intents. init stores the
 * application context, log version and package name in static fields and saves the default
 * user-agreement flag in shared preferences. Until init has run with a non-null context, send,
 * flush and flush_all only log an error and return. A record is started with log(category) or
 * obtain() and filled through chained addData and setter calls. send() then stamps it with
 * metadata and device details and passes its JSON text to the service.
 */
package com.htc.BiLogClient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public final class BiLogger {
    /**
     * Shared with DebugLog, which checks this tag's loggable level to decide whether any message
     * from the library is printed.
     */
    static final String DEBUG_TAG = "CSBICLIENT";

    public static final int VERSION = 12;

    static final String DEFAULT_ENVIRONMENT = "default";
    /**
     * Static and read at send time, not when a record is created, so a change also affects records
     * already built but not yet sent.
     */
    static String environment = DEFAULT_ENVIRONMENT;

    private static final String TAG = "[CSBICLIENT][v" + VERSION + "][" + BiLogger.class.getSimpleName() + "]";
    private static final String DEFAULT_CATEGORY = "DefaultCategory";
    private static Context applicationContext = null;
    private static String defaultAppId = null;
    private static int logVersion;

    private static final String KEY_CATEGORY        = "category";
    private static final String KEY_VERSION         = "version";
    private static final String KEY_TIMESTAMP       = "timestamp";
    private static final String KEY_APPID           = "app_id";
    private static final String KEY_ENVIRONMENT     = "environment";

    private static final String KEY_SERIAL_NUM      = "serial_num";
    private static final String KEY_MANUFACTURER    = "manufacturer";
    private static final String KEY_MODEL           = "model";
    private static final String KEY_DEVICE          = "device";
    private static final String KEY_ANDROID_ID      = "android_id";
    private static final String KEY_LOCALE          = "locale";

    private static final String KEY_APPVERSION      = "app_version";
    private static final String KEY_ANDROID_VERSION = "sdk_int";

    private String mCategory;
    private long mTimestamp = -1;
    private String mAppId;
    /**
     * One JSON object per record. send writes the metadata keys into this same object, so a user
     * key with the same name, such as "category" or "timestamp", is overwritten.
     */
    private JSONObject mLogContent = new JSONObject();

    private BiLogger(String category){
        mCategory = category;
        // The app id is copied here, so a record created before init keeps a null app id unless
        // setAppId is called.
        mAppId = defaultAppId;
    }

    public static void init(Context context, int logVersion, boolean defaultUserAgreement) {
        DebugLog.d(TAG, "BiLogger.init");
        if(context != null) {
            // Holding the application context, not the given one, keeps the static field from
            // pinning a shorter-lived component such as an activity.
            applicationContext = context.getApplicationContext();
            BiLogger.logVersion = logVersion;
            defaultAppId = applicationContext.getPackageName();
            final SharedPreferences sharedPref =
                    context.getSharedPreferences("com.htc.BiLogClient", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("default_user_agreement", defaultUserAgreement);
            editor.apply();
        } else {
            DebugLog.e(TAG, "Cannot init BiLogger with null context.");
        }

        BiLogUploadService.getUserAgreementFlag(context);
    }

    public static void init(Context context, int logVersion) {
        init(context, logVersion, true);
    }

    public static void setEnvironment(String env){
        DebugLog.d(TAG, "BiLogger.setEnvironment");
        // A null or empty value is rejected with an error log, and the previous environment stays
        // in effect.
        if(env == null || env.length() <= 0) {
            DebugLog.e(TAG, "Environment string cannot be null or zero length.");
            return;
        }
        environment = env;
    }

    private static boolean isInit() {
        return applicationContext != null;
    }

    public static BiLogger log(String category){
        return new BiLogger(category);
    }

    /**
     * Returns this so calls can be chained. A JSONException, for example from a null key or a NaN
     * or infinite double, is only logged, and the value is dropped.
     */
    public BiLogger addData(String key, Object value){
        try {
            mLogContent.put(key, value);
        } catch (JSONException e) {
            DebugLog.e(TAG, "JSON exception at addData()", e);
        }
        return this;
    }


    /**
     * The primitive overloads box their value and delegate to the Object version, so they all
     * share its error handling.
     */
    public BiLogger addData(String key, int value) {
        return addData(key, (Object) value);
    }

    public BiLogger addData(String key, long value) {
        return addData(key, (Object) value);
    }

    public BiLogger addData(String key, boolean value) {
        return addData(key, (Object) value);
    }

    public BiLogger addData(String key, double value) {
        return addData(key, (Object) value);
    }

    public void send() {
        DebugLog.d(TAG, "BiLogger.send");
        if(!isInit())
        {
            DebugLog.e(TAG, "Cannot send log before calling init().");
            return;
        }

        try {
            mLogContent.put(KEY_CATEGORY,        mCategory);
            mLogContent.put(KEY_VERSION,         logVersion);
            // A negative timestamp, including the default -1, means "now" in whole seconds; for
            // example, 12,345 ms since the epoch becomes 12. An explicit value from setTimestamp
            // is used as is.
            mLogContent.put(KEY_TIMESTAMP,       (mTimestamp >= 0) ? mTimestamp : System.currentTimeMillis() / 1000);
            mLogContent.put(KEY_APPID,           mAppId);
            mLogContent.put(KEY_ENVIRONMENT,     environment);

            mLogContent.put(KEY_SERIAL_NUM,      Build.SERIAL);
            mLogContent.put(KEY_MANUFACTURER,    Build.MANUFACTURER);
            mLogContent.put(KEY_LOCALE,          applicationContext.getResources().getConfiguration().locale.toString());
            mLogContent.put(KEY_ANDROID_VERSION, android.os.Build.VERSION.SDK_INT);
            mLogContent.put(KEY_MODEL,           android.os.Build.MODEL);
            mLogContent.put(KEY_DEVICE,          android.os.Build.DEVICE);
            mLogContent.put(KEY_ANDROID_ID,      Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID));
            mLogContent.put(KEY_APPVERSION,      applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).versionName);
        } catch (JSONException e) {
            DebugLog.e(TAG, "JSON exception at send():", e);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.e(TAG, "NameNotFoundException at send():", e);
        }
        DebugLog.d(TAG, "BI log prepared successfully");

        final Intent intent = new Intent(applicationContext, BiLogUploadService.class);
        intent.setAction("com.htc.BiLogClient.ACTION_ADD_LOG");
        intent.putExtra("log_content", mLogContent.toString());
        intent.putExtra("log_environment", environment);
        try {
            // A failure to start the service is caught and logged rather than thrown to the
            // caller.
            applicationContext.startService(intent);
        } catch (Exception e) {
            DebugLog.e(TAG, "Catch exception on startService", e);
        }
    }

    public static void flush() {
        DebugLog.d(TAG, "BiLogger.flush");
        if(!isInit())
        {
            DebugLog.e(TAG, "Cannot flush before calling init().");
            return;
        }

        final Intent intent = new Intent(applicationContext, BiLogUploadService.class);
        intent.setAction("com.htc.BiLogClient.ACTION_FORCE_FLUSH");
        applicationContext.startService(intent);
    }

    public static void flush_all() {
        DebugLog.d(TAG, "BiLogger.flush_all");
        if(!isInit())
        {
            DebugLog.e(TAG, "Cannot flush_all before calling init().");
            return;
        }

        final Intent intent = new Intent(applicationContext, BiLogUploadService.class);
        intent.setAction("com.htc.BiLogClient.ACTION_SEND_LOG");
        intent.putExtra("is_flushall", true);
        applicationContext.startService(intent);
    }

    public static void log(BiLogger info){
        info.send();
    }

    public static BiLogger obtain(){
        // Records from obtain use the category "DefaultCategory" until setCategory changes it.
        return log(DEFAULT_CATEGORY);
    }

    /**
     * Does nothing: log and obtain always create a new instance, so there is no pool to return it
     * to.
     */
    public void recycle(){
    }

    public BiLogger setAppId(String appid) {
        mAppId = appid;
        return this;
    }

    public BiLogger setCategory(String category) {
        mCategory = category;
        return this;
    }

    /**
     * Stored as given and used unchanged by send. Any negative value brings back the current-time
     * default.
     */
    public BiLogger setTimestamp(long timestamp) {
        mTimestamp = timestamp;
        return this;
    }
}
