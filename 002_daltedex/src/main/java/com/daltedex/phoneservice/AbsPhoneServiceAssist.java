package com.daltedex.phoneservice;

import android.app.Activity;
import android.content.Context;

import com.daltedex.smartdialer.communication.IJavascriptCallback;
import com.daltedex.smartdialer.communication.INavigateCallback;

/**
 * What the core's PhoneService needs from the app that hosts it: its context, key store,
 * switches, identity, servers and the host callbacks.
 */
public abstract class AbsPhoneServiceAssist {

    public abstract boolean containsKey(String key);

    public abstract void deleteKey(String key);

    public abstract boolean enableDebugLog();

    public abstract boolean enableDebugLogAll();

    public abstract boolean enableDebugServer();

    public abstract boolean enableNetworkAccess();

    public abstract boolean enablePermissionQuery();

    public abstract boolean enableUDP();

    public abstract String getAppName();

    public abstract String getAppVersion();

    public abstract String getBuildTimestamp();

    public abstract String getChannelCode();

    public abstract String getContentProviderDomain();

    public abstract Context getContext();

    public abstract IJavascriptCallback getJavascriptCallback();

    public abstract boolean getKeyBoolean(String key);

    public abstract int getKeyInt(String key);

    public abstract long getKeyLong(String key);

    public abstract String getKeyString(String key);

    public abstract INavigateCallback getNavigateCallback();

    public abstract String getPhoneNumber();

    public abstract String getRecommendChannel();

    public abstract String getTestServer();

    public abstract int getTestServerPort();

    public abstract boolean isBackgroundTaskForceOpen();

    public abstract boolean isNetworkSetAccessible();

    public abstract void loadCTWebView(Activity activity, String url, String urlExtra, boolean hasFeedback);

    public abstract void setJavascriptCallback(IJavascriptCallback callback);

    public abstract void setKey(String key, int value);

    public abstract void setKey(String key, long value);

    public abstract void setKey(String key, String value);

    public abstract void setKey(String key, boolean value);

    public abstract void setNavigateCallback(INavigateCallback callback);

    public abstract void setSeattleCookie(String cookie);
}
