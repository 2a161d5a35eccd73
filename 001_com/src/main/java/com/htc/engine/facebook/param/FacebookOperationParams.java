/*
 * Base for the Facebook operation parameter classes: it copies the operation id and version out of
 * a parameter map on construction and adds them back when the object is turned into a map.
 */
package com.htc.engine.facebook.param;

import com.htc.sphere.operation.OperationParams;

import java.util.HashMap;

public abstract class FacebookOperationParams extends OperationParams implements Params {

	public String operationId;
	public int mVersion = 1;

	public FacebookOperationParams(HashMap<String, Object> params) {
		super(params);
		if (params == null) {
			return;
		}
		Object obj = params.get(Params.OPERATION_ID);
		if (obj != null) {
			operationId = (String) obj;
		}
		obj = params.get(Params.VERSION);
		if (obj != null) {
			mVersion = (Integer) obj;
		}else{
			// a map without a version is treated as version 0
			mVersion = 0;
		}
	}

	public FacebookOperationParams() {
		super();
	}

	public void setOperationId(String id) {
		operationId = id;
	}
	
	@Override
	public HashMap<String, Object> getMap() {
		HashMap<String, Object> map = super.getMap();
		// These are put after super.getMap() returns, so they replace any entries with the same
		// keys. A null operationId is stored as a null value, which HashMap allows.
		map.put(Params.OPERATION_ID, operationId);
		map.put(Params.VERSION, mVersion);
		return map;
	}

}
