/*
 * Handles the weekly profiling broadcast. When profiling is enabled and the action matches, it
 * stores the next due time one week ahead and then hands contact and group profiling to a
 * background handler, so the receiver does not do that work itself.
 */
package com.htc.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.UserProfilingManager;

public class HtcContactInternalBroadcastReceiver extends BroadcastReceiver {
	
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if (ContactsUtils.sIsProfilingEnabled && action != null) {

			if (action.equals("com.htc.contacts.ACTION_ULOG_PROFILE")) {
				try {
					if(DEBUG) Log.v("Profiling","Go userProfilingContact");
					final Context finalContext = context;
					BackgroundWorkerHandler mBackgroundWorkerHandler = new BackgroundWorkerHandler(context.getContentResolver());
					Runnable runnable = new Runnable()
					{
						public void run ()
						{
							ContactsUtils.userProfilingContact(finalContext);//write profiling data->userProfilingContact() 
							ContactsUtils.userProfilingGroups(finalContext);
						}
					};
					
					// update new expired time (by week) 
					long nextTime = System.currentTimeMillis() + 604800000L;
					// 604800000 ms is 7 × 24 × 3600 × 1000, so the saved time is exactly one week
					// from now; it is written before the job is posted.
					UserProfilingManager.writeAlarmTimeToPrefs(finalContext, nextTime);
					
					mBackgroundWorkerHandler.postInBackground(runnable);
				}catch (Exception e) {
				}
			}
		}
	}
}
