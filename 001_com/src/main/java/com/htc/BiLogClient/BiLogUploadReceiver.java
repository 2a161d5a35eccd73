/*
 * Reacts to the phone's power-connected and power-disconnected broadcasts by asking
 * BiLogUploadService to set its alarm, with true for connected and false for disconnected. The
 * user-agreement flag is checked first and the "disable_alarm" preference second, and either one
 * can stop the work.
 */
package com.htc.BiLogClient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class BiLogUploadReceiver extends BroadcastReceiver {
	
	private static final String TAG = "[CSBICLIENT][v12]" + "[" + 
	                                                                BiLogUploadReceiver.class.getSimpleName() + "]";
	@Override
	public void onReceive(Context context, Intent intent) {
		// The null checks matter because getAction() is compared with equals below.
		if (intent == null || intent.getAction() == null)
    		return;
    	
		if (!BiLogUploadService.getUserAgreementFlag(context)) // Don't do alarm if user hasn't agreed with 
			                                                   // analytics service.
           return;
		
		SharedPreferences sharedPrefs = context.getSharedPreferences("com.htc.BiLogClient", Context.MODE_PRIVATE);
		// The flag defaults to false, so the alarm is handled unless a stored value of true says
		// otherwise.
		if (sharedPrefs.getBoolean("disable_alarm", false)) {
			DebugLog.d(TAG, "Alarm is disabled by server setting.");
			return;
		}
		else {
			DebugLog.d(TAG, "do alarm setting");
		}
		
		// Any other action passes both checks but changes nothing.
		if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
			BiLogUploadService.setAlarm(context, true);
		}
		else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
			BiLogUploadService.setAlarm(context, false);
		}
	}
}
