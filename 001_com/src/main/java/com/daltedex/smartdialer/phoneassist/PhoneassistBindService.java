package com.daltedex.smartdialer.phoneassist;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.daltedex.smartdialer.utils.debug.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the promotion assistant works, apart from the host's screens: it receives the client's
 * requests and keeps the toasts the user has closed or acted on, so that they are not shown again.
 */
public class PhoneassistBindService extends Service {

    private static final String TAG = "PhoneassistBindService";

    public static final String EXTRA_DATA_PATH = "com.daltedex.sdk.phoneassist.EXTRA_DATA_PATH";
    public static final String ACTION_SHOW_STATUSBAR_TOAST = "com.daltedex.phoneassist.action.SHOW_STATUSBAR_TOAST";
    public static final String ACTION_PERFORM_DUMMY_TOAST = "com.daltedex.phoneassist.action.PERFORM_DUMMY_TOAST";
    public static final String ACTION_CLICK_TOAST = "com.daltedex.phoneassist.action.CLICK_TOAST";
    public static final String ACTION_CONFIRM_TOAST = "com.daltedex.phoneassist.action.CONFIRM_TOAST";
    public static final String ACTION_CLOSE_TOAST = "com.daltedex.phoneassist.action.CLOSE_TOAST";
    public static final String ACTION_PACKAGE_ADDED = "com.daltedex.phoneassist.action.PACKAGE_ADDED";

    private final List<String> mFinishedToasts = new ArrayList<String>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            String value = intent.getStringExtra(PhoneassistClient.EXTRA_TOAST_ID);
            if (TLog.DBG) {
                TLog.e(TAG, action + " " + value);
            }
            if ((ACTION_CLOSE_TOAST.equals(action) || ACTION_CONFIRM_TOAST.equals(action)
                    || ACTION_CLICK_TOAST.equals(action)) && value != null && !mFinishedToasts.contains(value)) {
                mFinishedToasts.add(value);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
