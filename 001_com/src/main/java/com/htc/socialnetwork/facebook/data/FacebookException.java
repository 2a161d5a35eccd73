/*
 * Extends SocialException with a way to pull a numeric code out of an error message that embeds a
 * JSON object.
 */
package com.htc.socialnetwork.facebook.data;

import android.os.Message;

import com.htc.sphere.social.SocialException;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookException extends SocialException {

	public static final int FACEBOOK_ERROR_CODE_UNKNOWN = -1;

	public FacebookException(int code, String errMsg) {
		super(code, errMsg);
	}

	public FacebookException(Exception e) {
		super(e);
	}

	public FacebookException(Message msg) {
		super(msg);
	}

	public FacebookException(int code, Exception e) {
		super(code, e);
	}

	/**
	 * return "code" in string  errMsg which returned by Facebook
	 * @return
	 */
	public int getDetailErrorCode() {
		String _errMsg = getErrorMessage();
		int _errCode = FACEBOOK_ERROR_CODE_UNKNOWN;
		try {
			// The text from the first { to the last } is parsed as JSON and its code read, so
			// 'Error {"code":190}' gives 190. If } comes before {, Math.max makes the substring
			// empty, parsing fails and -1 is returned, as it is when code is missing.
			if (_errMsg.contains("{") && _errMsg.contains("}")) {
				int bracketStart = _errMsg.indexOf('{');
				int bracketEnd = _errMsg.lastIndexOf('}') + 1;
				_errMsg = _errMsg.substring(bracketStart, Math.max(bracketStart, bracketEnd));
				JSONObject jsonErrorMsg = new JSONObject(_errMsg);
				_errCode = jsonErrorMsg.getInt("code");
				return _errCode;
			} else {
				return FACEBOOK_ERROR_CODE_UNKNOWN;
			}
		} catch (JSONException e1) {
			return _errCode;
		}
	}
}
