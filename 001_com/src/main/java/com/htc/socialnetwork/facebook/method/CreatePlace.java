/*
 * Creates a place from a name and an android Location. setDescription and setOverrideIds fill
 * optional values, start adds the name and location to the shared params and runs the inherited
 * start, and the String result becomes mPlaceId. The params class converts its four fields to and
 * from a map under the keys name, description, location and overrideIDs.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;
import android.location.Location;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;

public class CreatePlace extends FacebookOperationAdapter {

	public CreatePlace(Context context, Auth session) {
		super(context, session, new CreatePlaceParams());
		mParams = (CreatePlaceParams) getParams();
	}

	public static class CreatePlaceParams extends FacebookOperationParams {
		/** The location of the place. */
		public Location location;

		/** The name of the place, e.g. "Golden Gate Bridge" */
		public String name;

		/** A description of the place */
		public String description;

		/** A list of place IDs that the new place should override. */
		public String[] overrideIDs;

		public CreatePlaceParams() {
			super();
		}

		public CreatePlaceParams(HashMap<String, Object> params) {
			super(params);

			// The location key must hold an android Location; any other type fails the cast.
			Object obj = params.get("location");
			if (obj != null) {
				location = (Location) obj;
			}

			obj = params.get("name");
			if (obj != null) {
				name = (String) obj;
			}

			obj = params.get("description");
			if (obj != null) {
				description = (String) obj;
			}

			obj = params.get("overrideIDs");
			if (obj != null) {
				overrideIDs = (String[]) obj;
			}
		}

		public void recycle() {
			location = null;
			name = null;
			description = null;
			overrideIDs = null;
		}

		@Override
		public void getMap(HashMap<String, Object> map) {
			map.put("name", name);
			map.put("description", description);
			map.put("location", location);
			map.put("overrideIDs", overrideIDs);
		}
	}

	CreatePlaceParams mParams;

	public String mPlaceId;

	public void setOverrideIds(String[] overrideIds) {
		mParams.overrideIDs = overrideIds;
	}

	public void setDescription(String description) {
		mParams.description = description;
	}

	/** @see #start */
	public void start(String name, Location location) throws SocialException {
		// Only name and location are set here, so optional values must be set beforehand, and they
		// persist until recycle.
		mParams.name = name;
		mParams.location = location;

		super.start();
	}

	@Override
	protected void onFacebookResult(Object result) {
		// mPlaceId stays null until a result arrives.
		mPlaceId = (String) result;
	}
}
