/*
 * Wraps a PhoneService instance behind the ICoreLoader interface and sets it up from two JSON
 * config files. initialize stores the Context, prepares PrefUtil and NetworkUtil, reads the
 * gzip-compressed system config (required) and then the plain config (optional), and creates the
 * PhoneService. Both files pass through saveConfig, which writes most entries into PrefUtil, keeps
 * web-page entries in mWebConfig for LocalStorage, and builds the category title map. The public
 * methods mostly check up to four gates before forwarding: PrefUtil readiness, a NetworkUtil flag,
 * a stored per-feature strategy through canOnline, and a non-null mPhoneService. Query results are
 * copied from the Abs* types into this module's element classes.
 */
package com.daltedex.smartdialer_oem_module.dex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.daltedex.phoneservice.AbsAdvertisement;
import com.daltedex.phoneservice.AbsCallerIdDetail;
import com.daltedex.phoneservice.AbsExtraService;
import com.daltedex.phoneservice.AbsGrade;
import com.daltedex.phoneservice.AbsPromotionInfo;
import com.daltedex.phoneservice.AbsSurveyInfo;
import com.daltedex.phoneservice.CTUrl;
import com.daltedex.phoneservice.CTWebView;
import com.daltedex.phoneservice.ICTWebViewListener;
import com.daltedex.phoneservice.PhoneService;
import com.daltedex.phoneservice.netservice.ConnChangeReceiver;
import com.daltedex.phoneservice.netservice.UDPListUpdateReceiver;
import com.daltedex.phoneservice.webview.LocalStorage;
import com.daltedex.phoneservice.webview.LocateManager;
import com.daltedex.smartdialer.communication.IAIDLCallback;
import com.daltedex.smartdialer.communication.ICallLogData;
import com.daltedex.smartdialer.communication.ICallerIdDetail;
import com.daltedex.smartdialer.communication.IContactData;
import com.daltedex.smartdialer.communication.ICoreLoader;
import com.daltedex.smartdialer.communication.IJavascriptCallback;
import com.daltedex.smartdialer.communication.ILocationInfo;
import com.daltedex.smartdialer.communication.INavigateCallback;
import com.daltedex.smartdialer.dex.utils.FileUtils;
import com.daltedex.smartdialer.dex.utils.NetworkUtil;
import com.daltedex.smartdialer.dex.utils.PrefUtil;
import com.daltedex.smartdialer.dex.utils.debug.TLog;
import com.daltedex.smartdialer_oem_module.dex.element.Advertisement;
import com.daltedex.smartdialer_oem_module.dex.element.CallerIdDetail;
import com.daltedex.smartdialer_oem_module.dex.element.ExtraService;
import com.daltedex.smartdialer_oem_module.dex.element.Grade;
import com.daltedex.smartdialer_oem_module.dex.element.LocationInfo2;
import com.daltedex.smartdialer_oem_module.dex.element.PromotionInfo;
import com.daltedex.smartdialer_oem_module.dex.element.SurveyInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each forwarding method fails soft when a gate is closed: it logs with Log.e and returns null,
 * false, -1, "" or nothing, depending on its return type. Callers must therefore treat those
 * values as "not available" rather than as real answers.
 */
public class DexSDK implements ICoreLoader {
    /**
     * Log tag used for every Log.e and TLog.e call in this class; it is an instance field, not a
     * static constant.
     */
    private String TAG = "DexSDK";
    /**
     * Set by initialize. It is used later to send the preference broadcast and to reach the
     * application context for the receivers, so those methods depend on initialize having run
     * first.
     */
    private Context mContext;
    /**
     * Created in initialize and null until then. Almost every forwarding method checks it before
     * use and logs "mPhoneService is null" otherwise.
     */
    private PhoneService mPhoneService;
    /**
     * Holds the instance made by the latest registerPhoneServiceReceiver call, so that
     * unregisterPhoneServiceReceiver removes that same object.
     */
    private ConnChangeReceiver mConnChangeReceiver;
    /**
     * Same pattern as mConnChangeReceiver, for the receiver that listens for
     * UDPListUpdateReceiver.ACTION_UPDATE_UDPLIST.
     */
    private UDPListUpdateReceiver mUDPListUpdateReceiver;
    /**
     * Filled by saveConfig, which currently puts only "webpage_liststyle" here, and copied into
     * LocalStorage at the end of initialize. Because both config files feed it, a later file's
     * value replaces an earlier one.
     */
    private HashMap<String, String> mWebConfig; 
    /**
     * Maps an "old" category title to its "new" title, taken from the config "category_titles"
     * array; getCustomizedTitle reads it. With HashMap.put a repeated "old" key keeps the last
     * value, so entries from the plain config override the system config.
     */
    private HashMap<String, String> mCustomizedTitles; 
    /**
     * Becomes true only after every initialize step has succeeded, and deinitialize clears it.
     * While it is true, repeated initialize calls return at once without parsing the files again.
     */
    private boolean isInitialized;

    /**
     * These constants are key names inside the JSON config files, not preference keys. saveConfig
     * translates each one into a PrefUtil key, which is often upper case with an ENABLE_ prefix.
     * Renaming a constant changes which file entry is read, not where the value is stored.
     */
    private static final String CONFIG_ONLINE_SERVER = "online_server";
    private static final String CONFIG_DEBUG_LOG_ALL = "debug_log_all";
    private static final String CONFIG_SHARESDK = "sharesdk";
    private static final String CONFIG_PLATFORM = "platform";
    private static final String CONFIG_UMENG = "umeng";
    private static final String CONFIG_TEST_SERVER = "test_server";
    private static final String CONFIG_TEST_SERVER_PORT = "test_server_port";
    private static final String CONFIG_CHECK_INTERVAL = "check_interval";
    private static final String CONFIG_BAIDU_LOC_VERSION = "baidu_loc_version";
    private static final String CONFIG_WEBPAGE_NAME = "webpage_name";
    private static final String CONFIG_WEBPAGE_PROGRESS = "webpage_progress";
    private static final String CONFIG_WEBPAGE_BRAND = "webpage_brand";
    private static final String CONFIG_WEBPAGE_TIMER = "webpage_timer";
    private static final String CONFIG_WEBPAGE_LOCATION_CALLBACK_RELOAD = "webpage_location_callback_reload";

    /**
     * Plain JSON file that is optional. It is looked up first in binFolderPath and then in the app
     * assets.
     */
    private static final String CONFIG_FILENAME = "config";
    private static final String CONFIG_LOOP = "loop";
    private static final String CONFIG_CALLLOG_SEND = "calllog_send";
    private static final String CONFIG_CONTACT_SEND = "contact_send";
    private static final String CONFIG_DATA_SEND = "data_send";
    private static final String CONFIG_CALLERID_LRU = "callerid_lru";
    private static final String CONFIG_NETWORK_ACCESS = "network_access";
    private static final String CONFIG_BAIDU_LOC = "baidu_loc";

    /**
     * More config-file key names; the whole set of constants is consumed only by saveConfig.
     */
    private static final String CONFIG_CDN = "cdn";
    private static final String CONFIG_UDP = "udp";
    private static final String CONFIG_HARDWARE_ACCELERATE = "hardware_accelerate";
    private static final String CONFIG_MULTIPROCESS = "multiprocess";
    private static final String CONFIG_DUALSIM = "dualsim";
    private static final String CONFIG_DEX_VERSION_CODE = "dex_version_code";

