/*
 * Checks friendship for pairs of users. setFriends stores two id arrays in the shared params, the
 * inherited start runs the operation, and the boolean array result is kept in areFriends, one
 * entry per pair.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.sphere.operation.Auth;

import java.util.HashMap;

public class AreFriends extends FacebookOperationAdapter {
	AreFriendsParams mParams;

	public AreFriends(Context context, Auth auth) {
		super(context, auth, new AreFriendsParams());
		mParams = (AreFriendsParams) getParams();
	}

	public static class AreFriendsParams extends FacebookOperationParams {
		public String[] uids1;
		public String[] uids2;

		public AreFriendsParams() {
			super();
		}

		public AreFriendsParams(HashMap<String, Object> params) {
			super(params);

			Object obj = params.get("uids1");
			if (obj != null) {
				uids1 = (String[]) obj;
			}

			obj = params.get("uids2");
			if (obj != null) {
				uids2 = (String[]) obj;
			}
		}

		public void recycle() {
			uids1 = null;
			uids2 = null;
		}

		@Override
		public void getMap(HashMap<String, Object> map) {
			map.put("uids1", uids1);
			map.put("uids2", uids2);
		}
	}

	/**
	 * Stays null until a result arrives; for uids1 {a, b} and uids2 {c, d}, areFriends[1] tells
	 * whether b and d are friends.
	 */
	public boolean[] areFriends;

	/**
	 * Set the arguments which must have the same length, uids1[i] is friend of
	 * uids2[i] if areFriends[i] is true;
	 */
	public void setFriends(String[] uids1, String[] uids2) {
		mParams.uids1 = uids1;
		mParams.uids2 = uids2;
	}

	@Override
	protected void onFacebookResult(Object result) {
		// The cast needs a primitive boolean array; a Boolean[] would throw ClassCastException.
		areFriends = (boolean[]) result;
	}
}
