package com.daltedex.smartdialer.phoneassist;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.daltedex.phoneassist.sdk.INativeAppInfoRemote;
import com.daltedex.phoneassist.sdk.PhoneassistManager;
import com.daltedex.phoneassist.service.PhoneassistSystem;
import com.daltedex.phoneassist.service.config.PresentConfigXmlTag;
import com.daltedex.smartdialer.utils.PrefUtil;
import com.daltedex.smartdialer.utils.debug.TLog;
import com.daltedex.smartdialer_oem_module.sdk.CorePackageManager;

import java.io.File;

/**
 * The host's side of the promotion assistant: sets it up with the host's PhoneassistActionDriver
 * and the host's facts (auth token, config shipped in the data folder, quiet days), starts and
 * stops its work (PhoneassistBindService), and passes on what the user does with a toast or its
 * notification (the notification of a toast has the toast id's hash as its id).
 */
public class PhoneassistClient {

    private static final String TAG = "Phoneassist";

    public static final boolean DEBUG_MODE = TLog.DBG;

    public static final String ACTION_TOKEN_UPDATED = "com.daltedex.phoneassist.action.TOKEN_UPDATED";
    public static final String EXTRA_TOKEN = "com.daltedex.sdk.phoneassist.EXTRA_TOKEN";

    private static PhoneassistClient sInstance;

    private final Context mContext;
    private final String mDataPath;
    private final PhoneassistActionDriver mActionDriver;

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

    /** Sets the assistant up and starts its service, which runs its work. */
    public void startWork() {
        PhoneassistManager.init(mContext, mActionDriver, mAppInfo);
        mContext.startService(new Intent(mContext, PhoneassistBindService.class));
    }

    public void stopWork() {
        PhoneassistManager.stopWork();
        mContext.stopService(new Intent(mContext, PhoneassistBindService.class));
    }

    /** The host is closing: the assistant keeps what it has counted. */
    public void hostAppClosed() {
        if (DEBUG_MODE) {
            TLog.e(TAG, "hostAppClosed");
        }
        if (PhoneassistManager.isWorking()) {
            PhoneassistSystem.getInstance().getHistoryManager().save();
            PhoneassistSystem.getInstance().getPresentStatisticUploader().save();
        }
    }

    public void showStatusbarToast() {
        if (PhoneassistManager.isWorking()) {
            PhoneassistSystem.getInstance().checkStatusToast(null);
        }
    }

    public void performDummyToast() {
        if (PhoneassistManager.isWorking()) {
            PhoneassistSystem.getInstance().checkDummyToast(null);
        }
    }

    public void clickToast(String toastId) {
        cancelShowNotification(toastId);
        PhoneassistManager.clicked(toastId);
    }

    public void actionConfirmed(String toastId) {
        PhoneassistManager.confirmed(toastId);
    }

    public void closeToast(String toastId) {
        PhoneassistManager.closed(toastId);
    }

    public void cancelShowNotification(String toastId) {
        if (toastId == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(toastId.hashCode());
    }

    /** A new app can make a promotion match (its event is the package name). */
    public void onPackageAdded(String pkgName) {
        if (PhoneassistManager.isWorking()) {
            PhoneassistSystem.getInstance().checkStatusToast(pkgName);
        }
    }

    /** A promoted app was downloaded: hand it to the package installer. */
    public void downloadFinished(String url, String path) {
        mActionDriver.autoInstall(path);
    }

    /** The host's facts the assistant asks for. */
    private final INativeAppInfoRemote mAppInfo = new INativeAppInfoRemote() {
        @Override
        public String getLocalConfigPath() {
            return new File(mDataPath, PresentConfigXmlTag.PRESENT_FILE_NAME).getPath();
        }

        @Override
        public String getAuthToken() {
            return PhoneassistClient.getAuthToken();
        }

        @Override
        public void refreshAuthToken() {
            if (CorePackageManager.isInitialized()) {
                CorePackageManager.getDexLoader().activate();
            }
        }

        @Override
        public int getInitialQuietDays() {
            return 0;
        }

        @Override
        public int getInitialMobileQuietDays() {
            return 0;
        }

        @Override
        public String getHostPackageName() {
            return mContext.getPackageName();
        }
    };
}