    /**
     * The remaining key names. Several of them, such as the version codes, are stored under
     * lowercase preference keys rather than the ENABLE_ style.
     */
    private static final String CONFIG_AES = "aes";
    private static final String CONFIG_DEBUG_SERVER = "debug_server";
    private static final String CONFIG_DEBUG_QUIETDAYS = "debug_quietdays";
    private static final String CONFIG_SMS_YP = "sms_yp";
    private static final String CONFIG_DATA_SEND_STRATEGY = "data_send_strategy";
    private static final String CONFIG_SMS_FILTER_VERSION_CODE = "sms_filter_version_code";
    private static final String CONFIG_YP_JSON_VERSION_CODE = "yp_json_version_code";
    private static final String CONFIG_ASSETS = "assets";
    private static final String CONFIG_NETWORKACCESS_CHECK = "networkaccess_check";
    private static final String CONFIG_PERMISSION_QUERY = "permission_query";
    private static final String CONFIG_OEM_NAME = "oem_name";
    private static final String CONFIG_COUNTRY_ISO = "country_iso";
    private static final String CONFIG_SYSTEM_DIALER_EVENT = "system_dialer_event";
    private static final String CONFIG_SYSTEM_DIALER_OVERLAY = "system_dialer_overlay";
    private static final String CONFIG_LOGO_DOWNLOAD = "logo_download";
    private static final String CONFIG_ACTIONBAR = "actionbar";
    private static final String CONFIG_ACTIONMENU = "actionmenu";
    private static final String CONFIG_PRESENTATION = "presentation";
    private static final String CONFIG_WEBPAGE_ANIMATION = "webpage_animation";
    private static final String CONFIG_DEBUG_LOG = "debug_log";
    private static final String CONFIG_CATEGORY_TITLES = "category_titles";
    private static final String CONFIG_WEBPAGE_LOCATION_CALLBACK = "webpage_location_callback";
    private static final String CONFIG_WEBPAGE_UPDATE = "webpage_update";
    private static final String CONFIG_WEBPAGE_LISTSTYLE = "webpage_liststyle";
    private static final String CONFIG_PHONE_ATTR_VERSION_CODE = "phone_attr_version_code";
    private static final String CONFIG_FIRSTPAGE_HOMEUP = "firstpage_homeup";
    private static final String CONFIG_SMS_MODEL_CHECK_INTERVAL = "sms_model_check_interval";
    private static final String CONFIG_DEX_CHECK_INTERVAL = "dex_check_interval";
    private static final String CONFIG_PHONE_ATTR_CHECK_INTERVAL = "phone_attr_check_interval";
    private static final String CONFIG_DATA_SEND_INTERVAL = "data_send_interval";
    private static final String CONFIG_PKGLIST_CHECK_STRATEGY = "pkglist_check_strategy";
    private static final String CONFIG_UDPLIST_CHECK_STRATEGY = "udplist_check_strategy";
    private static final String CONFIG_CITYDATA_CHECK_STRATEGY = "citydata_check_strategy";
    private static final String CONFIG_SMS_MODEL_CHECK_STRATEGY = "sms_model_check_strategy";
    private static final String CONFIG_DEX_CHECK_STRATEGY = "dex_check_strategy";
    private static final String CONFIG_PHONE_ATTR_CHECK_STRATEGY = "phone_attr_check_strategy";
    private static final String CONFIG_PHONE_ATTR_UPDATE = "phone_attr_update";
    private static final String CONFIG_SMS_MODEL_VERSION_CODE = "sms_model_version_code";
    private static final String CONFIG_NEED_MODIFY_WEBPAGE = "need_modify_webpage";
    private static final String CONFIG_NEED_COPY_WEBPAGE = "need_copy_webpage";
    private static final String CONFIG_PKGLIST_UPDATE = "pkglist_update";
    private static final String CONFIG_UDPLIST_UPDATE = "udplist_update";
    private static final String CONFIG_CITYDATA_UPDATE = "citydata_update";
    private static final String CONFIG_SMS_UPDATE = "sms_update";
    private static final String CONFIG_DEX_UPDATE = "dex_update";
    private static final String CONFIG_VISUAL_KEYBOARD = "visual_keyboard";
    private static final String CONFIG_PKGLIST_CHECK_INTERVAL = "pkglist_check_interval";
    private static final String CONFIG_UDPLIST_CHECK_INTERVAL = "udplist_check_interval";
    private static final String CONFIG_CITYDATA_CHECK_INTERVAL = "citydata_check_interval";

    /**
     * Gzip-compressed JSON that is required: initialize returns false when it cannot be found or
     * parsed.
     */
    private static final String SYSTEM_CONFIG_FILENAME = "system_config";

    /**
     * Returns true when this instance is ready for use. Returns false only when the system config
     * fails, and in that case isInitialized stays false so the next call repeats every step.
     * binFolderPath names the directory that holds both config files.
     */
    public boolean initialize(Context context, String binFolderPath) {
        if (isInitialized) {
            return true;
        }

        mContext = context;
        mWebConfig = new HashMap<String, String>();
        mCustomizedTitles = new HashMap<String, String>();
        // These two must be ready before parsing starts, because saveConfig writes through
        // PrefUtil and parseSystemConfigFile reads ENABLE_ASSETS from it. If the system config
        // then fails, both utilities stay initialized even though this method returns false.
        PrefUtil.initialize(mContext);
        NetworkUtil.initialize(mContext);
        // The order matters. Keys that saveConfig writes on every parse end up holding the plain
        // config's value, while first-write-only keys (CHANNEL_CODE, ENABLE_NETWORK_ACCESS and the
        // INIT_ and new_task keys) keep whatever was stored first, which in a fresh install comes
        // from the system config.
        if (!parseSystemConfigFile(context, binFolderPath)) {
            Log.e(TAG, "parse system_config file failed");
            return false;
        }
        // Errors in the plain config are printed and swallowed, so initialization continues even
        // if this file is missing or malformed.
        parseConfigFile(context, binFolderPath);

        if (TLog.DBG) {
            TLog.e(TAG, "create");
        }

        // PhoneService is built only after the config has been written to PrefUtil, so its own
        // setup sees the configured flags.
        PhoneServiceAssist phoneServiceAssist = new PhoneServiceAssist(mContext);
        mPhoneService =  new PhoneService();
        mPhoneService.initialize(phoneServiceAssist);
        // Copies each web config entry into LocalStorage. When LocalStorage is not ready the
        // entries are skipped and exist only in mWebConfig for this run; nothing retries the copy
        // later.
        for (String key : mWebConfig.keySet()) {
            String value = mWebConfig.get(key);
            if (LocalStorage.isInitialized()) {
                LocalStorage.getInst().put(key, value);
            }
        }
        // The flag is set only after every earlier step has completed.
        isInitialized = true;
        return true;
    }

    /**
     * Shuts down PhoneService, PrefUtil and NetworkUtil and clears isInitialized so that
     * initialize can run again. mPhoneService keeps its old reference, and receivers from
     * registerPhoneServiceReceiver are left registered because they have their own unregister
     * method.
     */
    public void deinitialize() {
        if (TLog.DBG) {
            TLog.e(TAG, "deinitialize");
        }

        if (mPhoneService != null) {
            mPhoneService.deinitialize();
        }
        PrefUtil.deinitialize();
        NetworkUtil.deinitialize();
        isInitialized = false;
    }

    /**
     * Forwards to PhoneService.queryGrade and returns its JSON, or null when there is no service.
     * When TLog.DBG is on, context must not be null, since its toString is logged.
     */
    public JSONObject queryGrade(String number, JSONObject context) {
        if (TLog.DBG) {
            TLog.e(TAG, "queryGrade: " + number + " " +context.toString());
        }

        JSONObject ret = null;
        if (mPhoneService != null) {
            ret = mPhoneService.queryGrade(number, context);
        } else {
            Log.e(TAG, "mPhoneService is null");
        }

        return ret;
    }

    /**
     * Sends a classification mark for number. The call passes three gates in order: both arguments
     * non-null, the NetworkUtil network-access flag, and CALLER_MARK_STRATEGY. Every failure is
     * only logged, and the caller receives no result.
     */
    public void markCallerClassify(String number, final String classify) {
        if (TLog.DBG) {
            TLog.e(TAG, "markCallerClassify: " + number + " " + classify);
        }
        if (number != null && classify != null) {
            if (!NetworkUtil.enableNetworkAccess()) {
                Log.e(TAG, "canOnlineMark is false");
                return;
            }
            // The default of 1 means any network is allowed when no strategy has been stored; for
            // example, with no stored value on mobile data, canOnline returns true.
            if (!canOnline("CALLER_MARK_STRATEGY", 1)) {
                Log.e(TAG, "canOnlineMark strategy is false");
                return;
            }
            if (mPhoneService != null) {
                mPhoneService.markCallerClassify(number, classify);
            } else {
                Log.e(TAG, "mPhoneService is null");
            }
        } else {
            Log.e(TAG, "parameter is null");
        }
    }

