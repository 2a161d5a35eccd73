/*
 * Parameters with no fields of their own: getMap adds nothing and recycle clears nothing, so only
 * the inherited operation id and version are carried.
 */
package com.htc.engine.facebook.param;

import java.util.HashMap;

public class EmptyParams extends FacebookOperationParams {

	public EmptyParams(HashMap<String, Object> params) {
        super(params);
    }
	
	@Override
	protected void getMap(HashMap<String, Object> map) {
	}

	public EmptyParams() {
    }

	@Override
	public void recycle() {
	}
}
