package com.daltedex.phoneassist.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daltedex.phoneassist.sdk.IActionDriver;
import com.daltedex.phoneassist.sdk.INativeAppInfoRemote;
import com.daltedex.phoneassist.sdk.SystemFacade;
import com.daltedex.phoneassist.service.feature.PresentFeature;
import com.daltedex.phoneassist.service.history.PresentHistoryManager;
import com.daltedex.phoneassist.service.history.PresentStatisticUploader;
import com.daltedex.phoneassist.service.toast.DesktopShortcutToast;
import com.daltedex.phoneassist.service.toast.DummyToast;
import com.daltedex.phoneassist.service.toast.PresentToast;
import com.daltedex.phoneassist.service.toast.PresentToastFactory;
import com.daltedex.phoneassist.service.toast.StatusbarToast;

import org.xmlpull.v1.XmlPullParser;

/**
 * The promotion assistant at work: the config in force (Phoneassists), what it remembers and
 * counts, and the host's side (IActionDriver, INativeAppInfoRemote). It shows the toasts whose
 * features match (status bar notifications, launcher shortcuts, silent ones that just act) and
 * runs a toast's action when the user takes it.
 */
public class PhoneassistSystem {

    public static boolean DUMPINFO = false;

    public static final String ACTION_NEED_TOKEN = "com.daltedex.phoneassist.action.NEED_TOKEN";
    public static final String ACTION_CLICK_NOTIFICATION = "com.daltedex.sdk.phoneassist.ACTION_CLICK_NOTIFICATION";
    public static final String ACTION_DELETE_NOTIFICATION = "com.daltedex.sdk.phoneassist.ACTION_DELETE_NOTIFICATION";
    public static final String EXTRA_TOAST_ID = "com.daltedex.sdk.phoneassist.EXTRA_TOAST_ID";
    private static final String CHANNEL_ID = "phoneassist";

    public static class NetworkStatus {
        public boolean wifiConnected;
        public boolean mobileConnected;
    }

    private static PhoneassistSystem sInstance;

    private final Context mContext;
    private final IActionDriver mActionDriver;
    private final INativeAppInfoRemote mNativeAppInfo;
    private final PresentHistoryManager mHistoryManager;
    private final PresentStatisticUploader mStatisticUploader;
    private Phoneassists mPhoneassists;

    private PhoneassistSystem(Context context, IActionDriver driver, INativeAppInfoRemote nativeAppInfo) {
        mContext = context;
        mActionDriver = driver;
        mNativeAppInfo = nativeAppInfo;
        mHistoryManager = new PresentHistoryManager(context);
        mStatisticUploader = new PresentStatisticUploader(context);
    }

    public static synchronized void init(Context context, IActionDriver driver, INativeAppInfoRemote nativeAppInfo) {
        if (sInstance == null) {
            sInstance = new PhoneassistSystem(context, driver, nativeAppInfo);
        }
    }

    public static synchronized void deinit() {
        sInstance = null;
    }

    public static PhoneassistSystem getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public IActionDriver getActionDriver() {
        return mActionDriver;
    }

    public INativeAppInfoRemote getNativeAppInfo() {
        return mNativeAppInfo;
    }

    public PresentHistoryManager getHistoryManager() {
        return mHistoryManager;
    }

    public PresentStatisticUploader getPresentStatisticUploader() {
        return mStatisticUploader;
    }

    public Phoneassists getPhoneassists() {
        return mPhoneassists;
    }

    public void setPhoneassists(Phoneassists phoneassists) {
        mPhoneassists = phoneassists;
    }

    public String getLocale() {
        return mContext.getResources().getConfiguration().getLocales().get(0).toString();
    }