    /**
     * Uses the same gates as markCallerClassify and reads the same CALLER_MARK_STRATEGY key, so
     * one stored strategy controls both kinds of mark.
     */
    public void markCallerName(String number, final String name) {
        if (TLog.DBG) {
            TLog.e(TAG, "markCallerName: " + number + " " + name);
        }
        if (number != null && name != null) {
            if (!NetworkUtil.enableNetworkAccess()) {
                Log.e(TAG, "canOnlineMark is false");
                return;
            }
            if (!canOnline("CALLER_MARK_STRATEGY", 1)) {
                Log.e(TAG, "canOnlineMark strategy is false");
                return;
            }
            if (mPhoneService != null) {
                mPhoneService.markCallerName(number, name);
            } else {
                Log.e(TAG, "mPhoneService is null");
            }
        } else {
            Log.e(TAG, "parameter is null");
        }
    }

    /**
     * Returns one CallerIdDetail for each element PhoneService returns, or null when any gate
     * fails: numbers null, PrefUtil not ready, network access off, CALLER_QUERY_STRATEGY closed,
     * no service, or a null result. A closed gate therefore looks the same as "no data", even when
     * localQuery is true.
     */
    public ICallerIdDetail[] queryCallerId(String[] numbers, boolean localQuery) {
        if (TLog.DBG) {
            TLog.e(TAG, "queryCallerId");
        }
        if (numbers == null) {
            Log.e(TAG, "numbers array is null");
            return null;
        }
        // The PrefUtil check comes before canOnline, which also checks it, so this log line tells
        // the two failure causes apart.
        if (!PrefUtil.isInitialized()) {
            Log.e(TAG, "PrefUtil has not been initialized");
            return null;
        }
        if (!NetworkUtil.enableNetworkAccess()) {
            Log.e(TAG, "canOnlineQuery is false");
            return null;
        }
        if (!canOnline("CALLER_QUERY_STRATEGY", 1)) {
            Log.e(TAG, "canOnlineQuery strategy is false");
            return null;
        }
        CallerIdDetail[] results = null;
        if (mPhoneService != null) {
            AbsCallerIdDetail[] absResults = mPhoneService.queryCallerId(numbers, localQuery);
            if (absResults != null) {
                // The output array has the same length and order as the service result, so
                // results[i] answers absResults[i]. A null input item stays null at the same
                // index, and callers must check each slot.
                results = new CallerIdDetail[absResults.length];
                for (int i = 0; i < results.length; i++) {
                    AbsCallerIdDetail absItem = absResults[i];
                    if (absItem != null) {
                        // grade data
                        AbsGrade[] absGrades = absItem.getGrade();
                        Grade[] grades = null;
                        if (absGrades != null) {
                            // Nested arrays keep their source length as well: a null AbsGrade
                            // leaves a null slot. For example, an input of [g, null] gives an
                            // output of [Grade, null].
                            grades = new Grade[absGrades.length];
                            for (int j = 0; j < grades.length; j++) {
                                AbsGrade absGrade = absGrades[j];
                                if (absGrade != null) {
                                    Grade grade = new Grade(absGrade.getType(),
                                            absGrade.getRating(), absGrade.getParams(), absGrade.getTrackingId());
                                    grades[j] = grade;
                                }
                            }
                        }
                        // survey data
                        AbsSurveyInfo absSurveyInfo = absItem.getSurvey();
                        SurveyInfo surveyInfo = null;
                        // The survey stays null when the item has none. It carries only the name
                        // and classify values.
                        if (absSurveyInfo != null) {
                            surveyInfo = new SurveyInfo(absSurveyInfo.getName(),
                                    absSurveyInfo.getClassify());
                        }
                        // promotion info
                        AbsPromotionInfo[] absPromotionInfo = absItem.getPromotionInfo();
                        PromotionInfo[] promotionInfo = null;
                        if (absPromotionInfo != null) {
                            // Promotion entries are copied field by field; a null entry in the
                            // source gives a null slot.
                            promotionInfo = new PromotionInfo[absPromotionInfo.length];
                            for (int j = 0; j < promotionInfo.length; j++) {
                                AbsPromotionInfo absProm = absPromotionInfo[j];
                                if (absProm != null) {
                                    PromotionInfo prom = new PromotionInfo(absProm.getShortTip(),
                                            absProm.getLongTip(), absProm.preferredColor(),
                                            absProm.getTrackingId());
                                    promotionInfo[j] = prom;
                                }
                            }
                        }
                        // advertisement data
                        AbsAdvertisement[] absAdvertisement = absItem.getAdvertisements();
                        Advertisement[] advertisements = null;
                        if (absAdvertisement != null) {
                            advertisements = new Advertisement[absAdvertisement.length];
                            for (int j = 0; j < advertisements.length; j++) {
                                AbsAdvertisement absAdv = absAdvertisement[j];
                                if (absAdv != null) {
                                    // Each Advertisement is given this loader, so the element can
                                    // call back into this instance later.
                                    Advertisement adv = new Advertisement(this,
                                            absAdv.getScenarios(), absAdv.getTitle(),
                                            absAdv.getSubTitle(), absAdv.getLargeImageUrl(),
                                            absAdv.getSmallImageUrl(), absAdv.getNavigationUrl(),
                                            absAdv.getTrackingId());
                                    advertisements[j] = adv;
                                }
                            }
                        }
                        // extra service data
                        AbsExtraService[] absExtraService = absItem.getExtraServices();
                        ExtraService[] extraServices = null;
                        if (absExtraService != null) {
                            extraServices = new ExtraService[absExtraService.length];
                            for (int j = 0; j < extraServices.length; j++) {
                                AbsExtraService absService = absExtraService[j];
                                if (absService != null) {
                                    // An ExtraService takes its number from the parent caller-id
                                    // item, not from the service entry, so every service in one
                                    // item shares that number.
                                    ExtraService extraService = new ExtraService(this,
                                            absItem.getNumber(),
                                            absService.getType(), absService.getTitle(), absService.getSubTitle(),
                                            absService.getSmsContent(),absService.getPhoneNumber(), absService.getLatitude(),
                                            absService.getLongitude(), absService.getIconUrl(), absService.getNavigationUrl(), absService.getLaunchAppIntent(),
                                            absService.getSource(), absService.getSourceTitle(), absService.getTrackingId());
                                    extraServices[j] = extraService;
                                }
                            }
                        }
                        // caller_id item
                        CallerIdDetail result = new CallerIdDetail(absItem.getVersion(), absItem.getNumber(),
                                absItem.getName(), absItem.getClassify(),
                                absItem.getLogoUrl(), absItem.getSlogn(), absItem.getWarningMessage(),
                                absItem.getPopularInfo(), grades, absItem.isVip(), absItem.isVerified(),
                                absItem.getMarkedCount(), surveyInfo,
                                promotionInfo, advertisements, extraServices, absItem.getTrackingId());
                        results[i] = result;
                    } else {
                        results[i] = null;
                        Log.e(TAG, "AbsCallerIdDetail item is null: index" + i);
                    }
                }
            } else {
                Log.e(TAG, "AbsCallerIdDetail array is null");
            }
        } else {
            Log.e(TAG, "mPhoneService is null");
        }
        return results;
    }

    /**
     * Asks PhoneService to start a location update. Only the network-access flag is checked here;
     * there is no strategy check, unlike the mark and query calls.
     */
    public void locate() {
        if (TLog.DBG) {
            TLog.e(TAG, "locate");
        }
        if (!NetworkUtil.enableNetworkAccess()) {
            Log.e(TAG, "canLocate is false");
            return;
        }

        if (mPhoneService != null) {
            mPhoneService.locate();
        } else {
            Log.e(TAG, "mPhoneService is null");
        }
    }

