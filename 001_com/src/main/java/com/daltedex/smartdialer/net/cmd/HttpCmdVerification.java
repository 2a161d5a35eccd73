/*
 * Describes the request that asks the server to send a verification for an account. The
 * constructors fix the account name and type, getMessage turns them into a JSON body, and the
 * overrides give the endpoint path, POST method and plain-HTTP choice that HttpCmdBase uses.
 * processResp keeps the raw reply in mResult for callers to read afterwards.
 */
package com.daltedex.smartdialer.net.cmd;

import android.content.Context;
import android.text.TextUtils;

import com.daltedex.smartdialer.utils.debug.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCmdVerification extends HttpCmdBase {
	
	public static final String DEFAUT_ACCOUNT_TYPE = "com.daltedex.auth.phone";
	private String accountName;
	private String accountType;
	
	public HttpCmdVerification(Context context, String accountName) {
		this(context, accountName, DEFAUT_ACCOUNT_TYPE);
	}
	
	/**
	 * A null or empty accountType falls back to DEFAUT_ACCOUNT_TYPE, so the body always carries a
	 * non-empty type. mCtx is the context field inherited from HttpCmdBase.
	 */
	public HttpCmdVerification(Context context, String accountName, String accountType) {
		this.mCtx = context; 
		this. accountName = accountName; 
		if (TextUtils.isEmpty(accountType)) {
			this. accountType = DEFAUT_ACCOUNT_TYPE; 
		} else {
			this. accountType = accountType; 
		}
	}

	@Override
	public String getApi() {
		return HttpConst.API_VERIFICATION;
	}

	@Override
	public String getMessage() {
		// Produces a body like {"account_name":"<name>","account_type":"com.daltedex.auth.phone"}.
		// Passing a null accountName to JSONObject.put removes that key, so the body then holds
		// only account_type.
		JSONObject postMessage = new JSONObject();
		try {
			postMessage.put("account_name", this.accountName);
			postMessage.put("account_type", this.accountType);
		} catch (JSONException e) {
			if (TLog.DBG) {
				e.printStackTrace();
			}
		}
		return postMessage.toString();
	}

	@Override
	public String getMethod() {
		return "POST";
	}

	@Override
	public boolean isHttps() {
		return false;
	}

	@Override
	public void processSpecificError(int errorCode) {

	}

	@Override
	public Object processResp(JSONObject result) {
		// Returns null, so callers read the reply through mResult, not through the return value.
		mResult = result;
		return null;
	}

}
