/*
 * Broadcast receiver that forwards time, time-zone, date, dock, SIM, voicemail-number and
 * WFC-state broadcasts to the DialerBroadcastListener given at construction, one callback per
 * action. After unRegistDialerBroadcastListener clears the listener, incoming broadcasts are
 * ignored.
 */
package com.htc.dialerservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DialerServiceBroadcastReceiver extends BroadcastReceiver{
	private static final String TAG = "DialerServiceBroadcastReceiver";
	public static final String ACTION_TIMEFORMAT_CHANGED = "com.htc.intent.action.TIMEFORMAT_CHANGED";
	public static final String ACTION_TIME_SET = "android.intent.action.TIME_SET";
	public static final String ACTION_VM_CHANGED = "android.htc.intent.action.VMNumChanged";
	public static final String WFC_STATE = "com.kineto.smartwifi.WFCState";

	private DialerBroadcastListener mDialerBroadcastListener = null;
	
	public DialerServiceBroadcastReceiver(DialerBroadcastListener listener) {
        Log.v(TAG, "DialerServiceBroadcastReceiver init");
        mDialerBroadcastListener = listener;
    }
	
	/**
	 * Sets the listener to null; from then on onReceive returns without calling any callback.
	 */
	public void unRegistDialerBroadcastListener ( ) {
	    synchronized (this) {
	        mDialerBroadcastListener = null;
        }
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			// The null check turns broadcasts that arrive after unregistering into no-ops.
			if(mDialerBroadcastListener != null){
				Log.v(TAG, "receive action intent:"+intent);
				// TIME_SET is forwarded only when the intent has no extras. A TIME_SET that
				// carries extras matches no other branch and is dropped.
				if(ACTION_TIME_SET.equals(action) && intent.getExtras() == null)
		        	mDialerBroadcastListener.onTimeSet();
		        else if(Intent.ACTION_TIMEZONE_CHANGED.equals(action)){
		        	mDialerBroadcastListener.onTimeZoneChanged();
		        }else if(Intent.ACTION_DATE_CHANGED.equals(action)){
		        	mDialerBroadcastListener.onDateChanged();
		        }else if(Intent.ACTION_DOCK_EVENT.equals(action)){
		        	mDialerBroadcastListener.onDockEvent(intent);
		        } else if("android.intent.action.SIM_STATE_CHANGED".equals(action)){
		        	mDialerBroadcastListener.onSimStateChanged(intent);
		        } else if("com.htc.intent.action.SIM_STATE_CHANGED_EXT".equals(action)){
		        	mDialerBroadcastListener.onSimeStateChangedExt(intent);
		        }
				else if(ACTION_VM_CHANGED.equals(action)){
		        	mDialerBroadcastListener.onVmChanged(intent);
		        } else if(WFC_STATE.equals(action)){
		        	mDialerBroadcastListener.onWFCState(intent);
		        }
			}
		} catch (Exception e) {
			// Any exception from a callback is logged and swallowed, so it never leaves onReceive.
			Log.w(TAG, e.toString(), e);
		}
	}

	
	
}