    /**
     * Must be called only after a successful initialize. mPhoneService and the LocationInfo it
     * returns are used directly. The city, latitude, longitude and address are copied into a
     * LocationInfo2.
     */
    public ILocationInfo getLatestLocationInfo() {
        if (TLog.DBG) {
            TLog.e(TAG, "getLatestLocationInfo");
        }

        LocateManager.LocationInfo info = mPhoneService.getLatestLocationInfo();
        return new LocationInfo2(info.city, info.latitude, info.longitude, info.addr);
    }

    /**
     * Returns the web view PhoneService creates, or null when there is no service; callers must
     * check for null before use.
     */
    public CTWebView createCTWebView(Activity activity, View view, int what, ICTWebViewListener viewListener, boolean shouldRecreate) {
        if (TLog.DBG) {
            TLog.e(TAG, "createCTWebView");
        }

        CTWebView ctWebView = null;

        if (mPhoneService != null) {
            ctWebView = mPhoneService.createCTWebView(activity, view, what, viewListener, shouldRecreate);
        } else {
            Log.e(TAG, "mPhoneService is null");
        }

        return ctWebView;
    }

    /**
     * Does not depend on initialize. It only wraps the url in a CTUrl.
     */
    public CTUrl createCTUrl(String url) {
        if (TLog.DBG) {
            TLog.e(TAG, "createCTUrl");
        }

        return new CTUrl(url);
    }

    /**
     * Hands the view back to PhoneService for teardown; without a service the call is only logged.
     */
    public void destroyCTWebView(CTWebView ctWebView) {
        if (TLog.DBG) {
            TLog.e(TAG, "destroyCTWebView");
        }

        if (mPhoneService != null) {
            mPhoneService.destroyCTWebView(ctWebView);
        } else {
            Log.e(TAG, "mPhoneService is null");
        }
    }

    /**
     * The assist is read through PhoneService's static getServiceAssist and cast to
     * PhoneServiceAssist. When none is registered, the callback is dropped without any log.
     */
    public void setJavascriptCallback(IJavascriptCallback cb) {
        PhoneServiceAssist psa = (PhoneServiceAssist)PhoneService.getServiceAssist();
        if (psa != null)
            psa.setJavascriptCallback(cb);
    }

    /**
     * Follows the same lookup and silent drop as setJavascriptCallback, for the navigation
     * callback.
     */
    public void setNavigateCallback(INavigateCallback cb) {
        PhoneServiceAssist psa = (PhoneServiceAssist)PhoneService.getServiceAssist();
        if (psa != null)
            psa.setNavigateCallback(cb);
    }

    /**
     * Writes the pair into LocalStorage when it is ready, then always broadcasts it, so the
     * broadcast goes out even if the local write was skipped. mContext must be set by initialize
     * first.
     */
    public void storageSetItem(String key, String value) {
        if (TLog.DBG) {
            TLog.e(TAG, "storageSetItem " + key + " " + value);
        }

        if (LocalStorage.isInitialized()) {
            LocalStorage.getInst().put(key, value);
        }

        if (TLog.DBG) {
            Log.e("fuck", "setKey " + key + " " + "isMultiProcess" + " " + PrefUtil.isMultiProcess());
        }
        // The extras tell receivers the value type ("string") and whether PrefUtil runs in
        // multiprocess mode. setPackage limits delivery to this app's own package.
        Intent intent = new Intent("ACTION_PREFERENCE");
        intent.putExtra("multiprocess", PrefUtil.isMultiProcess());
        intent.putExtra("type", "string");
        intent.putExtra("key", key);
        intent.putExtra("value", value);
        intent.setPackage(mContext.getPackageName());

        mContext.sendBroadcast(intent);
    }

    /**
     * Reads from LocalStorage, or returns "" when it is not ready. That "" cannot be told apart
     * from a stored empty string.
     */
    public String storageGetItem(String key) {
        if (TLog.DBG) {
            TLog.e(TAG, "storageGetItem " + key);
        }

        if (LocalStorage.isInitialized()) {
            return LocalStorage.getInst().get(key);
        } else {
            return "";
        }
    }

    /**
     * Forwards the behavior name and value to PhoneService. There are no network or strategy
     * checks, only the service null check.
     */
    @Override
    public void trackUserBehavior(String behavior, int value) {
        if (TLog.DBG) {
            TLog.e(TAG, "trackUserBehavior");
        }

        if (mPhoneService != null) {
            mPhoneService.trackUserBehavior(behavior, value);
        } else {
            Log.e(TAG, "mPhoneService is null");
        }
    }

    /**
     * Checks only the network-access flag, then forwards with null as
     * PhoneService.reportFaultySMS's fourth argument.
     */
    public void reportFaultySMS(String number, String iccId, String sms) {
        if (TLog.DBG) {
            TLog.e(TAG, "reportFaultySMS: " + number + " " + iccId + " " + sms);
        }
        if (!NetworkUtil.enableNetworkAccess()) {
            Log.e(TAG, "canOnlineReport is false");
            return;
        }

        if (mPhoneService != null) {
            mPhoneService.reportFaultySMS(number, iccId, sms, null);
        } else {
            Log.e(TAG, "mPhoneService is null");
        }
    }

    /**
     * Returns false unless number is non-null, at least one of numbers or content is non-null,
     * network access is on and the service exists. For example, number "x" with numbers and
     * content both null returns false before any network check. No canOnline strategy applies
     * here.
     */
    public boolean ugcSurveyResult(String number,String numbers,String content,boolean mark){
        if (TLog.DBG) {
            TLog.e(TAG, "ugcSurveyResult: " + numbers + " " + content);
        }
        boolean ret = false;
        if (number == null) {
            Log.e(TAG, "parameter is null");
            return ret;
        }
        if(content == null && numbers == null){
            Log.e(TAG, "parameter is null");
            return ret;
        }

        if (!NetworkUtil.enableNetworkAccess()) {
            Log.e(TAG, "canOnlineMark is false");
            return ret;
        }

        if (mPhoneService != null) {
            ret = mPhoneService.ugcSurveyResult(number,numbers,content,mark);
        } else {
            Log.e(TAG, "mPhoneService is null");
        }

        return ret;
    }

    /**
     * Removes a mark for number after the null and network-access checks. Unlike marking, no
     * CALLER_MARK_STRATEGY check is made.
     */
    public void unMarkCaller(String number) {
        if (TLog.DBG) {
            TLog.e(TAG, "unMarkCaller: " + number);
        }
        if (number == null) {
            Log.e(TAG, "parameter is null");
            return;
        }
        if (!NetworkUtil.enableNetworkAccess()) {
            Log.e(TAG, "canOnlineMark is false");
            return;
        }
        if (mPhoneService != null) {
            mPhoneService.unMarkCaller(number);
        } else {
            Log.e(TAG, "mPhoneService is null");
        }

    }

    /**
     * True between a successful initialize and deinitialize.
     */
    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * This overload and the list overload check only for a service. Neither the network-access
     * flag nor any strategy gates call-log uploads here, so PhoneService decides everything else.
     */
    public boolean uploadCalllog(String phoneServicePkgName,
            String number, String name, String location, String yellowPage,
            long when, long duration, long dataUsage, boolean isInPhone,
            boolean corrupted) {
        if (TLog.DBG) {
            TLog.e(TAG, "uploadCalllog: " + number);
        }
        if (mPhoneService == null) {
            Log.e(TAG, "mPhoneService is null");
            return false;
        }
        return mPhoneService.uploadCalllog(phoneServicePkgName, number, name, location,
                yellowPage, when, duration, dataUsage, isInPhone, corrupted);
    }

    /**
     * Forwards the whole list unchanged; a null or empty list is not rejected here.
     */
    public boolean uploadCalllog(List<ICallLogData> datas) {
        if (TLog.DBG) {
            TLog.e(TAG, "uploadCalllog in dexsdk");
        }
        if (mPhoneService == null) {
            Log.e(TAG, "mPhoneService is null");
            return false;
        }

        return mPhoneService.uploadCalllog(datas);
    }

