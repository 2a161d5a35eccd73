/*
 * Sets up process-wide dialer state when the application starts and keeps it current as
 * configuration, theme, locale and car-mode state change. onCreate runs everything in one ordered
 * pass. It toggles launcher components, picks the IME provider and smart-key mapping for the
 * current locale, and builds the shared theme wrapper before any code reads it. It queues
 * pre-inflation of the dialer layout and registers the broadcast receivers, and when
 * FeatureUtil.isRemoteServiceExist holds it binds a remote IDialerService and passes connect and
 * update events to registered DialerServiceConnectInterface listeners. Most state is static so
 * activities can read it through getInstance and static getters once onCreate has run.
 * onConfigurationChanged and the theme callbacks refresh the same state and drop cached layouts
 * that no longer match.
 */
package com.htc.htcdialer;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.telephony.ServiceState;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.htc.contactslib.util.SyncUtils;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryService;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.customization.DialerWrapCustomizationReader;
import com.htc.htcdialer.search.SearchModule;
import com.htc.htcdialer.search.SmartKeyMapping;
import com.htc.htcdialer.util.ConfigUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.util.HWRUtils;
import com.htc.htcdialer.util.HtcSpeakerUtils;
import com.htc.htcdialer.util.ResourceUtils;
import com.htc.htcdialer.util.SettingsUtils;
import com.htc.htcdialer.util.TimeUtils;
import com.htc.htcdialer.volte.VoLteUtils;
import com.htc.htcdialer.widget.ButtonGroup;
import com.htc.htcdialer.widget.ContactDetailPhotoView;
import com.htc.htcdialer.widget.HtcCountryListener;
import com.htc.htcdialer.widget.QwertyLayout;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.theme.ThemeFileUtil;
import com.htc.lib2.configuration.HtcWrapConfiguration;
import com.htc.lib3.phonecontacts.telephony.HtcCdmaModifier;
import com.htc.reflect.PhoneReflector;
import com.htc.service.dialer.IDialerService;
import com.mirrorlink.android.commonapi.IDeviceStatusManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The constructors store the instance in sMe, and getInstance returns it, so static helpers such
 * as isHKSku can reach preferences without a passed-in Context.
 */
public class DialerApp extends Application {
    private static final String TAG = "DialerApp";
    /**
     * Both flags copy the same debug flag. DEBUG gates this class's verbose logging, and LOGGABLE
     * exposes the same value to other classes.
     */
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    public static final boolean LOGGABLE = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    /* Start: MirrorLink / car mode related */
    public static final String ACTION_MIRRORLINK_LAUNCH = "com.mirrorlink.android.app.LAUNCH";
    public static final String ACTION_MIRRORLINK_TERMINATE = "com.mirrorlink.android.app.TERMINATE";
    public static final String ACTION_ML_UPNP_CONNECTION_STATE = "com.mirrorlink.vnc_connection_state";
    public static final String ACTION_ML_VNC_CONNECTED_STATE = "com.htc.HTCMirrorLinkServer.CONNECTION_STATE";
    /**
     * Set by setIsCarMode. Together with mIsMirrorLinkConnected it decides shouldShowCarModeUI,
     * which in turn controls the CarmodeDialer component, the big dial pad and the theme colour
     * listener.
     */
    private static boolean mIsCarMode = false;
    private static boolean mIsMirrorLinkConnected = false;
    /**
     * Holds the uiMode in effect before the car UI mode was forced, so
     * updateOnMirrorLinkDisconnected can restore it. 0 means nothing is stored.
     */
    private static int mStoredUiMode = 0;
    private static boolean mIsDrivingMode = false;
    private static IDeviceStatusManager mDeviceStatusManager = null;
    private static boolean mClearSearchResult = false;
    /* End: MirrorLink / car mode related */

