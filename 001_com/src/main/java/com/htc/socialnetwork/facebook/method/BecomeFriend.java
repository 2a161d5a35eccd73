/*
 * Sends a friend invitation. setFriendInvitation stores the target uid and message in the shared
 * params, the caller then runs the inherited start, and nothing from the result is kept.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.sphere.operation.Auth;

import java.util.HashMap;

public class BecomeFriend extends FacebookOperationAdapter {

	BecomeFriendParams mParams;

	public BecomeFriend(Context context, Auth auth) {
		super(context, auth, new BecomeFriendParams());
		mParams = (BecomeFriendParams) getParams();
	}

	public static class BecomeFriendParams extends FacebookOperationParams {

		/** The uid of the user to invite. */
		public String uid;

		/** The message to send along with the invitation. */
		public String message;

		public BecomeFriendParams() {
			super();
		}

		/**
		 * The keys uid and message match those getMap writes, so a map from getMap rebuilds the
		 * same invitation.
		 */
		public BecomeFriendParams(HashMap<String, Object> params) {
			super(params);

			Object obj = params.get("uid");
			if (obj != null) {
				uid = (String) obj;
			}

			obj = params.get("message");
			if (obj != null) {
				message = (String) obj;
			}
		}

		public void recycle() {
			uid = null;
			message = null;
		}

		@Override
		public void getMap(HashMap<String, Object> map) {
			map.put("uid", uid);
			map.put("message", message);
		}

	}

	public void setFriendInvitation(String uid, String message) {
		mParams.uid = uid;
		mParams.message = message;
	}

	/**
	 * The result is ignored, so no outcome field is available after the call.
	 */
	@Override
	protected void onFacebookResult(Object result) {
	}
}
