/*
 * Tags a user on a photo at an x,y position, choosing the photo by object id (start) or by photo
 * id (startWithPid). Both entry points write the user and coordinates into the shared params
 * before the inherited start. The params class stores the photo id under the key post_id and boxes
 * x and y as Float, so its map constructor can cast them back. The operation keeps no value but
 * turns a negative answer into an exception in onFacebookResult.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.socialnetwork.facebook.data.FacebookException;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;

public class AddPhotoTag extends FacebookOperationAdapter {

	AddPhotoTagParams mParams;

	public AddPhotoTag(Context context, Auth session) {
		super(context, session, new AddPhotoTagParams());
		mParams = (AddPhotoTagParams) getParams();
	}

	public static class AddPhotoTagParams extends FacebookOperationParams {
		/** The y coordinate of the tag. */
		public float y;

		/** The uid of the user being tagged. */
		public String to;

		/** The ID of the photo to be tagged. */
		public String photo_id;

		/** The object ID of the photo to be tagged. */
		public String object_id;

		/** The x coordinate of the tag. */
		public float x;

		public AddPhotoTagParams() {
			super(null);
		}

		public AddPhotoTagParams(HashMap<String, Object> params) {
			super(params);

			Object obj = params.get("y");
			if (obj != null) {
				y = (Float) obj;
			}

			obj = params.get("to");
			if (obj != null) {
				to = (String) obj;
			}

			obj = params.get("post_id");
			if (obj != null) {
				photo_id = (String) obj;
			}

			obj = params.get("object_id");
			if (obj != null) {
				object_id = (String) obj;
			}

			obj = params.get("x");
			if (obj != null) {
				x = (Float) obj;
			}
		}

		public void recycle() {
			// Coordinates reset to -1.0f, not the 0.0f a fresh instance starts with.
			y = -1.0f;
			to = null;
			photo_id = null;
			object_id = null;
			x = -1.0f;
		}

		@Override
		public void getMap(HashMap<String, Object> map) {
			map.put("to", to);
			map.put("x", x);
			map.put("y", y);
			map.put("object_id", object_id);
			map.put("post_id", photo_id); // take post_id as photo_id here
		}
	}

	/**
	 * Sets object_id while photo_id keeps any earlier value, and startWithPid does the reverse.
	 */
	public void start(String objectId, String userId, float tag_x, float tag_y) throws SocialException {
		mParams.object_id = objectId;
		mParams.to = userId;
		mParams.x = tag_x;
		mParams.y = tag_y;

		super.start();
	}

	public void startWithPid(String pid, String userId, float tag_x, float tag_y) throws SocialException {

		mParams.photo_id = pid;
		mParams.to = userId;
		mParams.x = tag_x;
		mParams.y = tag_y;

		super.start();
	}

	@Override
	protected void onFacebookResult(Object res) throws FacebookException {

		// Boolean.parseBoolean is true only for the text true in any letter case, so a result such
		// as 1 or false throws FacebookException with code 3.
		boolean result = Boolean.parseBoolean(res.toString());
		if (!result) {
			throw new FacebookException(3, "photo not exist");
		}
	}
}
