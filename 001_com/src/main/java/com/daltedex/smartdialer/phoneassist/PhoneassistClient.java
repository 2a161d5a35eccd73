package com.daltedex.smartdialer.phoneassist;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.daltedex.smartdialer.utils.PrefUtil;
import com.daltedex.smartdialer.utils.debug.TLog;

/**
 * The host's side of the promotion assistant: starts and stops its work (PhoneassistBindService),
 * hands it the auth token, and carries out what the user does with a promotion's toast or
 * notification (the notification of a toast has the toast id's hash as its id). Promotion actions
 * run through its PhoneassistActionDriver.
 */
public class PhoneassistClient {

    private static final String TAG = "Phoneassist";

    public static final boolean DEBUG_MODE = TLog.DBG;

    public static final String ACTION_TOKEN_UPDATED = "com.daltedex.phoneassist.action.TOKEN_UPDATED";
    public static final String EXTRA_TOKEN = "com.daltedex.sdk.phoneassist.EXTRA_TOKEN";
    public static final String EXTRA_TOAST_ID = "com.daltedex.sdk.phoneassist.EXTRA_TOAST_ID";

    private static PhoneassistClient sInstance;

    private final Context mContext;
    private final String mDataPath;
    private final PhoneassistActionDriver mActionDriver;
    private boolean mWorking;

    private PhoneassistClient(Context context, String dataPath) {
        mContext = context;
        mDataPath = dataPath;
        mActionDriver = new PhoneassistActionDriver(context, dataPath);
    }

    public static synchronized void init(Context context, String dataPath) {
        if (sInstance == null) {
            sInstance = new PhoneassistClient(context, dataPath);
        }
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    public static PhoneassistClient getInstance() {
        return sInstance;
    }

    public static String getAuthToken() {
        return PrefUtil.isInitialized() ? PrefUtil.getKeyToken() : "";
    }

    /** Tells the assistant the token it must send with its requests. */
    public static void updateAuthToken(String token) {
        if (sInstance == null) {
            return;
        }
        Intent intent = new Intent(ACTION_TOKEN_UPDATED);
        intent.setPackage(sInstance.mContext.getPackageName());
        intent.putExtra(EXTRA_TOKEN, token);
        sInstance.mContext.sendBroadcast(intent);
    }

    public void startWork() {
        mWorking = true;
        Intent intent = new Intent(mContext, PhoneassistBindService.class);
        intent.putExtra(PhoneassistBindService.EXTRA_DATA_PATH, mDataPath);
        mContext.startService(intent);
        updateAuthToken(getAuthToken());
    }

    public void stopWork() {
        mWorking = false;
        mContext.stopService(new Intent(mContext, PhoneassistBindService.class));
    }

    public boolean isWorking() {
        return mWorking;
    }

    public void hostAppClosed() {
        if (DEBUG_MODE) {
            TLog.e(TAG, "hostAppClosed");
        }
        sInstance = null;
    }

    public void showStatusbarToast() {
        sendToService(PhoneassistBindService.ACTION_SHOW_STATUSBAR_TOAST, null);
    }

    public void performDummyToast() {
        sendToService(PhoneassistBindService.ACTION_PERFORM_DUMMY_TOAST, null);
    }

    public void clickToast(String toastId) {
        sendToService(PhoneassistBindService.ACTION_CLICK_TOAST, toastId);
    }

    public void actionConfirmed(String toastId) {
        sendToService(PhoneassistBindService.ACTION_CONFIRM_TOAST, toastId);
    }

    public void closeToast(String toastId) {
        sendToService(PhoneassistBindService.ACTION_CLOSE_TOAST, toastId);
    }

    public void cancelShowNotification(String toastId) {
        if (toastId == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(toastId.hashCode());
    }

    public void onPackageAdded(String pkgName) {
        sendToService(PhoneassistBindService.ACTION_PACKAGE_ADDED, pkgName);
    }

    /** A promoted app was downloaded: hand it to the package installer. */
    public void downloadFinished(String url, String path) {
        mActionDriver.autoInstall(path);
    }

    private void sendToService(String action, String value) {
        if (!mWorking) {
            return;
        }
        Intent intent = new Intent(mContext, PhoneassistBindService.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_TOAST_ID, value);
        mContext.startService(intent);
    }
}