    /**
     * Returns false for a null or empty list, when the background-task flag is off, or when
     * CONTACT_SEND_STRATEGY is closed. The strategy default of 0 means Wi-Fi only: with no stored
     * value on mobile data, canOnline returns false and no contacts are sent.
     */
    public boolean uploadContact(List<IContactData> datas) {
        if (TLog.DBG) {
            TLog.e(TAG, "uploadContact in dexsdk");
        }
        if (datas == null || datas.size() == 0) {
            Log.e(TAG, "parameter is null");
            return false;
        }
        // This gate uses isBackgroundTaskForceOpen, not enableNetworkAccess, so the general
        // network-access setting does not control contact upload.
        if (!NetworkUtil.isBackgroundTaskForceOpen()) {
            Log.e(TAG, "canUploadContact is false");
            return false;
        }
        if (!canOnline("CONTACT_SEND_STRATEGY", 0)) {
            Log.e(TAG, "canUploadContact strategy is false");
            return false;
        }
        if (mPhoneService == null) {
            Log.e(TAG, "mPhoneService is null");
            return false;
        }

        return mPhoneService.uploadContact(datas);
    }

    /**
     * Sends an activation with the fixed argument "new". Either network flag is enough: when
     * enableNetworkAccess is false but isBackgroundTaskForceOpen is true, the call still goes
     * ahead.
     */
    public void activate() {
        if (TLog.DBG) {
            TLog.e(TAG, "activate");
        }

        if (!NetworkUtil.enableNetworkAccess() && !NetworkUtil.isBackgroundTaskForceOpen()) {
            Log.e(TAG, "canActivate is false");
            return;
        }

        if (mPhoneService == null) {
            Log.e(TAG, "mPhoneService is null");
            return;
        }

        mPhoneService.activate("new");
    }

    /**
     * Returns a fixed build number parsed from a constant string on each call. The 14-digit value
     * fits in a long.
     */
    public long getDexBuildNumber() {
        return Long.parseLong("20160328113443");
    }

    /**
     * The four setKey overloads share one pattern: they log and ignore the write when PrefUtil is
     * not ready, and otherwise pass it to the matching PrefUtil.setKey type.
     */
    public void setKey(String key, String value) {
        if (!PrefUtil.isInitialized()) {
            Log.e(TAG, "PrefUtil has not been initialized");
            return;
        }

        PrefUtil.setKey(key, value);
    }

    public void setKey(String key, int value) {
        if (!PrefUtil.isInitialized()) {
            Log.e(TAG, "PrefUtil has not been initialized");
            return;
        }

        PrefUtil.setKey(key, value);
    }

    public void setKey(String key, long value) {
        if (!PrefUtil.isInitialized()) {
            Log.e(TAG, "PrefUtil has not been initialized");
            return;
        }

        PrefUtil.setKey(key, value);
    }

    public void setKey(String key, boolean value) {
        if (!PrefUtil.isInitialized()) {
            Log.e(TAG, "PrefUtil has not been initialized");
            return;
        }

        PrefUtil.setKey(key, value);
    }

    /**
     * Returns the CHANNEL_CODE that saveConfig stores from the first config containing
     * "channel_code". When none was stored, the fixed default string is returned.
     */
    public String getChannelCode() {
        return PrefUtil.getKeyString("CHANNEL_CODE", "OEM 000 000 000");
    }

    /**
     * Requires initialize, because mCustomizedTitles is created there. A missing or empty mapping
     * falls back to the category itself. For example, with "A"→"B" stored, "A" gives "B" and "C"
     * gives "C".
     */
    public String getCustomizedTitle(String category) {
        String title = mCustomizedTitles.get(category);
        if (!TextUtils.isEmpty(title)) {
            return title;
        } else {
            return category;
        }
    }

    /**
     * Both receivers are unregistered from the application context, the same context register
     * used. The fields are not cleared, so a second call reaches the catch blocks and does nothing
     * more.
     */
    public void unregisterPhoneServiceReceiver() {
        if (TLog.DBG) {
            TLog.e(TAG, "unregister Phoneservice Receiver");
        }
        if (mConnChangeReceiver != null) {
            try {
                mContext.getApplicationContext().unregisterReceiver(mConnChangeReceiver);
            } catch (Exception e) {
                // might be not registered
            }
        }
        if (mUDPListUpdateReceiver != null) {
            try {
                mContext.getApplicationContext().unregisterReceiver(mUDPListUpdateReceiver);
            } catch (Exception e) {
                // might be not registered
            }
        }
    }

    /**
     * Requires mContext from initialize. Each call creates new receiver instances and overwrites
     * the fields, so only the latest pair can be unregistered. RECEIVER_NOT_EXPORTED keeps
     * broadcasts from other apps from reaching them.
     */
    public void registerPhoneServiceReceiver() {
        Context app = mContext.getApplicationContext();
        mConnChangeReceiver = new ConnChangeReceiver();
        app.registerReceiver(mConnChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                Context.RECEIVER_NOT_EXPORTED);
        mUDPListUpdateReceiver = new UDPListUpdateReceiver();
        app.registerReceiver(mUDPListUpdateReceiver, new IntentFilter(UDPListUpdateReceiver.ACTION_UPDATE_UDPLIST),
                Context.RECEIVER_NOT_EXPORTED);
    }

    public void setAIDLCallback(IAIDLCallback cb) {
    }

    /**
     * The fallback comes from the default registered through setDefaultValue, or false when none
     * exists. The cast assumes the boolean overload was used for this key. Returns false when
     * PrefUtil is not ready.
     */
    public boolean getKeyBoolean(String key) {
        if (!PrefUtil.isInitialized()) {
            Log.e(TAG, "PrefUtil has not been initialized");
            return false;
        }
        Object value = PrefUtil.getDefaultValue(key);
        return PrefUtil.getKeyBoolean(key, value != null ? (Boolean)value : false);
    }

    /**
     * Returns -1 when PrefUtil is not ready, which is different from the fallback of 0 used when
     * it is ready but no default was registered. The cast requires an Integer default for this
     * key.
     */
    public int getKeyInt(String key) {
        if (!PrefUtil.isInitialized()) {
            Log.e(TAG, "PrefUtil has not been initialized");
            return -1;
        }
        Object obj = PrefUtil.getDefaultValue(key);
        return PrefUtil.getKeyInt(key, obj != null ? (Integer)obj : 0);
    }

    /**
     * Same pattern as getKeyInt: -1 when PrefUtil is not ready, otherwise the stored value with a
     * Long default, or 0.
     */
    public long getKeyLong(String key) {
        if (!PrefUtil.isInitialized()) {
            Log.e(TAG, "PrefUtil has not been initialized");
            return -1;
        }
        Object obj = PrefUtil.getDefaultValue(key);
        return PrefUtil.getKeyLong(key, obj != null ? (Long)obj : 0);
    }

    /**
     * Returns "" when PrefUtil is not ready. When PrefUtil is ready and no default is registered,
     * null is passed as the fallback, so the result can be null.
     */
    public String getKeyString(String key) {
        if (!PrefUtil.isInitialized()) {
            Log.e(TAG, "PrefUtil has not been initialized");
            return "";
        }
        Object obj = PrefUtil.getDefaultValue(key);
        return PrefUtil.getKeyString(key, obj != null ? (String)obj : null);
    }

    /**
     * The setDefaultValue overloads register the fallback that the getKey* methods use. Unlike
     * setKey, they return without logging when PrefUtil is not ready.
     */
    public void setDefaultValue(String key, boolean value) {
        if (!PrefUtil.isInitialized()) {
            return;
        }
        PrefUtil.setDefaultValue(key, value);
    }

    public void setDefaultValue(String key, int value) {
        if (!PrefUtil.isInitialized()) {
            return;
        }
        PrefUtil.setDefaultValue(key, value);
    }

    public void setDefaultValue(String key, long value) {
        if (!PrefUtil.isInitialized()) {
            return;
        }
        PrefUtil.setDefaultValue(key, value);
    }

    public void setDefaultValue(String key, String value) {
        if (!PrefUtil.isInitialized()) {
            return;
        }
        PrefUtil.setDefaultValue(key, value);
    }

