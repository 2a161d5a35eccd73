/*
 * Writes one debug log line naming who called into the dialer service and with which mode. The
 * caller is named by its package when the calling UID maps to exactly one package, otherwise by
 * the process whose pid matches the calling pid, and failing that by the pid itself. Every lookup
 * swallows its exceptions and returns null, so logging never disturbs the call it describes.
 */
package com.htc.htcdialer.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.util.List;

public class LogUtils {
        private static final String TAG = "DialerService_Dump";
        private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
        private static final boolean SECURITY_DEBUG = false; // DO NOT SET TRUE!!!

        public static final void dumpAccessCaller(Context context, int mode, String msg) {
                if (context != null) {
                        try {
                        	// SECURITY_DEBUG is the constant false, so the message text is always
                        	// replaced by the placeholder and never logged.
                        	String _msg = (DEBUG && SECURITY_DEBUG)? msg:"[Hidden information]";
                            StringBuffer sb = new StringBuffer();
                            String pkgName = getPackageName(context);
                            // Outside an incoming binder call, Binder reports this process's own
                            // pid and uid, so the log names the dialer itself.
                            long callingPid = Binder.getCallingPid();
                            if(pkgName != null) {
                                sb.append("access cache :" + mode + " for " + _msg + " from one of [" + pkgName + "]");
                            }else {
                                String processName = getProcessName(context);
                                // The numeric pid appears only when no running app process has
                                // that pid.
                                sb.append("access cache :" + mode + " for " + _msg + " , run on process " + ((processName == null)? callingPid:processName));
                            }
                            Log.d(TAG, sb.toString());
                        } catch (Exception e) {
                            // do nothing
                        }
                }
        }

        /**
         * Return caller's package name. Return null if there are more than one package name for the
         * caller.
         */
        private static String getPackageName(Context context) {
            // A UID shared by several packages returns more than one name, and that case gives
            // null rather than guessing one.
            if (context == null) {
                return null;
            }
            String pkgName = null;
            try {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    String[] aryPkgnames = pm.getPackagesForUid(Binder.getCallingUid());
                    if (aryPkgnames != null && aryPkgnames.length == 1) {
                        pkgName = aryPkgnames[0];
                    }
                }
            } catch (Exception e) {
                // do nothing
            }
            return pkgName;
        }

        /**
         * Return caller's process name. Return null if there is not process name for the caller.
         */
        private static String getProcessName(Context context) {
            // Scans the running app processes for the first entry whose pid equals the calling
            // pid; no match gives null.
            if (context == null) {
                return null;
            }
            String retName = null;
            try {
                long callingPid = Binder.getCallingPid();
                ActivityManager am = (ActivityManager) context.getSystemService(
                        Context.ACTIVITY_SERVICE);
                if (am != null) {
                    List<ActivityManager.RunningAppProcessInfo> runningAppList = am.getRunningAppProcesses();
                    if (runningAppList != null) {
                        for (ActivityManager.RunningAppProcessInfo info : runningAppList) {
                            if (info != null && info.pid == callingPid) {
                                retName = info.processName;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // do nothing
            }
            return retName;
        }
}
