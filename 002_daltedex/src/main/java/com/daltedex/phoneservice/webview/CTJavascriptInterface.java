/*
 * Bridges JavaScript running in a WebView to native services: each @JavascriptInterface method can
 * be called from the page, logs when debug is on, and then either delegates to the
 * JavascriptHandler superclass, forwards to PhoneService, its service assist or its JavaScript
 * callback, reads or writes PrefUtil, LoginUtil and LocalStorage, or acts on the WebViewManager's
 * activity and WebView. Page calls arrive on a WebView background thread, so work that touches the
 * view or its history is posted with runOnUiThread. The auth-token, secret and preference
 * accessors answer only when the manager reports that it shows its own page. The constructor may
 * bind a share service in a separate package, whose binder later serves shareMessage, and destroy
 * has to be called to release that binding.
 */
package com.daltedex.phoneservice.webview;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.Toast;

import com.daltedex.nativejsapis.JavascriptHandler;
import com.daltedex.phoneservice.PhoneService;
import com.daltedex.phoneservice.net.DownloadManager;
import com.daltedex.phoneservice.netservice.ActivationInfo;
import com.daltedex.phoneservice.tracking.Tracking;
import com.daltedex.smartdialer.utils.LoginUtil;
import com.daltedex.smartdialer.dex.utils.NetworkUtil;
import com.daltedex.phoneservice.utils.PrefUtil;
import com.daltedex.smartdialer.dex.utils.debug.TLog;
import com.daltedex.smartdialer.aidl.IOemModuleShare;

import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides that only log and call super keep the superclass behaviour while adding a debug trace;
 * every other method is defined here and reaches the activity through mWebViewManager.
 */
public class CTJavascriptInterface extends JavascriptHandler {
    public static final String NATIVE_PARAM_LOCATION = "native_param_location";
    public static final String NATIVE_PARAM_ADDR = "native_param_addr";
    public static final String NATIVE_PARAM_CITY = "native_param_city";
    public static final String NATIVE_PARAM_LOCATE_CACHE_TIME = "native_param_locate_cache_time";
    public static final String NATIVE_PARAM_ADDR_CACHE_TIME = "native_param_addr_cache_time";
    public static final String NATIVE_PARAM_CITY_CACHE_TIME = "native_param_city_cache_time";
    public static final String NATIVE_PARAM_TICKET_TYPE = "native_param_ticket_type";
    public static final String NATIVE_PARAM_METRICS_WIDTH = "native_param_metrics_width";
    public static final String NATIVE_PARAM_METRICS_HEIGHT = "native_param_metrics_height";
    public static final String NATIVE_PARAM_SKIN_PACK = "native_param_skin_pack";
    private static final String WEB_SEARCH_ALBUM_NAME = "web_search_images";
    private static final String OEM_MODULE_PACKAGE_NAME = "com.daltedex.smartdialer_oem_module";
    private static final String AIDL_ACTION_NAME = "com.daltedex.smartdialer.AIDL";
    private static final String PERMISSION_QUERY_DIALOG_CLASS = "com.daltedex.smartdialer.websearch.PermissionQueryDialog";
    private static final String EXTRA_RETRY_URL = "com.daltedex.smartdialer.websearch.query_retryurl";

    /**
     * JSON field names read by downloadApk. url and packageName are required, and a missing one
     * aborts the download through the caught JSONException. The other fields are optional; a
     * missing flag counts as false and a missing appName as an empty string.
     */
    public static final String DOWNLOAD_PARAM_URL = "url";
    public static final String DOWNLOAD_PARAM_PKGNAME = "packageName";
    public static final String DOWNLOAD_PARAM_NEED_CONFIRM = "downloadConfirm";
    public static final String DOWNLOAD_PARAM_APPNAME = "appName";
    public static final String DOWNLOAD_PARAM_AUTO_START = "autoStart";
    public static final String DOWNLOAD_PARAM_NON_WIFI_REMINDER = "nonWifiReminder";
    public static final String DOWNLOAD_PARAM_AUTO_INSTALL = "autoInstall";
    public static final String DOWNLOAD_PARAM_REQUEST_TOKEN = "requestToken";

