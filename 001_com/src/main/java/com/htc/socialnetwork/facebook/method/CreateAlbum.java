/*
 * Creates a photo album. Optional setters fill description, location, the allow and deny lists and
 * visibility into the shared params, and start adds the name and runs the inherited start. The
 * two-element result yields the album id and the album object id. The params class maps its six
 * fields to and from a map under matching keys, with -1 as the default and reset value of visible.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;

public class CreateAlbum extends FacebookOperationAdapter {
	public CreateAlbum(Context context, Auth session) {
		super(context, session, new CreateAlbumParams());
		mParams = (CreateAlbumParams) getParams();
	}
	
	/**
	 * Lets a caller supply a prepared params object, such as one rebuilt from a map; getParams
	 * must return it as a CreateAlbumParams or the cast fails.
	 */
	public CreateAlbum(Context context, Auth session,
			CreateAlbumParams params) {
		super(context, session, params);
		mParams = (CreateAlbumParams) getParams();
	}

	
	public static class CreateAlbumParams extends FacebookOperationParams {
		public String[] deny;
		/** The name of the album. */
		public String name;

		/**
		 * Starts at -1 and recycle restores -1, so -1 is what getMap writes unless setVisible was
		 * called.
		 */
		public int visible = -1;

		/** The description of the album. */
		public String description;
		
		/**The location of the album. */
		public String location;
		
		
		public String[] allow;
		
		public CreateAlbumParams() {
			super();
		}

		public CreateAlbumParams(HashMap<String, Object> params) {
			super(params);

			Object obj = params.get("visible");
			if (obj != null) {
				visible = (Integer) obj;
			}

			obj = params.get("deny");
			if (obj != null) {
				deny = (String[]) obj;
			}

			obj = params.get("name");
			if (obj != null) {
				name = (String) obj;
			}

			obj = params.get("location");
			if (obj != null) {
				location = (String) obj;
			}

			obj = params.get("allow");
			if (obj != null) {
				allow = (String[]) obj;
			}

			obj = params.get("description");
			if (obj != null) {
				description = (String) obj;
			}

		}

		@Override
		public void getMap(HashMap<String, Object> map) {
			map.put("name", name);
			map.put("description", description);
			map.put("location", location);
			map.put("allow", allow);
			map.put("deny", deny);
			map.put("visible", visible);
		}

		@Override
		public void recycle() {
			deny = null;
			name = null;
			visible = -1;
			location = null;
			allow = null;
			description = null;
		}
	}

	public String mObjectId; // Unique Album Object Id on Facebook
	public String mAlbumId; // A unique album ID
	
	CreateAlbumParams mParams;
	
	public void setDescription(String description){
		mParams.description = description;
	}
	
	public void setLocation(String location){
		mParams.location = location;
	}
	
	public void setAllow(String[] id){
		mParams.allow = id;
	}
	
	public void setDeny(String[] id){
		mParams.deny =id;
	}
	
	public void setVisible(int visible) {
		mParams.visible = visible;
	}
	
	public void start(String name) throws SocialException {
		mParams.name = name;
		super.start();
	}


	@Override
	protected void onFacebookResult(Object result) {
		// Element 0 is read as the album id and element 1 as the object id; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		Object[] objs = (Object[]) result;
		mAlbumId = (String) objs[0];
		mObjectId = (String) objs[1];
	}

}
