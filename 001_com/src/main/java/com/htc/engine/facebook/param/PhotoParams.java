/*
 * Photo parameters: photo_id travels under the "post_id" key and object_id under "object_id". Both
 * are read on construction and written back by getMap.
 */
package com.htc.engine.facebook.param;

import java.util.HashMap;

public class PhotoParams extends FacebookOperationParams {
	public String photo_id;
	public String object_id;

	public PhotoParams(HashMap<String, Object> params) {
		super(params);
		Object obj = params.get(Params.POST_ID);
		if (obj != null) {
			photo_id = (String) obj;
		}
		obj = params.get(Params.OBJECT_ID);
		if (obj !=null){
			object_id = (String) obj;	
		}
		
	}

	public PhotoParams() {
		// A null map makes the base constructor return early, so mVersion keeps its default of 1
		// and operationId stays null.
		super(null);
	}

	@Override
	public void recycle() {
		photo_id = null;
		object_id = null;
	}

	@Override
	protected void getMap(HashMap<String, Object> map) {
		map.put(POST_ID, photo_id);
		map.put(OBJECT_ID, object_id);
	}

}
