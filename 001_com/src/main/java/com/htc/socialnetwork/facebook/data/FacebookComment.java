/*
 * Holds one comment's id, text, time and author id, and converts it to and from a map that uses
 * those field names as keys.
 */
package com.htc.socialnetwork.facebook.data;

import com.htc.engine.facebook.param.DataCons;

import java.util.HashMap;
import java.util.Map;

public class FacebookComment implements DataCons {

	public String id;
	public String text;
	public long time;
	public String from_id;
	
	public Map<String, Object> convertToMap() {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("id", id);
		result.put("from_id", from_id);
		result.put("time", time);
		result.put("text", text);
		return result;
	}
	
	public FacebookComment() {}
	
	public FacebookComment(Map<String, Object> map) {
		Object obj = map.get("text");
		if (obj != null) {
			this.text = (String)obj;
		}
		// The time must be a Long box, as convertToMap stores it; an Integer here throws
		// ClassCastException, while absent keys leave the defaults.
		obj = map.get("time");
		if (obj != null) {
			this.time = (Long)obj;
		}
		obj = map.get("id");
		if (obj != null) {
			this.id = (String)obj;
		}
		obj = map.get("from_id");
		if (obj != null) {
			this.from_id = (String)obj;
		}
	}
}
