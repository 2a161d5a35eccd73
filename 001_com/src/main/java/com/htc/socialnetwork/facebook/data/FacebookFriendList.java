/*
 * Holds a friend list's id, name and member ids, and converts it to and from a map keyed by those
 * field names.
 */
package com.htc.socialnetwork.facebook.data;

import com.htc.engine.facebook.param.DataCons;

import java.util.HashMap;
import java.util.Map;

public class FacebookFriendList implements DataCons{
	
	public String flid;
	public String name;
	public String[] friendlist_members;
	
	public FacebookFriendList(Map<String, Object> map) {
		Object obj = map.get("flid");
		if (obj != null) {
			this.flid = (String)obj;
		}
		obj = map.get("name");
		if (obj != null) {
			this.name = (String)obj;
		}
		obj = map.get("friendlist_members");
		if (obj != null) {
			// Members must arrive as a String array, the form convertToMap stores; anything else
			// throws ClassCastException.
			this.friendlist_members = (String[])obj;
		}
	}
	
	public FacebookFriendList() {
		super();
		
	}
	
	public Map<String, Object> convertToMap() {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("flid", flid);
		result.put("name", name);
		// The member array goes into the map as the same object, so a change through either
		// reference is seen by both.
		result.put("friendlist_members", friendlist_members);
		return result;
	}
}