    // Start: Qwerty search related flag
    public static final boolean ENABLE_SEARCH_SUFFIX = true;     // Full square search
    /**
     * Customization values are read once, when the class initializes, so a changed customization
     * only takes effect in a new process.
     */
    public static final boolean ENABLE_JIME = DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(), "enableJIME", false);             // Enable Japanese IME in Dialer
    /**
     * onCreate enables the MirrorLink launcher component only when this flag is set, and disables
     * it otherwise.
     */
    public static final boolean SUPPORT_MIRRORLINK_MODE = DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(), "supportMirrorlinkCarMode", false);

    public static final int HK_PROJECT_NOCHECK = 0;
    public static final int HK_PROJECT_YES = 1;
    public static final int HK_PROJECT_NO = 2;
    /**
     * Three-state cache for the HK SKU preference. isHKSku reads the preference only while the
     * value is HK_PROJECT_NOCHECK, then stores YES or NO so later calls skip the read.
     */
    public static int HK_PROJECT = HK_PROJECT_NOCHECK;

    public static final int ENABLE_PINYIN_NOCHECK = 0;
    public static final int ENABLE_PINYIN_YES = 1;
    public static final int ENABLE_PINYIN_NO = 2;

    /**
     * Three-state cache for the enable_pinyin preference, used by enablePinYin in the same way
     * HK_PROJECT is used by isHKSku.
     */
    private static int ENABLE_PINYIN = ENABLE_PINYIN_NOCHECK;

    // Enable pinyin not only for HK SKU, but also for projects with this customization
    public static final boolean ENABLE_PINYIN_PROJECT = DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(), "enablePinyin", false);

    /**
     * True when the system customization "region" equals SYSTEM_REGION_HK. A missing value
     * defaults to 0, which gives false.
     */
    public static final boolean IS_HK_PROJECT =(DialerWrapCustomizationReader.readInteger(DialerWrapCustomizationManager.getSystemReader(), "region",0) == DialerApp.SYSTEM_REGION_HK);
    public static final boolean ENABLE_MERGE_CONTACT = DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(), "enableMergeContact", true);//enable merge contact
    public final static boolean ENABLE_MYANMAR = DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(), "enableMyanmar", false);//enable ZG font
    public static final boolean ENABLE_PERFERCT_NAME_MATCH_FIRST = DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(), "enablePerfectNameMatchFirst", false);//macro The priority to display the name and phone number match
    // End: Qwerty search related flag

    // Start: Qwerty search UI related flag
    public static final boolean ENABLE_SEARCH_JUMP = true;       // Index jumping
    public static final boolean ENABLE_SEARCH_CYCLE = true;      // Cycle-focus in the NumericKeypad view
    public static final boolean ENABLE_KIME = false;
    // End: Qwerty search UI related flag

    private static DialerApp sMe;

    /**
     * Registered by registerDialerBraodcastReceiver and released in onTerminate. It stays null
     * when the remote service is absent, because registration only happens on that branch.
     */
    private DialerBroadcastReceiver mDialerReceiver;
    private ButtonGroup mTaskBar;

    /**
     * mDialerLayout, mTaskBar and mContactDetailPhotoView hold views pre-inflated off the startup
     * path. They are handed to the first activity that asks and are cleared whenever theme or
     * configuration changes would make them stale.
     */
    private View mDialerLayout;
    /**
     * Configuration captured when the layout was pre-inflated. shouldDropPreLayout compares
     * incoming configurations against it, while mCurConfig tracks the latest one.
     */
    private Configuration mConfig;

    private ContactDetailPhotoView mContactDetailPhotoView;

    /**
     * Activities whose requested orientation is kept in line with dock mode by
     * setupScreenOreitation. Callers add and remove themselves through registerUiModeObserver and
     * unregisterUiModeObserver.
     */
    private ArrayList<Activity> mUiModeObserver = new ArrayList<Activity>();
    /**
     * Raised by SimpleModeReceiver and cleared through setShouldUpdateBigDialPad. It tells the
     * dial pad to rebuild for the simple-mode change.
     */
    private boolean mShouldDoBidDialPad = false;

    /**
     * The mStore* flags start false but are set to true in onCreate, so the first
     * updateRoamingState call for each slot writes the roaming preference even if the value
     * matches the default in mRoaming or mRoamingExt.
     */
    private boolean mStoreRoaming = false;
    private boolean mRoaming = false;
    private boolean mStoreRoamingExt = false;
    private boolean mRoamingExt = false;
    private int mShowTipsOnPrism = 0;
    private BroadcastReceiver mFontScaleReceiver;

    private Handler mDialerHandler = null;

    /**
     * Slot one and slot two service states, returned by getServiceState. Both start out of service
     * until updated.
     */
    private int mServiceState = ServiceState.STATE_OUT_OF_SERVICE;
    private int mServiceStateExt = ServiceState.STATE_OUT_OF_SERVICE;

    private BroadcastReceiver mImsRegistrationReceiver;

    private BroadcastReceiver mVideoCallOptionReceiver;

    private CarmodeReceiver mCarmodeReceiver;

    private PackageChangedBroadcastReceiver mPackageChangedReceiver;

    private SimpleModeReceiver mSimpleModeReceiver;

    private BroadcastReceiver mMultiThemeReceiver;

    private SyncUtils.SyncControl mSyncControl;

    /**
     * Starts true, and updateContextThemeWrapper clears it when there is no navigation bar or when
     * the display is FWVGA sized.
     */
    public static boolean hasSoftKey = true;

    public static final String WFC_STATE = "com.kineto.smartwifi.WFCState";

    private final String ACTION_OMADM_CUSTOMIZATION = "com.htc.android.omadm.customization";

    /**
     * Receiver for NOTIFY_DIALER_UPDATE_DATA. It is non-null only while registered, which makes
     * register and unregister idempotent.
     */
    private SmartBroadcastReceiver mReceiver = null;
    public final String NOTIFY_DIALER_UPDATE_DATA = "com.htc.DialerService.notifyDilaerUpdate";

    /**
     * mIsHtcSpeakerPreChecked records whether mIsSupportHtcSpeaker holds a real answer.
     * inflateDialerLayout and onLocaleChanged set both, and resetIsSupportHtcSpeaker clears both.
     */
    private static boolean mIsHtcSpeakerPreChecked = false;
    private static boolean mIsSupportHtcSpeaker = false;

    // Actions for date/time setting, VM number set and WFC register notification.
    private final String ACTION_TIMEFORMAT_CHANGED = "com.htc.intent.action.TIMEFORMAT_CHANGED";
    private final String ACTION_TIME_SET = "android.intent.action.TIME_SET";
    private final String ACTION_VM_CHANGED = "android.htc.intent.action.VMNumChanged";
    private static final String ACTION_FONT_STYLE_CHANGED = "com.htc.intent.action.FONT_STYLE_CHANGED";

    /**
     * Theme wrapper built in onCreate from mThemeId and shared by every inflation path and by the
     * static car-mode helpers. Those helpers read it without a Context argument, so they depend on
     * onCreate having run.
     */
    private static ContextThemeWrapper mContextThemeWrapper;
    private static int mThemeId;

    /**
     * Default constructor used when the platform creates the application.
     */
    public DialerApp() {
        sMe = this;
    }

    /**
     * Attaches the given host application as this object's base context, so this instance can work
     * under another Application's context.
     */
    public DialerApp(Application host) {
        super.attachBaseContext(host);
        sMe = this;
    }
    /** INTERFACE_START: Smart Search relative function and fields */
    public static boolean enableHighlightName = true;

    private static final Uri CIME_HTC_URI = Uri.parse("content://htc_cime/get_chinese_spelling");
    private static final Uri CIME_URI = Uri.parse("content://ime_smartdialing/get_chinese_spelling");
    private static final Uri KIME_URI = Uri.parse("content://com.diotek.ime.provider.HangulJasoProvider");
    private static final Uri JIME_URI = Uri.parse("content://omron_jimeprovider/get_yomi");
    /**
     * IME_URI and IME_PARAMETER are recomputed by initImeInfo for each locale. Both stay null when
     * the locale gets no IME lookup.
     */
    public static Uri IME_URI = null;
    public static String IME_PARAMETER = null;
    private static final String IME_PARAMETER_ZH_HK = "258";
    private static final String IME_PARAMETER_ZH_TW = "257";
    private static final String IME_PARAMETER_ZH_CN = "259";
    private static final String IME_PARAMETER_JP_HIRAKANA_NORMAL = "1";
    private static final String IME_PARAMETER_JP_HIRAKANA_NO_VOICE = "2";
    private static final String IME_PARAMETER_JP_KATAKANA_NORMAL = "3";
    private static final String IME_PARAMETER_JP_KATAKANA_NO_VOICE = "4";
    private static final String IME_PARAMETER_JP_HIRAKANA_RAW = "5";
    private static final String IME_PARAMETER_JP_KATAKANA_RAW = "6";

    private Looper sLooper;
    /**
     * Built on the main looper in onCreate. Its messages run on the main thread once onCreate
     * returns, not on a worker thread.
     */
    private static Handler mWorkingHandler = null;
    private final static int MSG_PREINFLATE_DIALER_LAYOUT = 1;
    private final static int MSG_REMOVE_DIALER_LAYOUT = 2;
    private final static int MSG_LOAD_HWR_LIB = 3;

    /**
     * -1 means not yet checked. checkNaviShowable replaces it once with 1 if some activity handles
     * the SHOW_NAVI action, or 0 otherwise.
     */
    public static int sIsNaviShowable = -1;
    private static final int SYSTEM_REGION_HK = 8; // HK region ID
    private HandlerThread mWorkingThread;
    /** INTERFACE_END */

    private static boolean mIsBigDialPad = false;
    protected static boolean mAppUpdate = false;

    /**
     * Gap between DIALER_VERSION and the stored APP_VERSION, computed by appupdatepreferences and
     * kept within 1 to 3.
     */
    public static int TOTAL_DIFFERENCE = 0;
    /**
     * Compared as strings and parsed as integers in appupdatepreferences. Both this value and
     * DIALER_VERSION_DEFAULT must stay numeric, or parseInt throws.
     */
    public static String DIALER_VERSION = "451";
    public static String DIALER_VERSION_DEFAULT = "450";
    private static boolean mIsDualSimProject = false;
    private static final String SHOW_TIPS_ON_PRISM = "show_tips_on_prism";
    /**
     * Opened in onCreate and set to null in onTerminate. getShowTipsOnPrism and setShowTipsOnPrism
     * check it for null before use.
     */
    public static SharedPreferences mDialerAppPreferences;
    /**
     * Last configuration applied in onConfigurationChanged. The diff is taken against it before it
     * is overwritten, so locale changes can be detected.
     */
    private Configuration mCurConfig;
    private static SharedPreferences preferences_appupdate;

    // add dialerservice
    public static IDialerService mDialerSrv = null;
    public static ServiceConnection mSrvConn = null;
    /**
     * Volatile, because it is written from the service connection callback and may be read from
     * other threads.
     */
    private static volatile boolean mDialerSrvReady = false;
    private static boolean mIsZawgyi = false;

    /**
     * Listeners told when the remote service connects and when SmartBroadcastReceiver sees an
     * update. The initial capacity of 5 is only a sizing hint.
     */
    public ArrayList<DialerServiceConnectInterface> mDialerServiceConnectInterfaces = new ArrayList<DialerServiceConnectInterface>(5);

    /**
     * Callback contract for components that need the remote dialer service: one call when it
     * binds, and one for each NOTIFY_DIALER_UPDATE_DATA broadcast.
     */
    public interface DialerServiceConnectInterface {
        public void conntectedDialerSerivce();
        public void notifyUpdateDialerService();
    }
    private ChameleonReceiver mChameleonReceiver = null;

    /**
     * Set by onApplyTheme to the local copy of the theme files. It starts as an empty string until
     * the first apply.
     */
    private static String mAppThemePath = "";

    /**
     * Registered in onCreate for change types 0, 1 and 9 and unregistered in onTerminate. Other
     * change types are ignored.
     */
    HtcCommonUtil.ThemeChangeObserver mThemeChangeObserver = new HtcCommonUtil.ThemeChangeObserver() {
        @Override
        public void onThemeChange(int changeType) {
            // For the accepted types, the code clears the resource theme cache first, then
            // notifies the wrapper, then starts the file copy, so the copy completes against fresh
            // theme state.
            if ((changeType == 0)
                    || (changeType == 1)
                    || (changeType == 9)) { // 9 theme graphic
                Log.d(TAG,	"mThemeChangeObserver : Theme change");
                ResourceUtils.cleanThemeCache();
                HtcCommonUtil.notifyChange(mContextThemeWrapper, 4);

                onThemeChanged();
            }
        }};
        /**
         * Colour listener installed by updateContextThemeWrapper only while the car-mode UI is
         * shown, and cleared otherwise.
         */
        private ObtainThemeListener mBaseLineListener = new ObtainThemeListener();

        // Copy the theme files for the dialer and the avatar, then apply the copied theme
        private void onThemeChanged() {
            // Starts two asynchronous copies, one for dialer theme files and one for avatar theme
            // files. Each completion calls onApplyTheme, so the wrapper is refreshed twice and
            // mAppThemePath ends with the path from whichever callback finishes last.
            ThemeFileUtil.getThemeFilesAsync(this, new ThemeFileUtil.FileCallback() {
                @Override
                public void onCompleted(Context context, ThemeFileUtil.ThemeFileTaskInfo result) {
                    String appThemePath = result.getAppLocalThemePath();
                    if (DEBUG) {
                        Log.d(TAG, "File copy to " + appThemePath + " cost " + result.getTimeCost() + "ms");
                    }
                    onApplyTheme(appThemePath);
                }
            }, ThemeFileUtil.ThemeFile.PhoneDialer);
            ThemeFileUtil.getThemeFilesAsync(this, new ThemeFileUtil.FileCallback() {
                @Override
                public void onCompleted(Context context, ThemeFileUtil.ThemeFileTaskInfo result) {
                    String appThemePath = result.getAppLocalThemePath();
                    if (DEBUG) {
                        Log.d(TAG, "File copy to " + appThemePath + " cost " + result.getTimeCost() + "ms");
                    }
                    onApplyTheme(appThemePath);
                }
            }, ThemeFileUtil.ThemeFile.Avatar);
        }

        /**
         * Saves the applied-theme record for the three change types the observer watches, then
         * rebuilds the theme wrapper. The new path is stored last.
         */
        private void onApplyTheme(String appThemePath) {
            ThemeFileUtil.saveAppliedThemeInfo(this, 0);
            ThemeFileUtil.saveAppliedThemeInfo(this, 1);
            ThemeFileUtil.saveAppliedThemeInfo(this, 9);
            updateContextThemeWrapper();
            mAppThemePath = appThemePath;
        }

        /**
         * Returns the empty string until onApplyTheme has run at least once.
         */
        public static String getAppThemePath() {
            return mAppThemePath;
        }

        /**
         * The whole start-up runs inside one try block, so an exception at any step logs a warning
         * and skips every later step instead of crashing the process.
         */
        @Override
        public void onCreate() {
            try {
                // The MirrorLink launcher component is disabled unless SUPPORT_MIRRORLINK_MODE is
                // set. DONT_KILL_APP keeps the process alive while the component changes.
                int enableState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                PackageManager pm = getPackageManager();
                if (DialerApp.SUPPORT_MIRRORLINK_MODE) {
                    enableState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                }
                ComponentName cName = new ComponentName("com.htc.contacts", "com.htc.htcdialer.MirrorLinkDialerLauncher");
                pm.setComponentEnabledSetting(cName, enableState, PackageManager.DONT_KILL_APP);

                // Initial the configuration to check the config difference
                mConfig = new Configuration(super.getResources().getConfiguration());
                // mConfig is taken from super.getResources() before super.onCreate runs, as the
                // baseline for the pre-inflated layout. mCurConfig is a separate copy that
                // onConfigurationChanged keeps updating.
                mCurConfig = new Configuration(getResources().getConfiguration());

                // Only the first locale in the list drives the IME and key mapping. Both must be
                // set before any search code runs.
                Locale curLocale = mCurConfig.getLocales().get(0);
                initImeInfo(curLocale);
                initSmartKeyMapping(curLocale);

                super.onCreate();

                if (DEBUG)
                    Log.d(TAG, "Dialer App onCreate()");
                // The telephony manager must be set before checkIsDualSimProject, which reads it
                // through DialerUtils.getTelephonyManager.
                DialerUtils.setTelephonyManager(getApplicationContext());
                checkIsDualSimProject();
                // Sync control for this app excludes the listed account type from its sync
                // handling.
                mSyncControl = SyncUtils.SyncControl.getSyncControl("Dialer");
                mSyncControl.addExceptionAccountType("com.att.aab");
                // The wrapper must exist before onThemeChanged or onApplyTheme, because both end
                // in updateContextThemeWrapper, which reads mContextThemeWrapper.
                mThemeId = R.style.HtcDeviceDefault_CategoryOne;
                mContextThemeWrapper = new ContextThemeWrapper(this, mThemeId);
                // If the applied theme differs from the recorded one for type 1 or type 0, the
                // theme files are copied again asynchronously. Otherwise the existing theme path
                // is applied right away.
                if (ThemeFileUtil.isAppliedThemeChanged(this, 1)
                        || ThemeFileUtil.isAppliedThemeChanged(this, 0)) {
                    onThemeChanged();
                } else {
                    onApplyTheme(ThemeFileUtil.getAppsThemePath(this));
                }
                // Called again here because the asynchronous branch above has not finished yet, so
                // the wrapper needs a usable theme now.
                updateContextThemeWrapper();
                HtcCommonUtil.registerThemeChangeObserver(mContextThemeWrapper,
                        0, mThemeChangeObserver);
                HtcCommonUtil.registerThemeChangeObserver(mContextThemeWrapper,
                        1, mThemeChangeObserver);
                HtcCommonUtil.registerThemeChangeObserver(mContextThemeWrapper,
                        9, mThemeChangeObserver);

                // Registers the font-scale and simple-mode receivers in one call.
                // unregisterHTCConfigChange undoes both in onTerminate.
                registerHTCConfigChange();
                // Messages are queued, not run, so the HWR library check and the layout
                // pre-inflation run in that order after onCreate returns, on the main thread.
                mWorkingHandler = new WorkingHandler(Looper.getMainLooper());
                mWorkingHandler.sendEmptyMessage(MSG_LOAD_HWR_LIB);
                mWorkingHandler.sendEmptyMessage(MSG_PREINFLATE_DIALER_LAYOUT);

                // Broadcast sent on every start so another component can begin preloading.
                sendBroadcast(new Intent("com.htc.contacts.action.preloadPeople"));

                // The idle handler returns false, so it runs once, at the first idle moment. It
                // then starts DialerService2 only when no remote service exists.
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        if (!FeatureUtil.isRemoteServiceExist()) { // Start background service when idle
                            if (DEBUG) {
                                Log.d(TAG, "queueIdle: DialerService start !!");
                            }
                            startService(new Intent(DialerApp.this, DialerService2.class));
                        }
                        return false;
                    }
                });

                // Component switching goes through PackageManager, so it runs on a
                // minimum-priority thread to stay off the start-up path.
                Thread enableT = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        switchCorrectComponent();
                    }
                });
                enableT.setPriority(Thread.MIN_PRIORITY);
                enableT.start();

                // Runs the SHOW_NAVI query only the first time, while sIsNaviShowable is still -1.
                checkNaviShowable();
                // Forces the first roaming update for each slot to write its preference, whatever
                // the stored roaming values are.
                mStoreRoaming = true;
                mStoreRoamingExt = true;

                TimeUtils.loadSystemDateFormat(getApplicationContext());
                // Both car-mode flags are false in a fresh process, so this normally disables the
                // CarmodeDialer component. It is enabled again only when a MirrorLink connection
                // arrives.
                if (!shouldShowCarModeUI()) {
                    if(DEBUG) {
                        Log.d("CarmodeIntentFilter", "First time launch, disable carmode dialer");
                    }
                    setPackageManager(getBaseContext(), PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
                }

                // Preferences are opened before getShowTipsOnPrism(true), which reads them. They
                // also back appupdatepreferences through preferences_appupdate.
                mDialerAppPreferences = getSharedPreferences("com.htc.htcdialer_preferences", Context.MODE_PRIVATE);
                preferences_appupdate = mDialerAppPreferences;
                getShowTipsOnPrism(true);
                DialerUtils.checkInAllCapsLocale(this);

                // Under the chameleon feature, ADC data is loaded once here, and ChameleonReceiver
                // reloads it when a customization broadcast reports an update.
                if (HtcFeatureList.FEATURE_SPRINT_CHAMELEON) {
                    HtcCdmaModifier.loadChameleonADCData();
                    RegisterChameleonReceiver();
                }

                if (VoLteUtils.SUPPORT_VOLTE_VIDEO_CALL || VoLteUtils.isSupportNetworkSwitch()) {
                    VoLteUtils.initSupportVoLteVideo(this);
                }

                // Everything in this branch depends on the remote dialer service: the country
                // code, the binding, the voicemail number and the smart, car-mode and dialer
                // receivers. None of it happens when the service is absent.
                if (FeatureUtil.isRemoteServiceExist()) {
                    SearchModule.setCountryCode(getBaseContext());
                    // mSrvConn is static, so the binding is made only once per process, even if
                    // onCreate were to run for a second instance.
                    if (mSrvConn == null) {
                        mSrvConn = new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName name, IBinder service) {
                                Log.d(TAG, "DialerService connected !");
                                // mDialerSrv is assigned before mDialerSrvReady is set, so any
                                // code that sees the ready flag also sees the interface.
                                mDialerSrv = IDialerService.Stub.asInterface(service);
                                mDialerSrvReady = true;

                                // Derive the network accessibility from the user agreement status
                                if(FeatureUtil.isChinaSense()){
                                    // Network access follows the user-agreement preference: while
                                    // the dialog is still to be shown (the default), access is
                                    // false; once it has been accepted, access is true.
                                    boolean isNetWorkAccessable = false;
                                    SharedPreferences sp = getSharedPreferences("show_user_agree_dialog", Context.MODE_PRIVATE);
                                    if(sp != null){
                                        if (true == sp.getBoolean("show_user_agree_dialog", true)) {
                                            Log.d(TAG, "show_user_agree_dialog 'true' (Init call)");
                                            Log.d(TAG, "Set DalteDex service network accessible 'false' (Init call)");
                                            isNetWorkAccessable = false;
                                        }else{
                                            Log.d(TAG, "show_user_agree_dialog 'false' (Init call)");
                                            Log.d(TAG, "Set DalteDex service network accessible 'true' (Init call)");
                                            isNetWorkAccessable = true;
                                        }
                                    }

                                    // A value set earlier through setRemoteServiceNetWork,
                                    // possibly before the service connected, takes precedence over
                                    // the value derived from the preference.
                                    if (null != mIsNetWorkAccessable) {
                                        isNetWorkAccessable = mIsNetWorkAccessable;
                                    }
                                    setRemoteServiceNetWork(isNetWorkAccessable);
                                }


                                // Listeners that registered before the binding finished learn of
                                // it here. A listener that registers afterwards gets no callback
                                // and must check getDialerService itself.
                                if (mDialerServiceConnectInterfaces != null) {
                                    if (mDialerServiceConnectInterfaces.size() > 0) {
                                        Iterator<DialerServiceConnectInterface> itr = mDialerServiceConnectInterfaces.iterator();
                                        while (itr.hasNext()) {
                                            DialerServiceConnectInterface dialerServiceInterface = itr.next();
                                            if (dialerServiceInterface != null) {
                                                dialerServiceInterface.conntectedDialerSerivce();
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName name) {
                                Log.d(TAG, "DialerService disconnected !");
                                synchronized (mDialerSrv) {
                                    mDialerSrv = null;
                                    mDialerSrvReady = false;
                                }
                            }
                        };

                        // An explicit package on the intent limits the bind to that service
                        // package. A false return is only logged, and mDialerSrv stays null.
                        Intent intent = new Intent("com.htc.dialerservice.DIALER_SERVICE");
                        intent.setPackage("com.htc.dialerservice");
                        if (getBaseContext().bindService(intent, mSrvConn, Context.BIND_AUTO_CREATE | Context.BIND_NOT_FOREGROUND) == false) { // bind service
                            Log.d(TAG, "bind DialerService fail !");
                        }
                    }

                    // The voicemail number and telephony manager are refreshed here, before the
                    // receivers that react to changes in them are registered.
                    BaseSmartSearchList.updatmVoiceMailNumber(getBaseContext());
                    DialerUtils.setTelephonyManager(getBaseContext());
                    registerSmartBroadcastReceiver();
                    registerCarmodeReceiver();
                    registerDialerBraodcastReceiver();
                }
            } catch (Exception ex) {
                Log.w(TAG, ex.toString(), ex);
            }
        }

        /**
         * May return null before the service connects or after it disconnects.
         */
        public IDialerService getDialerService() {
            return mDialerSrv;
        }

        /**
         * Removing any existing entry before adding means each listener is held once and moves to
         * the end of the list, so it is notified after older listeners.
         */
        public void registDialerServiceConntectInterface(DialerServiceConnectInterface dialerServiceInterface){
            if (mDialerServiceConnectInterfaces.contains(dialerServiceInterface)) {
                mDialerServiceConnectInterfaces.remove(dialerServiceInterface);
            }
            mDialerServiceConnectInterfaces.add(dialerServiceInterface);
        }

        /**
         * Unknown or null listeners are ignored.
         */
        public void unRegistDialerServiceConntectInterface(DialerServiceConnectInterface dialerServiceInterface){
            if (mDialerServiceConnectInterfaces.contains(dialerServiceInterface)) {
                mDialerServiceConnectInterfaces.remove(dialerServiceInterface);
            }
        }

        /**
         * The presence service connection is static and created lazily. initVoLteStuff reuses it
         * on later calls, so every bind shares one connection object.
         */
        public static ISipPresenceQueryService mPreseneceService;
        private static ServiceConnection mPresenceServiceConnection;

        /**
         * Binds to the SIP presence service, which fills mPreseneceService when it connects.
         * NoClassDefFoundError is caught so a device without the presence classes keeps running.
         */
        public void initVoLteStuff() {
            if (mPresenceServiceConnection == null) {
                mPresenceServiceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        mPreseneceService = ISipPresenceQueryService.Stub.asInterface(service);
                        Log.d(TAG, "Presence Service Connected " + mPreseneceService);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        Log.w(TAG, "Presence Service onServiceDisconnected");
                        mPreseneceService = null;
                    }
                };
            }
            try {
                Intent volteFetchIntent = new Intent("com.htc.volte.intent.action.discover_fetch_contact");
                volteFetchIntent.setPackage("com.htc.eab.sippresenceservice");
                // The result only says whether the bind request was accepted. The interface
                // arrives later in onServiceConnected.
                boolean result = bindService(volteFetchIntent, mPresenceServiceConnection, Context.BIND_AUTO_CREATE);
                Log.d(TAG, "Presence Service result request : " + result);
            } catch (NoClassDefFoundError e) {
                Log.w(TAG, "Ignoring Presence class not found exception " + e);
            }
        }

        /**
         * For each slot, the worker thread that writes the roaming preference starts only on the
         * first update after start-up or when the roaming value actually changes. Example: the
         * stored flag is true and roaming is false, so a thread still starts; on the next call
         * with false again, nothing starts.
         */
        private void updateRoamingState(final boolean roaming, int slotType) {
            if (DEBUG) {
                StringBuilder debugInfo = new StringBuilder(256);
                debugInfo.append("updateRoamingState(): ")
                        .append("mStoreRomaing = ")
                        .append(mStoreRoaming)
                        .append(", mRomaing = ")
                        .append(mRoaming)
                        .append(", mStoreRomaingExt = ")
                        .append(mStoreRoamingExt)
                        .append(", mRomaingExt = ")
                        .append(mRoamingExt)
                        .append(", roaming = ")
                        .append(roaming)
                        .append(", slotType = ")
                        .append(slotType);
                Log.d(TAG, debugInfo.toString());
            }
            // Slot types other than card 1 and card 2 leave all state untouched.
            if (DualModeUtil.SLOT_TYPE_CARD_1 == slotType) {
                if (mStoreRoaming || (mRoaming != roaming)) {
                    Thread updateHomeDialingPreference = new Thread(new updateHomeDialingPreferenceRunnable(roaming, false), "HomeDialingQuery");
                    updateHomeDialingPreference.start();
                }
                // The flag is cleared and the value stored after the thread starts, so the next
                // call compares against this value.
                mStoreRoaming = false;
                mRoaming = roaming;
            } else if (DualModeUtil.SLOT_TYPE_CARD_2 == slotType) {
                if (mStoreRoamingExt || (mRoamingExt != roaming)) {
                    Thread updateHomeDialingPreference = new Thread(new updateHomeDialingPreferenceRunnable(roaming, true), "HomeDialingQuery");
                    updateHomeDialingPreference.start();
                }
                mStoreRoamingExt = false;
                mRoamingExt = roaming;
            }
        }
        /**
         * Tears down observers, receivers and preferences in roughly the reverse of onCreate. Any
         * exception is logged and skips the remaining steps, including super.onTerminate.
         */
        @Override
        public void onTerminate() {
            try {
                // The colour listener is removed before the observers, so no theme callback
                // reaches a listener that is being torn down.
                HtcCommonUtil.setObtianThemeListener(null);
                HtcCommonUtil.unregisterThemeChangeObserver(
                        0, mThemeChangeObserver);
                HtcCommonUtil.unregisterThemeChangeObserver(1, mThemeChangeObserver);
                HtcCommonUtil.unregisterThemeChangeObserver(
                        9, mThemeChangeObserver);
                // Releases the configuration registration held by ConfigUtils.
                ConfigUtils.unregistConfig();
                // After this, getShowTipsOnPrism and setShowTipsOnPrism no longer read or write
                // preferences.
                mDialerAppPreferences = null;
                UnregisterChameleonReceiver();
                unregisterHTCConfigChange();
                unregisterSmartBroadcastReceiver();
                unregisterCarmodeReceiver();
                unRegisterDialerBraodcastReceiver();
                // super.onTerminate runs last so the subclass cleanup finishes first.
                super.onTerminate();
            } catch (Exception ex) {
                Log.w(TAG, ex.toString(), ex);
            }
        }

        /**
         * Run through MSG_PREINFLATE_DIALER_LAYOUT after onCreate. It inflates the dialer layout,
         * its task bar and a photo view, and records speaker support, so the first activity can
         * take ready-made views.
         */
        public void inflateDialerLayout() {
            if (DEBUG) {
                Log.d(TAG, "inflateDialerLayout()");
            }

            if (DEBUG) {
                Log.d(TAG, "--mConfig is " + mConfig);
            }

            // Inflates with the themed wrapper rather than the application context, so theme
            // attributes resolve against the dialer theme.
            if (null != getContextThemeWrapper()) {
                mDialerLayout = LayoutInflater.from(getContextThemeWrapper()).inflate(R.layout.specific_dialer, null);
            }
            mTaskBar = (ButtonGroup) mDialerLayout.findViewById(R.id.task_bar);

            //task_bar layout
            int layoutRes = getDialerLayoutRes();
            // The task bar gets the command-bar variant chosen by getDialerLayoutRes for the
            // current SIM and VoLTE setup.
            mTaskBar.setLayoutResources(layoutRes);
            mContactDetailPhotoView = new ContactDetailPhotoView(DialerApp.this.getContextThemeWrapper());

            // Speaker availability is checked here and cached with its pre-checked flag, so
            // activities need not query it again.
            mIsSupportHtcSpeaker = HtcSpeakerUtils.isHtcSpeakerAvailable(this);
            mIsHtcSpeakerPreChecked = true;

        }

        /**
         * Meaningful only while getIsHtcSpeakerPreChecked returns true. Otherwise the false here
         * means unknown.
         */
        public static boolean getIsSupportHtcSpeaker() {
            return mIsSupportHtcSpeaker;
        }

        /**
         * Clearing both values makes the next reader treat support as unknown until
         * inflateDialerLayout or onLocaleChanged checks again.
         */
        public static void resetIsSupportHtcSpeaker() {
            mIsHtcSpeakerPreChecked = false;
            mIsSupportHtcSpeaker = false;
        }

        public static boolean getIsHtcSpeakerPreChecked() {
            return mIsHtcSpeakerPreChecked;
        }

        /**
         * Dual-mode projects come first, then VoLTE video support, otherwise the default
         * seven-button bar. A dual-mode device with VoLTE video therefore still gets the dual-mode
         * layout.
         */
        public static int getDialerLayoutRes() {
            int layoutRes;
            if (DualModeUtil.isDualModeProject()) {
                layoutRes = R.layout.specific_cmd_bar_7_dmds;
            } else if (VoLteUtils.supportVoLteVideo()) {
                layoutRes = R.layout.specific_cmd_bar_7_volte;
            } else {
                layoutRes = R.layout.specific_cmd_bar_7;
            }
            return layoutRes;
        }

        /**
         * Returns null after resetPreInflateConfiguration.
         */
        public Configuration getPreInflateConfiguration() {
            return mConfig;
        }
        /**
         * Reports whether views pre-inflated under mConfig no longer fit conf. Example:
         * pre-inflated as English portrait, and conf is English landscape, so the orientation
         * differs and the result is true.
         */
        public boolean shouldDropPreLayout(Configuration conf) {
            boolean shouldDropPreLayout_flag = false;
            // If either configuration or either locale is null there is nothing to compare, and
            // the pre-inflated views are kept.
            if (mConfig != null && conf != null && mConfig.locale != null && conf.locale != null) {
                if (DEBUG) {
                    Log.d(TAG, "comparePreInflateConfiguration()");
                    Log.d(TAG, "--mConfig is " + mConfig);
                    Log.d(TAG, "--conf is " + conf);
                }
                // Only the language is compared, so a change of country alone (for example en_US
                // to en_GB) does not drop the layout.
                if (!TextUtils.equals(mConfig.locale.getLanguage(), conf.locale.getLanguage())) {
                    shouldDropPreLayout_flag = true;
                } else if (mConfig.orientation != conf.orientation) {
                    shouldDropPreLayout_flag = true;
                } else if (mConfig.uiMode != conf.uiMode) {
                    shouldDropPreLayout_flag = true;
                } else if (DialerUtils.hasNaviBarShowHide(mConfig, conf)) {
                    shouldDropPreLayout_flag = true;
                }
            }
            return shouldDropPreLayout_flag;
        }

        /**
         * Returns the cached layout, inflating a fresh one only when the cache is empty and the
         * theme wrapper exists. It can still return null if the wrapper is missing.
         */
        public View getDialerLayout() {
            if (mDialerLayout == null && getContextThemeWrapper() != null) {
                mDialerLayout = LayoutInflater.from(getContextThemeWrapper()).inflate(R.layout.specific_dialer, null);
            }
            return mDialerLayout;
        }

        /**
         * Null until inflateDialerLayout runs, and again after a reset or a configuration change.
         */
        public ButtonGroup getTaskBarLayout() {
            return mTaskBar;
        }

        /**
         * Hands the pre-inflated photo view to a single caller and clears the cache. Later callers
         * get a newly built view, so two screens never share one instance.
         */
        public ContactDetailPhotoView getContactDetailPhotoView() {
            ContactDetailPhotoView result = mContactDetailPhotoView;
            if (result == null) {
                result = new ContactDetailPhotoView(DialerApp.this.getContextThemeWrapper());
            }
            mContactDetailPhotoView = null;
            return result;
        }
        /**
         * After this, getPreInflateConfiguration returns null and shouldDropPreLayout always
         * returns false, because its null guard fails.
         */
        public void resetPreInflateConfiguration() {
            mConfig = null;
        }

        public void resetDialerLayout() {
            mDialerLayout = null;
        }

        public void resetTaskBarLayout() {
            mTaskBar = null;
        }

        /**
         * Null if no DialerApp has been constructed in this process.
         */
        public static DialerApp getInstance() {
            return sMe;
        }

        // Function id: switchCorrectComponent
        // Definition : To switch component to Dialer or NonPhoneActivity to make sure the correct component
        //              can be used when first activate phone tab
        // Input      : NA
        // Output     : NA
        private void switchCorrectComponent() {
            PackageManager pm = getPackageManager();
            if (pm != null) {
                try {
                    ComponentName nonPhoneActivity = new ComponentName(getPackageName(), "com.htc.htcdialer.NonPhoneActivity");
                    ComponentName dialerActivity = new ComponentName(getPackageName(), "com.htc.htcdialer.Dialer");

                    // Exactly one of the two launcher activities ends up enabled. Example: with
                    // the phone feature on, NonPhoneActivity is disabled and Dialer is enabled.
                    boolean isPhoneEnabled = FeatureUtil.isPhoneFeatureEnabled();
                    // The disable step comes before the enable step. Any exception (caught below)
                    // leaves the states as they were at that point.
                    ComponentName disabledCName = isPhoneEnabled ? nonPhoneActivity : dialerActivity;
                    Log.d(TAG, "disabled component: " + disabledCName);
                    pm.setComponentEnabledSetting(disabledCName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    ComponentName enabledCName = isPhoneEnabled ? dialerActivity : nonPhoneActivity;
                    Log.d(TAG, "enabled component: " + enabledCName);
                    pm.setComponentEnabledSetting(enabledCName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } catch (Exception e) {
                    if (DEBUG)
                        Log.d(TAG, "Could not change Dialer app state");
                }
            }
        }

        /**
         * Keeps cached views, locale-based search settings and the theme wrapper in step with a
         * new configuration. The whole method is wrapped in a try that logs failures.
         */
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            try {
                if (DEBUG)
                    Log.d(TAG, "onConfigurationChanged");

                // Orientation requests are reapplied first, since dock mode may have changed along
                // with the configuration.
                setupScreenOreitation();
                // The diff must be taken before mCurConfig.setTo below. onLocaleChanged also reads
                // the old locale from mCurConfig, which is why it runs before the update.
                int diff = mCurConfig.diff(newConfig);

                if ((diff & ActivityInfo.CONFIG_LOCALE) != 0) {
                    onLocaleChanged(newConfig);
                }

                // The test runs against mConfig, the pre-inflation baseline, not mCurConfig.
                // Dropped views are rebuilt on demand by getDialerLayout and
                // getContactDetailPhotoView.
                if (shouldDropPreLayout(newConfig)) {
                    mDialerLayout = null;
                    mTaskBar = null;
                    mContactDetailPhotoView = null;
                }
                mCurConfig.setTo(newConfig);
                super.onConfigurationChanged(newConfig);


                // Rebuilds the theme wrapper for the new configuration. This also clears the
                // layout cache again through cleanLayoutCache.
                updateContextThemeWrapper();
            } catch (Exception ex) {
                Log.w(TAG, ex.toString(), ex);
            }
        }

        /**
         * Rebuilds search state for the new locale and asks the service to refresh name patterns,
         * date strings and call-log times. The result is false on every path.
         */
        private boolean onLocaleChanged(Configuration newConfig) {
            boolean needInflate = false;

            try {
                // The old locale comes from mCurConfig, which the caller has not yet updated to
                // newConfig.
                Locale curLocale = mCurConfig.getLocales().get(0);
                Locale newLocale = newConfig.getLocales().get(0);

                // The IME information is set before the key mapping, because both depend on the
                // new locale and the search reads both.
                initImeInfo(newLocale);
                initSmartKeyMapping(newLocale);
                // Name patterns are refreshed when either the old or the new language is Chinese,
                // or Japanese with JIME enabled. Example: switching from zh to en still refreshes
                // them, because the old language matches.
                if (curLocale.getLanguage().equals(new Locale("zh").getLanguage()) ||
                        newLocale.getLanguage().equals(new Locale("zh").getLanguage()) ||
                        (curLocale.getLanguage().equals(new Locale("ja").getLanguage()) && ENABLE_JIME) ||
                        (newLocale.getLanguage().equals(new Locale("ja").getLanguage()) && ENABLE_JIME)) {
                    DialerService.notifyUpdateNamePattern();
                }

                // Date strings and call-log times are refreshed on every locale change, whatever
                // the languages are.
                TimeUtils.notifyUpdateDateString();
                DialerService.notifyUpdateCallLogTime();

                DialerUtils.checkInAllCapsLocale(this);
            } catch (Exception ex) {
                Log.w(TAG, ex.toString(), ex);
            }

            // Speaker support is checked again after the locale switch and marked as checked,
            // outside the try, so it runs even if the steps above threw.
            mIsSupportHtcSpeaker = HtcSpeakerUtils.isHtcSpeakerAvailable(this);
            mIsHtcSpeakerPreChecked = true;

            return needInflate;
        }

        /** INTERFACE_START: Smart Search relative function */
        // Function id: initSmartKeyMapping
        // Definition : Initialize the smart key dialing character mapping with languages
        // Input      : invoked API with configuration language: zh, ru, th etc.
        // Output     : qwerty layout and smart dialing character mapping in search engine
        private void initSmartKeyMapping(Locale locale) {
            // mappingType feeds QwertyLayout.setModeIndex at the end, so the keypad layout and the
            // search mapping stay on the same index.
            int mappingType = 0;

            // Chinese is split by script or by the exact Traditional or Simplified locale.
            // Example: zh_TW gives 3 and zh_CN gives 0.
            if (locale.getLanguage().equals(new Locale("zh").getLanguage())) {
                if (locale.getScript().equals("Hant") || Locale.TRADITIONAL_CHINESE.equals(locale)) {
                    SmartKeyMapping.setKeyMapping(3);
                    mappingType = 3;
                } else if (locale.getScript().equals("Hans") || Locale.SIMPLIFIED_CHINESE.equals(locale)) {
                    SmartKeyMapping.setKeyMapping(0);
                    mappingType = 0;
                } else {
                    // A Chinese locale with neither script keeps mappingType at its initial 0,
                    // matching the mapping set here.
                    SmartKeyMapping.setKeyMapping(0);
                }

                // The HK keypad check overrides any Chinese choice above, forcing mapping 0 even
                // for Traditional script.
                if (useHkKeypadLayout()) {
                    SmartKeyMapping.setKeyMapping(0);
                    mappingType = 0;
                }
            } else if (locale.toString().equals("el_GR")) {
                SmartKeyMapping.setKeyMapping(1);
                mappingType = 1;
            } else if (locale.getLanguage().equals("ru") || locale.toString().endsWith("_RU")) {
                SmartKeyMapping.setKeyMapping(2);
                mappingType = 2;
            } else if (locale.getLanguage().equals("th") || locale.toString().endsWith("_TH")) {
                SmartKeyMapping.setKeyMapping(5);
                mappingType = 5;
            } else if (locale.getLanguage().equals(new Locale("ja").getLanguage()) && ENABLE_JIME) {
                SmartKeyMapping.setKeyMapping(6);
                mappingType = 6;
            }
            else if (locale.getLanguage().equals("iw")) {
                SmartKeyMapping.setKeyMapping(7);
                mappingType = 7;
            } else if (locale.getLanguage().equals("uk") || locale.toString().endsWith("_UA")) {
                SmartKeyMapping.setKeyMapping(8);
                mappingType = 8;
            } else if (locale.getLanguage().equals("my") || locale.toString().endsWith("_MM")) {
                try {
                	// The Zawgyi check is called through reflection on the locale. If it fails,
                	// the exception is logged and mIsZawgyi keeps its previous value, while the
                	// Myanmar mapping is still applied.
                	boolean result = (Boolean)PhoneReflector.invokeMethod(locale, null, "isZawgyi", null);
                	mIsZawgyi = result ;
                    Log.d(TAG, "isZawgyi =" + mIsZawgyi);
                } catch (Exception e) {
                    Log.w(TAG, "isZawgyi  " + e );
                }
                SmartKeyMapping.setKeyMapping(9);
                mappingType = 9;
            } else if (locale.getLanguage().equals("de") || locale.toString().endsWith("_DE")) {
                SmartKeyMapping.setKeyMapping(10);
                mappingType = 10;
            } else if (locale.getLanguage().equals("fr") || locale.toString().endsWith("_FR")) {
                SmartKeyMapping.setKeyMapping(11);
                mappingType = 11;
            } else {
                SmartKeyMapping.setKeyMapping(0);
                mappingType = 0;
            }
            // Applied after every branch, including the default, so the keypad mode always follows
            // the last mapping chosen.
            QwertyLayout.setModeIndex(mappingType);
        }

        // Function id: initImeInfo
        // Definition : Initialize the IME information based on language
        // Input      : invoked API with configuration locale: zh, ja, en, for pinyin and JIME.
        // Output     : URI and URI parameter
        private void initImeInfo(Locale locale) {
            // The IME fields and highlight flag are reset first, so a locale matching no branch
            // leaves no IME lookup and name highlighting on.
            IME_URI = null;
            IME_PARAMETER = null;
            enableHighlightName = true;
            // Chinese prefers CIME_URI and falls back to CIME_HTC_URI when the smart-dialer
            // package is absent.
            if (locale.getLanguage().equals(new Locale("zh").getLanguage())) {
                IME_URI = CIME_URI;
                if (!HWRUtils.hasSmartDialerAPK()) {
                    IME_URI = CIME_HTC_URI;
                }

                // The Traditional check accepts either the exact locale or the Hant script. All
                // other Chinese locales take the CN parameter.
                if (locale.equals(Locale.TRADITIONAL_CHINESE) || locale.getScript().equals("Hant")) {
                    IME_PARAMETER = IME_PARAMETER_ZH_TW;
                } else {
                    IME_PARAMETER = IME_PARAMETER_ZH_CN;
                }

                // The HK keypad parameter overrides the TW and CN choice above.
                if (useHkKeypadLayout()) {
                    IME_PARAMETER = IME_PARAMETER_ZH_HK;
                }
            } else if (locale.getLanguage().equals(new Locale("ja").getLanguage()) && ENABLE_JIME) {
                IME_URI = JIME_URI;
                IME_PARAMETER = IME_PARAMETER_JP_HIRAKANA_NO_VOICE;
                enableHighlightName = false;
            } else if (locale.getLanguage().equals(new Locale("en").getLanguage()) && enablePinYin()) {
                IME_URI = CIME_URI;
                IME_PARAMETER = IME_PARAMETER_ZH_CN;
            }
        }

        // Function id: dispatchTextOnLocaleChanged/dispatchText
        // Definition : Update the text on UI based on the resource ID
        // Input      : Resource ID
        // Output     : Updated view
        private void dispatchTextOnLocaleChanged() {
            // Returns at once when no pre-inflated layout exists. Otherwise it only logs.
            if (null == mDialerLayout) {
                return;
            }

            if (DEBUG) {
                Log.d(TAG, "dispatchTextOnLocaleChanged()");
            }
        }

        /**
         * Sets the text of a TextView in the pre-inflated layout. It needs mDialerLayout to be
         * non-null, and skips ids that are not found or are not TextViews.
         */
        private void dispatchText(int resId, int stringId) {
            TextView tv = (TextView) mDialerLayout.findViewById(resId);
            if (tv != null) {
                tv.setText(stringId);
            }
        }

        // Function id: checkNaviShowable
        // Definition : To check if we can show Navibar in Dialer App
        // Input      : NA
        // Output     : NA
        private void checkNaviShowable() {
            // The activity query runs at most once per process. The result is stored in the static
            // field.
            if (sIsNaviShowable == -1) {
                Intent intent = new Intent("com.htc.laputa.navi.action.SHOW_NAVI");
                List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
                sIsNaviShowable = (list.size() > 0) ? 1 : 0;
            }
        }

        /**
         * Dispatches the start-up work queued in onCreate. It is built on the main looper, so each
         * case runs on the main thread.
         */
        private class WorkingHandler extends Handler {
            public WorkingHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                // MSG_REMOVE_DIALER_LAYOUT and unknown message codes fall through with no action.
                switch (msg.what) {
                    case MSG_PREINFLATE_DIALER_LAYOUT:
                        inflateDialerLayout();
                        break;
                    case MSG_REMOVE_DIALER_LAYOUT:
                        break;
                    case MSG_LOAD_HWR_LIB:
                        HWRUtils.checkHWRLib();
                        break;
                    default:
                        break;
                }
            }
        }
        /** INTERFACE_END  */
        public int registerUiModeObserver(Activity activity) {
            // Adding applies the current orientation to every registered activity right away. The
            // same activity can be added more than once.
            mUiModeObserver.add(activity);
            setupScreenOreitation();
            return mUiModeObserver.size();
        }

        /**
         * Removes a single occurrence of the activity if present and returns the count left.
         */
        public int unregisterUiModeObserver(Activity activity) {
            if (0 != mUiModeObserver.size() && mUiModeObserver.contains(activity))
                mUiModeObserver.remove(activity);
            return mUiModeObserver.size();
        }

        private int requestOrientation() {
            // Follow the sensor only in dock mode.
            return ConfigUtils.isDockMode() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
        }

        /**
         * Returns false as soon as a null entry is found, leaving later activities unchanged. It
         * sets an orientation only when it differs from what the activity has already requested.
         */
        private boolean setupScreenOreitation() {
            int orientation = requestOrientation();
            for (Activity activity : mUiModeObserver) {
                if (null == activity) {
                    return false;
                }
                if (orientation != activity.getRequestedOrientation()) {
                    activity.setRequestedOrientation(orientation);
                }
            }
            return true;
        }

        /**
         * Written by car-mode handling outside this class. shouldShowCarModeUI and
         * getIsDrivingMode read it.
         */
        public static void setIsCarMode(boolean val) {
            mIsCarMode = val;
        }

        public static boolean getIsCarMode() {
            return mIsCarMode;
        }

        /**
         * A shared flag that tells the search UI whether to clear its results.
         */
        public static void setClearSearchResult(boolean val) {
            mClearSearchResult = val;
        }

        public static boolean getClearSearchResult() {
            return mClearSearchResult;
        }
        /**
         * Needs preferences_appupdate, which onCreate sets. With dialer_resume false it compares
         * stored and current versions. With true it stores the current version and gap and clears
         * mAppUpdate.
         */
        protected static void appupdatepreferences(boolean dialer_resume) {
            //Dialer App version store
            if (dialer_resume == false) {
                // Same stored version: no update, and the previously stored gap is reused (default
                // 1).
                if(DIALER_VERSION.equals(preferences_appupdate.getString("APP_VERSION", DIALER_VERSION_DEFAULT))){
                    mAppUpdate = false;
                    TOTAL_DIFFERENCE = preferences_appupdate.getInt("APP_VERSION_DIFFERENT_COUNT", 1);
                } else {
                    mAppUpdate = true;
                    // Example: stored "448" and current "451" give a gap of 3, which is kept.
                    // Stored "447" gives 4, which is clamped to 1. A stored "452" gives -1, also
                    // clamped to 1. No stored value falls back to "450", giving 1.
                    TOTAL_DIFFERENCE = Integer.parseInt(DIALER_VERSION)-Integer.parseInt(preferences_appupdate.getString("APP_VERSION", DIALER_VERSION_DEFAULT));
                    if ((TOTAL_DIFFERENCE > 3) || (TOTAL_DIFFERENCE < 0)) {
                        TOTAL_DIFFERENCE = 1;
                    }
                }
            } else {
                // apply writes asynchronously. mAppUpdate is cleared at once, so the update state
                // ends for this process whenever the write lands.
                SharedPreferences.Editor editor = preferences_appupdate.edit();
                editor.putString("APP_VERSION", DIALER_VERSION);
                editor.putInt("APP_VERSION_DIFFERENT_COUNT", TOTAL_DIFFERENCE);
                editor.apply();
                mAppUpdate = false;
            }
            if (DEBUG) {
                Log.d(TAG, "getBoolean mAppUpdate = " + mAppUpdate);
            }
        }
        /**
         * Enables or disables the CarmodeDialer activity in the given context's package without
         * killing the process.
         */
        protected static void setPackageManager(Context context, int enableState) {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                if(DEBUG) {
                    Log.d("CarmodeIntentFilter", "carmode dialer intent-filter: "+ enableState );
                }
                ComponentName cName = new ComponentName(context,	CarmodeDialer.class);
                pm.setComponentEnabledSetting(cName, enableState, PackageManager.DONT_KILL_APP);
            }
        }
        /**
         * Picks the HK keypad layout whenever isHKSku is true.
         */
        public boolean useHkKeypadLayout() {
            return isHKSku();
        }

        /**
         * The SKU preference is read only once, but the locale check runs on every call. Example:
         * a non-HK SKU with an HK default locale still returns true.
         */
        private boolean isHKSku() {
            if (HK_PROJECT == HK_PROJECT_NOCHECK && null != sMe) {
                boolean hk_sku = sMe.getSharedPreferences("com.htc.htcdialer_preferences", Context.MODE_PRIVATE).getBoolean("hk_sku", false);
                HK_PROJECT = hk_sku ? HK_PROJECT_YES : HK_PROJECT_NO;
            }
            boolean isHKLocale = "HK".equalsIgnoreCase(LocaleList.getDefault().get(0).getCountry());
            return (HK_PROJECT_YES == HK_PROJECT || IS_HK_PROJECT || isHKLocale) ? true : false;
        }

        /**
         * True if the cached enable_pinyin preference is set, the device counts as HK, or the
         * project customization enables pinyin.
         */
        private boolean enablePinYin() {
            if (ENABLE_PINYIN == ENABLE_PINYIN_NOCHECK && null != sMe) {
                boolean enable_pinyin = sMe.getSharedPreferences("com.htc.htcdialer_preferences", Context.MODE_PRIVATE).getBoolean("enable_pinyin", false);
                ENABLE_PINYIN = enable_pinyin ? ENABLE_PINYIN_YES : ENABLE_PINYIN_NO;
            }
            return (ENABLE_PINYIN_YES == ENABLE_PINYIN || isHKSku() || ENABLE_PINYIN_PROJECT) ? true : false;
        }
        /**
         * Handler that mCountryListener posts the country-detected message to. While it is null,
         * detections are dropped.
         */
        public void setDialerHandler(Handler handler) {
            mDialerHandler = handler;
        }

        /**
         * false selects the first slot's state and true the second. Both start out of service.
         */
        public int getServiceState(boolean isExtType) {
            return (!isExtType) ? mServiceState : mServiceStateExt;
        }

        /**
         * Only a call with callFromDialerApp true reloads the value from preferences. Other calls
         * return the cached value, which is 0 until a load or set.
         */
        public int getShowTipsOnPrism(boolean callFromDialerApp) {
            if (mDialerAppPreferences != null && callFromDialerApp) {
                mShowTipsOnPrism = mDialerAppPreferences.getInt(SHOW_TIPS_ON_PRISM, 0);
            }

            if (DEBUG)
                Log.d(TAG, "mDialerAppPreferences get SHOW_TIPS_ON_PRISM=" + mShowTipsOnPrism);

            return mShowTipsOnPrism;
        }

        /**
         * Does nothing when preferences are not open, before onCreate or after onTerminate, so the
         * cached value stays the same too.
         */
        public void setShowTipsOnPrism(int result){
            if (mDialerAppPreferences != null) {
                mShowTipsOnPrism = result;

                SharedPreferences.Editor editor = mDialerAppPreferences.edit();
                if(editor != null) {
                    editor.putInt(SHOW_TIPS_ON_PRISM, result);
                    editor.apply();
                    if (DEBUG)
                        Log.d(TAG, "mDialerAppPreferences set SHOW_TIPS_ON_PRISM="+result);
                }
            }
        }

        /** Check if the qwerty smart search function can be used. */
        public static final boolean canUseQwertySmartSearch() {
            return !FeatureUtil.isChinaSense();
        }
        /**
         * Registered only once, and requires senders to hold the APP_DEFAULT permission.
         */
        private void RegisterChameleonReceiver() {
            if(mChameleonReceiver == null) {
                mChameleonReceiver = new ChameleonReceiver();
                IntentFilter intentfilter = new IntentFilter(ACTION_OMADM_CUSTOMIZATION);
                registerReceiver(mChameleonReceiver, intentfilter, "com.htc.permission.APP_DEFAULT", null);
            }
        }

        /**
         * Safe to call when never registered, since the field is then null.
         */
        private void UnregisterChameleonReceiver() {
            if(mChameleonReceiver!=null) {
                unregisterReceiver(mChameleonReceiver);
                mChameleonReceiver = null;
            }
        }

        /**
         * Reloads chameleon ADC data when a customization broadcast carries ADC=true. Exceptions,
         * including a null action, are logged.
         */
        private class ChameleonReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (intent.getAction().equals(ACTION_OMADM_CUSTOMIZATION)) {
                        boolean ADC_updated = intent.getBooleanExtra("ADC", false);
                        if(ADC_updated){
                            // reload the Chameleon ADC data
                            HtcCdmaModifier.loadChameleonADCData();
                        }
                    }
                } catch (Exception ex) {
                    Log.w(TAG, ex.toString(), ex);
                }
            }
        }

        /**
         * Null before onCreate sets it.
         */
        public ContextThemeWrapper getContextThemeWrapper() {
            return mContextThemeWrapper;
        }
        /**
         * Rebuilds theme and font state on the shared wrapper, then clears the pre-inflated views
         * so the next inflation uses the new resources.
         */
        public void updateContextThemeWrapper() {
            try {
                // The font scale is applied before the theme is set up, so theme resources load at
                // the current scale.
                HtcWrapConfiguration.applyHtcFontscale(this);
                HtcCommonUtil.initTheme(mContextThemeWrapper, 1);
                HtcCommonUtil.updateCommonResConfiguration(mContextThemeWrapper);
                // The car-mode colour listener is installed only while the car-mode UI is shown.
                // Otherwise it is removed.
                HtcCommonUtil.setObtianThemeListener(shouldShowCarModeUI() ? mBaseLineListener : null);
                ResourceUtils.setThemeOverlayColor();

                // Cached views were inflated under the old theme, so they are dropped here and
                // rebuilt on demand.
                cleanLayoutCache();
                getResources().getConfiguration();
                // A navigation bar still means no soft key on FWVGA-sized displays. No navigation
                // bar always means no soft key.
                if (DialerUtils.hasNavigationBar(this)) {
                    if (checkIsFWVGAProject()) {
                        hasSoftKey = false;
                    }
                    Log.d(TAG, "Has soft key");
                } else {
                    hasSoftKey = false;
                    Log.d(TAG, "No soft key");
                }
                // Car UI mode is forced again after every refresh while the link is up, since the
                // rebuild may have reset uiMode.
                if (getIsMirrorLinkEstablished()) {
                    updateUiMode(Configuration.UI_MODE_TYPE_CAR);
                }

            } catch (Exception ex) {
                Log.w(TAG, ex.toString(), ex);
            }
        }

        /**
         * Example: 480x854 gives false, because the height is not under 800. 480x640 gives true. A
         * display exactly 800 wide or tall also gives false, because the test is strict.
         */
        private boolean checkIsFWVGAProject() {
            boolean isFWVGAProject = false;
            if(getSystemService(Context.WINDOW_SERVICE) == null){
                return isFWVGAProject;
            }
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            if (display != null){
                int width = display.getWidth();
                int height = display.getHeight();
                if ((width < 800) && (height < 800)) {
                    isFWVGAProject = true;
                }
            }
            return isFWVGAProject;
         }

        /**
         * Reuses one receiver instance, but registers it on every call.
         */
        private void registerFontScaleReceiver() {

            if(mFontScaleReceiver==null) {
                mFontScaleReceiver = new FontScaleReceiver();
            }

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(HtcWrapConfiguration.ACTION_HTC_CONFIG_CHANGED);
            intentFilter.addAction(ACTION_FONT_STYLE_CHANGED);
            intentFilter.addCategory(HtcWrapConfiguration.CATEGORY_CONFIG_FONTSCALE);
            // The filter matches the config-changed action with the font-scale category, or the
            // font-style action. Senders need the APP_DEFAULT permission.
            registerReceiver(mFontScaleReceiver, intentFilter, "com.htc.permission.APP_DEFAULT", null);

        }

        private void unregisterFontScaleReceiver() {
            if(mFontScaleReceiver!=null) {
                unregisterReceiver(mFontScaleReceiver);
                mFontScaleReceiver = null;
            }
        }

        /**
         * Always paired with unregisterHTCConfigChange in onTerminate.
         */
        private void registerHTCConfigChange() {
            registerFontScaleReceiver();
            registerSimpleModeReceiver();
        }

        private void unregisterHTCConfigChange() {
            unregisterFontScaleReceiver();
            unregisterSimpleModeReceiver();
        }

        /**
         * Reuses one receiver instance, but registers it on every call, with the simple-mode
         * category on the config-changed action.
         */
        private void registerSimpleModeReceiver() {
            if(mSimpleModeReceiver==null) {
                mSimpleModeReceiver = new SimpleModeReceiver();
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(HtcWrapConfiguration.ACTION_HTC_CONFIG_CHANGED);
            intentFilter.addCategory(HtcWrapConfiguration.CATEGORY_CONFIG_SIMPLE);
            registerReceiver(mSimpleModeReceiver, intentFilter, "com.htc.permission.APP_DEFAULT", null);
        }

        private void unregisterSimpleModeReceiver() {
            if(mSimpleModeReceiver!=null) {
                unregisterReceiver(mSimpleModeReceiver);
                mSimpleModeReceiver = null;
            }
        }

        /**
         * Any matching broadcast rebuilds the theme wrapper, which also clears the cached layouts.
         */
        class FontScaleReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "CATEGORY_CONFIG_FONTSCALE or ACTION_FONT_STYLE_CHANGED");
                updateContextThemeWrapper();
            }
        }

        /**
         * Any broadcast carrying extras sets the big-dial-pad flag. The simple-mode value itself
         * is only logged.
         */
        class SimpleModeReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    final int isSimpleMode = bundle.getInt(HtcWrapConfiguration.EXTRA_CONFIG_SIMPLE);
                    if (DEBUG)
                        Log.d(TAG, "isSimpleMode = " + isSimpleMode);
                    mShouldDoBidDialPad = true;
                }
            }
        }

        /**
         * Suppressed while the car-mode UI is shown, even if simple mode changed.
         */
        boolean shouldUpdateBigDialPad() {
            return mShouldDoBidDialPad && !shouldShowCarModeUI();
        }
        public void setShouldUpdateBigDialPad(boolean enable) {
            mShouldDoBidDialPad = enable;
        }

        /**
         * Returns the listener object exposed by HtcCountryListener.getInstance for callers that
         * register it for country detection.
         */
        public Object getCountryListener() {
            return mCountryListener.getInstance();
        }

        /**
         * Forwards non-null detection results to the dialer handler. A message 21 is posted only
         * if none is already pending, so bursts of detections become one message.
         */
        private HtcCountryListener mCountryListener = new HtcCountryListener() {
            @Override
            public void onCountryDetected(Object result) {
                if (result != null) {
                    if (mDialerHandler != null) {
                        // 21: country detected message of the dialer handler
                        if (!mDialerHandler.hasMessages(21)) {
                            // obtainMessage reuses pooled Message objects instead of allocating
                            // new ones.
                            Message msg = mDialerHandler.obtainMessage(21);
                            mDialerHandler.sendMessage(msg);
                        }
                    }
                }
            }
        };

        /**
         * Clears all three cached views together, so the layout, task bar and photo view are never
         * left out of step.
         */
        private void cleanLayoutCache() {
            resetDialerLayout();
            resetTaskBarLayout();
            mContactDetailPhotoView = null;
        }


        /**
         * MirrorLink API
         * @{ */
        public static void setIsMirrorLinkEstablished(boolean connected) {
            // Set by the link-state handling. Both the carmode component toggles and the theme
            // refresh check it.
            mIsMirrorLinkConnected = connected;
        }

        /**
         * Logs on every call, including the calls made through shouldShowCarModeUI.
         */
        public static boolean getIsMirrorLinkEstablished() {
            Log.d(TAG, "[MirrorLink] getIsMirrorLinkEstablished() isconnected="+mIsMirrorLinkConnected);
            return mIsMirrorLinkConnected;
        }
        /**
         * True when either car mode or a MirrorLink connection is active.
         */
        public static boolean shouldShowCarModeUI() {
            return getIsCarMode() || getIsMirrorLinkEstablished();
        }
        /** @} */

        public static void updateUiMode(int mode) {
            // Replaces uiMode on the configuration returned by the shared wrapper's resources and
            // saves the previous value in mStoredUiMode.
            if(DEBUG) {
                Log.d(TAG, "updateUiMode() switch UI mode to "+ mode);
            }
            final Configuration config = mContextThemeWrapper.getResources().getConfiguration();
            if (null != config && null != mContextThemeWrapper) {
                mStoredUiMode = config.uiMode;
                config.uiMode = mode;
            }
        }

        /**
         * Replaces the orientation on the shared wrapper's resource configuration. The null checks
         * come after the wrapper has already been used.
         */
        public static void updateOrientation(int orient) {
            if(DEBUG) {
                Log.d(TAG, "updateUiMode() switch Orientation to "+ orient);
            }
            final Configuration config = mContextThemeWrapper.getResources().getConfiguration();
            if (null != config && null != mContextThemeWrapper) {
                config.orientation = orient;
            }
        }
        /**
         * Enables the carmode dialer and forces the car UI mode and orientation 2 on the shared
         * configuration.
         */
        public static void updateOnMirrorLinkConnected() {
            setPackageManager(mContextThemeWrapper, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
            Log.d(TAG, "[MirrorLink] updateOnMirrorLinkConnected() Force switch UI mode to CAR");
            final Configuration config = mContextThemeWrapper.getResources().getConfiguration();
            if (null != config && null != mContextThemeWrapper) {
                // updateUiMode below stores the same pre-car uiMode again, so mStoredUiMode holds
                // the mode from before the switch.
                mStoredUiMode = config.uiMode;
            }
            updateUiMode(Configuration.UI_MODE_TYPE_CAR);
            updateOrientation(2);
        }
        /**
         * The carmode dialer stays enabled if car mode is still on without the link. The stored
         * uiMode is restored only when one was saved.
         */
        public static void updateOnMirrorLinkDisconnected() {
            if (!shouldShowCarModeUI()) {
                setPackageManager(mContextThemeWrapper, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
            }
            Log.d(TAG, "[MirrorLink] updateOnMirrorLinkDisconnected() switch UI mode back to "+ mStoredUiMode);
            // Example: with mStoredUiMode X saved at connect time, updateUiMode(X) restores X, and
            // the reset to 0 means a second disconnect restores nothing.
            if (mStoredUiMode != 0) {
                updateUiMode(mStoredUiMode);
                mStoredUiMode = 0;
            }
        }
        /**
         * Registers once for package-changed broadcasts whose data scheme matches the filter.
         */
        private void registerPackageChangedReceiver() {
            if(null == mPackageChangedReceiver) {
                mPackageChangedReceiver = new PackageChangedBroadcastReceiver();
                IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_CHANGED);
                filter.addDataScheme("package_name");
                registerReceiver(mPackageChangedReceiver, filter);
            }
        }
        private void unregisterPackageChangedReceiver() {
            if(null != mPackageChangedReceiver) {
                unregisterReceiver(mPackageChangedReceiver);
                mPackageChangedReceiver = null;
            }
        }

        /**
         * Asks the telephony manager through reflection whether multi-SIM is enabled. On any
         * failure the flag keeps its previous value, false by default.
         */
        private void checkIsDualSimProject() {
            try {
                mIsDualSimProject = (Boolean) PhoneReflector
                        .invokeMethod(DialerUtils.getTelephonyManager(), null, "isMultiSimEnabled", null);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "checkIsDualSimProject exception !!");
            }
        }
        /**
         * Returns the value cached by checkIsDualSimProject during onCreate.
         */
        public static boolean isDualModePorject() {
            return mIsDualSimProject;
        }

        /**
         * Set only while the Myanmar key mapping is chosen in initSmartKeyMapping. Otherwise it
         * keeps its last value.
         */
        public static boolean isZawgyi() {
            return mIsZawgyi;
        }

        /**
         * Used when no device status manager is set. Otherwise getIsDrivingMode overwrites it with
         * the manager's answer.
         */
        public static void setIsDrivingMode(boolean isDrivingMode) {
            mIsDrivingMode = isDrivingMode;
        }

        /**
         * Refreshes the driving state from the device status manager when one is set. If the call
         * fails, the last known value is kept.
         */
        public static boolean getIsDrivingMode() {
            if (mDeviceStatusManager != null) {
                try {
                    mIsDrivingMode = mDeviceStatusManager.isInDriveMode();
                } catch (Exception e) {
                    Log.w(TAG, "setIsDrivingMode " + e);
                }
            }
            // Driving mode counts only while the car-mode UI is shown.
            return mIsDrivingMode && shouldShowCarModeUI();
        }

        /**
         * Passing null makes getIsDrivingMode fall back to the flag set through setIsDrivingMode.
         */
        public static void setDeviceStatusManager(IDeviceStatusManager iDeviceStatusManager) {
            mDeviceStatusManager = iDeviceStatusManager;
        }

        /**
         * Relays each NOTIFY_DIALER_UPDATE_DATA broadcast to every registered non-null listener,
         * in registration order.
         */
        public class SmartBroadcastReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (NOTIFY_DIALER_UPDATE_DATA.equals(action)) {
                    if (mDialerServiceConnectInterfaces != null) {
                        if (mDialerServiceConnectInterfaces.size() > 0) {
                            Iterator<DialerServiceConnectInterface> itr = mDialerServiceConnectInterfaces.iterator();
                            while (itr.hasNext()) {
                                DialerServiceConnectInterface dialerServiceInterface = itr.next();
                                if (dialerServiceInterface != null) {
                                    dialerServiceInterface.notifyUpdateDialerService();
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Registered on the base context once, and only senders with the APP_PLATFORM permission
         * can deliver to it. Unregistering must use the same base context.
         */
        private void registerSmartBroadcastReceiver() {
            if (mReceiver == null) {
                mReceiver = new SmartBroadcastReceiver();
                IntentFilter intent = new IntentFilter(NOTIFY_DIALER_UPDATE_DATA);
                getBaseContext().registerReceiver(mReceiver, intent, "com.htc.permission.APP_PLATFORM", null);
                if (DEBUG)
                    Log.d(TAG, "register SmartBroadcastReceiver with permission");
            }
        }

        private void unregisterSmartBroadcastReceiver() {
            if (mReceiver != null) {
                getBaseContext().unregisterReceiver(mReceiver);
                if (DEBUG)
                    Log.d(TAG, "unregister SmartBroadcastReceiver");
                mReceiver = null;
            }
        }

        /**
         * Registering returns the current sticky broadcast, if any, and it is handled at once, so
         * car mode is correct before the next change arrives.
         */
        private void registerCarmodeReceiver() {
            mCarmodeReceiver = new CarmodeReceiver();
            IntentFilter carmodeFilter = new IntentFilter("com.htc.AutoMotive.Service.ModeChange");
            Intent intent = registerReceiver(mCarmodeReceiver, carmodeFilter, "com.htc.permission.APP_DEFAULT", null);
            if (intent != null) {
                mCarmodeReceiver.handleCarModeChange(this.getApplicationContext(), intent);
            }
        }

        /**
         * Harmless when never registered, since the field is then null.
         */
        private void unregisterCarmodeReceiver() {
            if (mCarmodeReceiver != null) {
                unregisterReceiver(mCarmodeReceiver);
                mCarmodeReceiver = null;
            }
        }

        /**
         * Listens for time, time zone, date, dock, SIM, voicemail number, WFC state and
         * time-format changes. It is registered without a sender permission.
         */
        private void registerDialerBraodcastReceiver() {
            mDialerReceiver = new DialerBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
            intentFilter.addAction(Intent.ACTION_DOCK_EVENT);
            intentFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
            intentFilter.addAction(ACTION_VM_CHANGED);
            intentFilter.addAction(WFC_STATE);
            intentFilter.addAction(ACTION_TIMEFORMAT_CHANGED);
            registerReceiver(mDialerReceiver, intentFilter);
            if (DEBUG)
                Log.d(TAG, "Register DialerBroadcastReceiver");
        }

        /**
         * Harmless when never registered, since the field is then null.
         */
        private void unRegisterDialerBraodcastReceiver() {
            if (mDialerReceiver != null) {
                unregisterReceiver(mDialerReceiver);
                if (DEBUG)
                    Log.d(TAG, "unregister DialerBroadcastReceiver");
                mDialerReceiver = null;
            }
        }

        /**
         * Worker that writes one slot's roaming state to system settings and updates the
         * home-dialing flags when that state changes.
         */
        private class updateHomeDialingPreferenceRunnable implements Runnable {
            private boolean mIsRoaming;
            private boolean mIsExtType;

            public updateHomeDialingPreferenceRunnable() {
                mIsRoaming = false;
                mIsExtType = false;
            }

            public updateHomeDialingPreferenceRunnable(boolean isRoaming) {
                mIsRoaming = isRoaming;
                mIsExtType = false;
            }

            public updateHomeDialingPreferenceRunnable(boolean isRoaming, boolean isExtType) {
                mIsRoaming = isRoaming;
                mIsExtType = isExtType;
            }

            @Override
            public void run() {
                // The preference key depends on the slot, so each slot keeps its own last roaming
                // value.
                ContentResolver resolver = getContentResolver();
                String prefKey = "home_dialing_roaming_state";
                if (mIsExtType) {
                    prefKey = "home_dialing_roaming_state_ext";
                }
                // The stored value is read before the overwrite below, so the comparison uses the
                // previous state.
                boolean lastRoaming = SettingsUtils.System.getBoolean(resolver, prefKey, false);
                if (DEBUG) {
                    Log.d(TAG, "onServiceStateChangedExt(): roaming = " + mIsRoaming + ", last roaming = " + lastRoaming);
                }
                SettingsUtils.System.putBoolean(resolver, prefKey, mIsRoaming);
                // Example: last false and now true sets home_dialing_should_check. Last true and
                // now false clears both home-dialing settings. Same value as before writes no
                // flags.
                if (mIsRoaming != lastRoaming) {
                    if (mIsRoaming) {
                        SettingsUtils.System.putBoolean(resolver, "home_dialing_should_check", true);
                    } else {
                        // Leaving roaming: reset the home dialing settings
                        SettingsUtils.System.putBoolean(resolver, "home_dialing_pref", false);
                        SettingsUtils.System.putBoolean(resolver, "home_dialing_prefix_cc", false);
                        if (DEBUG) {
                            Log.d(TAG, "onServiceStateChangedExt(): clear all setting");
                        }
                    }
                }
            }
        }

        /**
         * Resolves a theme colour from the CategoryFour style's ThemeColor attributes, returning
         * the given colour when that index is undefined.
         */
        private class ObtainThemeListener extends  HtcCommonUtil.ObtainThemeListener {
            @Override
            public int onObtainThemeColor(int colorIndex, int color) {
                Context context = mContextThemeWrapper;
                ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.HtcDeviceDefault_CategoryFour);
                TypedArray ta = ctw.obtainStyledAttributes(R.styleable.ThemeColor);
                // The TypedArray is recycled right after reading, as the platform requires.
                int retColor = ta.getColor(colorIndex, color);
                ta.recycle();
                return retColor;
            }
        }
        /**
         * Null means no explicit choice yet. Once set, onServiceConnected prefers it over the
         * value derived from the agreement preference.
         */
        private Boolean mIsNetWorkAccessable = null;
        // Set DalteDex service network accessible
        public void setRemoteServiceNetWork(boolean isNetWorkAccessable) {
            // The value is recorded even while the service is not yet connected, so
            // onServiceConnected can apply it later.
            if (FeatureUtil.isRemoteServiceExist()) {
                try {
                    mIsNetWorkAccessable = isNetWorkAccessable;
                    if (null != mDialerSrv) {
                        SharedPreferences sp = getSharedPreferences("show_user_agree_dialog", Context.MODE_PRIVATE);
                        if(sp != null){
                            // Sends the agreement preference first, then the accessibility value,
                            // as two separate accessCache calls. A failure in either is only
                            // logged.
                            mDialerSrv.accessCache(307, Boolean.toString(sp.getBoolean("show_user_agree_dialog", true)));
                        }
                        mDialerSrv.accessCache(306, Boolean.toString(isNetWorkAccessable));
                    }
                } catch (Exception e) {
                    Log.v(TAG, "setRemoteServiceNetWork", e);
                }
            }
        }

        /**
         * Logs the package name of each package-changed broadcast that reaches it. It takes no
         * other action.
         */
        class PackageChangedBroadcastReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "[MirrorLink] PackageChangedBroadcastReceiver onReceive() intent="+ intent);
                if (null != intent) {
                    String action = intent.getAction();
                    if (TextUtils.equals(Intent.ACTION_PACKAGE_CHANGED, action)) {
                        Uri data = intent.getData();
                        String pkgName = data.getEncodedSchemeSpecificPart();
                        Log.d(TAG, "[MirrorLink] PackageChangedBroadcastReceiver onReceive() pkgName="+ pkgName);
                    }

                }
            }
        }
}
