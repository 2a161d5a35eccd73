/*
 * Detects whether any activity answers the com.htc.HTCSpeaker.HtcSpeakLauncher action and launches
 * it from the phone. isHtcSpeakerAvailable first requires HfmClient.isSupportedSystemLocale and
 * keeps a positive answer in a static flag. startHtcSpeakerActivity checks availability and then
 * sends the same action.
 */
package com.htc.htcdialer.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.htc.htcdialer.DialerApp;
import com.htc.lib1.hfmclient.HfmClient;

import java.util.List;

public class HtcSpeakerUtils {
    private static final String TAG = "HtcSpeakerUtils";

    private static boolean mIsHtcSpeakerAvailable = false;

    public static boolean isHtcSpeakerAvailable(Context context) {
        if (HfmClient.isSupportedSystemLocale(context)) {
            // Only a true result short-circuits; false is never cached, so each call repeats the
            // package query until a handler is found.
            if (mIsHtcSpeakerAvailable) {
                return mIsHtcSpeakerAvailable;
            }

            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent("com.htc.HTCSpeaker.HtcSpeakLauncher");
            List<ResolveInfo> applications = pm.queryIntentActivities(intent, 0);
            if ((applications == null) || (applications.size() == 0)) {
                mIsHtcSpeakerAvailable = false;
                if (DialerApp.LOGGABLE)
                    Log.d(TAG, "There is no HTC Speaker");
            } else {
                mIsHtcSpeakerAvailable = true;
            }
        } else {
            // An unsupported locale clears the flag, so a later call in a supported locale queries
            // again.
            mIsHtcSpeakerAvailable = false;
        }
        return mIsHtcSpeakerAvailable;
    }

    public static boolean startHtcSpeakerActivity(Context context) {
        boolean ret = false;
        if (isHtcSpeakerAvailable(context)) {
            try {
                Intent intent = new Intent("com.htc.HTCSpeaker.HtcSpeakLauncher");
                intent.putExtra("LaunchBy", "PHONE");
                // NEW_TASK allows starting from a non-activity context; NO_HISTORY keeps the
                // launched activity off the back stack once the user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                DialerUtils.safeStartActivity(context, intent);
                // True only means the start call threw nothing.
                ret = true;
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
        return ret;
    }

}
