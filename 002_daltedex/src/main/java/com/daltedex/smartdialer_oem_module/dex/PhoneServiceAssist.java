/*
 * Adapts the app's preference store to the AbsPhoneServiceAssist contract: feature switches,
 * channel and test server settings are read from PrefUtil with fixed fallbacks, and app identity
 * values are returned as constants. The generic key accessors and setters first check
 * PrefUtil.isInitialized; when it is false they log an error and either return a sentinel or drop
 * the write. The context passed to the constructor backs getContext and the phone number lookup.
 * Both callback fields stay null until their setters run, so loadCTWebView does nothing before
 * setNavigateCallback.
 */
package com.daltedex.smartdialer_oem_module.dex;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.daltedex.phoneservice.AbsPhoneServiceAssist;
import com.daltedex.smartdialer.communication.IJavascriptCallback;
import com.daltedex.smartdialer.communication.INavigateCallback;
import com.daltedex.smartdialer.dex.pref.BuildConstants;
import com.daltedex.smartdialer.dex.utils.NetworkUtil;
import com.daltedex.smartdialer.dex.utils.PrefUtil;

public class PhoneServiceAssist extends AbsPhoneServiceAssist {
    public static final String KEY_UNIQUE_ACTIVATE_IDENTIFIER = "unique_activate_identifier";
    private Context mContext;
    private IJavascriptCallback mJavascriptCallback;
    private INavigateCallback mNavigateCallback;

    public PhoneServiceAssist(Context context) {
        mContext = context;
    }

    @Override
    public boolean containsKey(String key) {
        // Reports false for any key while preferences are not ready, the same answer as for a
        // missing key.
        if (!PrefUtil.isInitialized()) {
            Log.e("jamie", "PrefUtil has not been initialized");
            return false;
        }
        return PrefUtil.containsKey(key);
    }

    @Override
    public void deleteKey(String key) {
        if (!PrefUtil.isInitialized()) {
            Log.e("jamie", "PrefUtil has not been initialized");
            return;
        }
        PrefUtil.deleteKey(key);
    }

    @Override
    public boolean enableDebugLog() {
        // Reads the preference TLog captures at class load, but fresh on each call, so it can
        // disagree with TLog.DBG once the preference changes.
        return PrefUtil.getKeyBoolean("ENABLE_DEBUG_LOG", false);
    }

    @Override
    public boolean enableDebugLogAll() {
        return PrefUtil.getKeyBoolean("ENABLE_DEBUG_LOG_ALL", false);
    }

    @Override
    public boolean enableDebugServer() {
        return PrefUtil.getKeyBoolean("ENABLE_DEBUG_SERVER", false);
    }

    @Override
    public boolean enableNetworkAccess() {
        // Network access needs both NetworkUtil's answer and ENABLE_COMMAND_SEND, which counts as
        // true when unset.
        return NetworkUtil.enableNetworkAccess() && PrefUtil.getKeyBoolean("ENABLE_COMMAND_SEND", true);
    }

    @Override
    public boolean enablePermissionQuery() {
        return PrefUtil.getKeyBoolean("ENABLE_PERMISSION_QUERY", true);
    }

    @Override
    public boolean enableUDP() {
        return PrefUtil.getKeyBoolean("ENABLE_UDP", true);
    }

    @Override
    public String getAppName() {
        return "daltedex.contactplus.android.oem";
    }

    @Override
    public String getAppVersion() {
        return "4800";
    }

    @Override
    public String getBuildTimestamp() {
        return BuildConstants.BUILD_TIMESTAMP;
    }

    @Override
    public String getChannelCode() {
        // Same key and fallback as getRecommendChannel, so both report the same stored channel.
        return PrefUtil.getKeyString("CHANNEL_CODE", "OEM 000 000 000");
    }

