/*
 * Acts as the process-wide entry point of a caller-ID and yellow-page SDK. One instance, built
 * through initialize, brings up the core loader, preferences, native engine, yellow-page data,
 * local web pages and assistant client in a fixed order, then exposes lookup, marking and
 * page-launching calls. Most public calls first check that the singleton exists. They then
 * optionally record the call through UmengDataCollect and UsageRecorder, driven by the
 * ENABLE_UMENG and ENABLE_DATA_SEND preferences, and hand the work to mDexLoader, CallerCacheUtil,
 * TEngine or WebSearchManager. Page launches build an Intent for CTWebSearchPageActivity, and
 * deinitialize tears the parts down in roughly reverse order before clearing the singleton.
 */
package com.daltedex.smartdialer_oem_module.sdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.daltedex.phoneassist.service.PhoneassistServiceReceiver;
import com.daltedex.phoneservice.CTUrl;
import com.daltedex.phoneservice.CTWebView;
import com.daltedex.phoneservice.ICTWebViewListener;
import com.daltedex.smartdialer.communication.ICoreLoader;
import com.daltedex.smartdialer.model.PhoneNumber;
import com.daltedex.smartdialer.model.PhoneNumberAttrEx;
import com.daltedex.smartdialer.model.TEngine;
import com.daltedex.smartdialer.model.provider.ISearchResult;
import com.daltedex.smartdialer.model.provider.YellowPageResult;
import com.daltedex.smartdialer.net.ConnectivityChangeReceiver;
import com.daltedex.smartdialer.net.android.DownloadReceiver;
import com.daltedex.smartdialer.phoneassist.ActionCallbackReceiver;
import com.daltedex.smartdialer.phoneassist.NotificationActionReceiver;
import com.daltedex.smartdialer.phoneassist.PackageActionReceiver;
import com.daltedex.smartdialer.phoneassist.PhoneassistClient;
import com.daltedex.smartdialer.update.AutoUpdateListener;
import com.daltedex.smartdialer.utils.CallStateReceiver;
import com.daltedex.smartdialer.utils.CheckVersionUtils;
import com.daltedex.smartdialer.utils.FileUtils;
import com.daltedex.smartdialer.utils.IntentUtil;
import com.daltedex.smartdialer.utils.NetworkUtil;
import com.daltedex.smartdialer.utils.PrefUtil;
import com.daltedex.smartdialer.utils.UmengDataCollect;
import com.daltedex.smartdialer.utils.debug.TLog;
import com.daltedex.smartdialer.utils.debug.TestAPI;
import com.daltedex.smartdialer.visualkeyboard.VisualKeyboardManager;
import com.daltedex.smartdialer.websearch.CTWebSearchPageActivity;
import com.daltedex.smartdialer.websearch.CTWebSearchPageService;
import com.daltedex.smartdialer.websearch.PermissionQueryDialog;
import com.daltedex.smartdialer.websearch.WebSearchUrlString;
import com.daltedex.smartdialer.yellowpage.YellowPageManager;
import com.daltedex.smartdialer_oem_module.sdk.element.CallerCacheUtil;
import com.daltedex.smartdialer_oem_module.sdk.element.CallerIdDetail;
import com.daltedex.smartdialer_oem_module.sdk.element.CallerIdDetailEx;
import com.daltedex.smartdialer_oem_module.sdk.element.CityCacheUtil;
import com.daltedex.smartdialer_oem_module.sdk.element.SearchResult;
import com.daltedex.smartdialer_oem_module.sdk.element.WebSearchResult;
import com.daltedex.smartdialer_oem_module.sdk.element.WebShopDetail;
import com.daltedex.systemdialer.SystemDialerEvent;
import com.daltedex.usage.AbsUsageAssist;
import com.daltedex.usage.UsageAlarmReceiver;
import com.daltedex.usage.UsageRecorder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class DalteDexPhoneService {

    private static final String TAG = "DalteDexPhoneService";

    public static final int REQUEST_CODE_RELOAD = 0xffff;

    /**
     * Scene codes for the scene argument of trackUserBehavior and of the four-argument launchUrl,
     * which pass the value to the loader unchanged.
     */
    public static final int SCENE_INOUT_CALL = 0;
    public static final int SCENE_CALL_LOG = 1;

    /**
     * Search modes for queryYellowPage, which maps them to the engine codes 2, 1 and 8; any
     * unlisted value is handled like SEARCH_TYPE_QWERTY and gets engine code 2.
     */
    public static final int SEARCH_TYPE_QWERTY = 0;
    public static final int SEARCH_TYPE_PHONEPAD = 1;
    public static final int SEARCH_TYPE_CATEGORY = 2;

    /**
     * Values written into the "type" extra of CTWebSearchPageActivity: launchYellowPageQuery sends
     * YELLOWPAGE_QUERY_ONLINE (3) and launchYellowPageDetail sends YELLOWPAGE_DETAIL_ONLINE (4).
     */
    public static final int YELLOWPAGE_ONLINE = 0;
    public static final int YELLOWPAGE_PURE_ONLINE = -1;
    public static final int YELLOWPAGE_QUERY_ONLINE = 3;
    public static final int YELLOWPAGE_DETAIL_ONLINE = 4;

    /**
     * These values equal the literal type 2 and subtypes 0, 1 and -1 that launchYellowPageCategory
     * writes for tag-based categories.
     */
    public static final int YELLOWPAGE_CATEGORY_NAVIGATE = 0;
    public static final int YELLOWPAGE_CATEGORY_DIANPING = 1;
    public static final int YELLOWPAGE_CATEGORY_ONLINE = 2;
    public static final int YELLOWPAGE_CATEGORY_RECENT = -1;

    /**
     * Category indices for launchYellowPageCategory. Each value indexes mCategoryTitleArray, which
     * holds 40 entries for indices 0 to 39. Values 0 to 19 also index mCategoryTagArray, and the
     * value picks whether the page opens by tag or by a built URL.
     */
    public static final int CATEGORY_TYPE_YINHANG = 0;
    public static final int CATEGORY_TYPE_DIANXIN = 1;
    public static final int CATEGORY_TYPE_DACHEDAIJIA = 2;
    public static final int CATEGORY_TYPE_JIUDIAN = 3;
    public static final int CATEGORY_TYPE_KUAIDI = 4;
    public static final int CATEGORY_TYPE_JIPIAO = 5;
    public static final int CATEGORY_TYPE_SHOUHOUFUWU = 6;
    public static final int CATEGORY_TYPE_BAOXIAN = 7;
    public static final int CATEGORY_TYPE_DIANSHANGKEFU = 8;
    public static final int CATEGORY_TYPE_GONGGONGFUWU = 9;
    public static final int CATEGORY_TYPE_PIAOWU = 10;
    public static final int CATEGORY_TYPE_PINPAIWAIMAI = 11;
    public static final int CATEGORY_TYPE_MEISHI = 12;
    public static final int CATEGORY_TYPE_JIUBAKAFEIGUAN = 13;
    public static final int CATEGORY_TYPE_YULE = 14;
    public static final int CATEGORY_TYPE_WENHUACHANGGUAN = 15;
    public static final int CATEGORY_TYPE_XIUXIAN = 16;
    public static final int CATEGORY_TYPE_KUAIDICHAXUN = 17;
    public static final int CATEGORY_TYPE_DIANHUACHONGZHI = 18;
    public static final int CATEGORY_TYPE_RECENT = 19;
    public static final int CATEGORY_TYPE_WEIZHANGCHAXUN = 20;
    public static final int CATEGORY_TYPE_WAIMAI = 21;
    public static final int CATEGORY_TYPE_DACHE = 22;
    public static final int CATEGORY_TYPE_4SDIAN = 23;
    public static final int CATEGORY_TYPE_DAOLUJIUYUAN = 24;
    public static final int CATEGORY_TYPE_TINGCHECHANG = 25;
    public static final int CATEGORY_TYPE_HUANLUNTAI = 26;
    public static final int CATEGORY_TYPE_DINGJIUDIAN = 27;
    public static final int CATEGORY_TYPE_HANGBANCHAXUN = 28;
    public static final int CATEGORY_TYPE_YOUHUIHUODONG = 29;
    public static final int CATEGORY_TYPE_ZUFANG = 30;
    public static final int CATEGORY_TYPE_ZHAOPIN = 31;
    public static final int CATEGORY_TYPE_JIAZHENG = 32;
    public static final int CATEGORY_TYPE_XICHE = 33;
    public static final int CATEGORY_TYPE_QBIDIANKA = 34;
    public static final int CATEGORY_TYPE_ERSHOUCHE = 35;
    public static final int CATEGORY_TYPE_JIKUAIDI = 36;
    public static final int CATEGORY_TYPE_CAIPIAO = 37;
    public static final int CATEGORY_TYPE_GUAHAO = 38;
    public static final int CATEGORY_TYPE_SHOUYOUCHONGZHI = 39;

    /**
     * Compared with the COUNTRY_ISO preference in the constructor to pick the city data set; any
     * value other than HK or TW, CN included, selects "china".
     */
    public static final String COUNTRY_ISO_CN = "CN";
    public static final String COUNTRY_ISO_HK = "HK";
    public static final String COUNTRY_ISO_TW = "TW";

    /**
     * Intent extra keys filled, in this order, from the first four entries of the strParams array
     * in the three-argument launchYellowPage.
     */
    public static final String EXTRA_MENU_INTENT_PACKAGE = "extra_menu_intent_package";
    public static final String EXTRA_MENU_INTENT_ITEM1 = "extra_menu_intent_item1";
    public static final String EXTRA_MENU_INTENT_ITEM2 = "extra_menu_intent_item2";
    public static final String EXTRA_MENU_INTENT_ITEM3 = "extra_menu_intent_item3";

    /**
     * Lookup strategies passed unchanged to CallerCacheUtil; the one-argument
     * queryCallerIdDetailEx uses CALLERID_QUERY_STRATEGY_DEFAULT.
     */
    public static final int CALLERID_QUERY_STRATEGY_DEFAULT = 0;
    public static final int CALLERID_QUERY_STRATEGY_ONLINE_ONLY = 1;
    public static final int CALLERID_QUERY_STRATEGY_OFFLINE_ONLY = 2;

    /**
     * Volatile so the double-checked locking in initialize works: a thread that reads a non-null
     * value without the lock also sees the fully built object. deinitialize sets it back to null.
     */
    private static volatile DalteDexPhoneService sInstance;
    /**
     * Set by onResume and cleared by deinitialize; it is also mirrored into the "core_pref" shared
     * preferences as HasOnResumed.
     */
    private static boolean sHasOnResumed;

    /**
     * Context given to initialize. Launch methods fall back to it when their own context argument
     * is null, and the managers built in the constructor receive it.
     */
    private Context mContext;
    private String mLibPath;
    private String mDataPath;
    private PhoneNumberAttrEx mPhoneNumberAttrEx;

    private ICoreLoader mDexLoader;
    private WebSearchManager mWebSearchManager;
    private CityDataDownloader mCityDataDownloader;
    private CityDataManager mCityDataManager;
    private SettingsManager mSettingsManager;
    private VisualKeyboardManager mVisualKeyboardManager;

    private ActionCallbackReceiver mActionCallbackReceiver;
    private AlarmManager mAlarmManager;
    private ConnectivityChangeReceiver mConnectivityChangeReceiver;
    private DownloadReceiver mDownloadReceiver;
    private PackageActionReceiver mPackageActionReceiver;
    private PendingIntent mPendingIntent;
    private PhoneassistServiceReceiver mPhoneassistServiceReceiver;
    private NotificationActionReceiver mNotificationActionReceiver;
    private CallStateReceiver mCallStateReceiver;
    private AutoUpdateListener mAutoUpdateListener;
    private UsageAlarmReceiver mUsageAlarmReceiver;
    private Handler mHandler;

    /**
     * Tags sent in the "tag" extra for tag-based categories. There are 20 entries matching
     * category indices 0 to 19, and launchYellowPageCategory reads this array only in branches
     * whose category is within that range.
     */
    private String[] mCategoryTagArray = {
            "银行", "电信", "打车代驾", "酒店", "快递", "机票", "售后服务", "保险",
            "电商客服", "公共服务", "票务", "品牌外卖", "美食", "酒吧咖啡馆", "娱乐",
            "文化场馆", "休闲", "查快递", "充话费", "最近"
    };

    /**
     * Display titles indexed by the CATEGORY_TYPE_* value, 40 entries for indices 0 to 39.
     * launchYellowPageCategory runs the entry through mDexLoader.getCustomizedTitle before using
     * it as the page title, so a category outside 0 to 39 fails at that index.
     */
    private String[] mCategoryTitleArray = {
            "银行", "通讯运营商", "打车代驾", "酒店", "快递", "机票", "品牌售后", "保险",
            "电商客服", "公共服务", "票务", "品牌外卖", "美食", "酒吧咖啡馆", "娱乐",
            "文化场馆", "休闲", "查快递", "充话费", "最近", "查违章", "精品外卖", "快的打车",
            "4S店", "道路救援", "停车场", "查找轮胎", "订酒店", "航班查询", "优惠活动",
            "58同城 - 租房", "58同城 - 找工作", "家政", "洗车", "Q币点卡", "来自 赶集-二手车",
            "寄快递", "500彩票网(触屏版)_彩票合买-体育彩票-足彩彩票-手机买彩票", "预约挂号", "手游充值"
    };

    /**
     * Schedules the repeating auto-update broadcast; addCheckUpdate posts it five seconds after
     * construction when ENABLE_LOOP is set.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // CHECK_INTERVAL is used directly as the AlarmManager repeat interval, which is in
            // milliseconds.
            long duration = PrefUtil.getKeyLong("CHECK_INTERVAL");
            // autoupdate
            mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent("com.daltedex.smartdialer_oem_module.AUTO_UPDATE");
            // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent identity every
            // time, which is what lets removeCheckUpdate cancel the alarm with mPendingIntent.
            mPendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // An RTC alarm does not wake the device. The first delivery is due at once, and the
            // inexact variant lets the system batch it with other alarms.
            mAlarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), duration, mPendingIntent);
        }
    };

    /**
     * The init steps run in a fixed order because each later step relies on an earlier one.
     * initDex produces mDexLoader, which PrefUtil.initialize needs, and every following step reads
     * PrefUtil flags. initYellowPage hands the engine from initNative to YellowPageManager. An
     * exception from initDex or initNative aborts construction, and initialize then leaves the
     * singleton null.
     */
    private DalteDexPhoneService(Context context, String libPath, String datPath) throws Exception {
        Log.e(TAG, "creator");

        mContext = context;
        mLibPath = libPath;
        mDataPath = datPath;

        long tempTime1 = System.currentTimeMillis();

        // Must run first: it sets mDexLoader, and initMainTools and initTools both pass it on.
        initDex();

        long tempTime2 = System.currentTimeMillis();
        Log.e("time", "dex time: " + (tempTime2 - tempTime1));

        tempTime1 = tempTime2;

        // After this call PrefUtil can answer the getKey* calls that every later step makes.
        initMainTools();

        tempTime2 = System.currentTimeMillis();
        if (TLog.DBG) {
            Log.e("time", "main tool time: " + (tempTime2 - tempTime1));
        }

        tempTime1 = tempTime2;

        // Throws when INIT_NATIVE is set but TEngine fails to start, ending construction here.
        initNative();

        tempTime2 = System.currentTimeMillis();
        if (TLog.DBG) {
            Log.e("time", "native time: " + (tempTime2 - tempTime1));
        }
        tempTime1 = tempTime2;

        initTools();

        tempTime2 = System.currentTimeMillis();
        if (TLog.DBG) {
            Log.e("time", "tool time: " + (tempTime2 - tempTime1));
        }
        tempTime1 = tempTime2;

        // Comes after initNative because it passes TEngine.getInst() to YellowPageManager.
        initYellowPage();

        tempTime2 = System.currentTimeMillis();
        if (TLog.DBG) {
            Log.e("time", "yellowpage time: " + (tempTime2 - tempTime1));
        }

        tempTime1 = tempTime2;

        initWebPage();

        tempTime2 = System.currentTimeMillis();
        if (TLog.DBG) {
            Log.e("time", "web time: " + (tempTime2 - tempTime1));
        }
        tempTime1 = tempTime2;

        initNoah();

        tempTime2 = System.currentTimeMillis();
        if (TLog.DBG) {
            Log.e("time", "noah time: " + (tempTime2 - tempTime1));
        }
        tempTime1 = tempTime2;

        // Managers are created only after all init steps, so SettingsManager receives the loaded
        // mDexLoader.
        mWebSearchManager = new WebSearchManager();
        mCityDataDownloader = new CityDataDownloader(mContext, mDataPath);
        mCityDataManager = new CityDataManager(mContext);
        mSettingsManager = new SettingsManager(mContext, mDexLoader, mDataPath);
        mPhoneNumberAttrEx = new PhoneNumberAttrEx(mContext, mDataPath);
        // The keyboard manager exists only if ENABLE_VISUAL_KEYBOARD is true at construction; the
        // keyboard methods below return null or false when it is absent.
        if (PrefUtil.getKeyBoolean("ENABLE_VISUAL_KEYBOARD")) {
            mVisualKeyboardManager = new VisualKeyboardManager(mContext, mDataPath);
        }
        // Maps the stored country code to a city set: HK gives "hongkong", TW gives "taiwan", and
        // every other value gives "china".
        String countryISO = PrefUtil.getKeyString("COUNTRY_ISO");
        if (countryISO.equals(COUNTRY_ISO_HK)) {
            mCityDataManager.setupCurrentCity("hongkong");
        } else if (countryISO.equals(COUNTRY_ISO_TW)) {
            mCityDataManager.setupCurrentCity("taiwan");
        } else {
            mCityDataManager.setupCurrentCity("china");
        }

        registerReceiver();

        // The update alarm is set up only when ENABLE_LOOP is on; otherwise mHandler and
        // mAlarmManager stay null, and removeCheckUpdate checks for that.
        if (PrefUtil.getKeyBoolean("ENABLE_LOOP")) {
            addCheckUpdate();
        }

        // With ENABLE_MULTIPROCESS the web search page service is started here, and deinitialize
        // stops it under the same flag.
        if (PrefUtil.getKeyBoolean("ENABLE_MULTIPROCESS")) {
            CTWebSearchPageService.startWebviewService(mContext, mDataPath);
        }

        // Broadcasts the data path with Type "Assert" on the update_udplist action so a receiver
        // can refresh its list from this directory.
        Intent updateUDP = new Intent();
        updateUDP.setAction("com.daltedex.phoneservice.update_udplist");
        updateUDP.putExtra("DataPath", mDataPath);
        updateUDP.putExtra("Type", "Assert");
        mContext.sendBroadcast(updateUDP);

        tempTime2 = System.currentTimeMillis();
        if (TLog.DBG) {
            Log.e("time", "other time: " + (tempTime2 - tempTime1));
        }
    }

    /**
     * Creates the Handler on the main looper of mContext so mRunnable runs on the main thread 5000
     * ms later; removeCheckUpdate removes the post if it has not run yet.
     */
    private void addCheckUpdate() {
        mHandler = new Handler(mContext.getMainLooper());
        mHandler.postDelayed(mRunnable, 5000);
    }

    /**
     * Each deinit helper checks its component's isInitialized first, so it does nothing when that
     * part was never started or its init was skipped by a flag.
     */
    private void deinitDex() {
        if (CorePackageManager.isInitialized()) {
            CorePackageManager.getInstance().deinit();
        }
    }

    private void deinitNative() {
        if (TEngine.isInitialized()) {
            TEngine.getInst().deinit();
        }
    }

    /**
     * Tells the assistant client that the host app has closed before stopping it, the reverse of
     * initNoah's startWork.
     */
    private void deinitNoah() {
        if (PhoneassistClient.isInitialized()) {
            PhoneassistClient.getInstance().hostAppClosed();
            PhoneassistClient.getInstance().stopWork();
        }
    }

    /**
     * PrefUtil is deinitialized here, and deinitialize calls this last because every earlier
     * teardown step still reads PrefUtil flags.
     */
    private void deinitTools() {
        CallerCacheUtil.deinitialize();
        CityCacheUtil.deinitialize();
        UsageRecorder.deinitialize();
        PrefUtil.deinitialize();
        NetworkUtil.deinitialize();
        IntentUtil.deinitialize();
    }

    private void deinitYellowPage() {
        if (YellowPageManager.isInitialized()) {
            YellowPageManager.getInstance().deinit();
        }
    }

    /**
     * Fetches the current version text of one page from the server and returns it, or null when
     * the status is not 200, the entity is missing or an I/O error occurs. The request blocks the
     * calling thread for its full length. With ENABLE_DEBUG_SERVER the host and port come from
     * TEST_SERVER and TEST_SERVER_PORT.
     */
    private String fetchYouhuiVersion() {
        String youhuiVersion = null;
        StringBuffer url = new StringBuffer();
        if (PrefUtil.getKeyBoolean("ENABLE_DEBUG_SERVER")) {
            url.append("http://");
            url.append(PrefUtil.getKeyString("TEST_SERVER"));
            url.append(":");
            url.append(PrefUtil.getKeyInt("TEST_SERVER_PORT"));
        } else {
            url.append("http://search.oem.service.example");
        }
        url.append("/yellowpage/version_page?");
        url.append("page=zte_youhui");

        if (TLog.DBG) {
            TLog.e(TAG, "url: " + url.toString());
        }

        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url.toString());
        InputStream is = null;
        BufferedReader br = null;
        try {
            HttpResponse response = httpClient.execute(httpGet);
            // Any status other than 200 leaves youhuiVersion null, which hasNewDiscountAcitivity
            // treats as version 0.
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    is = entity.getContent();
                    br = new BufferedReader(new InputStreamReader(is));
                    String readLine;
                    StringBuffer responseBuffer = new StringBuffer();
                    // Lines are joined with no separator, so a body of "1" and "2" on two lines
                    // gives "12".
                    while (((readLine = br.readLine()) != null)) {
                        responseBuffer.append(readLine);
                    }
                    if (TLog.DBG) {
                        TLog.e(TAG, "get update info from server response is %s", responseBuffer.toString());
                    }
                    youhuiVersion = responseBuffer.toString();
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Shutting down the connection manager releases this one-shot client's connections
            // whether or not the request succeeded.
            httpClient.getConnectionManager().shutdown();
        }
        return youhuiVersion;
    }

    /**
     * Parses a fixed numeric literal, so the returned value is the same every time.
     */
    public static long getBuildNumber() {
        return Long.parseLong("20160328113443");
    }

    /**
     * Returns -1 when the core package manager is not initialized, for example before initialize
     * or after deinitialize.
     */
    public static long getDexBuildNumber() {
        if (CorePackageManager.isInitialized()) {
            return CorePackageManager.getDexLoader().getDexBuildNumber();
        }
        return -1;
    }

    public static DalteDexPhoneService getInstance() {
        return sInstance;
    }

    /**
     * Returns -1 when the native engine is not running, which includes a run with INIT_NATIVE off.
     */
    public static int getSoBuildNumber() {
        if (TEngine.isInitialized()) {
            return TEngine.nativeGetBuildNumber();
        }
        return -1;
    }

    /**
     * True if any character falls in the CJK unified ideograph range U+4E00 to U+9FA5; find()
     * stops at the first match. queryYellowPage uses it to decide whether to strip spaces and
     * lowercase.
     */
    private boolean hasChinese(String content) {
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher m = p.matcher(content);
        return m.find();
    }

    /**
     * Initializes the core package manager for the data path, then loads it to get the loader that
     * most calls in this class delegate to.
     */
    private void initDex() throws Exception {
        CorePackageManager.init(mContext, mDataPath);
        mDexLoader = CorePackageManager.getInstance().load();

    }

    /**
     * UsageAssist reads PrefUtil only when its methods run, so registering it before
     * PrefUtil.initialize is fine as long as nothing uses it in between.
     */
    private void initMainTools() {
        UsageRecorder.initialize(new UsageAssist());
        PrefUtil.initialize(mDexLoader);
    }

    /**
     * Only runs when INIT_NATIVE is set. A false return from TEngine.init is turned into an
     * exception so the constructor aborts instead of continuing without an engine. The engine then
     * gets fixed SIM and network operator codes and a non-roaming state.
     */
    private void initNative() throws Exception {
        if (PrefUtil.getKeyBoolean("INIT_NATIVE")) {
            if (!TEngine.init(mContext, mLibPath, mDataPath)) {
                throw new Exception();
            }
            TEngine.getInst().setSIMOperator("46000");
            TEngine.getInst().setNetworkOperator("46000");
            TEngine.getInst().setRoamingStatus(false);
        }
    }

    /**
     * The first_enter_assistant flag records the current time in first_time_enter_assistant once
     * and then clears itself, so later starts keep the first timestamp. The assistant client
     * starts only when ENABLE_NETWORK_ACCESS is on and its init succeeded.
     */
    private void initNoah() {
        if (PrefUtil.getKeyBoolean("first_enter_assistant")) {
            PrefUtil.setKey("first_time_enter_assistant", System.currentTimeMillis());
            PrefUtil.setKey("first_enter_assistant", false);
        }

        if (PrefUtil.getKeyBoolean("ENABLE_NETWORK_ACCESS")) {
            PhoneassistClient.init(mContext, mDataPath);
            if (PhoneassistClient.isInitialized()) {
                PhoneassistClient.getInstance().startWork();
            }
        }
    }

    /**
     * The Umeng session opened here with the channel code is closed by UmengDataCollect.onPause in
     * deinitialize when ENABLE_UMENG is set there.
     */
    private void initTools() {
        NetworkUtil.initialize(mContext);
        IntentUtil.initialize(mContext);
        UmengDataCollect.onResume(mContext, PrefUtil.getKeyString("CHANNEL_CODE"));
        CallerCacheUtil.initialize(mContext, mDataPath, mDexLoader);
        CityCacheUtil.initialize(mContext, mDataPath);
    }

    /**
     * Optionally replaces the local web pages from a staged copy, then optionally patches their
     * viewport tag in the background.
     */
    private void initWebPage() {
        if (PrefUtil.getKeyBoolean("NEED_REPLACE_WEBPAGE")) {
            // The source is the webpages_online folder under NEED_REPLACE_WEBPAGE_PATH, copied
            // onto the same folder name under mDataPath.
            String sourceDir = PrefUtil.getKeyString("NEED_REPLACE_WEBPAGE_PATH") + File.separator + "webpages_online";
            String destDir = mDataPath + File.separator + "webpages_online";
            if (TLog.DBG) {
                TLog.e("nick", "copy webpage: " + sourceDir + " " + destDir);
            }
            boolean result = FileUtils.copyFileDir(sourceDir, destDir);
            // The flag is stored as the inverse of the copy result, so a failed copy is tried
            // again at the next start, and the staged folder is deleted only after a successful
            // copy.
            PrefUtil.setKey("NEED_REPLACE_WEBPAGE", !result);
            if (result) {
                FileUtils.deleteDir(new File(sourceDir));
            }
        }

        if (TLog.DBG) {
            TLog.e("nick", "Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT);
        }

        // Patching only runs on KitKat or later and only while NEED_MODIFY_WEBPAGE is set. It runs
        // on a new thread, so the constructor returns before the pages are rewritten.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && PrefUtil.getKeyBoolean("NEED_MODIFY_WEBPAGE")) {
            Thread thread = new Thread() {

                @Override
                public void run() {
                    if (TLog.DBG) {
                        TLog.e("nick", "start modify webpage");
                    }
                    long tempTime1 = System.currentTimeMillis();
                    // The non-short-circuit &= still calls modifyWebPage for all four pages even
                    // after one fails. The flag stays set if any page failed, so all four are
                    // patched again at the next start.
                    boolean result = true;
                    result &= modifyWebPage("index.html");
                    result &= modifyWebPage("indexCity.html");
                    result &= modifyWebPage("search.html");
                    result &= modifyWebPage("navigate.html");
                    PrefUtil.setKey("NEED_MODIFY_WEBPAGE", !result);
                    long tempTime2 = System.currentTimeMillis();
                    if (TLog.DBG) {
                        TLog.e("nick", "end modify webpage: " + (tempTime2 - tempTime1));
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Runs only with INIT_YELLOWPAGE. If YellowPageManager does not come up, construction carries
     * on without it; otherwise the manager gets TEngine's instance as its search engine and loads
     * every city.
     */
    private void initYellowPage() {
        if (PrefUtil.getKeyBoolean("INIT_YELLOWPAGE")) {
            YellowPageManager.init(mContext, mDataPath);
            if (!YellowPageManager.isInitialized()) {
                Log.e(TAG, "YellowPageManager not initialized");
                return;
            }
            YellowPageManager.getInstance().setYPEngine(TEngine.getInst());
            YellowPageManager.getInstance().initAllCities();
        }
    }

    /**
     * Same as the three-argument form with a null library path.
     */
    public static DalteDexPhoneService initialize(Context context, String dataPath) {
        return initialize(context, null, dataPath);
    }

    /**
     * Creates the singleton on the first call with double-checked locking. A later call returns
     * the existing instance and ignores its new arguments. If construction throws, the exception
     * is logged, null is returned and the next call tries again.
     */
    public static DalteDexPhoneService initialize(Context context, String libPath, String datPath) {
        Log.e(TAG, "initialize lib:" + libPath + " data:" + datPath);
        if (sInstance == null) {
            synchronized (DalteDexPhoneService.class) {
                if (sInstance == null) {
                    try {
                        sInstance = new DalteDexPhoneService(context, libPath, datPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Resets the field so isInitialized stays false after a failed
                        // construction.
                        sInstance = null;
                    }
                }
            }
        }
        return sInstance;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    /**
     * Delegates to CTWebSearchPageService and does not need the singleton.
     */
    public static boolean isWebpageProcess(Context context) {
        return CTWebSearchPageService.isWebpageProcess(context);
    }

    /**
     * Rewrites one page under webpages_online by copying it line by line into a tmp_ file, then
     * deleting the original and renaming the copy over it. Each line is written back with a "\n"
     * ending, so the rewritten file ends with a newline. Returns false when reading or writing
     * throws, for example if the page is missing.
     */
    private boolean modifyWebPage(String fileName) {
        File fileSrc = new File(mDataPath + File.separator + "webpages_online", fileName);
        File fileDst = new File(mDataPath + File.separator + "webpages_online", "tmp_" + fileName);
        BufferedReader br = null;
        BufferedWriter bw = null;
        try {
            br = new BufferedReader(new FileReader(fileSrc));
            bw = new BufferedWriter(new FileWriter(fileDst));
            String line;
            while (((line = br.readLine()) != null)) {
                // A line that contains the exact viewport tag is replaced as a whole by the tag
                // with initial-scale added, so any other text on that line is dropped; lines with
                // different spacing or attribute order are left alone.
                if (line.contains("<meta name=\"viewport\" content=\"target-densitydpi=high-dpi, user-scalable=0, width=device-width\"/>")) {
                    line = "<meta name=\"viewport\" content=\"target-densitydpi=high-dpi,initial-scale=.66667, user-scalable=0, width=device-width\"/>";
                }
                bw.write(line);
                bw.write("\n");
            }
            bw.flush();
            // The original is removed before the rename because the copy takes its name.
            fileSrc.delete();
            fileDst.renameTo(fileSrc);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Static, so it works before or without initialize. It sets the flag and writes HasOnResumed
     * into the "core_pref" preferences. When ENABLE_SYSTEM_DIALER_OVERLAY is set in that file, it
     * also signals that the system dialer was touched.
     */
    public static void onResume(Context context) {
        Log.e(TAG, "onResume");
        sHasOnResumed = true;
        // MODE_MULTI_PROCESS makes other processes that read the same file reload it, and apply()
        // writes the value asynchronously.
        SharedPreferences sp = context.getSharedPreferences("core_pref", Context.MODE_MULTI_PROCESS);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("HasOnResumed", sHasOnResumed);
            editor.apply();
            if (sp.getBoolean("ENABLE_SYSTEM_DIALER_OVERLAY", false)) {
                SystemDialerEvent.onSystemDialerTouched(context);
            }
        }
    }

    /**
     * Searches the native yellow-page engine and wraps each hit in a SearchResult. It returns null
     * when the SDK is not initialized, the query is null or empty, phone-pad input is rejected,
     * TEngine is not running or the engine returns null. Otherwise it returns a list that can be
     * empty.
     */
    private List<SearchResult> queryYellowPage(String query, int searchType, String category) {
        if (TLog.DBG) {
            TLog.e(TAG, "queryYellowPage: " + query + " " + searchType);
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        // search type as the engine expects it
        int engineSearchType = 2;
        switch (searchType) {
            case SEARCH_TYPE_PHONEPAD:
                engineSearchType = 1;
                break;
            case SEARCH_TYPE_CATEGORY:
                engineSearchType = 8;
                break;
            default:
                break;
        }

        // Usage events are recorded before the query is checked, so empty or rejected queries are
        // still logged.
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("query", query);
            map.put("type", String.valueOf(searchType));
            UmengDataCollect.onEvent(mContext, "ACTION_SEARCH_YELLOWPAGE", map);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("query", query);
            map.put("type", String.valueOf(searchType));
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_SEARCH_YELLOWPAGE", map);
        }
        if (query == null || query.length() == 0) {
            return null;
        }

        // Input with no CJK character is made case- and space-insensitive: "Pizza Hut" becomes
        // "pizzahut". Input with such a character is left unchanged.
        if (!hasChinese(query)) {
            query = query.replace(" ", "").toLowerCase();
        }

        // Phone-pad input must be all digits, and the bare string "400" is refused. For example,
        // "4008" passes, while "40a" and "400" both return null.
        if (engineSearchType == 1) {
            if (query.equals("400")) {
                return null;
            }
            int queryLength = query.length();
            boolean ret = true;
            for (int i = 0; i < queryLength; i++) {
                int value = query.charAt(i);
                if (!Character.isDigit(value)) {
                    ret = false;
                    break;
                }
            }
            if (!ret) {
                return null;
            }
        }

        List<ISearchResult> engineResult = null;

        // Without a running TEngine, engineResult stays null and the method returns null.
        if (TEngine.isInitialized()) {
            int categoryInt = -1;
            if (!TextUtils.isEmpty(category)) {
                int startPos = 0;
                // A non-empty category must be decimal text, or Integer.valueOf throws
                // NumberFormatException. With startPos 0 the parsed value is passed unchanged, and
                // -1 stands for no category.
                categoryInt = Integer.valueOf(category).intValue() - startPos;
            }
            engineResult = TEngine.getInst().queryYellowPage(query, engineSearchType, categoryInt);
        }

        if (engineResult == null) {
            return null;
        }

        List<SearchResult> searchResultList = new ArrayList<SearchResult>();

        for (ISearchResult engineResultIndex : engineResult) {
            if (engineResultIndex == null) {
                continue;
            }
            String alt = engineResultIndex.getAlt();
            // In phone-pad mode a hit with no alt text is dropped; other modes keep it.
            if (searchType == SEARCH_TYPE_PHONEPAD && (alt == null || TextUtils.isEmpty(alt))) {
                continue;
            }
            // Assumes every non-null engine hit is a YellowPageResult; any other ISearchResult
            // type would fail this cast with ClassCastException.
            YellowPageResult aliResult = (YellowPageResult) engineResultIndex;
            searchResultList.add(new SearchResult(aliResult));
        }

        return searchResultList;
    }

    private void registerReceiver() {
    }

    /**
     * Both parts are null-checked because they only exist after addCheckUpdate ran and, for the
     * alarm, after mRunnable ran. The alarm is cancelled and the delayed post removed if it has
     * not fired yet.
     */
    private void removeCheckUpdate() {
        if (mAlarmManager != null) {
            mAlarmManager.cancel(mPendingIntent);
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    private void unregisterReceiver() {
    }

    /**
     * Follows the pattern most public calls share. It returns null before initialize, records an
     * event through Umeng when ENABLE_UMENG is set and through UsageRecorder when ENABLE_DATA_SEND
     * is set, and then delegates to mDexLoader. It also returns null if the loader is missing.
     */
    public CTUrl createCTUrl(String url) {
        if (TLog.DBG) {
            Log.e(TAG, "createCTUrl");
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("url", url);
            UmengDataCollect.onEvent(mContext, "ACTION_CREATE_URL", map);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("url", url);
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_CREATE_URL", map);
        }
        if (mDexLoader != null) {
            return mDexLoader.createCTUrl(url);
        } else {
            Log.e(TAG, "mDexLoader is null");
        }
        return null;
    }

    /**
     * Returns null when the SDK is not initialized, when activity is null or while
     * NEED_COPY_WEBPAGE is still set. The webview comes from the loader with a final true
     * argument.
     */
    public CTWebView createCTWebViewForTab(Activity activity, View rootView, int index, ICTWebViewListener listener) {
        if (TLog.DBG) {
            Log.e(TAG, "createCTWebViewForTab");
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        if (activity == null) {
            Log.e(TAG, "wrong param");
            return null;
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            UmengDataCollect.onEvent(mContext, "ACTION_CREATE_WEBVIEW_FOR_TAB");
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_CREATE_WEBVIEW_FOR_TAB", new HashMap<String, Object>());
        }
        if (PrefUtil.getKeyBoolean("NEED_COPY_WEBPAGE")) {
            Log.e(TAG, "webpage not copyed");
            return null;
        }
        CTWebView webview = null;
        if (mDexLoader != null) {
            webview = mDexLoader.createCTWebView(activity, rootView, index, listener, true);
        } else {
            Log.e(TAG, "mDexLoader is null");
        }
        // With network access off and permission queries on, the permission dialog is shown for
        // the cloud home page, but the webview is still returned.
        if (!PrefUtil.getKeyBoolean("ENABLE_NETWORK_ACCESS")) {
            if (PrefUtil.getKeyBoolean("ENABLE_PERMISSION_QUERY")) {
                PermissionQueryDialog.startNetQuery(activity, WebSearchUrlString.getCloudHomePageUrl());
            }
        }
        return webview;
    }

    /**
     * Returns at once when no instance is registered. Otherwise it stops the update alarm and
     * webview service, clears the resume state and shuts down the keyboard, assistant, yellow
     * page, native engine, loader and tools in that order. Clearing the singleton last makes
     * isInitialized report false, so a later initialize builds a fresh instance.
     */
    public void deinitialize() {
        if (TLog.DBG) {
            Log.e(TAG, "deinitialize");
        }
        if (sInstance == null) {
            return;
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            UmengDataCollect.onPause(mContext);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_DEINITIALIZE", new HashMap<String, Object>());
        }
        removeCheckUpdate();
        unregisterReceiver();
        if (PrefUtil.getKeyBoolean("ENABLE_MULTIPROCESS")) {
            CTWebSearchPageService.stopWebviewService(mContext);
        }

        // Resets the resume state both in PrefUtil and in the static field that onResume set.
        PrefUtil.setKey("HasOnResumed", false);
        sHasOnResumed = false;
        if (mVisualKeyboardManager != null) {
            mVisualKeyboardManager.deinitialize();
        }
        // Yellow page is torn down before the native engine because initYellowPage handed it
        // TEngine's instance; tools go last because the steps above still read PrefUtil.
        deinitNoah();
        deinitYellowPage();
        deinitNative();
        deinitDex();
        deinitTools();

        sInstance = null;
    }

    /**
     * Hands the webview back to the loader for destruction; a null webview or an uninitialized SDK
     * makes this a logged no-op.
     */
    public void destroyCTWebViewForTab(CTWebView webView) {
        if (TLog.DBG) {
            Log.e(TAG, "destroyCTWebViewForTab");
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return;
        }
        if (webView == null) {
            Log.e(TAG, "wrong param");
            return;
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            UmengDataCollect.onEvent(mContext, "ACTION_DESTROY_WEBVIEW_FOR_TAB");
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_DESTROY_WEBVIEW_FOR_TAB", new HashMap<String, Object>());
        }
        if (mDexLoader != null) {
            mDexLoader.destroyCTWebView(webView);
        } else {
            Log.e(TAG, "mDexLoader is null");
        }
    }

    /**
     * These manager getters return null before initialize or after deinitialize, while getContext,
     * getDataPath, getDexLoader and getLibPath return the stored fields without that check.
     */
    public CityDataDownloader getCityDataDownloader() {
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        return mCityDataDownloader;
    }

    public CityDataManager getCityDataManager() {
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        return mCityDataManager;
    }

    public Context getContext() {
        return mContext;
    }

    public String getDataPath() {
        return mDataPath;
    }

    public ICoreLoader getDexLoader() {
        return mDexLoader;
    }

    /**
     * Records the keyword when ENABLE_DATA_SEND is on, then delegates to WebSearchManager; no
     * Umeng event is sent here.
     */
    public List<String> getKeywordTips(String keyword) {
        if (TLog.DBG) {
            Log.e(TAG, "getKeywordTips " + keyword);
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("keyword", keyword);
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_GET_KEYWORDTIPS", map);
        }
        return mWebSearchManager.getKeywordTips(keyword);
    }

    public String getLibPath() {
        return mLibPath;
    }

    /**
     * Gets the number's attribute from PhoneNumber, then prefers the result of PhoneNumberAttrEx,
     * looked up by the normalized number, when that result is non-empty. A null number is still
     * recorded as an event before null is returned.
     */
    public String getPhoneAttribute(String number) {
        if (TLog.DBG) {
            TLog.e(TAG, "getPhoneAttribute: " + number);
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("number", number);
            UmengDataCollect.onEvent(mContext, "ACTION_GET_PHONE_ATTR", map);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("number", number);
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_GET_PHONE_ATTR", map);
        }
        if (number == null) {
            Log.e(TAG, "number is null");
            return null;
        }
        // The true flag is passed to PhoneNumber, and getNormalized from that object is the key
        // for the second lookup.
        PhoneNumber phoneNumber = new PhoneNumber(number, true);
        String phoneAttr = phoneNumber.getAttr();
        if (TLog.DBG) {
            TLog.e(TAG, "getPhoneAttribute: " + phoneAttr);
        }
        String phoneAttrDB = mPhoneNumberAttrEx.getPhoneAttributeEx(phoneNumber.getNormalized());
        if (TLog.DBG) {
            TLog.e(TAG, "getPhoneAttributeEx: " + phoneAttrDB);
        }
        if (!TextUtils.isEmpty(phoneAttrDB)) {
            phoneAttr = phoneAttrDB;
        }
        return phoneAttr;
    }

    public SettingsManager getSettingsManager() {
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        return mSettingsManager;
    }

    /**
     * Both keyboard methods skip the initialization check and answer from the manager that exists
     * only when ENABLE_VISUAL_KEYBOARD was on at construction; without it they return null and
     * false.
     */
    public View getVisualKeyboardView(String number, IDialCallback dialCallback) {
        if (mVisualKeyboardManager != null) {
            return mVisualKeyboardManager.getVisualKeyboardView(number, dialCallback);
        } else {
            return null;
        }
    }

    /**
     * Delegates to WebSearchManager after the usual check and ENABLE_DATA_SEND record.
     */
    public List<String> getWebCities() {
        if (TLog.DBG) {
            Log.e(TAG, "getWebCities ");
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_GET_WEBCITIES", new HashMap<String, Object>());
        }
        return mWebSearchManager.getWebCities();
    }

    /**
     * The shop id is not included in the recorded usage event, only the action name.
     */
    public WebShopDetail getWebShopDetails(String shopId) {
        if (TLog.DBG) {
            Log.e(TAG, "getWebShopDetails");
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_GET_WEBSHOPDETAIL", new HashMap<String, Object>());
        }
        return mWebSearchManager.getWebShopDetails(shopId);
    }

    /**
     * Reads yp_json_version_code straight from PrefUtil, with no initialization check.
     */
    public int getYPJsonVersion() {
        return PrefUtil.getKeyInt("yp_json_version_code");
    }

    /**
     * Returns the "city" storage item of the loader, which setYellowPageCity writes and
     * launchYellowPageCategory can seed from native_param_city.
     */
    public String getYellowPageCity() {
        if (TLog.DBG) {
            Log.e(TAG, "getYellowPageCity");
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            HashMap<String, String> map = new HashMap<String, String>();
            UmengDataCollect.onEvent(mContext, "ACTION_GET_YELLOWPAGE_CITY", map);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_GET_YELLOWPAGE_CITY", new HashMap<String, Object>());
        }
        if (mDexLoader != null) {
            return mDexLoader.storageGetItem("city");
        } else {
            Log.e(TAG, "mDexLoader is null");
        }
        return null;
    }

    /**
     * Compares the youhui_version stored by the loader with the version fetched from the server
     * and reports true only when the server's number is higher. The network fetch runs
     * synchronously on the caller's thread. The result is false before initialize or when the core
     * package manager is not initialized.
     */
    public boolean hasNewDiscountAcitivity() {
        boolean result = false;
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return result;
        }
        if (CorePackageManager.isInitialized()) {
            String oldVersion = CorePackageManager.getDexLoader().storageGetItem("youhui_version");
            String newVersion = fetchYouhuiVersion();
            if (TLog.DBG) {
                TLog.e(TAG, "oldVersion: " + oldVersion + " newVersion: " + newVersion);
            }
            // Empty or missing versions count as 0, and unparsable server text also stays 0.
            // Example: stored "3" and fetched "5" give true; stored "5" and a failed fetch give
            // false.
            int oldVersionCode = 0;
            int newVersionCode = 0;
            if (!TextUtils.isEmpty(oldVersion)) {
                oldVersionCode = Integer.parseInt(oldVersion);
            }
            if (!TextUtils.isEmpty(newVersion)) {
                try {
                    newVersionCode = Integer.parseInt(newVersion);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (oldVersionCode < newVersionCode) {
                result = true;
            }
        }
        return result;
    }

    public boolean hasVisualKeyboardView(String number) {
        if (mVisualKeyboardManager != null) {
            return mVisualKeyboardManager.hasVisualKeyboardView(number);
        } else {
            return false;
        }
    }

    /**
     * Opens CTWebSearchPageActivity with the URL's string form in the "url" extra. The activity is
     * started from the given context, or from mContext when that is null.
     */
    public void launchUrl(Context context, CTUrl url) {
        if (TLog.DBG) {
            Log.e(TAG, "launchUrl url:" + url.toString());
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return;
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("url", url.toString());
            UmengDataCollect.onEvent(mContext, "ACTION_LAUNCH_URL", map);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("url", url.toString());
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_LAUNCH_URL", map);
        }

        Intent intent = new Intent(mContext, CTWebSearchPageActivity.class);
        intent.putExtra("url", url.toString());

        if (context != null) {
            // Android needs FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
            // context; ENABLE_NEW_TASK forces it even from an Activity. The same rule recurs in
            // every launch method below.
            if (!(context instanceof Activity) || PrefUtil.getKeyBoolean("ENABLE_NEW_TASK")) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            if (!(mContext instanceof Activity) || PrefUtil.getKeyBoolean("ENABLE_NEW_TASK")) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        }
    }

    /**
     * Sends the behaviour straight to the loader, without the initialization check, non-empty
     * check or usage events of trackUserBehavior, then runs the normal launchUrl.
     */
    public void launchUrl(Context context, CTUrl url, String behaviour, int scene) {
        if (TLog.DBG) {
            Log.e(TAG, "launchUrl url:" + url.toString() + " " + scene);
        }
        if (mDexLoader != null) {
            mDexLoader.trackUserBehavior(behaviour, scene);
        }
        launchUrl(context, url);
    }

    public void launchYellowPage(Context context) {
        launchYellowPage(context, SEARCH_TYPE_QWERTY);
    }

    /**
     * Opens the yellow-page activity with the given type in the "type" extra. Nothing is launched
     * before initialize or while NEED_COPY_WEBPAGE is set.
     */
    public void launchYellowPage(Context context, int type) {
        if (TLog.DBG) {
            Log.e(TAG, "launchYellowPage type:" + type);
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return;
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", String.valueOf(type));
            UmengDataCollect.onEvent(mContext, "ACTION_LAUNCH_YELLOWPAGE", map);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("type", String.valueOf(type));
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_LAUNCH_YELLOWPAGE", map);
        }
        if (PrefUtil.getKeyBoolean("NEED_COPY_WEBPAGE")) {
            Log.e(TAG, "webpage not copyed");
            return;
        }
        Intent intent = new Intent(mContext, CTWebSearchPageActivity.class);
        intent.putExtra("type", type);
        if (context != null) {
            if (!(context instanceof Activity) || PrefUtil.getKeyBoolean("ENABLE_NEW_TASK")) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            if (!(mContext instanceof Activity) || PrefUtil.getKeyBoolean("ENABLE_NEW_TASK")) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        }
    }

    /**
     * Same as launchYellowPage(Context, int) but also forwards up to four strings from strParams
     * as menu extras.
     */
    public void launchYellowPage(Context context, int type, String[] strParams) {
        if (TLog.DBG) {
            Log.e(TAG, "launchYellowPage type:" + type);
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return;
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", String.valueOf(type));
            UmengDataCollect.onEvent(mContext, "ACTION_LAUNCH_YELLOWPAGE", map);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("type", String.valueOf(type));
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_LAUNCH_YELLOWPAGE", map);
        }
        if (PrefUtil.getKeyBoolean("NEED_COPY_WEBPAGE")) {
            Log.e(TAG, "webpage not copyed");
            return;
        }
        Intent intent = new Intent(mContext, CTWebSearchPageActivity.class);
        // Entries map by position: with {"pkg", "a"} only the package and item1 extras are set,
        // and entries past the fourth are ignored.
        if (strParams != null) {
            if (strParams.length > 0) {
                intent.putExtra(EXTRA_MENU_INTENT_PACKAGE, strParams[0]);
            }
            if (strParams.length > 1) {
                intent.putExtra(EXTRA_MENU_INTENT_ITEM1, strParams[1]);
            }
            if (strParams.length > 2) {
                intent.putExtra(EXTRA_MENU_INTENT_ITEM2, strParams[2]);
            }
            if (strParams.length > 3) {
                intent.putExtra(EXTRA_MENU_INTENT_ITEM3, strParams[3]);
            }
        }
        intent.putExtra("type", type);
        if (context != null) {
            if (!(context instanceof Activity) || PrefUtil.getKeyBoolean("ENABLE_NEW_TASK")) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            if (!(mContext instanceof Activity) || PrefUtil.getKeyBoolean("ENABLE_NEW_TASK")) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        }
    }

    /**
     * Opens one category page. Categories 0 to 16 and 19 open the local page by tag with type 2
     * and a subtype. The others get a URL built from the server base, stored city and location,
     * and the loader's auth token, or a fixed third-party URL. The usage record stores the
     * category under the "url" key.
     */
    public void launchYellowPageCategory(Context context, int category) {
        if (TLog.DBG) {
            Log.e(TAG, "launchYellowPageCategory category:" + category);
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return;
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("category", String.valueOf(category));
            UmengDataCollect.onEvent(mContext, "ACTION_LAUNCH_YELLOWPAGE_CATEGORY", map);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("url", String.valueOf(category));
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_LAUNCH_YELLOWPAGE_CATEGORY", map);
        }
        if (PrefUtil.getKeyBoolean("NEED_COPY_WEBPAGE")) {
            Log.e(TAG, "webpage not copyed");
            return;
        }
        if (mDexLoader != null) {
            Intent intent = new Intent(mContext, CTWebSearchPageActivity.class);
            // Indexing the title array here also bounds category to 0 to 39, because any other
            // value throws before a page is opened.
            intent.putExtra("title", mDexLoader.getCustomizedTitle(mCategoryTitleArray[category]));

            StringBuffer url = new StringBuffer();
            // The base is the debug server when ENABLE_DEBUG_SERVER is set, else the online host
            // when ENABLE_ONLINE_SERVER is set, else the OEM host. All three end in "/page", and
            // category paths are appended to that.
            boolean enableDebugServer = PrefUtil.getKeyBoolean("ENABLE_DEBUG_SERVER");
            boolean enableOnlineServer = PrefUtil.getKeyBoolean("ENABLE_ONLINE_SERVER");
            if (enableDebugServer) {
                url.append("http://");
                url.append(PrefUtil.getKeyString("TEST_SERVER"));
                url.append(":");
                url.append(PrefUtil.getKeyInt("TEST_SERVER_PORT"));
                url.append("/page");
            } else if (enableOnlineServer) {
                url.append("http://search.service.example");
                url.append("/page");
            } else {
                url.append("http://search.oem.service.example");
                url.append("/page");
            }

            // When native_param_city is present, it seeds "city" whenever the stored city is empty
            // or equals "全国". An explicit city set through setYellowPageCity is therefore kept.
            String cityTitle = mDexLoader.storageGetItem("native_param_city");
            if (!TextUtils.isEmpty(cityTitle)) {
                int cityTitleLength = cityTitle.length();
                // Values of three or more characters lose their last character, so a
                // four-character value keeps three, while a two-character value is used as is.
                if (cityTitleLength >= 3) {
                    cityTitle = cityTitle.substring(0, cityTitleLength - 1);
                }
                String city = mDexLoader.storageGetItem("city");
                if (TextUtils.isEmpty(city) || city.equals("全国")) {
                    mDexLoader.storageSetItem("city", cityTitle);
                }
            } else {
                Log.e("nick", "city is null");
            }
            String city = mDexLoader.storageGetItem("city");
            // cityId is null when the stored city has no entry in CityCacheUtil.cityIdMap; the
            // branches below then write a marker instead.
            String cityId = CityCacheUtil.cityIdMap.get(city);

            String locationTitle = mDexLoader.storageGetItem("native_param_location");
            String addressTitle = mDexLoader.storageGetItem("native_param_addr");
            String locationX = null;
            String locationY = null;
            // Expects the stored location as one wrapping character, then x, a comma, y and one
            // more wrapping character. For example, "(31.2,121.5)" gives locationX "31.2" and
            // locationY "121.5". The value needs a comma, or the substring call throws.
            if (!TextUtils.isEmpty(locationTitle)) {
                int locationTitleLength = locationTitle.length();
                int firstIndex = locationTitle.indexOf(',');
                locationX = locationTitle.substring(1, firstIndex);
                locationY = locationTitle.substring(firstIndex + 1, locationTitleLength - 1);
            } else {
                Log.e("nick", "location is null");
            }
            // RECENT is checked first. Categories 12 to 16 get subtype 1 and categories 0 to 11
            // get subtype 0, so the tag array is read only for indices it holds. These branches
            // put no "url" extra.
            if (category == CATEGORY_TYPE_RECENT) {
                intent.putExtra("type", 2);
                intent.putExtra("subtype", -1);
                intent.putExtra("tag", mCategoryTagArray[category]);
            } else if ((category >= CATEGORY_TYPE_MEISHI) && (category <= CATEGORY_TYPE_XIUXIAN)) {
                intent.putExtra("type", 2);
                intent.putExtra("subtype", 1);
                intent.putExtra("tag", mCategoryTagArray[category]);
            } else if ((category >= CATEGORY_TYPE_YINHANG) && (category <= CATEGORY_TYPE_PINPAIWAIMAI)) {
                intent.putExtra("type", 2);
                intent.putExtra("subtype", 0);
                intent.putExtra("tag", mCategoryTagArray[category]);
            } else {
                // Every category reaching this branch appends its own path or replaces the whole
                // URL; the result goes into the "url" extra.
                if (category == CATEGORY_TYPE_DIANHUACHONGZHI) {
                    url.append("/recharge.html");
                    if (!PrefUtil.getKeyBoolean("ENABLE_WEBPAGE_BRAND")) {
                        url.append("?brand=none");
                    }
                } else if (category == CATEGORY_TYPE_KUAIDICHAXUN) {
                    url.append("/express.html?");
                    url.append("self_source=oem_api");
                    url.append("&auth_token=");
                    // An empty auth token is sent as "@@@@" so the parameter is never blank; the
                    // same fallback recurs in the other token branches.
                    String authToken = PrefUtil.getKeyToken();
                    if (TextUtils.isEmpty(authToken)) {
                        authToken = "@@@@";
                    }
                    url.append(authToken);
                    if (!PrefUtil.getKeyBoolean("ENABLE_SHARESDK")) {
                        url.append("&share=none");
                    }
                    if (!PrefUtil.getKeyBoolean("ENABLE_WEBPAGE_BRAND")) {
                        url.append("&brand=none");
                    }
                } else if (category == CATEGORY_TYPE_WEIZHANGCHAXUN) {
                    url.append("/violationList.html?");
                    url.append("auth_token=");
                    String authToken = PrefUtil.getKeyToken();
                    if (TextUtils.isEmpty(authToken)) {
                        authToken = "@@@@";
                    }
                    url.append(authToken);
                } else if (category == CATEGORY_TYPE_WAIMAI) {
                    // Some categories replace the server base with a fixed external URL, so
                    // channel_code is never added to them.
                    url = new StringBuffer("http://h5.m.taobao.com/dd/index.htm?");
                    url.append("_ddid=delivery");
                    url.append("&_address={");
                    url.append("\"cityId\":\"");
                    // Missing values are written as fixed marker tokens such as
                    // LOC_CITYID_RELACER, so the address JSON always has all five fields.
                    url.append(TextUtils.isEmpty(cityId) ? "LOC_CITYID_RELACER" : cityId);
                    url.append("\",\"cityName\":\"");
                    url.append((TextUtils.isEmpty(city) || city.equals("全国")) ? "LOC_CITY_RELACER" : city);
                    url.append("\",\"longitude\":\"");
                    url.append(TextUtils.isEmpty(locationY) ? "LOC_LON_RELACER" : locationY);
                    url.append("\",\"latitude\":\"");
                    url.append(TextUtils.isEmpty(locationX) ? "LOC_LAT_RELACER" : locationX);
                    url.append("\",\"address\":\"");
                    url.append(TextUtils.isEmpty(addressTitle) ? "LOC_ADDRESS_RELACER" : addressTitle);
                    url.append("\"}");
                    url.append("&ttid=TTID_PLACEHOLDER");
                } else if (category == CATEGORY_TYPE_DACHE) {
                    url.append("/dache.html?");
                    url.append("_v=1");
                    url.append("&_token=");
                    String authToken = PrefUtil.getKeyToken();
                    if (TextUtils.isEmpty(authToken)) {
                        authToken = "@@@@";
                    }
                    url.append(authToken);
                    url.append("&city=");
                    url.append(TextUtils.isEmpty(cityTitle) ? "LOC_CITY_RELACER" : cityTitle);
                    url.append("&latitude=");
                    url.append(TextUtils.isEmpty(locationX) ? "LOC_LAT_RELACER" : locationX);
                    url.append("&longitude=");
                    url.append(TextUtils.isEmpty(locationY) ? "LOC_LON_RELACER" : locationY);
                } else if (category == CATEGORY_TYPE_DAOLUJIUYUAN) {
                    url.append("/roadRescue.html");
                    url.append("?city=");
                    url.append(TextUtils.isEmpty(cityTitle) ? "LOC_CITY_RELACER" : cityTitle);
                } else if (category == CATEGORY_TYPE_4SDIAN) {
                    url.append("/auto4s.html");
                    url.append("?city=");
                    url.append(TextUtils.isEmpty(cityTitle) ? "LOC_CITY_RELACER" : cityTitle);
                } else if (category == CATEGORY_TYPE_HUANLUNTAI) {
                    url = new StringBuffer("http://wx.tuhu.cn/Tires/Index/tires");
                } else if (category == CATEGORY_TYPE_TINGCHECHANG) {
                    url.append("/park.html");
                } else if (category == CATEGORY_TYPE_DINGJIUDIAN) {
                    url.append("/hotel.html?");
                    url.append("_v=1");
                    url.append("&_token=");
                    String authToken = PrefUtil.getKeyToken();
                    if (TextUtils.isEmpty(authToken)) {
                        authToken = "@@@@";
                    }
                    url.append(authToken);
                    url.append("&hotel_city=");
                    url.append((TextUtils.isEmpty(city) || city.equals("全国")) ? "LOC_CITY_RELACER" : city);
                    url.append("&latitude=");
                    url.append(TextUtils.isEmpty(locationX) ? "LOC_LAT_RELACER" : locationX);
                    url.append("&longitude=");
                    url.append(TextUtils.isEmpty(locationY) ? "LOC_LON_RELACER" : locationY);
                    url.append("&loc_city=");
                    url.append(TextUtils.isEmpty(cityTitle) ? "LOC_CITY_RELACER" : cityTitle);
                } else if (category == CATEGORY_TYPE_HANGBANCHAXUN) {
                    url.append("/flight.html?");
                    url.append("_v=1");
                    url.append("&_token=");
                    String authToken = PrefUtil.getKeyToken();
                    if (TextUtils.isEmpty(authToken)) {
                        authToken = "@@@@";
                    }
                    url.append(authToken);
                    url.append("&city=");
                    url.append((TextUtils.isEmpty(city) || city.equals("全国")) ? "LOC_CITY_RELACER" : city);
                    url.append("&latitude=");
                    url.append(TextUtils.isEmpty(locationX) ? "LOC_LAT_RELACER" : locationX);
                    url.append("&longitude=");
                    url.append(TextUtils.isEmpty(locationY) ? "LOC_LON_RELACER" : locationY);
                } else if (category == CATEGORY_TYPE_YOUHUIHUODONG) {
                    url.append("/zte_youhui.html");
                } else if (category == CATEGORY_TYPE_ZUFANG) {
                    url = new StringBuffer("http://i.58.com/1scK");
                    url.append("?lat=");
                    url.append(TextUtils.isEmpty(locationX) ? "LOC_LAT_RELACER" : locationX);
                    url.append("&lon=");
                    url.append(TextUtils.isEmpty(locationY) ? "LOC_LON_RELACER" : locationY);
                } else if (category == CATEGORY_TYPE_ZHAOPIN) {
                    url = new StringBuffer("http://i.58.com/1scJ");
                    url.append("?lat=");
                    url.append(TextUtils.isEmpty(locationX) ? "LOC_LAT_RELACER" : locationX);
                    url.append("&lon=");
                    url.append(TextUtils.isEmpty(locationY) ? "LOC_LON_RELACER" : locationY);
                } else if (category == CATEGORY_TYPE_JIAZHENG) {
                    url = new StringBuffer("http://3g.ganji.com/chubao/sh_service_living/?ifid=fuwu_hz_chubao");
                    url.append("&lat=");
                    url.append(TextUtils.isEmpty(locationX) ? "LOC_LAT_RELACER" : locationX);
                    url.append("&lng=");
                    url.append(TextUtils.isEmpty(locationY) ? "LOC_LON_RELACER" : locationY);
                } else if (category == CATEGORY_TYPE_XICHE) {
                    url = new StringBuffer("http://203.0.113.10:8080/carwash/center_detail/kuaiche2.html");
                    url.append("?city=");
                    url.append((TextUtils.isEmpty(city) || city.equals("全国")) ? "LOC_CITY_RELACER" : city);
                    url.append("&latitude=");
                    url.append(TextUtils.isEmpty(locationX) ? "LOC_LAT_RELACER" : locationX);
                    url.append("&longitude=");
                    url.append(TextUtils.isEmpty(locationY) ? "LOC_LON_RELACER" : locationY);
                } else if (category == CATEGORY_TYPE_QBIDIANKA) {
                    url = new StringBuffer("http://chubao.m.7881.com/procurement/tobmmain.action");
                } else if (category == CATEGORY_TYPE_ERSHOUCHE) {
                    url = new StringBuffer("http://3g.ganji.com/sh_ershouche/?chubao=1");
                } else if (category == CATEGORY_TYPE_JIKUAIDI) {
                    url.append("/send_express.html?");
                    url.append("self_source=index");
                    url.append("&auth_token=");
                    String authToken = PrefUtil.getKeyToken();
                    if (TextUtils.isEmpty(authToken)) {
                        authToken = "@@@@";
                    }
                    url.append(authToken);
                } else if (category == CATEGORY_TYPE_CAIPIAO) {
                    url = new StringBuffer("http://m.500.com/coop.htm?coop_type=cb");
                } else if (category == CATEGORY_TYPE_GUAHAO) {
                    url = new StringBuffer("http://chubao.wy.guahao.com");
                } else if (category == CATEGORY_TYPE_SHOUYOUCHONGZHI) {
                    url = new StringBuffer("http://chubao.m.7881.com/android.action");
                }

                // Only server pages under "/page/" get the channel code, added with "&" if the URL
                // already has a query and with "?" otherwise, and spaces are encoded as %20.
                // Example: with ENABLE_WEBPAGE_BRAND off, "/page/recharge.html?brand=none" becomes
                // "/page/recharge.html?brand=none&channel_code=X".
                if (url.toString().contains("/page/")) {
                    if (url.toString().contains("?")) {
                        url.append("&channel_code=" + PrefUtil.getKeyString("CHANNEL_CODE").replace(" ", "%20"));
                    } else {
                        url.append("?channel_code=" + PrefUtil.getKeyString("CHANNEL_CODE").replace(" ", "%20"));
                    }
                }
                intent.putExtra("url", url.toString());
            }

            // With network access off and permission queries on, the dialog opens with the built
            // URL instead of the activity, and the method returns. Tag-based categories pass the
            // bare "/page" base here.
            if (!PrefUtil.getKeyBoolean("ENABLE_NETWORK_ACCESS")) {
                if (PrefUtil.getKeyBoolean("ENABLE_PERMISSION_QUERY")) {
                    if (context == null) {
                        context = mContext;
                    }
                    PermissionQueryDialog.startNetQuery(context, url.toString());
                    return;
                }
            }
            if (context != null) {
                if (!(context instanceof Activity) || PrefUtil.getKeyBoolean("ENABLE_NEW_TASK")) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else {
                if (!(mContext instanceof Activity) || PrefUtil.getKeyBoolean("ENABLE_NEW_TASK")) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                mContext.startActivity(intent);
            }
        } else {
            Log.e(TAG, "mDexLoader is null");
        }
    }

    /**
     * Stores "phone=" plus the number under the loader's detail_tag item, then opens the activity
     * with type YELLOWPAGE_DETAIL_ONLINE. The number is not put into the intent extras. Nothing
     * happens when the loader is null.
     */
    public void launchYellowPageDetail(Context context, String number) {
        if (TLog.DBG) {
            Log.e(TAG, "launchYellowPageDetail");
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return;
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            HashMap<String, String> map = new HashMap<String, String>();
            UmengDataCollect.onEvent(mContext, "ACTION_LAUNCH_YELLOWPAGE_DETAIL", map);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_LAUNCH_YELLOWPAGE_DETAIL", new HashMap<String, Object>());
        }
        if (PrefUtil.getKeyBoolean("NEED_COPY_WEBPAGE")) {
            Log.e(TAG, "webpage not copyed");
            return;
        }
        if (mDexLoader != null) {
            mDexLoader.storageSetItem("detail_tag", "phone=" + number);
            Intent intent = new Intent(mContext, CTWebSearchPageActivity.class);
            intent.putExtra("type", YELLOWPAGE_DETAIL_ONLINE);
            if (context != null) {
                if (!(context instanceof Activity) || PrefUtil.getKeyBoolean("ENABLE_NEW_TASK")) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else {
                if (!(mContext instanceof Activity) || PrefUtil.getKeyBoolean("ENABLE_NEW_TASK")) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                mContext.startActivity(intent);
            }
        } else {
            Log.e(TAG, "mDexLoader is null");
        }
    }

    public void launchYellowPageQuery(Context context) {
        if (TLog.DBG) {
            Log.e(TAG, "launchYellowPageQuery");
        }
        launchYellowPageQuery(context, null);
    }

    /**
     * Opens the query page with type YELLOWPAGE_QUERY_ONLINE and the query in the "query" extra;
     * the one-argument overload passes null here.
     */
    public void launchYellowPageQuery(Context context, String query) {
        if (TLog.DBG) {
            Log.e(TAG, "launchYellowPageQuery " + query);
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return;
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            HashMap<String, String> map = new HashMap<String, String>();
            UmengDataCollect.onEvent(mContext, "ACTION_LAUNCH_YELLOWPAGE_QUERY", map);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_LAUNCH_YELLOWPAGE_QUERY", new HashMap<String, Object>());
        }
        if (PrefUtil.getKeyBoolean("NEED_COPY_WEBPAGE")) {
            Log.e(TAG, "webpage not copyed");
            return;
        }
        Intent intent = new Intent(mContext, CTWebSearchPageActivity.class);
        intent.putExtra("type", YELLOWPAGE_QUERY_ONLINE);
        intent.putExtra("query", query);
        if (context != null) {
            if (!(context instanceof Activity) || PrefUtil.getKeyBoolean("ENABLE_NEW_TASK")) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            if (!(mContext instanceof Activity) || PrefUtil.getKeyBoolean("ENABLE_NEW_TASK")) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        }
    }

    /**
     * Requires a non-empty number. The classification is written to the loader and then to the
     * local cache database; the cache write runs even when the loader is null.
     */
    public void markCallerClassify(String number, String classify) {
        if (TLog.DBG) {
            Log.e(TAG, "markCallerClassify: " + number + " " + classify);
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return;
        }
        if (TextUtils.isEmpty(number)) {
            Log.e(TAG, "wrong param");
            return;
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("number", number);
            map.put("classify", classify);
            UmengDataCollect.onEvent(mContext, "ACTION_MARK_CALLER_CLASSIFY", map);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("number", number);
            map.put("classify", classify);
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_MARK_CALLER_CLASSIFY", map);
        }
        if (mDexLoader != null) {
            mDexLoader.markCallerClassify(number, classify);
        } else {
            Log.e(TAG, "mDexLoader is null");
        }
        CallerCacheUtil.markCallerClassify2Db(number, classify);
    }

    /**
     * Same flow as markCallerClassify, storing a name: the loader first when present, then the
     * cache database in every case.
     */
    public void markCallerName(String number, String name) {
        if (TLog.DBG) {
            Log.e(TAG, "markCallerName: " + number + " " + name);
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return;
        }
        if (TextUtils.isEmpty(number)) {
            Log.e(TAG, "wrong param");
            return;
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("number", number);
            map.put("name", name);
            UmengDataCollect.onEvent(mContext, "ACTION_MARK_CALLER_NAME", map);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", name);
            map.put("number", number);
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_MARK_CALLER_NAME", map);
        }
        if (mDexLoader != null) {
            mDexLoader.markCallerName(number, name);
        } else {
            Log.e(TAG, "mDexLoader is null");
        }
        CallerCacheUtil.markCallerName2Db(number, name);
    }

    /**
     * Defaults downloadInCallerQuery to 0 and the download callback to null.
     */
    public CallerIdDetail[] queryCallerIdDetail(String[] numbers, int strategy) {
        return queryCallerIdDetail(numbers, strategy, 0, null);
    }

    public CallerIdDetail[] queryCallerIdDetail(String[] numbers, int strategy, int downloadInCallerQuery) {
        return queryCallerIdDetail(numbers, strategy, downloadInCallerQuery, null);
    }

    /**
     * Returns an array parallel to numbers, with each non-null number looked up through
     * CallerCacheUtil. Null entries stay null in the result. Any Exception or Error during lookup
     * is logged and turns the whole result into null, as does a missing loader.
     */
    public CallerIdDetail[] queryCallerIdDetail(String[] numbers, int strategy, int downloadInCallerQuery, IDownloadCallback callback) {
        if (TLog.DBG) {
            Log.e(TAG, "queryCallerId");
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        if (numbers == null) {
            Log.e(TAG, "wrong param");
            return null;
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("numbers", Arrays.toString(numbers));
            UmengDataCollect.onEvent(mContext, "ACTION_SEARCH_CALLER_ID_DETAIL", map);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("numbers", Arrays.toString(numbers));
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_SEARCH_CALLER_ID_DETAIL", map);
        }
        // When OEM_NAME equals one specific value, network access is switched on through
        // SettingsManager if it is off before any lookup runs.
        if (PrefUtil.getKeyString("OEM_NAME").equals("tcl")) {
            if (!mSettingsManager.isNetworkAccessible()) {
                mSettingsManager.setNetworkAccessible(true);
            }
        }
        try {
            if (mDexLoader != null) {
                CallerIdDetail[] callerArray = new CallerIdDetail[numbers.length];
                for (int i = 0; i < numbers.length; i++) {
                    String number = numbers[i];
                    if (number == null) {
                        continue;
                    }
                    // All spaces are removed before lookup: "138 0013 8000" is queried as
                    // "13800138000".
                    number = number.replaceAll(" ", "");
                    callerArray[i] = CallerCacheUtil.queryCallerIdDetail(number, strategy, downloadInCallerQuery, callback);
                }
                return callerArray;
            } else {
                Log.e(TAG, "mDexLoader is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return null;
    }

    public CallerIdDetailEx[] queryCallerIdDetailEx(String[] numbers) {
        return queryCallerIdDetailEx(numbers, CALLERID_QUERY_STRATEGY_DEFAULT);
    }

    /**
     * Same shape as queryCallerIdDetail, returning CallerIdDetailEx values looked up with
     * searchMode, with no download options and no network-access override.
     */
    public CallerIdDetailEx[] queryCallerIdDetailEx(String[] numbers, int searchMode) {
        if (TLog.DBG) {
            Log.e(TAG, "queryCallerIdEx");
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        if (numbers == null) {
            Log.e(TAG, "wrong param");
            return null;
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("numbers", Arrays.toString(numbers));
            UmengDataCollect.onEvent(mContext, "ACTION_SEARCH_CALLER_ID_DETAIL_EX", map);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("numbers", Arrays.toString(numbers));
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_SEARCH_CALLER_ID_DETAIL_EX", map);
        }
        try {
            if (mDexLoader != null) {
                CallerIdDetailEx[] callerArray = new CallerIdDetailEx[numbers.length];
                for (int i = 0; i < numbers.length; i++) {
                    String number = numbers[i];
                    if (number == null) {
                        continue;
                    }
                    number = number.replaceAll(" ", "");
                    callerArray[i] = CallerCacheUtil.queryCallerIdDetailEx(number, searchMode);
                }
                return callerArray;
            } else {
                Log.e(TAG, "mDexLoader is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requires a non-empty guideId. With Umeng or data sending on, cardData.toString() is called
     * for the event, so a null cardData throws there. The answer comes from the loader, or null if
     * the loader is missing.
     */
    public JSONObject queryGrade(String guideId, JSONObject cardData) {
        if (TLog.DBG) {
            Log.e(TAG, "queryGrade " + guideId);
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        if (TextUtils.isEmpty(guideId)) {
            Log.e(TAG, "wrong param");
            return null;
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            HashMap<String, String> map = new HashMap<String, String>(1);
            map.put("type", guideId);
            map.put("params", cardData.toString());
            UmengDataCollect.onEvent(mContext, "ACTION_SEARCH_GRADE", map);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("type", guideId);
            map.put("params", cardData.toString());
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_SEARCH_GRADE", map);
        }
        if (mDexLoader != null) {
            return mDexLoader.queryGrade(guideId, cardData);
        } else {
            Log.e(TAG, "mDexLoader is null");
        }
        return null;
    }

    /**
     * Reads marked details from CallerCacheUtil alone, so unlike most calls here it does not check
     * that the loader is present.
     */
    public List<CallerIdDetail> queryMarkedCallerIdDetail(String number) {
        if (TLog.DBG) {
            Log.e(TAG, "queryMarkedCallerId: " + number);
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        if (TextUtils.isEmpty(number)) {
            Log.e(TAG, "wrong param");
            return null;
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("number", number);
            UmengDataCollect.onEvent(mContext, "ACTION_SEARCH_MARKED_CALLER_ID_DETAIL", map);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("number", number);
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_SEARCH_MARKED_CALLER_ID_DETAIL", map);
        }
        return CallerCacheUtil.queryMarkedCallerIdDetail(number);
    }

    /**
     * Both overloads pass a null category, which becomes -1 for the engine.
     */
    public List<SearchResult> queryYellowPage(String query) {
        return queryYellowPage(query, SEARCH_TYPE_QWERTY, null);
    }

    public List<SearchResult> queryYellowPage(String query, int searchType) {
        return queryYellowPage(query, searchType, null);
    }

    /**
     * Forwards the callback to CheckVersionUtils without an initialization check.
     */
    public void setIYPJSonDownloadCallback(IYPJSonDownloadCallback callback) {
        CheckVersionUtils.setIYPJSonDownloadCallback(callback);
    }

    /**
     * Writes the "city" storage item that getYellowPageCity reads and that
     * launchYellowPageCategory uses for city parameters.
     */
    public void setYellowPageCity(String cityTitle) {
        if (TLog.DBG) {
            Log.e(TAG, "setYellowPageCity:" + cityTitle);
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return;
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("cityId", cityTitle);
            UmengDataCollect.onEvent(mContext, "ACTION_SET_YELLOWPAGE_CITY", map);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("cityId", cityTitle);
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_SET_YELLOWPAGE_CITY", map);
        }
        if (mDexLoader != null) {
            // A null title is stored as an empty string, which launchYellowPageCategory treats as
            // unset and may overwrite with the native city.
            mDexLoader.storageSetItem("city", cityTitle == null ? "" : cityTitle);
        } else {
            Log.e(TAG, "mDexLoader is null");
        }
    }

    /**
     * Passes context, data path, the input string and the loader to TestAPI.test without any
     * initialization check.
     */
    public void test(String s) {
        TestAPI.test(mContext, mDataPath, s, mDexLoader);
    }

    /**
     * Requires a non-empty behaviour. The scene is recorded as the "action" field and then passed
     * with the behaviour to the loader.
     */
    public void trackUserBehavior(String behaviour, int scene) {
        if (TLog.DBG) {
            Log.e(TAG, "trackUserBehavior");
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return;
        }
        if (TextUtils.isEmpty(behaviour)) {
            Log.e(TAG, "wrong param");
            return;
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("trackingInfo", behaviour);
            map.put("action", String.valueOf(scene));
            UmengDataCollect.onEvent(mContext, "ACTION_TRACK_USER_BEHAVIOR", map);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("trackingInfo", behaviour);
            map.put("action", String.valueOf(scene));
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_TRACK_USER_BEHAVIOR", map);
        }
        if (mDexLoader != null) {
            mDexLoader.trackUserBehavior(behaviour, scene);
        } else {
            Log.e(TAG, "mDexLoader is null");
        }
    }

    /**
     * Returns the loader's answer for the survey, or false before initialize or when the loader is
     * missing; the mark flag is recorded as "correct".
     */
    public boolean ugcSurveyResult(String phoneNumber, String name, String category, boolean mark) {
        if (TLog.DBG) {
            Log.e(TAG, "ugcSurveyResult: " + name + " " + category);
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return false;
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("number", phoneNumber);
            map.put("name", name);
            map.put("classify", category);
            map.put("correct", Boolean.toString(mark));
            UmengDataCollect.onEvent(mContext, "ACTION_UGC_SURVEY_RESULT", map);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("number", phoneNumber);
            map.put("name", name);
            map.put("classify", category);
            map.put("correct", Boolean.toString(mark));
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_UGC_SURVEY_RESULT", map);
        }
        if (mDexLoader != null) {
            return mDexLoader.ugcSurveyResult(phoneNumber, name, category, mark);
        } else {
            Log.e(TAG, "mDexLoader is null");
        }
        return false;
    }

    /**
     * Clears the mark in the loader when present and always in the local cache, which mirrors the
     * two writes in markCallerName and markCallerClassify.
     */
    public void unMarkCaller(String number) {
        if (TLog.DBG) {
            Log.e(TAG, "unMarkCaller: " + number);
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return;
        }
        if (TextUtils.isEmpty(number)) {
            Log.e(TAG, "wrong param");
            return;
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("number", number);
            UmengDataCollect.onEvent(mContext, "ACTION_UNMARK_CALLER", map);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("number", number);
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_UNMARK_CALLER", map);
        }
        if (mDexLoader != null) {
            mDexLoader.unMarkCaller(number);
        } else {
            Log.e(TAG, "mDexLoader is null");
        }
        CallerCacheUtil.unmarkCaller(number);
    }

    /**
     * Synchronized on the instance, so concurrent keyword searches run one at a time. The other
     * public methods are not synchronized against it.
     */
    public synchronized List<WebSearchResult> webSearchByKeyword(String keyword, String city, int start, int count, double longitude, double latitude) {
        if (TLog.DBG) {
            Log.e(TAG, "webSearchByKeyword " + keyword + " " + city);
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("keyword", keyword);
            map.put("cityName", city);
            map.put("index", start);
            map.put("count", count);
            map.put("longitude", longitude);
            map.put("latitude", latitude);
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_WEBSEARCH", map);
        }
        return mWebSearchManager.webSearchByKeyword(keyword, city, start, count, longitude, latitude);
    }

    /**
     * Supplies UsageRecorder with the SDK context, the current token and debug flags. Each value
     * is read from PrefUtil at call time, so later flag changes take effect.
     */
    private class UsageAssist extends AbsUsageAssist {

        @Override
        protected Context getContext() {
            return mContext;
        }

        @Override
        protected String getToken() {
            return PrefUtil.getKeyToken();
        }

        @Override
        protected boolean isDebugMode() {
            return PrefUtil.getKeyBoolean("ENABLE_DEBUG_LOG_ALL");
        }

        @Override
        protected boolean isDebugServer() {
            return PrefUtil.getKeyBoolean("ENABLE_DEBUG_SERVER");
        }

        /**
         * An invalid token makes the loader activate again when it exists.
         */
        @Override
        protected void onTokenInvalid() {
            if (mDexLoader != null) {
                mDexLoader.activate();
            }
        }
    }
}
