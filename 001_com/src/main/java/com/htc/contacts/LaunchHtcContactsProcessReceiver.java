/*
 * Broadcast receiver that passes the context and the received intent to PeopleApp's contacts
 * resource preload, and skips the preload when getInstance returns null.
 */
package com.htc.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LaunchHtcContactsProcessReceiver extends BroadcastReceiver {
	
	public static String TAG = LaunchHtcContactsProcessReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		PeopleApp peopleApp = PeopleApp.getInstance();
		if(peopleApp!=null){
			peopleApp.preLoadHtcContactsResource(context, intent);
		}
	}

		
}