    /**
     * Reads through com.daltedex.phoneservice.utils.PrefUtil, a different class from the imported
     * PrefUtil, with "" as the default.
     */
    public String getKeyCookie() {
        return com.daltedex.phoneservice.utils.PrefUtil.getKeyString("phone_service_cookie", "");
    }

    /**
     * Reads "location_param_gps" from that same phoneservice PrefUtil, with "" as the default.
     */
    public String getKeyGPS() {
        return com.daltedex.phoneservice.utils.PrefUtil.getKeyString("location_param_gps", "");
    }

    /**
     * Loads the optional plain config, preferring binFolderPath over assets, and applies it with
     * saveConfig. A missing file is ignored, and IO or JSON errors are printed but never reported
     * to initialize.
     */
    private void parseConfigFile(Context context, String binFolderPath) {
        InputStream is = null;
        ByteArrayOutputStream bos = null;

        try {
            // new File(parent, child) joins the folder and the name "config" itself, so
            // binFolderPath should be the directory, not the file.
            File file = new File(binFolderPath, CONFIG_FILENAME);
            if (file.exists()) {
                is = new FileInputStream(file);
            } else {
                is = null;
            }
            // An asset is used only when no file exists on disk. If that asset is also missing,
            // open throws FileNotFoundException, which the catch below ignores.
            if (is == null) {
                is = context.getAssets().open(CONFIG_FILENAME);
            }
            bos = new ByteArrayOutputStream();
            FileUtils.copyFile(is, bos);
            // The bytes are decoded with the platform default charset.
            String content = new String(bos.toByteArray());
            // saveConfig applies keys one at a time, so a JSONException partway through leaves the
            // earlier keys already stored.
            saveConfig(new JSONObject(content));
            if (TLog.DBG) {
                TLog.e("nick", "parseConfigFile success");
            }
        } catch (FileNotFoundException e) {
            // the config file is optional
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally, whichever path was taken; a close failure is
            // only printed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns true only when the gzip system config has been found, fully decompressed, parsed and
     * applied. Every exception is caught and results in false.
     */
    private boolean parseSystemConfigFile(Context context, String binFolderPath){
        boolean found = false;
        InputStream is = null;
        ByteArrayOutputStream bos = null;

        try {
            File file = new File(binFolderPath, SYSTEM_CONFIG_FILENAME);
            if (file.exists()) {
                is = new FileInputStream(file);
            } else {
                Log.e("nick", "system config not exist: " + binFolderPath);
                is = null;
            }

            // ENABLE_ASSETS is read before parseConfigFile runs in this initialize, so only a
            // value already stored in PrefUtil can enable the asset fallback. The "assets" key in
            // the current files takes effect on a later initialize.
            if (is == null
                    && PrefUtil.getKeyBoolean("ENABLE_ASSETS", false)) {
                is = context.getAssets().open(SYSTEM_CONFIG_FILENAME);
            }

            // the system config is gzip-compressed
            if (is != null) {
                is = new GZIPInputStream(is);
                // Wrapping the stream in GZIPInputStream means a plain, uncompressed file fails
                // with an IOException here and gives false.
                bos = new ByteArrayOutputStream();
                FileUtils.copyFile(is, bos);
                String content = new String(bos.toByteArray());
                // found is set only after saveConfig returns. If saveConfig throws partway, the
                // earlier keys remain stored but the method still reports false.
                saveConfig(new JSONObject(content));
                Log.e("nick", "parseSystemConfigFile success");
                found = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // This catch-all turns any other runtime failure into a false return as well, rather
            // than letting it reach initialize.
            e.printStackTrace();
        } finally {
            // is may now be the GZIPInputStream, and closing it also closes the underlying file or
            // asset stream.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // This line runs whatever the outcome, so the log always shows whether the system config
        // was applied.
        Log.e(TAG, "parse sysconfig: " + found);
        return found;
    }

    /**
     * Applies one parsed config. Each key is written only if present. Six keys are
     * first-write-only through PrefUtil.containsKey: channel_code, new_task, init_native,
     * init_yellowpage, init_sms and network_access. All other keys overwrite on every parse. A
     * value of the wrong JSON type throws JSONException, which stops the keys after it.
     */
    private void saveConfig(JSONObject config) throws JSONException {
        // These first-write-only keys keep any existing value. Once CHANNEL_CODE is stored, a
        // later config with a different channel_code leaves it unchanged.
        if (config.has("channel_code") 
                && !PrefUtil.containsKey("CHANNEL_CODE")) {
            PrefUtil.setKey("CHANNEL_CODE", config.getString("channel_code"));
        }
        if (config.has("new_task") 
                && !PrefUtil.containsKey("ENABLE_NEW_TASK")) {
            PrefUtil.setKey("ENABLE_NEW_TASK", config.getBoolean("new_task"));
        }
        if (config.has("init_native")
                && !PrefUtil.containsKey("INIT_NATIVE")) {
            PrefUtil.setKey("INIT_NATIVE", config.getBoolean("init_native"));
        }
        if (config.has("init_yellowpage")
                && !PrefUtil.containsKey("INIT_YELLOWPAGE")) {
            PrefUtil.setKey("INIT_YELLOWPAGE", config.getBoolean("init_yellowpage"));
        }
        if (config.has("init_sms")
                && !PrefUtil.containsKey("INIT_SMS")) {
            PrefUtil.setKey("INIT_SMS", config.getBoolean("init_sms"));
        }

        // From this point the keys overwrite unconditionally, so each initialize brings them back
        // into line with the files.
        if (config.has(CONFIG_DEBUG_LOG)) {
            PrefUtil.setKey("ENABLE_DEBUG_LOG", config.getBoolean(CONFIG_DEBUG_LOG));
        }
        if (config.has(CONFIG_DEBUG_LOG_ALL)) {
            PrefUtil.setKey("ENABLE_DEBUG_LOG_ALL", config.getBoolean(CONFIG_DEBUG_LOG_ALL));
        }
        if (config.has(CONFIG_DEBUG_SERVER)) {
            PrefUtil.setKey("ENABLE_DEBUG_SERVER", config.getBoolean(CONFIG_DEBUG_SERVER));
        }
        if (config.has(CONFIG_ONLINE_SERVER)) {
            PrefUtil.setKey("ENABLE_ONLINE_SERVER", config.getBoolean(CONFIG_ONLINE_SERVER));
        }
        if (config.has(CONFIG_DEBUG_QUIETDAYS)) {
            PrefUtil.setKey("ENABLE_DEBUG_QUIETDAYS", config.getBoolean(CONFIG_DEBUG_QUIETDAYS));
        }

        // Update switches are copied as booleans. The UDP list flag is stored under the lowercase
        // key "enable_udplist_update", unlike the others.
        if (config.has(CONFIG_PKGLIST_UPDATE)) {
            PrefUtil.setKey("ENABLE_PKGLIST_UPDATE", config.getBoolean(CONFIG_PKGLIST_UPDATE));
        }
        if (config.has(CONFIG_UDPLIST_UPDATE)) {
            PrefUtil.setKey("enable_udplist_update", config.getBoolean(CONFIG_UDPLIST_UPDATE));
        }
        if (config.has(CONFIG_CITYDATA_UPDATE)) {
            PrefUtil.setKey("ENABLE_CITYDATA_UPDATE", config.getBoolean(CONFIG_CITYDATA_UPDATE));
        }
        if (config.has(CONFIG_SMS_UPDATE)) {
            PrefUtil.setKey("ENABLE_SMS_UPDATE", config.getBoolean(CONFIG_SMS_UPDATE));
        }
        if (config.has(CONFIG_DEX_UPDATE)) {
            PrefUtil.setKey("ENABLE_DEX_UPDATE", config.getBoolean(CONFIG_DEX_UPDATE));
        }
        if (config.has(CONFIG_PHONE_ATTR_UPDATE)) {
            PrefUtil.setKey("ENABLE_PHONE_ATTR_UPDATE", config.getBoolean(CONFIG_PHONE_ATTR_UPDATE));
        }
        if (config.has(CONFIG_WEBPAGE_UPDATE)) {
            PrefUtil.setKey("ENABLE_WEBPAGE_UPDATE", config.getBoolean(CONFIG_WEBPAGE_UPDATE));
        }

        // Feature switches follow. getBoolean also accepts the strings "true" and "false", but any
        // other value throws.
        if (config.has(CONFIG_UMENG)) {
            PrefUtil.setKey("ENABLE_UMENG", config.getBoolean(CONFIG_UMENG));
        }
        if (config.has(CONFIG_UDP)) {
            PrefUtil.setKey("ENABLE_UDP", config.getBoolean(CONFIG_UDP));
        }
        if (config.has(CONFIG_SHARESDK)) {
            PrefUtil.setKey("ENABLE_SHARESDK", config.getBoolean(CONFIG_SHARESDK));
        }
        if (config.has(CONFIG_ASSETS)) {
            PrefUtil.setKey("ENABLE_ASSETS", config.getBoolean(CONFIG_ASSETS));
        }
        if (config.has(CONFIG_VISUAL_KEYBOARD)) {
            PrefUtil.setKey("ENABLE_VISUAL_KEYBOARD", config.getBoolean(CONFIG_VISUAL_KEYBOARD));
        }
        if (config.has(CONFIG_DUALSIM)) {
            PrefUtil.setKey("ENABLE_DUALSIM_ADAPTER", config.getBoolean(CONFIG_DUALSIM));
        }
        if (config.has(CONFIG_SYSTEM_DIALER_EVENT)) {
            PrefUtil.setKey("ENABLE_SYSTEM_DIALER_EVENT", config.getBoolean(CONFIG_SYSTEM_DIALER_EVENT));
        }
        if (config.has(CONFIG_SYSTEM_DIALER_OVERLAY)) {
            PrefUtil.setKey("ENABLE_SYSTEM_DIALER_OVERLAY", config.getBoolean(CONFIG_SYSTEM_DIALER_OVERLAY));
        }
        if (config.has(CONFIG_LOGO_DOWNLOAD)) {
            PrefUtil.setKey("ENABLE_LOGO_DOWNLOAD", config.getBoolean(CONFIG_LOGO_DOWNLOAD));
        }
        if (config.has(CONFIG_ACTIONBAR)) {
            PrefUtil.setKey("ENABLE_ACTIONBAR", config.getBoolean(CONFIG_ACTIONBAR));
        }
        if (config.has(CONFIG_ACTIONMENU)) {
            PrefUtil.setKey("ENABLE_ACTIONMENU", config.getBoolean(CONFIG_ACTIONMENU));
        }
        if (config.has(CONFIG_MULTIPROCESS)) {
            PrefUtil.setKey("ENABLE_MULTIPROCESS", config.getBoolean(CONFIG_MULTIPROCESS));
        }
        if (config.has(CONFIG_PRESENTATION)) {
            PrefUtil.setKey("ENABLE_PRESENTATION", config.getBoolean(CONFIG_PRESENTATION));
        }
        if (config.has(CONFIG_AES)) {
            PrefUtil.setKey("ENABLE_AES", config.getBoolean(CONFIG_AES));
        }
        if (config.has(CONFIG_CDN)) {
            PrefUtil.setKey("ENABLE_CDN", config.getBoolean(CONFIG_CDN));
        }
        if (config.has(CONFIG_HARDWARE_ACCELERATE)) {
            PrefUtil.setKey("ENABLE_HARDWARE_ACCELERATE", config.getBoolean(CONFIG_HARDWARE_ACCELERATE));
        }
        if (config.has(CONFIG_BAIDU_LOC)) {
            PrefUtil.setKey("ENABLE_BAIDU_LOC", config.getBoolean(CONFIG_BAIDU_LOC));
        }
        if (config.has(CONFIG_LOOP)) {
            PrefUtil.setKey("ENABLE_LOOP", config.getBoolean(CONFIG_LOOP));
        }
        if (config.has(CONFIG_DATA_SEND)) {
            PrefUtil.setKey("ENABLE_DATA_SEND", config.getBoolean(CONFIG_DATA_SEND));
        }
        if (config.has(CONFIG_CALLLOG_SEND)) {
            PrefUtil.setKey("ENABLE_CALLLOG_SEND", config.getBoolean(CONFIG_CALLLOG_SEND));
        }
        if (config.has(CONFIG_CONTACT_SEND)) {
            PrefUtil.setKey("ENABLE_CONTACT_SEND", config.getBoolean(CONFIG_CONTACT_SEND));
        }
        if (config.has(CONFIG_CALLERID_LRU)) {
            PrefUtil.setKey("ENABLE_CALLERID_LRU", config.getBoolean(CONFIG_CALLERID_LRU));
        }
        // Network access is first-write-only, like the channel code, so a value already stored in
        // PrefUtil takes priority over the file.
        if (config.has(CONFIG_NETWORK_ACCESS)
                && !PrefUtil.containsKey("ENABLE_NETWORK_ACCESS")) {
            PrefUtil.setKey("ENABLE_NETWORK_ACCESS", config.getBoolean(CONFIG_NETWORK_ACCESS));
        }
        if (config.has(CONFIG_NEED_COPY_WEBPAGE)) {
            PrefUtil.setKey("NEED_COPY_WEBPAGE", config.getBoolean(CONFIG_NEED_COPY_WEBPAGE));
        }
        if (config.has(CONFIG_NEED_MODIFY_WEBPAGE)) {
            PrefUtil.setKey("NEED_MODIFY_WEBPAGE", config.getBoolean(CONFIG_NEED_MODIFY_WEBPAGE));
        }
        // intervals are given in seconds and stored in milliseconds
        if (config.has(CONFIG_CHECK_INTERVAL)) {
            // The int is multiplied by a long literal, so the product is computed as a long. For
            // example, 86400 becomes 86400000, and 3000000 becomes 3000000000 without the int
            // overflow that int arithmetic would cause.
            PrefUtil.setKey("CHECK_INTERVAL", config.getInt(CONFIG_CHECK_INTERVAL) * 1000l);
        }
        if (config.has(CONFIG_PKGLIST_CHECK_INTERVAL)) {
            PrefUtil.setKey("PKGLIST_CHECK_INTERVAL", config.getInt(CONFIG_PKGLIST_CHECK_INTERVAL) * 1000l);
        }
        if (config.has(CONFIG_UDPLIST_CHECK_INTERVAL)) {
            PrefUtil.setKey("UDPLIST_CHECK_INTERVAL", config.getInt(CONFIG_UDPLIST_CHECK_INTERVAL) * 1000l);
        }
        if (config.has(CONFIG_CITYDATA_CHECK_INTERVAL)) {
            PrefUtil.setKey("CITYDATA_CHECK_INTERVAL", config.getInt(CONFIG_CITYDATA_CHECK_INTERVAL) * 1000l);
        }
        if (config.has(CONFIG_SMS_MODEL_CHECK_INTERVAL)) {
            PrefUtil.setKey("SMS_MODEL_CHECK_INTERVAL", config.getInt(CONFIG_SMS_MODEL_CHECK_INTERVAL) * 1000l);
        }
        if (config.has(CONFIG_DEX_CHECK_INTERVAL)) {
            PrefUtil.setKey("DEX_CHECK_INTERVAL", config.getInt(CONFIG_DEX_CHECK_INTERVAL) * 1000l);
        }
        if (config.has(CONFIG_PHONE_ATTR_CHECK_INTERVAL)) {
            PrefUtil.setKey("PHONE_ATTR_CHECK_INTERVAL", config.getInt(CONFIG_PHONE_ATTR_CHECK_INTERVAL) * 1000l);
        }
        // Strategy values are stored unchanged as ints; canOnline treats only 0 and 1 as allowing
        // network use.
        if (config.has(CONFIG_PKGLIST_CHECK_STRATEGY)) {
            PrefUtil.setKey("PKGLIST_CHECK_STRATEGY", config.getInt(CONFIG_PKGLIST_CHECK_STRATEGY));
        }
        if (config.has(CONFIG_UDPLIST_CHECK_STRATEGY)) {
            PrefUtil.setKey("UDPLIST_CHECK_STRATEGY", config.getInt(CONFIG_UDPLIST_CHECK_STRATEGY));
        }
        if (config.has(CONFIG_CITYDATA_CHECK_STRATEGY)) {
            PrefUtil.setKey("CITYDATA_CHECK_STRATEGY", config.getInt(CONFIG_CITYDATA_CHECK_STRATEGY));
        }
        if (config.has(CONFIG_SMS_MODEL_CHECK_STRATEGY)) {
            PrefUtil.setKey("SMS_MODEL_CHECK_STRATEGY", config.getInt(CONFIG_SMS_MODEL_CHECK_STRATEGY));
        }
        if (config.has(CONFIG_DEX_CHECK_STRATEGY)) {
            PrefUtil.setKey("DEX_CHECK_STRATEGY", config.getInt(CONFIG_DEX_CHECK_STRATEGY));
        }
        if (config.has(CONFIG_PHONE_ATTR_CHECK_STRATEGY)) {
            PrefUtil.setKey("PHONE_ATTR_CHECK_STRATEGY", config.getInt(CONFIG_PHONE_ATTR_CHECK_STRATEGY));
        }
        if (config.has(CONFIG_DATA_SEND_STRATEGY)) {
            PrefUtil.setKey("DATA_SEND_STRATEGY", config.getInt(CONFIG_DATA_SEND_STRATEGY));
        }
        // Version codes are stored under lowercase key names that match the config key names.
        if (config.has(CONFIG_DEX_VERSION_CODE)) {
            PrefUtil.setKey("dex_version_code", config.getInt(CONFIG_DEX_VERSION_CODE));
        }
        if (config.has(CONFIG_SMS_MODEL_VERSION_CODE)) {
            PrefUtil.setKey("sms_model_version_code", config.getInt(CONFIG_SMS_MODEL_VERSION_CODE));
        }
        if (config.has(CONFIG_SMS_FILTER_VERSION_CODE)) {
            PrefUtil.setKey("sms_filter_version_code", config.getInt(CONFIG_SMS_FILTER_VERSION_CODE));
        }
        if (config.has(CONFIG_PHONE_ATTR_VERSION_CODE)) {
            PrefUtil.setKey("phone_attr_version_code", config.getInt(CONFIG_PHONE_ATTR_VERSION_CODE));
        }
        if (config.has(CONFIG_YP_JSON_VERSION_CODE)) {
            PrefUtil.setKey("yp_json_version_code", config.getInt(CONFIG_YP_JSON_VERSION_CODE));
        }
        if (config.has(CONFIG_BAIDU_LOC_VERSION)) {
            PrefUtil.setKey("BAIDU_LOC_VERSION", config.getInt(CONFIG_BAIDU_LOC_VERSION));
        }
        // The test server host is stored as a string and its port as an int.
        if (config.has(CONFIG_TEST_SERVER)) {
            PrefUtil.setKey("TEST_SERVER", config.getString(CONFIG_TEST_SERVER));
        }
        if (config.has(CONFIG_TEST_SERVER_PORT)) {
            PrefUtil.setKey("TEST_SERVER_PORT", config.getInt(CONFIG_TEST_SERVER_PORT));
        }
        // The config key "webpage_name" is stored under the preference key "WEBPAGES_NAME".
        if (config.has(CONFIG_WEBPAGE_NAME)) {
            PrefUtil.setKey("WEBPAGES_NAME", config.getString(CONFIG_WEBPAGE_NAME));
        }

        // Country, OEM name and platform are stored as plain strings.
        if (config.has(CONFIG_COUNTRY_ISO)) {
            PrefUtil.setKey("COUNTRY_ISO", config.getString(CONFIG_COUNTRY_ISO));
        }
        if (config.has(CONFIG_OEM_NAME)) {
            PrefUtil.setKey("OEM_NAME", config.getString(CONFIG_OEM_NAME));
        }
        if (config.has(CONFIG_PLATFORM)) {
            PrefUtil.setKey("PLATFORM", config.getString(CONFIG_PLATFORM));
        }
        // More web-page and UI switches, all stored as booleans.
        if (config.has(CONFIG_FIRSTPAGE_HOMEUP)) {
            PrefUtil.setKey("ENABLE_FIRSTPAGE_HOMEUP", config.getBoolean(CONFIG_FIRSTPAGE_HOMEUP));
        }
        if (config.has(CONFIG_PERMISSION_QUERY)) {
            PrefUtil.setKey("ENABLE_PERMISSION_QUERY", config.getBoolean(CONFIG_PERMISSION_QUERY));
        }
        if (config.has(CONFIG_NETWORKACCESS_CHECK)) {
            PrefUtil.setKey("ENABLE_NETWORKACCESS_CHECK", config.getBoolean(CONFIG_NETWORKACCESS_CHECK));
        }
        if (config.has(CONFIG_WEBPAGE_ANIMATION)) {
            PrefUtil.setKey("ENABLE_WEBPAGE_ANIMATION", config.getBoolean(CONFIG_WEBPAGE_ANIMATION));
        }
        if (config.has(CONFIG_WEBPAGE_PROGRESS)) {
            PrefUtil.setKey("ENABLE_WEBPAGE_PROGRESS", config.getBoolean(CONFIG_WEBPAGE_PROGRESS));
        }
        if (config.has(CONFIG_WEBPAGE_BRAND)) {
            PrefUtil.setKey("ENABLE_WEBPAGE_BRAND", config.getBoolean(CONFIG_WEBPAGE_BRAND));
        }
        if (config.has(CONFIG_WEBPAGE_TIMER)) {
            PrefUtil.setKey("ENABLE_WEBPAGE_TIMER", config.getBoolean(CONFIG_WEBPAGE_TIMER));
        }
        if (config.has(CONFIG_WEBPAGE_LOCATION_CALLBACK)) {
            PrefUtil.setKey("ENABLE_WEBPAGE_LOCATION_CALLBACK", config.getBoolean(CONFIG_WEBPAGE_LOCATION_CALLBACK));
        }
        if (config.has(CONFIG_WEBPAGE_LOCATION_CALLBACK_RELOAD)) {
            PrefUtil.setKey("ENABLE_WEBPAGE_LOCATION_CALLBACK_RELOAD", config.getBoolean(CONFIG_WEBPAGE_LOCATION_CALLBACK_RELOAD));
        }
        if (config.has(CONFIG_SMS_YP)) {
            PrefUtil.setKey("ENABLE_SMS_YP", config.getBoolean(CONFIG_SMS_YP));
        }
        // This value goes into mWebConfig rather than PrefUtil; initialize later copies it into
        // LocalStorage.
        if (config.has(CONFIG_WEBPAGE_LISTSTYLE)) {
            String value = config.getString(CONFIG_WEBPAGE_LISTSTYLE);
            mWebConfig.put("webpage_liststyle", value);
        }
        // Each array element must contain both "old" and "new". A missing key throws
        // JSONException, which skips the remaining elements and every key after it while keeping
        // the mappings already added.
        if (config.has(CONFIG_CATEGORY_TITLES)) {
            JSONArray array = config.getJSONArray(CONFIG_CATEGORY_TITLES);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = array.getJSONObject(i);
                String oldTitle = object.getString("old");
                String newTitle = object.getString("new");
                mCustomizedTitles.put(oldTitle, newTitle);
            }
        }
    }

    /**
     * Returns true when network use is allowed for the feature. The strategy under key is read
     * with defValue as the fallback, and false is returned when PrefUtil is not ready. Any stored
     * value other than 0 or 1 gives false. For example, 2 gives false, and 0 gives true only when
     * NetworkUtil.isWifi is true.
     */
    private boolean canOnline(String key, int defValue) {
        if (!PrefUtil.isInitialized()) {
            Log.e(TAG, "PrefUtil has not been initialized");
            return false;
        }
        int strategy = PrefUtil.getKeyInt(key, defValue);
        if (TLog.DBG) {
            TLog.e(TAG, key + ": " + strategy);
        }

        // 0: only over wifi, 1: on any network
        if ((strategy == 0 && NetworkUtil.isWifi())
                || strategy == 1) {
            return true;
        } else {
            return false;
        }
    }
}
