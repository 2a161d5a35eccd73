/*
 * Adds a comment to a photo chosen either by object id (start) or by photo id (startWithPhotoId).
 * Each entry point fills one identifier plus the message in the shared params and then runs the
 * inherited start, and the String result is kept in comment_id.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;

public class AddPhotoComment extends FacebookOperationAdapter {
	AddPhotoCommentParams mParams;

	public AddPhotoComment(Context context, Auth session) {
		super(context, session, new AddPhotoCommentParams());
		mParams = (AddPhotoCommentParams) getParams();
	}

	public static class AddPhotoCommentParams extends FacebookOperationParams {

		/** The Photo Id */
		public String photo_id;

		/** Unique Photo Object Id on Facebook */
		public String object_id;

		/** The text of the comment */
		public String message;

		public AddPhotoCommentParams() {
			super();
		}

		public AddPhotoCommentParams(HashMap<String, Object> params) {
			super(params);

			// The photo id travels under the key post_id, matching what getMap writes, so a map
			// from getMap rebuilds the same fields.
			Object obj = params.get("post_id");
			if (obj != null) {
				photo_id = (String) obj;
			}

			obj = params.get("object_id");
			if (obj != null) {
				object_id = (String) obj;
			}

			obj = params.get("message");
			if (obj != null) {
				message = (String) obj;
			}
		}

		public void recycle() {
			photo_id = null;
			object_id = null;
			message = null;
		}

		@Override
		public void getMap(HashMap<String, Object> map) {
			map.put("post_id", photo_id);
			map.put("object_id", object_id);
			map.put("message", message);
		}
	}

	public String comment_id;

	/**
	 * Only object_id is set; photo_id keeps whatever it held, so a value left from an earlier
	 * startWithPhotoId is still in the parameters unless recycle ran.
	 */
	public void start(String object_id, String message) throws SocialException {
		mParams.object_id = object_id;
		mParams.message = message;
		super.start();
	}

	public void startWithPhotoId(String photo_id, String message) throws SocialException {
		mParams.photo_id = photo_id;
		mParams.message = message;
		super.start();
	}

	@Override
	protected void onFacebookResult(Object result) {
		this.comment_id = (String) result;
	}

	@Override
	public void recycle() {
		// Clears the result before letting the superclass do its own recycling.
		comment_id = null;
		super.recycle();
	}
}
