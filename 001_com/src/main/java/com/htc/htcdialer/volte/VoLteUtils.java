/*
 * Gathers the VoLTE video-calling helpers of the dialer. They read feature flags from
 * customization, system properties and an installed-package check, and read state from sticky
 * broadcasts and connectivity settings. They also set the extras for outgoing video calls and run
 * an asynchronous remote capability query. initSupportVoLteVideo must run before supportVoLteVideo
 * can return anything but false. queryAvailability hands a QueryAvailabilityRunnable to
 * DialerService; the runnable checks canDoQuery and then calls the presence service through one of
 * two callback interfaces, reporting results by filling arg1 and obj of the caller's Message and
 * sending it to its target.
 */
package com.htc.htcdialer.volte;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Message;
import android.os.RemoteException;
import android.telecom.VideoProfile;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.htc.eab.sippresenceservice.service.IRCSCallback;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryCallback;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryService;
import com.htc.eab.sippresenceservice.service.RCSCapability;
import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.DialerService;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.customization.DialerWrapCustomizationReader;
import com.htc.htcdialer.util.AndroidUndocumentedAPIs;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VoLteUtils {
    private static final String TAG = "VoLteUtils";
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    public static final int AVAILABILITY_OK = 0;
    public static final int AVAILABILITY_NOK = -1;
    /**
     * True only when the phone customization value support_volte equals "ir94"; the default
     * "false" or any other value gives false.
     */
    public static final boolean SUPPORT_VOLTE_VIDEO_CALL = DialerWrapCustomizationReader.readString(
            DialerWrapCustomizationManager.getPhoneReader(), "support_volte", "false")
            .equals("ir94");

    public static final String EXTRA_CALL_TYPE = "android.telecom.extra.START_CALL_WITH_VIDEO_STATE";
    public static final String EXTRA_CALL_DOMAIN = "android.phone.extra.CALL_DOMAIN";

    public static final int CALL_TYPE_UNKNOWN = 9;
    
    public static final int CALL_TYPE_VOICE = 0;
    public static final int CALL_TYPE_VT_TX = 1;
    public static final int CALL_TYPE_VT_RX = 2;
    public static final int CALL_TYPE_VT = 3;
    public static final int CALL_TYPE_VT_NODIR = 4;
    public static final int CALL_TYPE_SMS = 10;

    /**
     * CALL_DOMAIN_PS is the value putVideoCallExtra writes under EXTRA_CALL_DOMAIN.
     */
    public static final int CALL_DOMAIN_CS = 1;
    public static final int CALL_DOMAIN_PS = 2;
    public static final int CALL_DOMAIN_AUTOMATIC = 3;
    public static final int CALL_DOMAIN_NOT_SET = 4;

    private static final String IMS_STATE_INTENT = "com.htc.intent.action.IMS_SERVICE_STATE";
    private static final String ACTION_VIDEO_CALL_SETTING_CHANGED = "com.htc.eab.volte.action.video_call_enabled";

    public static final int NETWORK_TYPE_IWLAN = 18; // WiFi calling

    /**
     * Only schedules the work through DialerService.runInHandlerThread and returns. The answer
     * arrives later in msg, with arg1 set to AVAILABILITY_OK or AVAILABILITY_NOK and obj set to
     * number.
     */
    public static void queryAvailability(ISipPresenceQueryService preseneceService, String number, Message msg) {
        QueryAvailabilityRunnable queryRun = new QueryAvailabilityRunnable(preseneceService, number, msg);
        DialerService.runInHandlerThread(queryRun);
    }

    /**
     * A null msg drops the result without error, so callers that pass null get no reply at all.
     */
    private static void sendResult(int resultCode, final String number, final Message msg) {
        if (msg != null) {
            msg.arg1 = resultCode;
            msg.obj = number;
            msg.sendToTarget();
        }
    }

    /**
     * Marks the intent to start as a bidirectional video call in CALL_DOMAIN_PS and returns the
     * same object. A null intent is returned unchanged.
     */
    public static Intent putVideoCallExtra(Intent intent) {
        if (intent != null) {
            if (DEBUG) {
                Log.d(TAG, "VoLTE place VT call");
            }

            intent.putExtra(EXTRA_CALL_TYPE, VideoProfile.STATE_BIDIRECTIONAL);
            intent.putExtra(EXTRA_CALL_DOMAIN, CALL_DOMAIN_PS);
        }

        return intent;
    }

    /**
     * Only the first call uses context to look the package up. Later calls return the cached
     * answer, including a cached false when the lookup threw NameNotFoundException.
     */
    public static final boolean hasEabPackage(Context context) {
        if (!mhasCheckEAB) {
            mhasCheckEAB = true;
            try {
                PackageManager pm = context.getPackageManager();
                pm.getApplicationInfo("com.htc.eab.sippresenceservice", 0);
                mhasEab = true;
                Log.d(TAG, "checkHasEabPackage mhasEab = " + mhasEab);
            } catch (PackageManager.NameNotFoundException nnfe) {
                Log.w(TAG, "hasEabPackage not found", nnfe);
            }
        }

        return mhasEab;
    }

    /**
     * With persist.radio.NETWORK_SWITCH at 1, the flag needs both persist.radio.VOLTE_ENABLE and
     * persist.radio.VT_ENABLE at 1 plus the installed package. The SKUs tested by isCMCCSku and
     * isTelstraSku take SUPPORT_VOLTE_VIDEO_CALL alone. All others need SUPPORT_VOLTE_VIDEO_CALL
     * and the package. Calling it again recomputes the flag.
     */
    public static final void initSupportVoLteVideo(Context context) {
        if (isSupportNetworkSwitch()) {
            mVoLteVideo = (AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGetInt("persist.radio.VOLTE_ENABLE", 0) == 1
                    && AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGetInt("persist.radio.VT_ENABLE", 0) == 1
                    && hasEabPackage(context));
        } else if (DialerWrapCustomizationManager.isCMCCSku() || DialerWrapCustomizationManager.isTelstraSku()) {
            mVoLteVideo = SUPPORT_VOLTE_VIDEO_CALL;
        } else {
            mVoLteVideo = (SUPPORT_VOLTE_VIDEO_CALL && hasEabPackage(context));
        }
    }

    public static boolean isSupportNetworkSwitch() {
        return (AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGetInt("persist.radio.NETWORK_SWITCH", 0) == 1);
    }
    public static final boolean supportVoLteVideo() {
        return mVoLteVideo;
    }

    private static final IntentFilter getImsRegistrationIntentFilter() {
        return new IntentFilter(IMS_STATE_INTENT);
    }

    public static final IntentFilter getVideoCallOptionIntentFilter() {
        return new IntentFilter(ACTION_VIDEO_CALL_SETTING_CHANGED);
    }

    /**
     * Each registerReceiver call with a null receiver only returns the last sticky broadcast
     * matching the filter, or null if none exists, so nothing stays registered. The permission
     * argument limits matches to broadcasters holding that permission. The query is allowed only
     * when the video-call setting, IMS registration and mobile data all read true. A missing
     * sticky broadcast counts as false.
     */
    private static boolean canDoQuery() {
        final Context context = DialerApp.getInstance();

        /* Get state to check whether current SKU support VoLTE setting or not */
        Intent videoChangeIntent = context.registerReceiver(null, getVideoCallOptionIntentFilter(),
                "com.htc.permission.APP_PLATFORM", null);
        boolean enabled = VoLteUtils.isVideoCallOn(videoChangeIntent);

        /* Get stored IMS state */
        Intent imsIntent = context.registerReceiver(null, getImsRegistrationIntentFilter(),
                "com.htc.permission.APP_PLATFORM", null);
        boolean networkRegistered = VoLteUtils.isImsRegisterred(imsIntent);

        /* Is mobile data setting on */
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean mobileDataEnabled = false;
        if (connMgr != null) {
            mobileDataEnabled = AndroidUndocumentedAPIs.ConnectivityManagerUtils.getMobileDataEnabled(connMgr);
        }

        return (enabled && networkRegistered && mobileDataEnabled);
    }
    
    /**
     * Treats both TelephonyManager.NETWORK_TYPE_LTE and NETWORK_TYPE_IWLAN as LTE, so a device
     * reporting the IWLAN type also returns true.
     */
    public static boolean isInLTENetwork(Context pContext) {
        TelephonyManager telephonyManager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = telephonyManager.getNetworkType();

        /* networkType == NETWORK_TYPE_LTE || networkType == NETWORK_TYPE_IWLAN */
        return (networkType == TelephonyManager.NETWORK_TYPE_LTE || networkType == NETWORK_TYPE_IWLAN);
    }

    /**
     * Returns false when no ConnectivityManager is available.
     */
    public static boolean isMobileDataEnabaled(Context pContext) {
        ConnectivityManager connMgr = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean mobileDataEnabled = false;
        if (connMgr != null) {
            mobileDataEnabled = AndroidUndocumentedAPIs.ConnectivityManagerUtils.getMobileDataEnabled(connMgr);
        }

        return mobileDataEnabled;
    }

    /**
     * Reads the sticky IMS state broadcast; the result is false when none has been sent.
     */
    public static boolean isIMSNetwrokRegistered(Context pContext) {
        Intent imsIntent = pContext.registerReceiver(null, getImsRegistrationIntentFilter(),
                "com.htc.permission.APP_PLATFORM", null);
        return VoLteUtils.isImsRegisterred(imsIntent);
    }

    /**
     * Requires the action to be IMS_STATE_INTENT and the state extra to equal "REGISTERED"
     * exactly. A null intent, another action or any other state gives false.
     */
    private static boolean isImsRegisterred(Intent intent) {
        boolean imsRegisterred = false;

        if (intent == null) {
            Log.d(TAG, "isImsRegisterred() intent is null");
        } else {
            String action = intent.getAction();
            if (DEBUG) {
                Log.d(TAG, "action: " + action);
            }

            if (TextUtils.equals(action, IMS_STATE_INTENT)) {
                String state = intent.getStringExtra("state");
                if (DEBUG) {
                    Log.d(TAG, "IMS_STATE_INTENT state: " + state);
                }

                imsRegisterred = TextUtils.equals(state, "REGISTERED");
            }
        }

        return imsRegisterred;
    }

    /**
     * The null check comes first, so even on the SKU tested by isATTSku a sticky broadcast must
     * exist. There, any non-null intent counts as on whatever its extra says. Elsewhere the
     * video_call_enabled extra decides, and it defaults to false when absent or when the action
     * differs.
     */
    private static boolean isVideoCallOn(Intent intent) {
        boolean videoCallOn = false;

        if (intent == null) {
            Log.d(TAG, "isVideoCallOn() intent is null");
        } else if (DialerWrapCustomizationManager.isATTSku()) {
            if (DEBUG)
                Log.d(TAG, "isVideoCallOn> support revelation of IR.94 capability of the remote devices.");
            videoCallOn = true;
        } else {
            String action = intent.getAction();
            
            if (TextUtils.equals(ACTION_VIDEO_CALL_SETTING_CHANGED, action)) {
                if (intent != null) {
                    videoCallOn = intent.getBooleanExtra("video_call_enabled", false);
                    if (DEBUG) {
                        Log.d(TAG, "ACTION_VIDEO_CALL_SETTING_CHANGED: " + videoCallOn);
                    }
                }
            }
        }
        return videoCallOn;
    }

    /**
     * True for the four SKUs tested or whenever the presence package is missing. It also triggers
     * the one-time package check if that has not run yet.
     */
    public static boolean isAlwaysShowVideoCallButton(Context pContext){
        return DialerWrapCustomizationManager.isATTSku() || 
                DialerWrapCustomizationManager.isTmousSku() ||
                DialerWrapCustomizationManager.isCMCCSku() ||
                DialerWrapCustomizationManager.isTelstraSku() ||
                !hasEabPackage(pContext);
    }
    
    /**
     * Depends on supportVoLteVideo, so it stays false until initSupportVoLteVideo has set the
     * flag.
     */
    public static boolean isSupportIconCallButtonForVT(){
        return (DialerWrapCustomizationManager.isATTSku()||
                DialerWrapCustomizationManager.isTmousSku()||
                DialerWrapCustomizationManager.isTelstraSku())&&
                supportVoLteVideo();
    }
    
    /**
     * Selects which presence-service call QueryAvailabilityRunnable makes: true leads to
     * queryVideoAndIPMECapability, false to fetchVideoCallAvailability.
     */
    public static boolean isSupportRCSCallback() {
        return DialerWrapCustomizationManager.isATTSku() || DialerWrapCustomizationManager.isTmousSku();
    }
    
    /**
     * The method is resolved by reflection at run time. A missing class or method, or a failed
     * invocation, is logged and yields false.
     */
    public static boolean isVtCallCapable(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Class<?> currentClass = null;
        try {
            currentClass = Class.forName("android.telephony.TelephonyManager");
        } catch (ClassNotFoundException e) {
            Log.v(TAG, "load class android.telephony.TelephonyManager:" + e);
        }
        if (currentClass != null) {
            try {
                Method method = currentClass.getMethod("isVideoTelephonyAvailable");
                return ((Boolean) method.invoke(telephonyManager));
            } catch (NoSuchMethodException e) {
                Log.v(TAG, "load Method getNetworkTypeName :" + e);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return false;
    }
    
    /**
     * Carries the number and reply Message for one query. run executes on the thread DialerService
     * supplies, while the binder callbacks may arrive later on a binder thread and send msg from
     * there.
     */
    private static class QueryAvailabilityRunnable implements Runnable {
        String number;
        Message msg;
        ISipPresenceQueryService mPreseneceService;

        QueryAvailabilityRunnable(ISipPresenceQueryService preseneceService, String number, Message msg) {
            this.mPreseneceService = preseneceService;
            this.number = number;
            this.msg = msg;
        }

        public void run() {
            // When the query is not allowed or the service is null, AVAILABILITY_NOK is sent to
            // msg.
            if (canDoQuery() && mPreseneceService != null) {
                if(!isSupportRCSCallback()){
                    fetchVideoCallAvailability();
                }
                else{
                    queryVideoAndIPMECapability();
                }
            } else {
                VoLteUtils.sendResult(AVAILABILITY_NOK, number, msg);
            }
        }

        private void fetchVideoCallAvailability() {
            try {
                if (DEBUG) {
                    Log.d(TAG, ">fetchVideoCallAvailability");
                }

                ISipPresenceQueryCallback queryCallBack = new ISipPresenceQueryCallback.Stub() {
                    public void onAvailabilityResult(int resultCode, boolean isVideoCallAvailable, String phoneNumber)
                            throws RemoteException {
                        if (DEBUG) {
                            Log.d(TAG, "VoLTE, ISipPresenceQueryCallback.resultCallback, resultCode: " + resultCode
                                    + ", isVideoCallAvailable: " + isVideoCallAvailable);
                        }

                        // Only isVideoCallAvailable decides the code. resultCode is logged but
                        // otherwise ignored, so a failed query reporting no availability reads as
                        // AVAILABILITY_NOK.
                        final int queryAvailavilityResultCode = isVideoCallAvailable? AVAILABILITY_OK: AVAILABILITY_NOK;
                        if (msg != null) {
                            VoLteUtils.sendResult(queryAvailavilityResultCode, number, msg);
                        }
                    }

                    // The extended and capability results are not used by this query, so their
                    // handlers are empty.
                    @Override
                    public void onAvailabilityResultExt(int resultCode, boolean videoCallAvailability,
                            boolean audioCallAvailability, String phoneNumberOrSipUri)
                            throws RemoteException {
                    }

                    @Override
                    public void onCapabilityResult(int error, String[] supportedUris, String[] videoCapabilities,
                            String[] audioCapabilities) throws RemoteException {
                    }

                };

                // The result comes back asynchronously through the callback. A RemoteException is
                // logged and AVAILABILITY_NOK is sent.
                mPreseneceService.fetchVideoCallAvailability(number, queryCallBack);
                if (DEBUG) {
                    Log.d(TAG, "<fetchVideoCallAvailability");
                }
            } catch (RemoteException remoteException) {
                Log.w(TAG, "Remote query error", remoteException);
                VoLteUtils.sendResult(AVAILABILITY_NOK, number, msg);
            }
        }

        /**
         * Follows the same asynchronous flow as fetchVideoCallAvailability, but the reply comes
         * through the RCS capability callback and its RCSCapability object.
         */
        private void queryVideoAndIPMECapability() {
            try {
                if (DEBUG) {
                    Log.d(TAG, ">queryVideoAndIPMECapability");
                }

                IRCSCallback rcsQueryCallback = new IRCSCallback.Stub() {
                    @Override
                    public void onQueryResult(boolean result, String target, RCSCapability capability)
                            throws RemoteException {
                        // With a null capability only an error is logged and msg is not sent, so
                        // the caller receives no reply for this number.
                        if (capability == null) {
                            Log.e(TAG, "VoLTE RCS Query Result: Failure with Capability is NULL");
                        } else {
                            final boolean isVideoCallAvailable = capability.isVideoCallCapable();
                            if (DEBUG)
                                Log.d(TAG, "VoLTE, IRCSCallback.resultCallback, resultCode: " + result
                                        + ", isVideoCallAvailable: " + isVideoCallAvailable);

                            final int queryAvailavilityResultCode = isVideoCallAvailable ? AVAILABILITY_OK
                                    : AVAILABILITY_NOK;
                            if (msg != null) {
                                VoLteUtils.sendResult(queryAvailavilityResultCode, number, msg);
                            }

                        }
                    }
                };

                mPreseneceService.queryVideoAndIPMECapability(number, rcsQueryCallback, false);
                if (DEBUG) {
                    Log.d(TAG, "<queryVideoAndIPMECapability");
                }
            } catch (RemoteException e) {
                // A failed remote call is answered at once with AVAILABILITY_NOK instead of
                // waiting for a callback.
                Log.w(TAG, "Remote query error", e);
                VoLteUtils.sendResult(AVAILABILITY_NOK, number, msg);
            }
        }

    }

    /**
     * Stays false until initSupportVoLteVideo runs.
     */
    private static boolean mVoLteVideo;
    private static boolean mhasEab = false;
    /**
     * Set before the package lookup, so the lookup is not repeated even when it throws.
     */
    private static boolean mhasCheckEAB = false;
}
