/*
 * Publishes a check-in as a Facebook operation. The caller may set tags first; start then fills
 * the place, coordinate and message into the shared parameter object and hands off to the
 * inherited start, and the returned id lands in checkInId. The nested params class moves its four
 * values to and from a map under the keys coordinate, message, place and tags.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;
import android.location.Location;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;

public class AddCheckIn extends FacebookOperationAdapter {

	public AddCheckIn(Context context, Auth session) {
		super(context, session, new AddCheckInParams());
		// mParams is the same object the superclass returns from getParams, so values set here are
		// the ones the operation uses.
		mParams = (AddCheckInParams) getParams();
	}

	public static class AddCheckInParams extends FacebookOperationParams {

		/** The latitude,longitude of the check-in. */
		public Location coordinate;

		/**
		 * A message to publish along with the check-in
		 */
		public String message;

		/** Page ID of the place to check-in to. */
		public String place;

		/**
		 * A list of tags to add to the post.
		 */
		public String[] tags;

		public AddCheckInParams() {
			super();
		}

		public AddCheckInParams(HashMap<String, Object> params) {
			super(params);

			Object obj = params.get("coordinate");
			if (obj != null) {
				coordinate = (Location) obj;
			}

			obj = params.get("message");
			if (obj != null) {
				message = (String) obj;
			}

			obj = params.get("place");
			if (obj != null) {
				place = (String) obj;
			}

			obj = params.get("tags");
			if (obj != null) {
				tags = (String[]) obj;
			}
		}

		public void recycle() {
			coordinate = null;
			message = null;
			place = null;
			tags = null;
		}

		protected void getMap(HashMap<String, Object> map) {
			map.put("place", place);
			map.put("message", message);
			map.put("coordinate", coordinate);
			map.put("tags", tags);
		}
	}

	public String checkInId;
	AddCheckInParams mParams;

	public void setTags(String[] tags) {
		mParams.tags = tags;
	}

	public void start(String place, Location coordinate, String message) throws SocialException {
		mParams.message = message;
		mParams.place = place;
		mParams.coordinate = coordinate;
		// tags is not touched here, so call setTags first; a value left from earlier use stays
		// until recycle clears it.
		super.start();
	}

	@Override
	protected void onFacebookResult(Object result) {
		// The result is cast, so a non-String result throws ClassCastException.
		checkInId = (String) result;
	}
}
