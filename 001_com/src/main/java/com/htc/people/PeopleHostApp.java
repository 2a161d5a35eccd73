/*
 * Hosts the contacts and dialer apps in one Application. It creates a PeopleApp in every process,
 * and a DialerApp only when the current process is named com.htc.htcdialer, then forwards
 * lifecycle, configuration and memory callbacks to whichever exist. In the dialer process, when
 * TouchPal is supported, it registers itself as the DalteDex callback. It starts TouchPal if
 * location and camera are both granted and allowed by app ops. Otherwise it listens for permission
 * changes, so a later grant posts RELOAD_DALTEDEX_SDK to mHandler and starts TouchPal then.
 */
package com.htc.people;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.htc.contacts.PeopleApp;
import com.htc.contacts.util.AndroidUndocumentedAPIs;
import com.htc.contacts.widget.DalteDexPhoneInterface;
import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.DialerService;
import com.htc.htcdialer.util.PermissionUtils;
import com.htc.htcdialer.widget.HtcOnPermissionsChangedListener;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.people.util.FeatureUtil;

import java.util.List;

public class PeopleHostApp extends Application implements DalteDexPhoneInterface {

    private static final String TAG = "PeopleHostApp";
    public static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    private PeopleApp mPeopleApp;
    private DialerApp mDialerApp;