    public NetworkStatus getNetworkStatus() {
        NetworkStatus status = new NetworkStatus();
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            status.wifiConnected = info.getType() == ConnectivityManager.TYPE_WIFI;
            status.mobileConnected = info.getType() == ConnectivityManager.TYPE_MOBILE;
        }
        return status;
    }

    public PackageInfo getPackageInfo(String packageName) {
        try {
            return mContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public int getHostVersionCode() {
        PackageInfo info = getPackageInfo(mContext.getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    /** Asks the host for the auth token the config download needs. */
    public void needAuthToken() {
        mContext.sendBroadcast(new Intent(ACTION_NEED_TOKEN).setPackage(mContext.getPackageName()));
    }

    /** Toast kinds beyond the factory's: none here. */
    public PresentToast createToast(String tag, XmlPullParser parser) {
        return null;
    }

    public boolean matchToast(String tag, PresentToast toast) {
        return false;
    }

    public PresentToast findToast(String toastId) {
        if (mPhoneassists == null || mPhoneassists.getToasts() == null) {
            return null;
        }
        for (PresentToast toast : mPhoneassists.getToasts()) {
            if (toast.getId().equals(toastId)) {
                return toast;
            }
        }
        return null;
    }

    /** The first toast of the kind whose feature matches the host's event, or null. */
    private PresentToast matching(Class<? extends PresentToast> kind, String action) {
        if (mPhoneassists == null || PresentToastFactory.needQuiet(kind)) {
            return null;
        }
        for (PresentFeature feature : mPhoneassists.getFeatures()) {
            for (PresentToast toast : feature.getToasts()) {
                if (kind.isInstance(toast) && feature.match(action, toast)) {
                    return toast;
                }
            }
        }
        return null;
    }

    private void shown(PresentToast toast) {
        toast.getFeature().prompted();
        mHistoryManager.recordShown(toast.getId());
        mStatisticUploader.record(toast.getId(), "show");
    }

    /** Shows the matching status-bar toast as a notification; its click and delete come back to the host. */
    public void checkStatusToast(String action) {
        PresentToast toast = matching(StatusbarToast.class, action);
        if (toast != null) {
            notifyToast(toast);
        }
    }

    private void notifyToast(PresentToast toast) {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(toast.getDisplay())
                .setContentText(toast.getDescription())
                .setContentIntent(toastIntent(ACTION_CLICK_NOTIFICATION, toast))
                .setDeleteIntent(toastIntent(ACTION_DELETE_NOTIFICATION, toast))
                .build();
        nm.notify(toast.getId().hashCode(), notification);
        mHistoryManager.setLastStatusbarPresentTime(SystemFacade.currentTimeMillis());
        shown(toast);
    }

    private PendingIntent toastIntent(String action, PresentToast toast) {
        Intent intent = new Intent(action).setPackage(mContext.getPackageName()).putExtra(EXTRA_TOAST_ID, toast.getId());
        return PendingIntent.getBroadcast(mContext, (action + toast.getId()).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Runs the action of the matching silent toast. */
    public void checkDummyToast(String action) {
        PresentToast toast = matching(DummyToast.class, action);
        if (toast != null) {
            shown(toast);
            perform(toast);
        }
    }

    /** Puts the matching shortcut toast on the launcher; opening it clicks the toast (ShortcutActionHandler). */
    public void checkShortcutToast(String action) {
        PresentToast toast = matching(DesktopShortcutToast.class, action);
        if (toast == null) {
            return;
        }
        Intent open = new Intent(mContext, ShortcutActionHandler.class).putExtra("present_id", toast.getId());
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, toast.getDisplay())
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
        mContext.sendBroadcast(install);
        shown(toast);
    }

    /** The user took the toast: confirm first when it asks, else run its action. */
    public void clicked(String toastId) {
        PresentToast toast = findToast(toastId);
        if (toast == null) {
            return;
        }
        if (toast.getActionConfirm() != null) {
            mActionDriver.showActionConfirmDialog(toastId, toast.getActionConfirm());
        } else {
            perform(toast);
        }
    }

    public void confirmed(String toastId) {
        PresentToast toast = findToast(toastId);
        if (toast != null) {
            perform(toast);
        }
    }

    private void perform(PresentToast toast) {
        mStatisticUploader.record(toast.getId(), "click");
        mHistoryManager.recordFinished(toast.getId());
        if (toast.getAction() != null) {
            toast.getAction().execute(mActionDriver, toast.getId());
        }
    }

    /** The user closed the toast: it is not shown again. */
    public void closed(String toastId) {
        if (findToast(toastId) != null && mHistoryManager.getShownTimes(toastId) >= 0) {
            mStatisticUploader.record(toastId, "close");
            mHistoryManager.recordFinished(toastId);
        }
    }

    /** Shows (show) or runs the toasts of the feature fid; false when there is no such feature. */
    public boolean executeFeature(String fid, boolean show) {
        if (mPhoneassists == null) {
            return false;
        }
        for (PresentFeature feature : mPhoneassists.getFeatures()) {
            if (fid.equals(feature.fid)) {
                for (PresentToast toast : feature.getToasts()) {
                    if (show) {
                        notifyToast(toast);
                    } else {
                        perform(toast);
                    }
                }
                return true;
            }
        }
        return false;
    }
}