    /**
     * The same WebView that is passed to the superclass; backHome, saveImage and
     * getBackForwardList use it directly for history and script callbacks.
     */
    private WebView mWebView;
    /**
     * Supplies the activity for intents, toasts and UI-thread posts, and answers showsOwnPage,
     * which gates the token and preference methods.
     */
    private WebViewManager mWebViewManager;

    public CTJavascriptInterface(WebView webView, WebViewManager webViewManager) {
        super(webViewManager.getActivity(), webView);
        mWebView = webView;
        mWebViewManager = webViewManager;
        // Binding is attempted only when the service assist enables the share key, and
        // getApplicationInfo throws NameNotFoundException when the module package is absent, so
        // bindService is skipped and mIsBind stays false.
        if (PhoneService.getServiceAssist().getKeyBoolean(KEY_ENABLE_SHARESDK)) {
            try {
                // bind the share service only when the OEM module package is present
                PackageManager pm = mWebViewManager.getActivity().getPackageManager();
                pm.getApplicationInfo(OEM_MODULE_PACKAGE_NAME, PackageManager.GET_UNINSTALLED_PACKAGES);
                // serviceConnection is declared below this constructor, but Java runs field
                // initializers right after the super call and before this body, so it is already
                // non-null here. The boolean result is kept so that destroy unbinds only what was
                // bound.
                mIsBind = mWebViewManager.getActivity().bindService(new Intent(AIDL_ACTION_NAME).setPackage(OEM_MODULE_PACKAGE_NAME), serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (PackageManager.NameNotFoundException e) {
                TLog.e("nick", "NameNotFoundException");
            }
        }
    }

    /**
     * Nested contract with a single method that hands over the name of a login callback.
     */
    public interface IWebSearchJavaScript {
        void setLoginCallback(String callback);
    }

    /**
     * Null until onServiceConnected delivers a binder and null again after a disconnect;
     * shareMessage checks it on every call and does nothing while it is null.
     */
    private IOemModuleShare oemModuleAIDL = null;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            oemModuleAIDL = IOemModuleShare.Stub.asInterface(service);
            if (TLog.DBG) TLog.e("nick", "aidl onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            oemModuleAIDL = null;
            if (TLog.DBG) TLog.e("nick", "aidl onServiceDisConnected");
        }
    };
    private boolean mIsBind;

    /**
     * Opens the permission query dialog activity in this app's own package and passes the link so
     * that it can be retried later. setFlags replaces any existing flags, so when the new-task key
     * is enabled FLAG_ACTIVITY_NEW_TASK is the only flag set.
     */
    private void startNetQuery(final String retryUrl) {
        Intent intent = new Intent();

        intent.setClassName(mWebViewManager.getActivity().getPackageName(),
                PERMISSION_QUERY_DIALOG_CLASS);
        intent.putExtra(EXTRA_RETRY_URL, retryUrl);
        if (PhoneService.getServiceAssist().getKeyBoolean(KEY_ENABLE_NEW_TASK)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mWebViewManager.getActivity().startActivity(intent);
    }

    @JavascriptInterface
    private void updateNewMarkWebVisibility() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "updateNewMarkWebVisibility");
    }

