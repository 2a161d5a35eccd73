/*
 * Wraps a network info object and reads its extended type, state and interface values by
 * reflection. Each call goes through the same helper with the held object as its target.
 */
package com.htc.wrap.messaging.android.net;

import android.net.NetworkInfo;

import com.htc.wrap.messaging.HtcWrapUtils;

public class HtcWrapNetworkInfo {

	static final String TAG = HtcWrapNetworkInfo.class.getSimpleName();
	
	private Object mNetworkInfo;
	
	public HtcWrapNetworkInfo(NetworkInfo ni) {
		mNetworkInfo = ni;
	}
	
	public int getTypeExt() {
		Object obj = HtcWrapUtils.invokeMethod(NetworkInfo.class, mNetworkInfo,
				"getTypeExt", null, null);
		// Returns 0 when the reflective call yields null; getState likewise returns null in that
		// case.
		int retInt = 0;
		if (obj != null) {
			retInt = (Integer) obj;
		}
		return retInt;
	}

	public NetworkInfo.State getState() {
		Object obj = HtcWrapUtils.invokeMethod(NetworkInfo.class, mNetworkInfo,
				"getState", null, null);
		NetworkInfo.State state = null;
		if (obj != null) {
			state = (NetworkInfo.State) obj;
		}
		return state;
	}

	@Deprecated
	public String getInterface() {
		return HtcWrapUtils.invokeMethod(NetworkInfo.class, mNetworkInfo,
				"getInterface", null, null, null);
	}
}