    @Override
    public String getContentProviderDomain() {
        return "com.daltedex.phoneservice.webview";
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public IJavascriptCallback getJavascriptCallback() {
        return mJavascriptCallback;
    }

    @Override
    public boolean getKeyBoolean(String key) {
        if (!PrefUtil.isInitialized()) {
            Log.e("jamie", "PrefUtil has not been initialized");
            return false;
        }
        // The default registered for key must be a Boolean or absent; absent falls back to false,
        // and any other type makes the cast throw ClassCastException.
        Boolean defaultValue = (Boolean) PrefUtil.getDefaultValue(key);
        return PrefUtil.getKeyBoolean(key, defaultValue == null ? false : defaultValue);
    }

    @Override
    public int getKeyInt(String key) {
        if (!PrefUtil.isInitialized()) {
            Log.e("jamie", "PrefUtil has not been initialized");
            // Returns -1 when preferences are not ready, whereas a missing key with no registered
            // default yields 0.
            return -1;
        }
        Integer defaultValue = (Integer) PrefUtil.getDefaultValue(key);
        return PrefUtil.getKeyInt(key, defaultValue == null ? 0 : defaultValue);
    }

    @Override
    public long getKeyLong(String key) {
        if (!PrefUtil.isInitialized()) {
            Log.e("jamie", "PrefUtil has not been initialized");
            return -1;
        }
        Long defaultValue = (Long) PrefUtil.getDefaultValue(key);
        // Mixing the literal 0 with a Long in the conditional unboxes to long, so a null default
        // becomes 0L.
        return PrefUtil.getKeyLong(key, defaultValue == null ? 0 : defaultValue);
    }

    @Override
    public String getKeyString(String key) {
        if (!PrefUtil.isInitialized()) {
            Log.e("jamie", "PrefUtil has not been initialized");
            // Null here means preferences are not ready; a missing key with no registered default
            // yields an empty string instead.
            return null;
        }
        String defaultValue = (String) PrefUtil.getDefaultValue(key);
        return PrefUtil.getKeyString(key, defaultValue == null ? "" : defaultValue);
    }

    @Override
    public INavigateCallback getNavigateCallback() {
        return mNavigateCallback;
    }

    @Override
    public String getPhoneNumber() {
        // getLine1Number may itself return null, so callers can get null, an empty string or a
        // number.
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getLine1Number() : "";
    }

    @Override
    public String getRecommendChannel() {
        return PrefUtil.getKeyString("CHANNEL_CODE", "OEM 000 000 000");
    }

    @Override
    public String getTestServer() {
        // The fallback host and port 80 apply only while TEST_SERVER and TEST_SERVER_PORT are
        // unset.
        return PrefUtil.getKeyString("TEST_SERVER", "203.0.113.10");
    }

    @Override
    public int getTestServerPort() {
        return PrefUtil.getKeyInt("TEST_SERVER_PORT", 80);
    }

    @Override
    public boolean isBackgroundTaskForceOpen() {
        // Same two-part rule as enableNetworkAccess, with NetworkUtil's background check in place
        // of its access check.
        return NetworkUtil.isBackgroundTaskForceOpen() && PrefUtil.getKeyBoolean("ENABLE_COMMAND_SEND", true);

    }

    @Override
    public boolean isNetworkSetAccessible() {
        // Reads ENABLE_NETWORK_ACCESS, a different key from the ENABLE_COMMAND_SEND switch that
        // enableNetworkAccess checks.
        return PrefUtil.getKeyBoolean("ENABLE_NETWORK_ACCESS", true);
    }

    @Override
    public void loadCTWebView(Activity activity, String url, String urlExtra, boolean hasFeedback) {
        // Without a navigate callback the request is dropped without any log.
        if (mNavigateCallback != null) {
            mNavigateCallback.loadUrl(activity, url, urlExtra, hasFeedback);
        }
    }

    @Override
    public void setJavascriptCallback(IJavascriptCallback callback) {
        // Replaces any earlier callback; passing null clears it.
        mJavascriptCallback = callback;
    }

    @Override
    public void setKey(String key, int value) {
        // A write attempted before initialization is lost, leaving only the log line; each setKey
        // overload behaves the same way.
        if (!PrefUtil.isInitialized()) {
            Log.e("jamie", "PrefUtil has not been initialized");
            return;
        }
        PrefUtil.setKey(key, value);
    }

    @Override
    public void setKey(String key, long value) {
        if (!PrefUtil.isInitialized()) {
            Log.e("jamie", "PrefUtil has not been initialized");
            return;
        }
        PrefUtil.setKey(key, value);
    }

    @Override
    public void setKey(String key, String value) {
        if (!PrefUtil.isInitialized()) {
            Log.e("jamie", "PrefUtil has not been initialized");
            return;
        }
        PrefUtil.setKey(key, value);
    }

    @Override
    public void setKey(String key, boolean value) {
        if (!PrefUtil.isInitialized()) {
            Log.e("jamie", "PrefUtil has not been initialized");
            return;
        }
        PrefUtil.setKey(key, value);
    }

    @Override
    public void setNavigateCallback(INavigateCallback callback) {
        mNavigateCallback = callback;
    }

    @Override
    public void setSeattleCookie(String cookie) {
    }
}
