/*
 * Writes one debug log line saying which caller read a dialer service cache and how many matches
 * it got. The caller is named by its package when the calling uid maps to exactly one package,
 * otherwise by the process whose pid matches the calling pid, and otherwise by the pid itself. The
 * searched word is replaced by a fixed placeholder in both branches. It relies on Binder calling
 * identity, so it reports the remote caller only when run inside a binder call.
 */
package com.htc.dialerservice.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.util.List;

/**
 * Dialer service log utility
 */
public class LogUtils {
	
	private static final String TAG 			 = "DialerService_Dump";
	/**
	 * Both flags only choose between two identical placeholder strings below, so neither lets the
	 * searched word reach the log.
	 */
	private static final boolean DEBUG			 = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
	private static final boolean SECURITY_DEBUG  = false;	
	
	/**
	 * Print out the information about caller by caller's context
	 */
	public static final void dumpAccessCaller(Context context, int match, String word) {
		
		if (context != null) {
			// Any exception while building or writing the message is swallowed, so logging never
			// throws to the caller.
			try {
				
				Object obj  = null;
				String word2;
	            
				if (DEBUG || SECURITY_DEBUG) {
					word2 = "[Hidden information]";
				} else {
					word2 = "[Hidden information]";
				}
				
				String packageName        = getPackageName(context);
				String processName        = null;
				// Read here so the pid fallback names the same caller that getProcessName looks
				// up.
				long   callerPid        = Binder.getCallingPid();

				StringBuffer mMsg = new StringBuffer();
				if (packageName != null) {
					mMsg.append("access cache :" + match + " for " + word2 + " from one of [" + packageName + "]");
				} else {
					processName = getProcessName(context);
					obj         = (processName == null) ? Long.valueOf(callerPid) : processName;
					mMsg.append("access cache :" + match + " for " + word2 + " , run on process " + obj);
				}

				Log.d(TAG, mMsg.toString() );
				
			} catch (Exception e) {
				
			}
		}
	}
	
	private static String getPackageName(Context context) {
		String packageName = null;
		if (context == null) {
			return packageName;
		}
		try {
			PackageManager pm = context.getPackageManager();
			String[] packageNames = pm.getPackagesForUid(Binder.getCallingUid());
			// A shared uid can own several packages; then no single name is claimed and null is
			// returned, as it is when the lookup throws.
			if (packageNames.length == 1) { // only returns app's pkg name in 1 to 1 case			
				packageName = packageNames[0];
			}
		} catch (Exception e) {
		}
		return packageName;
	}

	private static String getProcessName(Context context) {
		
		String processName = null;
		
		if (context != null) {
			try {
				long callerPid = Binder.getCallingPid();
				ActivityManager mActivityMgr = 
										    (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
				if (mActivityMgr != null) {
					List<ActivityManager.RunningAppProcessInfo> runningAppList = 
										                                      mActivityMgr.getRunningAppProcesses();
					if (runningAppList != null) {
						// Stops at the first running process whose pid matches the caller; the
						// result stays null if none match or the service is unavailable.
						for (ActivityManager.RunningAppProcessInfo i : runningAppList) {
							if (i != null && i.pid == callerPid) {
								processName = i.processName;
								break;
							}
						} // for				
					}
				} // if (mActivityMgr != null)
			} catch (Exception e) {

			}

		}
		return processName;
	}
}
