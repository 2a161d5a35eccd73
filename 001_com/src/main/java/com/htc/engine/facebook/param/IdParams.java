/*
 * Parameters that carry one string id: it is read from the map's "id" key on construction, written
 * back by getMap and cleared by recycle.
 */
package com.htc.engine.facebook.param;

import java.util.HashMap;

public class IdParams extends FacebookOperationParams {
	public String id;

	public IdParams(HashMap<String, Object> params) {
		super(params);
		Object obj = params.get(Params.ID);
		if (obj != null) {
			id = (String) obj;
		}
	}

	@Override
	protected void getMap(HashMap<String, Object> map) {
		map.put(Params.ID, id);
	}

	public IdParams() {
	}

	@Override
	public void recycle() {
		id = null;
	}

}
