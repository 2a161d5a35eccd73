package com.htc.socialnetwork.facebook.data;

import com.htc.engine.facebook.param.DataCons;

import java.util.HashMap;
import java.util.Map;

/**
 * Phone book match record; the constructor and convertToMap share the same four keys.
 */
public class Phonebook implements DataCons {

	public Phonebook(Map<String, Object> map) {
		Object _phone_number = map.get("phone_number");
		if (_phone_number != null)
			this.phone_number = (String) _phone_number;
		Object _email = map.get("email");
		if (_email != null)
			this.email = (String) _email;
		Object _is_friend = map.get("is_friend");
		// Must be a Boolean object; a "true" string would throw ClassCastException. Absent means
		// false.
		if (_is_friend != null)
			this.is_friend = (Boolean) _is_friend;
		Object _uid = map.get("uid");
		if (_uid != null)
			this.uid = (String) _uid;
	}

	public Phonebook() {
	}

	/** The user's Facebook ID. */
	public String uid;

	/** Whether the uid refers to a friend of the current user. */
	public boolean is_friend;

	public String phone_number;
	public String email;

	/**
	 * 
	 * @return a map which for internal use
	 */
	public Map<String, Object> convertToMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("email", this.email);
		map.put("phone_number", this.phone_number);
		map.put("uid", this.uid);
		// Always present as a boxed boolean, defaulting to false.
		map.put("is_friend", this.is_friend);

		return map;
	}
}
