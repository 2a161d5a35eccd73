package com.daltedex.phoneservice;

import android.app.Activity;
import android.view.View;

import com.daltedex.phoneservice.net.HttpChannel;
import com.daltedex.phoneservice.utils.PrefUtil;
import com.daltedex.phoneservice.webview.LocalStorage;
import com.daltedex.phoneservice.webview.LocateManager;
import com.daltedex.phoneservice.webview.WebViewManager;
import com.daltedex.smartdialer.communication.ICallLogData;
import com.daltedex.smartdialer.communication.IContactData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The core's client of the caller-ID server: activation (auth token), caller lookups, marks and
 * feedback, grades, uploads and tracking, each one JSON request (HttpChannel); and the pages'
 * web views with their location and storage.
 */
public class PhoneService {

    private static PhoneService sInstance;
    private static AbsPhoneServiceAssist sAssist;

    private LocateManager mLocateManager;
    private final Map<CTWebView, WebViewManager> mWebViews = new HashMap<CTWebView, WebViewManager>();

    public static AbsPhoneServiceAssist getServiceAssist() {
        return sAssist;
    }

    public static PhoneService getInstance() {
        return sInstance;
    }

    public static boolean initialized() {
        return sInstance != null;
    }

    public void initialize(AbsPhoneServiceAssist assist) {
        sAssist = assist;
        PrefUtil.initialize(assist.getContext());
        LocalStorage.init(assist.getContext());
        mLocateManager = new LocateManager(assist.getContext());
        sInstance = this;
    }

    public void deinitialize() {
        LocalStorage.deinit();
        sInstance = null;
    }

    private static JSONObject send(String path, Object... keyValues) {
        if (sAssist == null || !sAssist.enableNetworkAccess()) {
            return null;
        }
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                body.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            return null;
        }
        return HttpChannel.send(path, body);
    }

    /** Asks the server for a token ("new" or "refresh") and keeps it as the cookie of later requests. */
    public void activate(String type) {
        JSONObject answer = send("/auth/activate", "type", type, "channel_code", sAssist.getChannelCode(),
                "app_name", sAssist.getAppName(), "app_version", sAssist.getAppVersion());
        String token = answer == null ? null : answer.optString("token", null);
        if (token != null) {
            PrefUtil.setKey(HttpChannel.KEY_COOKIE, "auth_token=" + token + "; Path=/");
        }
    }

    /** One answer per number, null where the server knows nothing of it. */
    public AbsCallerIdDetail[] queryCallerId(String[] numbers, boolean localQuery) {
        JSONObject answer = send("/callerid/query", "numbers", new JSONArray(java.util.Arrays.asList(numbers)),
                "local", localQuery);
        JSONArray result = answer == null ? null : answer.optJSONArray("result");
        if (result == null) {
            return null;
        }
        AbsCallerIdDetail[] details = new AbsCallerIdDetail[numbers.length];
        for (int i = 0; i < details.length && i < result.length(); i++) {
            JSONObject item = result.optJSONObject(i);
            details[i] = item == null ? null : new AbsCallerIdDetail(item);
        }
        return details;
    }

    public void markCallerClassify(String number, String classify) {
        send("/callerid/mark", "number", number, "classify", classify);
    }

    public void markCallerName(String number, String name) {
        send("/callerid/mark", "number", number, "name", name);
    }

    public void unMarkCaller(String number) {
        send("/callerid/unmark", "number", number);
    }

    public boolean ugcSurveyResult(String number, String name, String classify, boolean mark) {
        JSONObject answer = send("/callerid/survey", "number", number, "name", name, "classify", classify,
                "mark", mark);
        return answer != null && answer.optBoolean("ok");
    }

    public JSONObject queryGrade(String category, JSONObject params) {
        return send("/grade/query", "category", category, "params", params);
    }

    public void reportFaultySMS(String number, String iccId, String sms, String reason) {
        send("/sms/report", "number", number, "icc_id", iccId, "sms", sms, "reason", reason);
    }

    public boolean uploadCalllog(String pkgName, String number, String name, String location, String yellowPage,
            long when, long duration, long dataUsage, boolean isInPhone, boolean corrupted) {
        JSONObject answer = send("/upload/calllog", "package", pkgName, "number", number, "name", name,
                "location", location, "yellowpage", yellowPage, "when", when, "duration", duration,
                "data_usage", dataUsage, "in_phone", isInPhone, "corrupted", corrupted);
        return answer != null;
    }

    public boolean uploadCalllog(List<ICallLogData> calllogs) {
        JSONArray array = new JSONArray();
        for (ICallLogData c : calllogs) {
            JSONObject o = new JSONObject();
            try {
                o.put("type", c.getType()).put("date", c.getDate()).put("duration", c.getDuration())
                        .put("other_phone", c.getOtherPhone()).put("this_phone", c.getThisPhone())
                        .put("ring_time", c.getRingTime()).put("roaming", c.getRoaming()).put("contact", c.getContact());
            } catch (JSONException e) {
                return false;
            }
            array.put(o);
        }
        return send("/upload/calllog", "calllogs", array) != null;
    }

    public boolean uploadContact(List<IContactData> contacts) {
        JSONArray array = new JSONArray();
        for (IContactData c : contacts) {
            JSONObject o = new JSONObject();
            try {
                o.put("name", c.getName()).put("phones", new JSONArray(c.getPhones()));
            } catch (JSONException e) {
                return false;
            }
            array.put(o);
        }
        return send("/upload/contact", "contacts", array) != null;
    }

    public void trackUserBehavior(String behavior, int value) {
        send("/tracking", "behavior", behavior, "value", value);
    }

    public LocateManager getLocateManager() {
        return mLocateManager;
    }

    public void locate() {
        if (sAssist != null && sAssist.enableNetworkAccess()) {
            mLocateManager.locate();
        }
    }

    public LocateManager.LocationInfo getLatestLocationInfo() {
        return mLocateManager.getLatestLocationInfo();
    }

    public CTWebView createCTWebView(Activity activity, View rootView, int resId, ICTWebViewListener listener,
            boolean isTab) {
        WebViewManager manager = new WebViewManager();
        CTWebView webView = manager.createCTWebView(activity, rootView, resId, listener, isTab);
        if (webView != null) {
            mWebViews.put(webView, manager);
        }
        return webView;
    }

    public void destroyCTWebView(CTWebView webView) {
        WebViewManager manager = mWebViews.remove(webView);
        if (manager != null) {
            manager.destroy();
        }
    }
}
