/*
 * A broadcast receiver whose only effect on each delivery is a verbose log line; it reads and
 * changes no state.
 */
package com.htc.htcdialer.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LoadDialerReceiver extends BroadcastReceiver {

	private static final String TAG = "LoadDialerReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(TAG, "LoadDialerReceiver.onReceive");
	}
}