    @Override
    @JavascriptInterface
    public void launchLocalApp(String serverNo, String appName, String name, String url, boolean isLaunch) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "launchLocalApp");
        super.launchLocalApp(serverNo, appName, name, url, isLaunch);
    }

    @Override
    @JavascriptInterface
    public void launchLocalAppByClassName(String serverNo, String appName, String name, String url, boolean isLaunch) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "launchLocalAppByClassName");
        super.launchLocalAppByClassName(serverNo, appName, name, url, isLaunch);
    }

    @Override
    @JavascriptInterface
    public void sendMessage(String serverNo, String message, String networkParamsStr) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "sendMessage");
        super.sendMessage(serverNo, message, networkParamsStr);
    }

    @Override
    @JavascriptInterface
    public void openMap(String josnString) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "openMap");
        super.openMap(josnString);
    }

    /**
     * Turns a flat JSON object into one tracking record under "track_id_webpage". Each key becomes
     * a parameter, and getString coerces non-string values, so {"page":"home","step":2} adds
     * page=home and step=2. Invalid JSON is caught and printed, and nothing is tracked.
     */
    @JavascriptInterface
    public void appendScenarioNode(String jsonNode) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "appendScenarioNode");
        try {
            Tracking tracking = new Tracking("track_id_webpage");
            JSONObject nodeInfo = new JSONObject(jsonNode);
            Iterator<String> it = nodeInfo.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                tracking.addParam(key, nodeInfo.getString(key));
            }
            Tracking.trackUserBehavior(tracking.getTrackingInfo(), 0, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void refreshPageWithIndex(final int index) {
    }

    @JavascriptInterface
    public void setRightTopMenu(String text, boolean show) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "setRightTopMenu");
    }

    @JavascriptInterface
    public void goBackOrForward(int direction, boolean animated) {
    }

    /**
     * Delegates to WebViewManager.back on the UI thread, because the call arrives on the bridge
     * thread.
     */
    @JavascriptInterface
    public void backPage() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "backPage");
        mWebViewManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebViewManager.back();
            }
        });
    }

    @JavascriptInterface
    public void backHome() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "backHome");
        // Jumps straight to the first history entry. If the current index is 3,
        // goBackOrForward(-3) lands on entry 0; at index 0 the offset is 0 and the page stays
        // where it is.
        mWebViewManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebBackForwardList history = mWebView.copyBackForwardList();
                int currentIndex = history.getCurrentIndex();
                mWebView.goBackOrForward(0 - currentIndex);
            }
        });
    }

    @JavascriptInterface
    public void saveFixedPage(String url) {
    }

    /**
     * errorMsg is not used. A new activation is requested only when PhoneService has been
     * initialized; otherwise the call does nothing.
     */
    @Override
    @JavascriptInterface
    public void refreshAuthToken(String errorMsg) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "refreshAuthToken");
        if (PhoneService.initialized()) {
            PhoneService.getInstance().activate("new");
        }
    }

    @Override
    @JavascriptInterface
    public String getAuthToken() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "getAuthToken");
        // Pages that are not the manager's own get an empty string rather than null.
        if (!mWebViewManager.showsOwnPage()) {
            return "";
        }
        // Pulls the auth_token value out of the stored cookie string. For "auth_token=abc; Path=/"
        // the key sits at 0, the value starts at 11 and the ';' is at 14, so the result is "abc".
        // Without a ';' the value runs to the end of the string, and without the key the result is
        // "".
        final String key = "auth_token=";
        String cookie = PrefUtil.getKeyString("phone_service_cookie", "");
        String authToken = "";
        if (cookie != null) {
            int indexOfKey = cookie.indexOf(key);
            if (indexOfKey >= 0) {
                int indexOfValue = indexOfKey + key.length();
                int indexOfEnd = cookie.indexOf(";", indexOfValue);
                if (indexOfEnd < 0) {
                    indexOfEnd = cookie.length();
                }
                authToken = cookie.substring(indexOfValue, indexOfEnd);
            }
        }
        return authToken;
    }

    @Override
    @JavascriptInterface
    public void setAuthToken(String authToken) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "setAuthToken");
        if (!mWebViewManager.showsOwnPage()) {
            return;
        }
        // Stores the token in the same cookie form that getAuthToken parses, so "abc" becomes
        // "auth_token=abc; Path=/" and reads back as "abc". Any previous cookie string is
        // overwritten completely.
        authToken = "auth_token=" + authToken + "; Path=/";
        PrefUtil.setKey("phone_service_cookie", authToken);
    }

    @JavascriptInterface
    public void startExternalLinkWebView(final String link, final String fallbackUrl) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "startExternalLinkWebView");
        // Proceeds only when the HasOnResumed key is set or system dialer events are disabled;
        // otherwise it throws IllegalArgumentException, which surfaces to the bridge call. With
        // the network not accessible and permission query enabled, it shows the query dialog with
        // the link to retry instead of loading anything.
        if (PhoneService.getServiceAssist().getKeyBoolean(KEY_HAS_ONRESUME)
                || !PhoneService.getServiceAssist().getKeyBoolean(KEY_ENABLE_SYSTEM_DIALER_EVENT)) {
            if (!PhoneService.getServiceAssist().isNetworkSetAccessible() &&
                    PhoneService.getServiceAssist().enablePermissionQuery()) {
                startNetQuery(link);
            } else {
                // When the stored OEM name equals this one value, the link replaces the content of
                // the current manager on the UI thread and fallbackUrl is ignored; any other
                // value, including the empty default, opens a separate web view with the fallback.
                if (PrefUtil.getKeyString("OEM_NAME","").equals("htc")) {
                    mWebViewManager.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebViewManager.loadUrl(link);
                        }
                    });
                } else {
                    PhoneService.getServiceAssist().loadCTWebView(mWebViewManager.getActivity(), link, fallbackUrl, true);
                }
            }
        } else {
            throw new IllegalArgumentException("HasOnResumed is false!!!");
        }
    }

    /**
     * Takes exactly the same gate and loading path as startExternalLinkWebView, with the same
     * exception when the resume condition fails.
     */
    @JavascriptInterface
    public void startExternalLinkWebViewHideNavigationBar(final String link, final String fallbackUrl) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "startExternalLinkWebViewHideNavigationBar");
        if (PhoneService.getServiceAssist().getKeyBoolean(KEY_HAS_ONRESUME)
                || !PhoneService.getServiceAssist().getKeyBoolean(KEY_ENABLE_SYSTEM_DIALER_EVENT)) {
            if (!PhoneService.getServiceAssist().isNetworkSetAccessible() &&
                    PhoneService.getServiceAssist().enablePermissionQuery()) {
                startNetQuery(link);
            } else {
                if (PrefUtil.getKeyString("OEM_NAME","").equals("htc")) {
                    mWebViewManager.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebViewManager.loadUrl(link);
                        }
                    });
                } else {
                    PhoneService.getServiceAssist().loadCTWebView(mWebViewManager.getActivity(), link, fallbackUrl, true);
                }
            }
        } else {
            throw new IllegalArgumentException("HasOnResumed is false!!!");
        }
    }

    @JavascriptInterface
    public void setChooseCity(String cityName) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "setChooseCity");
    }

    @JavascriptInterface
    public String getLoginNumber() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "getLoginNumber " + LoginUtil.getPhoneNumber());
        return LoginUtil.getPhoneNumber();
    }

    @Override
    @JavascriptInterface
    public String getPhoneNumber() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "getPhoneNumber");
        return super.getPhoneNumber();
    }

    @JavascriptInterface
    public String getSecret() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "getSecret");
        // Returns null, not an empty string, for pages the manager does not count as its own.
        return mWebViewManager.showsOwnPage() ? LoginUtil.getSecret() : null;
    }

    @JavascriptInterface
    public String getNetName() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "getNetName");
        return NetworkUtil.getNetName();
    }

    /**
     * Opens the system application details screen for this app, addressed by a "package:" URI that
     * carries the activity's package name.
     */
    @JavascriptInterface
    public void permissionSetting() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "permissionSetting");
        if (TLog.DBG) Log.i("CTJavascriptInterface", "packge:" + mWebViewManager.getActivity().getPackageName());
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.parse("package:" + mWebViewManager.getActivity().getPackageName());
        intent.setData(uri);
        mWebViewManager.getActivity().startActivity(intent);
    }

    @JavascriptInterface
    public void onUMengEvent(String source) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "onUMengEvent");
    }

    /**
     * Writes only for the manager's own page. The type string chooses the setter. Boolean.valueOf
     * never throws and turns anything but "true" (case-insensitive) into false, while unparsable
     * int or long text throws and is only logged, so nothing is written. An unknown type is logged
     * and ignored, and a null type is caught the same way.
     */
    @JavascriptInterface
    public void setPrefKey(String key, String type, String value) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "setPrefKey");
        if (!mWebViewManager.showsOwnPage()) {
            return;
        }
        try {
            if (type.equals("string")) {
                PrefUtil.setKey(key, value);
            } else if (type.equals("boolean")) {
                PrefUtil.setKey(key, Boolean.valueOf(value).booleanValue());
            } else if (type.equals("int")) {
                PrefUtil.setKey(key, Integer.valueOf(value).intValue());
            } else if (type.equals("long")) {
                PrefUtil.setKey(key, Long.valueOf(value).longValue());
            } else {
                TLog.e("setPrefKey", "not valid key type: " + type);
            }
        } catch (Exception e) {
            TLog.e("setPrefKey", "type and value not matched: type " + type + " , value " + value);
        }
    }

    /**
     * Returns the preference as a string, or null when the page is not the manager's own, when the
     * type is unknown, or when the default cannot be parsed. For type "int" and default "5" an
     * unset key yields "5", and default "x" throws NumberFormatException and yields null.
     */
    @JavascriptInterface
    public String getPrefKey(String key, String type, String defulVaule) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "getPrefKey");
        if (!mWebViewManager.showsOwnPage()) {
            return null;
        }
        String value = null;
        try {
            if (type.equals("string")) {
                value = PrefUtil.getKeyString(key, defulVaule);
            } else if (type.equals("boolean")) {
                value = String.valueOf(PrefUtil.getKeyBoolean(key, Boolean.valueOf(defulVaule)));
            } else if (type.equals("int")) {
                value = String.valueOf(PrefUtil.getKeyInt(key, Integer.valueOf(defulVaule)));
            } else if (type.equals("long")) {
                value = String.valueOf(PrefUtil.getKeyLong(key, Long.valueOf(defulVaule)));
            } else {
                TLog.e("getPrefKey", "not valid type: " + type + " for key: " + key);
            }
        } catch (Exception e) {
            TLog.e("getPrefKey", "type and defaultValue not matched: type " + type + " , value " + defulVaule + " for key: " + key);
        }
        return value;
    }

    @JavascriptInterface
    public void showToast(String text) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "showToast");
        // Toast.makeText needs a Looper on the calling thread, so this relies on the bridge thread
        // being able to show it.
        Toast.makeText(mWebViewManager.getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void recordUsage(String appName, String appVersion, String param) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "recordUsage");
    }

    @JavascriptInterface
    public boolean isDualSimPhone() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "isDualSimPhone");
        return false;
    }

    @JavascriptInterface
    public int getReadySim() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "getReadySim");
        return 1;
    }

    @JavascriptInterface
    public int getDefaultSimCard() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "getDefaultSimCard");
        return 1;
    }

    @Override
    @JavascriptInterface
    public boolean isNetworkAvailable() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "isNetworkAvailable");
        return NetworkUtil.isNetworkAvailable();
    }

    @JavascriptInterface
    public boolean isLogged() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "isLogged " + LoginUtil.isLogged());
        return LoginUtil.isLogged();
    }

    @Override
    @JavascriptInterface
    public String getServerIp() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "getServerIp");
        return null;
    }

    @JavascriptInterface
    public int getWebpageVersion() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "getWebpageVersion");
        return PhoneService.getServiceAssist().getJavascriptCallback().getWebpageVersion();
    }

    @JavascriptInterface
    public int getSdkVersion() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "getSdkVersion");
        return Build.VERSION.SDK_INT;
    }

    @JavascriptInterface
    public String getActivationJsonInfo() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "getActivationJsonInfo");
        JSONObject contentJson = ActivationInfo.getActivationInfo();
        // A missing activation record comes back as an empty string, so the page never receives
        // null.
        return contentJson != null ? contentJson.toString() : "";
    }

    @JavascriptInterface
    public String getContentProviderDomain() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "getContentProviderDomain");
        return PhoneService.getServiceAssist().getContentProviderDomain();
    }

    @Override
    @JavascriptInterface
    public boolean isInstalled(String strPakage, String strCls) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "isInstalled");
        return super.isInstalled(strPakage, strCls);
    }

    @Override
    @JavascriptInterface
    public int getApiLevel() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "getApiLevel");
        return 13;
    }

    @JavascriptInterface
    public String getCellInfo() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "getCellInfo");
        // Reports the serving cell as the JSON array [cid, lac, bid]. A GSM location fills the
        // first two entries and a CDMA location only the third, so a GSM cell with cid 1234 and
        // lac 56 gives "[1234,56,0]". Any other or null location leaves the array at "[0,0,0]".
        TelephonyManager tm = (TelephonyManager) mWebViewManager.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        CellLocation cellLocation = tm.getCellLocation();

        int cid = 0;
        int lac = 0;
        int bid = 0;
        if (cellLocation instanceof GsmCellLocation) {
            GsmCellLocation gsmCellLoc = (GsmCellLocation) cellLocation;
            cid = gsmCellLoc.getCid();
            lac = gsmCellLoc.getLac();
        }
        if (cellLocation instanceof CdmaCellLocation) {
            CdmaCellLocation cdmaCellLoc = (CdmaCellLocation) cellLocation;
            bid = cdmaCellLoc.getBaseStationId();
        }
        return new JSONArray().put(cid).put(lac).put(bid).toString();
    }

    /**
     * Reads through the LocalStorage singleton; the type argument is passed along so the value is
     * interpreted by the storage, not here.
     */
    @JavascriptInterface
    public String storageGetItem(String key, String type) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "storageGetItem " + key + " value " + LocalStorage.getInst().get(key, type));
        return LocalStorage.getInst().get(key, type);
    }

    @JavascriptInterface
    public String storageGetItem(String key) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "storageGetItem " + key + " value " + LocalStorage.getInst().get(key, "string"));
        return LocalStorage.getInst().get(key);
    }

    @JavascriptInterface
    public void storageSetItem(String key, String value) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "storageSetItem " + key + " " + value);
        // The value is always stored first. Only the keys "youhui_version" and "city" are then
        // also broadcast as an ACTION_PREFERENCE intent restricted to this app's package. The
        // intent carries the multiprocess flag, a fixed "string" type, the key and the value, so
        // receivers can mirror the change into preferences.
        LocalStorage.getInst().put(key, value);
        if (key.equals("youhui_version") || key.equals("city")) {
            if (TLog.DBG) Log.e("fuck", "setKey " + key + "  isMultiProcess " + PrefUtil.isMultiProcess());
            Intent intent = new Intent("ACTION_PREFERENCE");
            intent.putExtra("multiprocess", PrefUtil.isMultiProcess());
            intent.putExtra("type", "string");
            intent.putExtra("key", key);
            intent.putExtra("value", value);
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
        }
    }

    @JavascriptInterface
    public void storageRemoveItem(String key) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "storageRemoveItem " + key);
        LocalStorage.getInst().remove(key);
    }

    @JavascriptInterface
    public boolean enableNetworkAccess() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "enableNetworkAccess");
        return PhoneService.getServiceAssist().enableNetworkAccess();
    }

    @JavascriptInterface
    public boolean needFetchWebpageConfig(String params) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "needFetchWebpageConfig " + params);
        // Both webpage config queries are answered by the service assist's JavaScript callback;
        // needFetchWebpageConfig also passes the activity.
        return PhoneService.getServiceAssist().getJavascriptCallback().needFetchWebpageConfig(params, mWebViewManager.getActivity());
    }

    @JavascriptInterface
    public String getWebpageConfigUrl(String params) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "getWebpageConfigUrl " + params);
        return PhoneService.getServiceAssist().getJavascriptCallback().getWebpageConfigUrl(params);
    }

    @JavascriptInterface
    public boolean hasTabMark(String params) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "hasTabMark");
        return false;
    }

    @JavascriptInterface
    public int getTabbarHeightInPixels() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "getTabbarHeightInPixels");
        return 0;
    }

    @JavascriptInterface
    public void locateGpsFirst(String item) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "locateGpsFirst");
        if (PhoneService.initialized()) {
            PhoneService.getInstance().locate();
        }
    }

    @JavascriptInterface
    public boolean isHongkong() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "isHongkong");
        // The comparison is case-sensitive, so only an ISO code of exactly "HK" counts.
        return PhoneService.getServiceAssist().getJavascriptCallback().getCountryISO().equals("HK");
    }

    @JavascriptInterface
    public void delTabbarRedPointInfo(String item) {
    }

    @JavascriptInterface
    public String getTabbarRedPointInfo() {
        return "";
    }

    @JavascriptInterface
    public void backWithRefresh(boolean refresh) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "backWithRefresh " + refresh);
        // Stores true under "back_with_refresh" whatever the refresh argument is.
        PrefUtil.setKey("back_with_refresh", true);
    }

    @Override
    @JavascriptInterface
    public void switchSkin(String pkgName) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "switchSkin");
    }

    @JavascriptInterface
    public void callPhoneLevel4(String number, String name, boolean bIsCallAssistant) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "callPhoneLevel4 " + number + " " + name + " " + bIsCallAssistant);
        // Null or empty numbers are ignored. For one stored OEM name value, the caller-id detail
        // database is updated with the number and name before the superclass places the call.
        // bIsCallAssistant only appears in the log.
        if (!TextUtils.isEmpty(number)) {
            if (PrefUtil.getKeyString("OEM_NAME","").equals("hisense")) {
                PhoneService.getServiceAssist().getJavascriptCallback().updateCallerIdDetailDB(number, name);
            }
            super.callPhone(number, name);
        }
    }

    @JavascriptInterface
    public void removeAllAfterPage(String name) {
    }

    @JavascriptInterface
    public void saveImage(String url, String str) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "saveImage");
        // The two-argument form always saves into the fixed album name and leaves the remaining
        // handling to the superclass.
        super.saveImage(url, WEB_SEARCH_ALBUM_NAME, str);
    }

    @JavascriptInterface
    public boolean saveImage(String url, String picName, String albumName, String callbackName) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "saveImage");
        boolean result = false;
        try {
            // Any failure in savePicture counts as false. The outcome is also sent to the page
            // when a callback name is given: for "onSaved" and success the UI thread loads
            // "javascript:onSaved(true)", and otherwise "javascript:onSaved(false)".
            result = savePicture(url, albumName, picName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String resultString = result ? "(" + result + ")" : "(" + "false" + ")";
        if (!TextUtils.isEmpty(callbackName)) {
            final String tempCallbackName = callbackName;
            mWebViewManager.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:" + tempCallbackName + resultString);
                }
            });
        }
        return result;
    }

    @JavascriptInterface
    public boolean needLogin(String url) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "needLogin " + url);
        return LoginUtil.needLogin(url);
    }


    @JavascriptInterface
    public void login(String type, String extra, String callback) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "login");
        PhoneService.getServiceAssist().getJavascriptCallback().login(type, extra, callback, mWebViewManager.getActivity());
    }

    @JavascriptInterface
    public void alipay(String transactionNumber, String tradeType) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "alipay");
        // Hands the transaction to the callback's pay together with the activity and this WebView.
        PhoneService.getServiceAssist().getJavascriptCallback().pay(transactionNumber, tradeType, mWebViewManager.getActivity(), this.mWebView);
    }

    @JavascriptInterface
    public void scanQRCode() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "scanQRCode");
        PhoneService.getServiceAssist().getJavascriptCallback().scanQRCode(mWebViewManager.getActivity());
    }

    @JavascriptInterface
    public void shareMessage(String msg) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "shareMessage");
        try {
            // Messages are dropped without an error while the share service is not connected;
            // remote exceptions are caught and printed.
            if (oemModuleAIDL != null) {
                oemModuleAIDL.shareMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void locate() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "locate");
        // Location requests are ignored until PhoneService has been initialized; locateGpsFirst
        // follows the same path.
        if (PhoneService.initialized()) {
            PhoneService.getInstance().locate();
        }
    }

    @Override
    @JavascriptInterface
    public void restart() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "restart");
    }

    @JavascriptInterface
    public void removeTabMark() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "removeTabMark");
    }

    @JavascriptInterface
    public void removeTabMark(String url) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "removeTabMark");
    }

    @Override
    @JavascriptInterface
    public void downloadApk(String downloadItem) {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "downloadApk");
        try {
            JSONObject jsonObject = new JSONObject(downloadItem);
            String downloadUrl = jsonObject.getString(DOWNLOAD_PARAM_URL);
            final String pkgName = jsonObject.getString(DOWNLOAD_PARAM_PKGNAME);
            boolean downloadConfirm = jsonObject.has(DOWNLOAD_PARAM_NEED_CONFIRM) ? jsonObject.getBoolean(DOWNLOAD_PARAM_NEED_CONFIRM) : false;
            String appName = jsonObject.has(DOWNLOAD_PARAM_APPNAME) ? jsonObject.getString(DOWNLOAD_PARAM_APPNAME) : "";
            if (jsonObject.has(DOWNLOAD_PARAM_AUTO_START)) {
                jsonObject.getBoolean(DOWNLOAD_PARAM_AUTO_START);
            }
            boolean nonWifiReminder = jsonObject.has(DOWNLOAD_PARAM_NON_WIFI_REMINDER) ? jsonObject.getBoolean(DOWNLOAD_PARAM_NON_WIFI_REMINDER) : false;
            boolean needAutoInstall = jsonObject.has(DOWNLOAD_PARAM_AUTO_INSTALL) ? jsonObject.getBoolean(DOWNLOAD_PARAM_AUTO_INSTALL) : false;
            if (jsonObject.has(DOWNLOAD_PARAM_REQUEST_TOKEN)) {
                jsonObject.getBoolean(DOWNLOAD_PARAM_REQUEST_TOKEN);
            }
            // An app that is already installed only gets a long toast. Otherwise
            // DownloadManager.init runs with the current activity right before getInstance, and
            // the download starts with the parsed confirm, name, non-Wi-Fi reminder and
            // auto-install options.
            if (isInstalled(pkgName, null)) {
                Toast.makeText(mWebViewManager.getActivity(), "已安装此应用", Toast.LENGTH_LONG).show();
            } else {
                DownloadManager.init(mWebViewManager.getActivity());
                DownloadManager.getInstance().downloadWebViewApk(downloadUrl, downloadConfirm, appName, nonWifiReminder, needAutoInstall);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public boolean isLocationSerivceAvailable() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "isLocationSerivceAvailable");
        // Reports false when PhoneService is not initialized instead of asking the locate manager.
        return PhoneService.initialized() ? PhoneService.getInstance().getLocateManager().isLocationServiceAvailable() : false;
    }

    /**
     * Boolean keys read from the service assist: the system dialer event and resume flags gate the
     * external-link methods, ENABLE_SHARESDK gates binding and unbinding, and ENABLE_NEW_TASK sets
     * the flag in startNetQuery.
     */
    private static final String KEY_ENABLE_SYSTEM_DIALER_EVENT = "ENABLE_SYSTEM_DIALER_EVENT";
    private static final String KEY_HAS_ONRESUME = "HasOnResumed";
    private static final String KEY_ENABLE_SHARESDK = "ENABLE_SHARESDK";
    private static final String KEY_ENABLE_NEW_TASK = "ENABLE_NEW_TASK";

    @JavascriptInterface
    public String getBackForwardList() {
        if (TLog.DBG) Log.e("CTJavascriptInterface", "getBackForwardList");
        JSONArray jsonArray = new JSONArray();
        try {
            // the view hands out its history on the UI thread only; the page waits for the copy
            FutureTask<WebBackForwardList> copy = new FutureTask<WebBackForwardList>(new Callable<WebBackForwardList>() {
                @Override
                public WebBackForwardList call() {
                    return mWebView.copyBackForwardList();
                }
            });
            mWebViewManager.getActivity().runOnUiThread(copy);
            // get blocks the bridge thread until the UI thread has run the task, so the history
            // read below is a snapshot taken on the thread that owns the view.
            WebBackForwardList history = copy.get();
            for (int i = 0; i < history.getSize(); ++i) {
                WebHistoryItem item = history.getItemAtIndex(i);
                // One object per history entry. For a two-page history where the second page is
                // shown, the array is [{index:0,…,current:false},{index:1,…,current:true}], and
                // each entry also carries url, originalUrl and title.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("index", i);
                jsonObject.put("url", item.getUrl());
                jsonObject.put("originalUrl", item.getOriginalUrl());
                jsonObject.put("title", item.getTitle());
                jsonObject.put("current", history.getCurrentIndex() == i);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException | InterruptedException | ExecutionException e) {
        }
        return jsonArray.toString();
    }

    /**
     * Has to be called when the interface is discarded so that the share-service binding made by
     * the constructor is released. The unbind happens only under the same key and package checks
     * as the bind and only while mIsBind is true. Clearing the flag makes a second call a no-op.
     */
    public void destroy() {
        if (PhoneService.getServiceAssist().getKeyBoolean(KEY_ENABLE_SHARESDK)) {
            try {
                PackageManager pm = mWebViewManager.getActivity().getPackageManager();
                pm.getApplicationInfo(OEM_MODULE_PACKAGE_NAME, PackageManager.GET_UNINSTALLED_PACKAGES);
                if (mIsBind) {
                    mWebViewManager.getActivity().unbindService(serviceConnection);
                    mIsBind = false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                TLog.e("nick", "NameNotFoundException");
            }
        }
    }
}
