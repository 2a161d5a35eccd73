/*
 * Broadcast receiver that asks the PeopleApp instance to preload resources for the dialer process,
 * and does nothing while getInstance returns null.
 */
package com.htc.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InternlBootCompleteReceiver extends BroadcastReceiver {
	

	@Override
	public void onReceive(Context context, Intent intent) {
		PeopleApp peopleApp = PeopleApp.getInstance();
		if(peopleApp!=null){
		peopleApp.preLoadPeopleInHtcDialerProcessResource(context);
		}
	}

}
