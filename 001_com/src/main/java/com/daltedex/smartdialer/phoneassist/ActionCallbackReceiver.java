/*
 * Receives the broadcasts that drive the phone-assist feature and turns each known action into a
 * call. START_WORK starts PhoneassistBindService, REFRESH_TOKEN activates the dex loader,
 * NEED_TOKEN re-sends the current auth token, and the two toast actions ask the PhoneassistClient
 * singleton to show its toasts. A null or unknown action does nothing.
 */
package com.daltedex.smartdialer.phoneassist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltedex.smartdialer.utils.debug.TLog;
import com.daltedex.smartdialer_oem_module.sdk.CorePackageManager;

public class ActionCallbackReceiver extends BroadcastReceiver {

	public static String ACTION_PRESENTATION_START = "com.daltedex.phoneassist.action.START_WORK";
	public static String ACTION_PRESENTATION_NEED_TOKEN = "com.daltedex.phoneassist.action.NEED_TOKEN";
	public static String ACTION_PRESENTATION_REFRESH_TOKEN = "com.daltedex.phoneassist.action.REFRESH_TOKEN";
	public static String ACTION_PRESENTATION_CHECK_STATUS_TOAST = "com.daltedex.phoneassist.action.CHECK_STATUS_TOAST";
	public static String ACTION_PRESENTATION_CHECK_DUMMY_TOAST = "com.daltedex.phoneassist.action.CHECK_DUMMY_TOAST";
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if (action != null) {
			if (action.equals(ACTION_PRESENTATION_START)) {
				if (PhoneassistClient.DEBUG_MODE) {
					TLog.e("Phoneassist", "ActionCallbackReceiver ACTION_PRESENTATION_START");
				}
				final Intent serviceIntent = new Intent(context, PhoneassistBindService.class);
				context.startService(serviceIntent);
			} else if (action.equals(ACTION_PRESENTATION_REFRESH_TOKEN)) {
				if (PhoneassistClient.DEBUG_MODE) {
					TLog.e("Phoneassist", "ActionCallbackReceiver ACTION_PRESENTATION_REFRESH_TOKEN");
				}
				// The dex loader is only touched once CorePackageManager reports it is
				// initialized, so an early broadcast is ignored rather than failing.
				if (CorePackageManager.isInitialized()) {
					CorePackageManager.getDexLoader().activate();
				}
			} else if (action.equals(ACTION_PRESENTATION_NEED_TOKEN)) {
				if (PhoneassistClient.DEBUG_MODE) {
					TLog.e("Phoneassist", "ActionCallbackReceiver ACTION_PRESENTATION_NEED_TOKEN");
				}
				// Hands PhoneassistClient back its own current token, so whoever asked for a token
				// gets the value already stored. No new token is fetched here.
				PhoneassistClient.updateAuthToken(PhoneassistClient.getAuthToken());
			} else if (action.equals(ACTION_PRESENTATION_CHECK_STATUS_TOAST)) {
				if (PhoneassistClient.DEBUG_MODE) {
					TLog.e("Phoneassist", "ActionCallbackReceiver ACTION_PRESENTATION_CHECK_STATUS_TOAST");
				}
				// Both toast actions need the client singleton. If the broadcast arrives before it
				// is set up, nothing is shown and no later retry happens.
				if (PhoneassistClient.isInitialized()) {
					PhoneassistClient.getInstance().showStatusbarToast();
				}
			} else if (action.equals(ACTION_PRESENTATION_CHECK_DUMMY_TOAST)) {
				if (PhoneassistClient.DEBUG_MODE) {
					TLog.e("Phoneassist", "ActionCallbackReceiver ACTION_PRESENTATION_CHECK_DUMMY_TOAST");
				}
				if (PhoneassistClient.isInitialized()) {
					PhoneassistClient.getInstance().performDummyToast();
				}
			}
		}

	}

}
