/*
 * Holds shared dialer constants, among them permission names and the pause and wait dial
 * characters, and a lazily cached TelephonyManager that the telephony wrappers use.
 */
package com.htc.dialerservice.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DialerUtils {

    private static final String TAG = "DialerUtils";
    private static final boolean SECURITY_DEBUG = false;

    public static final String HTC_PERMISSION_APP_DEFAULT = "com.htc.permission.APP_DEFAULT";
    public static final String HTC_PERMISSION_APP_PLATFORM = "com.htc.permission.APP_PLATFORM";
    public static final String HTC_PERMISSION_APP_SHARED = "com.htc.permission.APP_SHARED";
    public static final String HTC_PERMISSION_APP_MEDIA = "com.htc.permission.APP_MEDIA";

    private static boolean mIsInAllCapsLocale = false;

    public static final char PAUSE = 'p';
    public static final char WAIT = 'w';

    /**
     * Kept for the life of the process after the first call; later calls ignore their context
     * argument.
     */
    private static android.telephony.TelephonyManager mTelephonyManager;

    /**
     * The first call must pass a non-null context, because context.getSystemService is then called
     * on it. Once the manager is cached, any context, even null, gets the same instance back.
     */
    public static TelephonyManager getTelephonyManager(Context context) {
        if (mTelephonyManager == null) {
            mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return mTelephonyManager;
    }

    public static final boolean PAUSE_SOFT_T_HARD_P = false;
}
