/*
 * Holds the session, API key, secret, access token and expiry time as strings and hands them out
 * as a map through getAuthMap. The map constructor reads the same five keys that getAuthMap
 * writes, so passing its output back rebuilds the same values; a missing key leaves that field
 * null.
 */
package com.htc.socialnetwork.facebook.data;

import com.htc.engine.facebook.param.DataCons;
import com.htc.sphere.operation.Auth;

import java.util.HashMap;

public class FacebookAuth extends Auth implements DataCons {
	
	public String mSession;
	public String mApiKey;
	public String mSecrete;
	public String mAccessToken;
	public String mExpireTime;
	
	public FacebookAuth() {		
	}
	
	public FacebookAuth(HashMap<String, String> auth_params) {		
		mSession = auth_params.get("session");
		mApiKey = auth_params.get("api_key");
		mAccessToken = auth_params.get("access_token");
		mSecrete = auth_params.get("secrete");
		mExpireTime = auth_params.get("expire_time");
	}
	
	@Override
	public HashMap<String, String> getAuthMap() {
		HashMap<String, String> authMap =  new HashMap<String, String>();
		authMap.put("session", mSession);
		authMap.put("api_key", mApiKey);
		authMap.put("secrete", mSecrete);
		authMap.put("access_token", mAccessToken);
		authMap.put("expire_time", mExpireTime);
		return authMap;
	}	
}