    private static final int RELOAD_DALTEDEX_SDK = 1;
    /**
     * Last combined permission and app-ops result. A reload fires only when the result turns true
     * and differs from this value, and the field is updated only in that case, so a later
     * revocation leaves it true.
     */
    private boolean mPreviousLocation = false;
    /**
     * Defaults to true, so when the process list cannot be read the dialer side is still set up.
     */
    boolean isInHtcDialerProcess = true;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null message maps to -1 and falls through to default.
            switch (msg == null ? -1 : msg.what) {
                case RELOAD_DALTEDEX_SDK:
                    if (mPeopleApp != null) {
                        mPeopleApp.copyAndInitTouchPal();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private HtcOnPermissionsChangedListener mPermissionChangeListener =
            new HtcOnPermissionsChangedListener() {
                @Override
                public void onPermissionsChanged(int uid) {
                    // The listener hears changes for any uid; only this app's own uid is acted on.
                    if (android.os.Process.myUid() == uid) {
                        boolean isPermissionOpsAllowed =
                                isTouchPalPermissionAppOpsGrant(getApplicationContext());
                        Log.v(TAG, "onPermissionsChanged Previous value:" + mPreviousLocation);
                        if (isPermissionOpsAllowed && (mPreviousLocation != isPermissionOpsAllowed)) {
                            if (mHandler != null) {
                                // Dropping any queued reload first keeps at most one
                                // RELOAD_DALTEDEX_SDK pending when several changes arrive together.
                                mHandler.removeMessages(RELOAD_DALTEDEX_SDK);
                                mHandler.sendEmptyMessage(RELOAD_DALTEDEX_SDK);
                            }
                            mPreviousLocation = isPermissionOpsAllowed;
                        }
                    }
                }
            };

    /**
     * Needs both ACCESS_FINE_LOCATION and CAMERA granted at runtime; a null context gives false.
     */
    private static boolean isTouchPalPermissionGranted(final Context context) {
        boolean result = false;
        if (context != null) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED&&
                    context.checkSelfPermission(Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }
        return result;
    }

    private static boolean isTouchPalPermissionAppOpsGrant(final Context context) {
        boolean result = false;
        if (context != null) {
            // Starts true, so if AppOpsManager is unavailable, app ops count as allowed and only
            // the runtime grants decide.
            boolean isPermissionOpsAllowed = true;

            AppOpsManager appOpsManager = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager != null) {
                if (!(PermissionUtils.isAppOpsAllowed(context, appOpsManager,
                        AppOpsManager.OPSTR_FINE_LOCATION)) ||
                        !(PermissionUtils.isAppOpsAllowed(context, appOpsManager,
                                AppOpsManager.OPSTR_CAMERA))) {
                    isPermissionOpsAllowed = false;
                }
            }
            boolean isPermissionGranted = isTouchPalPermissionGranted(context);
            Log.v(TAG, "; Now Permission:" + isPermissionGranted
                    + "; App Ops Allow:" + isPermissionOpsAllowed);
            result = isPermissionOpsAllowed && isPermissionGranted;
        }
        return result;
    }

    /**
     * Returns false only when the entry with this process's pid has a name other than
     * com.htc.htcdialer; a null list or no matching pid gives true.
     */
    private boolean ensureIsHtcDialerProcess(List<ActivityManager.RunningAppProcessInfo> list) {
        boolean result = true;
        long pid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> procInfos = list;
        if (procInfos != null) {
            for(ActivityManager.RunningAppProcessInfo appProcess : procInfos ) {
                if( appProcess.pid == pid) {
                    if( appProcess.processName.equals("com.htc.htcdialer")) {
                        result = true;
                        if( DEBUG ) {
                            Log.d(TAG, "PeopleHostApp  onCreate in com.htc.htcdialer process");
                        }
                    } else {
                        result = false;
                        if( DEBUG ) {
                            Log.d(TAG, "PeopleHostApp  onCreate in com.htc.contacts process");
                        }
                    }
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void onCreate() {

        long pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppList = am.getRunningAppProcesses();
        // A null process list is requested once more right away.
        if( runningAppList == null ) {
            runningAppList =  am.getRunningAppProcesses();
        }
        if( runningAppList != null) {
            for(ActivityManager.RunningAppProcessInfo processInfo : runningAppList ) {
                if( processInfo.pid == pid) {
                    if( processInfo.processName.equals("com.htc.htcdialer")) {
                        if( DEBUG ) {
                            Log.d(TAG, "PeopleHostApp  onCreate in com.htc.htcdialer process");
                        }
                        isInHtcDialerProcess = true;
                    } else {
                        if( DEBUG ) {
                            Log.d(TAG, "PeopleHostApp  onCreate in com.htc.contacts process");
                        }
                        isInHtcDialerProcess = false;
                    }
                    break;
                }
            }
        }
        super.onCreate();
        mPeopleApp = new PeopleApp(this);
        // If both earlier queries returned null, the list is read a third time after PeopleApp is
        // built, so the process check can still turn false here, before TouchPal and DialerApp
        // setup.
        if( runningAppList == null ) {
            runningAppList =  am.getRunningAppProcesses();
            if( runningAppList != null) {
                isInHtcDialerProcess = ensureIsHtcDialerProcess(runningAppList);
            }
        }
        if (FeatureUtil.isSupportTouchPal() && isInHtcDialerProcess) {
            mPeopleApp.registDalteDexPhoneInfterface(this);
            // Stores the starting state so that onPermissionsChanged reloads only on a change from
            // not allowed to allowed.
            mPreviousLocation = isTouchPalPermissionAppOpsGrant(getApplicationContext());
            if (mPermissionChangeListener != null) {
                AndroidUndocumentedAPIs.PackageManagerUtils
                        .addOnPermissionsChangeListener(this,
                                mPermissionChangeListener.getInstance());
            }
            // Without both grants, TouchPal stays uninitialized until the permission listener sees
            // them granted.
            if (mPreviousLocation && mPreviousLocation) {
                mPeopleApp.copyAndInitTouchPal();
            } else {
                Log.v(TAG, "Touchpal permission not grant and stop initial TouchPal");
            }
        }
        mPeopleApp.onCreate();
        if( isInHtcDialerProcess ) {
            // mDialerApp is null in any other process, which is why every later callback checks
            // isInHtcDialerProcess before using it.
            mDialerApp = new DialerApp(this);
            mDialerApp.onCreate();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        mPeopleApp.onTerminate();
        if( isInHtcDialerProcess ) {
            mDialerApp.onTerminate();
            if (mPermissionChangeListener != null) {
                // Removes the listener object obtained from getInstance, the same way onCreate
                // added it.
                AndroidUndocumentedAPIs.PackageManagerUtils
                        .removeOnPermissionsChangeListener(this,
                                mPermissionChangeListener.getInstance());
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached and before onCreate, so classes in
        // secondary dex files can be loaded by the time onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mPeopleApp.onConfigurationChanged(newConfig);
        if( isInHtcDialerProcess ) {
            mDialerApp.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mPeopleApp.onLowMemory();
        if( isInHtcDialerProcess ) {
            mDialerApp.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        mPeopleApp.onTrimMemory(level);
        if( isInHtcDialerProcess ) {
            mDialerApp.onTrimMemory(level);
        }
    }

    @Override
    public void initialDalteDexSDKDone(boolean isSuccess) {
        // Only a successful init passes the DalteDex service on to DialerService; a failure is
        // dropped silently.
        if (isSuccess) {
            Log.v(TAG, "PeopleHost initialDalteDexSDKDone DalteDexPhoneService :"
                    + PeopleApp.getDalteDexPhoneService());
            DialerService.initialDalteDexServiceDone(PeopleApp.getDalteDexPhoneService());
        }
    }

    @Override
    public void setNetWorkStatusChange(boolean isAvailable) {
        // Outside the dialer process mDialerApp is null, so network changes are ignored there.
        if( mDialerApp != null  ) {
            mDialerApp.setRemoteServiceNetWork(isAvailable);
        }
    }
}
