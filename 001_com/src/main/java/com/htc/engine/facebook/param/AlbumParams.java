/*
 * Album parameters: aid and object_id are read from the map's "aid" and "object_id" keys, written
 * back under the same keys by getMap, and set to null by recycle.
 */
package com.htc.engine.facebook.param;

import java.util.HashMap;

public class AlbumParams extends FacebookOperationParams {
	public String aid;
	public String object_id;

	public AlbumParams(HashMap<String, Object> params) {
		super(params);
		Object obj = params.get(Params.AID);
		if (obj != null) {
			// A value that is not a String throws ClassCastException here.
			aid = (String) obj;
		}
		obj = params.get(Params.OBJECT_ID);
		if (obj != null) {
			object_id = (String) obj;
		}
	}
	
	public AlbumParams() {
	}

	@Override
	public void recycle() {
		aid = null;
		object_id = null;
	}

	@Override
	protected void getMap(HashMap<String, Object> map) {
		map.put(AID, aid);
		map.put(OBJECT_ID, object_id);
	}

}
