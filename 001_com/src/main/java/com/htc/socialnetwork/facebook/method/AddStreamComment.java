/*
 * Posts a comment on a stream post. start puts the post id and message into the shared params and
 * runs the inherited start, and the String result is stored in comment_id.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;

public class AddStreamComment extends FacebookOperationAdapter {
	
	AddStreamCommentParams mParams;
	public AddStreamComment (Context context, Auth session) {
		// The params instance passed up is read back through getParams, so mParams and the
		// superclass share one object.
		super(context, session, new AddStreamCommentParams());
		mParams = (AddStreamCommentParams) getParams();
	}
	
	public static class AddStreamCommentParams extends
			FacebookOperationParams {

		/** The id of the stream post on which the comment should be added */
		public String post_id;

		/** The text of the comment */
		public String message;

		public AddStreamCommentParams() {
			super(null);
		}

		/**
		 * Missing keys leave the fields null, the same state recycle restores.
		 */
		public AddStreamCommentParams(HashMap<String, Object> params) {
			super(params);

			Object obj = params.get("post_id");
			if (obj != null) {
				post_id = (String) obj;
			}

			obj = params.get("message");
			if (obj != null) {
				message = (String) obj;
			}
		}

		public void recycle() {
			post_id = null;
			message = null;
		}

		@Override
		public void getMap(HashMap<String, Object> map) {
			map.put("post_id", post_id);
			map.put("message", message);
		}
	}
	
	/** @see #start() */
	public void start (String postId, String msg) throws SocialException {
		mParams.post_id = postId;
		mParams.message = msg;
		super.start();
	}
	
	
	/** The id of the added comment. */
	public String comment_id;
	
	
	@Override
	protected void onFacebookResult(Object result) {
		// A result that is not a String throws ClassCastException here.
		comment_id = (String) result;
	}
	
	
}
