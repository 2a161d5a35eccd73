/*
 * Deletes an album chosen either by id (start) or by aid (startWithPid). Each entry point fills
 * one field of the shared params and runs the inherited start, and the result is ignored.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;

public class DeleteAlbum extends FacebookOperationAdapter {
	public DeleteAlbum(Context context, Auth session) {
		super(context, session, new DeleteAlbumParams());
		mParams = (DeleteAlbumParams) getParams();
	}
	
	DeleteAlbumParams mParams;
	
	public static class DeleteAlbumParams extends FacebookOperationParams {
		
		public String aid;

		public String id;


		public DeleteAlbumParams() {
			super();
		}

		public DeleteAlbumParams(HashMap<String, Object> params) {
			super(params);

			Object obj = params.get("aid");
			if (obj != null) {
				aid = (String) obj;
			}

			obj = params.get("id");
			if (obj != null) {
				id = (String) obj;
			}
		}

		@Override
		public void getMap(HashMap<String, Object> map) {
			map.put("aid", aid);
			map.put("id", id);
		}

		@Override
		public void recycle() {
			aid = null;
			id = null;
		}
	}
	
	public void start(String id) throws SocialException {
		mParams.id = id;
		super.start();
	}
	
	public void startWithPid(String pid) throws SocialException {
		// The pid argument goes into aid and is written under the key aid, while id keeps any
		// earlier value until recycle.
		mParams.aid = pid;
		super.start();
	}

	/**
	 * Nothing is read from the result, so this class exposes no outcome fields.
	 */
	@Override
	protected void onFacebookResult(Object result) {
		
	}
}
