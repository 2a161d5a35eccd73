/*
 * Carries one event record as public fields and converts it to and from a map keyed by the field
 * names. convertToMap writes all fourteen fields, boxing the three times as Long, and the map
 * constructor reads the same keys back.
 */
package com.htc.socialnetwork.facebook.data;

import com.htc.engine.facebook.param.DataCons;

import java.util.HashMap;
import java.util.Map;

public class FacebookEvent implements DataCons {

	public String eid;
	public String name;
	public String pic_small;
	public String pic_big;
	public String pic;
	public String pic_square;
	public String host;
	public String description;
	public String event_type;
	public long start_time;
	public long end_time;
	public long update_time;
	public String creator;
	public String location;

	public FacebookEvent() {
		super();
	}

	/**
	 * Every value is cast directly rather than parsed, so text fields must be String and
	 * start_time, end_time and update_time must be Long. A key that is absent or maps to null
	 * leaves its field at null or 0.
	 */
	public FacebookEvent(Map<String, Object> map) {

		Object obj = map.get("pic_big");
		if (obj != null) {
			this.pic_big = (String) obj;
		}
		obj = map.get("name");
		if (obj != null) {
			this.name = (String) obj;
		}
		obj = map.get("creator");
		if (obj != null) {
			this.creator = (String) obj;
		}
		obj = map.get("pic_square");
		if (obj != null) {
			this.pic_square = (String) obj;
		}
		obj = map.get("start_time");
		if (obj != null) {
			this.start_time = (Long) obj;
		}
		obj = map.get("update_time");
		if (obj != null) {
			this.update_time = (Long) obj;
		}
		obj = map.get("end_time");
		if (obj != null) {
			this.end_time = (Long) obj;
		}
		obj = map.get("pic");
		if (obj != null) {
			this.pic = (String) obj;
		}
		obj = map.get("pic_small");
		if (obj != null) {
			this.pic_small = (String) obj;
		}
		obj = map.get("host");
		if (obj != null) {
			this.host = (String) obj;
		}
		obj = map.get("eid");
		if (obj != null) {
			this.eid = (String) obj;
		}
		obj = map.get("event_type");
		if (obj != null) {
			this.event_type = (String) obj;
		}
		obj = map.get("location");
		if (obj != null) {
			this.location = (String) obj;
		}
		obj = map.get("description");
		if (obj != null) {
			this.description = (String) obj;
		}
	}

	public Map<String, Object> convertToMap() {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("eid", eid);
		result.put("name", name);
		result.put("pic_small", pic_small);
		result.put("pic_big", pic_big);
		result.put("pic", pic);
		result.put("pic_square", pic_square);
		result.put("host", host);
		result.put("description", description);
		result.put("event_type", event_type);
		// The long times are boxed as Long here, which is exactly the type the map constructor
		// casts them back to.
		result.put("start_time", start_time);
		result.put("end_time", end_time);
		result.put("update_time", update_time);
		result.put("creator", creator);
		result.put("location", location);
		return result;
	}
}
