/*
 * Entry point to the core services. It offers a typed key store with defaults, caller marking and
 * caller-id queries, and call-log and contact upload. It also covers lifecycle and receiver
 * control, behavior tracking, location, web view creation and destruction, local storage and grade
 * queries. Callbacks for service connection, JavaScript and navigation are registered through its
 * setters.
 */
package com.daltedex.smartdialer.communication;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.daltedex.phoneservice.CTUrl;
import com.daltedex.phoneservice.CTWebView;
import com.daltedex.phoneservice.ICTWebViewListener;

import java.util.List;

import org.json.JSONObject;

public interface ICoreLoader {

    /**
     * setDefaultValue and setKey each come in boolean, int, long and String overloads, matching
     * the four typed getKey getters by field name.
     */
    public void setDefaultValue(String field, boolean value);

    public void setDefaultValue(String field, int value);

    public void setDefaultValue(String field, long value);

    public void setDefaultValue(String field, String value);

    public void setKey(String field, boolean value);

    public void setKey(String field, int value);

    public void setKey(String field, long value);

    public void setKey(String field, String value);

    public boolean getKeyBoolean(String field);

    public int getKeyInt(String field);

    public long getKeyLong(String field);

    public String getKeyString(String field);

    public String getKeyCookie();

    public String getKeyGPS();

    public String getChannelCode();

    public long getDexBuildNumber();

    public String getCustomizedTitle(String url);

    public void markCallerName(String number, String name);

    public void markCallerClassify(String number, String classify);

    public boolean ugcSurveyResult(String number, String classify, String callId, boolean packet_mode);

    public void unMarkCaller(String number);

    /**
     * Uploads one call as separate values; the list overload below takes ICallLogData objects
     * holding the same fields plus a location, and both return a boolean result.
     */
    public boolean uploadCalllog(String timezone, String thisPhone,
                                 String otherPhone, String simMnc, String networkMnc,
                                 long date, long duration, long ringTime,
                                 boolean roaming, boolean contact);

    public boolean uploadCalllog(List<ICallLogData> calllogs);

    public boolean uploadContact(List<IContactData> contacts);

    /**
     * Accepts several numbers in one call and returns ICallerIdDetail records for them.
     */
    public ICallerIdDetail[] queryCallerId(String[] numbers, boolean force_get_from_server);

    public void reportFaultySMS(String number, String content, String reason);

    /**
     * Besides the web view factory, this is the only method here that receives a Context; it also
     * takes a seed string and returns a boolean result.
     */
    public boolean initialize(Context ctx, String seed);

    public void activate();

    public void locate();

    public void deinitialize();

    public void registerPhoneServiceReceiver();

    public void unregisterPhoneServiceReceiver();

    public void trackUserBehavior(String category, int scenario);

    public ILocationInfo getLatestLocationInfo();

    /**
     * setAIDLCallback, setJavascriptCallback and setNavigateCallback each take one object of an
     * interface from this package.
     */
    public void setAIDLCallback(IAIDLCallback callback);

    public CTUrl createCTUrl(String url);

    public CTWebView createCTWebView(                      // 创建 WebView，zoomControl用于控制Zoom控件是否显示
                                     Activity act, View layoutRetry, int progressId, ICTWebViewListener listener, boolean zoomControl);

    /**
     * Takes a CTWebView, such as one returned by createCTWebView.
     */
    public void destroyCTWebView(CTWebView webview);

    public void setJavascriptCallback(IJavascriptCallback callback);

    public void setNavigateCallback(INavigateCallback callback);

    public void storageSetItem(String key, String value);          // 设置本地持久性存储属性

    public String storageGetItem(String key);                      // 获取本地持久性存储属性

    public JSONObject queryGrade(String category, JSONObject params); // 根据category查询评分任务
}
