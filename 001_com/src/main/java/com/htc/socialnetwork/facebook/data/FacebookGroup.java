/*
 * Carries one group record as public fields and converts it to and from a map keyed by the field
 * names. convertToMap writes all nineteen fields, boxing creator, nid and version as Integer and
 * update_time as Long. The map constructor reads the same keys, so its output rebuilds the same
 * values.
 */
package com.htc.socialnetwork.facebook.data;

import com.htc.engine.facebook.param.DataCons;

import java.util.HashMap;
import java.util.Map;

public class FacebookGroup implements DataCons {

	public String website;
	public long update_time;
	public String name;
	public String office;
	public int creator;
	public String pic_big;
	public String pic_square;
	public String description;
	public String pic;
	public String pic_small;
	public int nid;
	public String privacy;
	public String gid;
	public String street;
	public int version;
	public String group_subtype;
	public String email;
	public String group_type;
	public String icon;

	public FacebookGroup() {
		super();
	}

	/**
	 * A key that is absent or maps to null leaves its field at null or 0; text fields must arrive
	 * as String, or the cast throws ClassCastException.
	 */
	public FacebookGroup(Map<String, Object> map) {
		Object obj = map.get("website");
		if (obj != null) {
			this.website = (String) obj;
		}
		obj = map.get("update_time");
		if (obj != null) {
			// The number is parsed from the value's string form, so a Long, an Integer or a
			// numeric string all work; the string "42" gives 42.
			this.update_time = Long.valueOf(obj.toString());
		}
		obj = map.get("pic_big");
		if (obj != null) {
			this.pic_big = (String) obj;
		}
		obj = map.get("name");
		if (obj != null) {
			this.name = (String) obj;
		}
		obj = map.get("office");
		if (obj != null) {
			this.office = (String) obj;
		}
		obj = map.get("creator");
		if (obj != null) {
			// creator, nid and version go through Integer.valueOf on the string form, so a Long 42
			// gives 42, but a value beyond the int range such as 3000000000 throws
			// NumberFormatException.
			this.creator = Integer.valueOf(obj.toString());
		}
		obj = map.get("pic_square");
		if (obj != null) {
			this.pic_square = (String) obj;
		}
		obj = map.get("description");
		if (obj != null) {
			this.description = (String) obj;
		}
		obj = map.get("pic");
		if (obj != null) {
			this.pic = (String) obj;
		}
		obj = map.get("pic_small");
		if (obj != null) {
			this.pic_small = (String) obj;
		}
		obj = map.get("nid");
		if (obj != null) {
			this.nid = Integer.valueOf(obj.toString());
		}
		obj = map.get("privacy");
		if (obj != null) {
			this.privacy = (String) obj;
		}
		obj = map.get("gid");
		if (obj != null) {
			this.gid = (String) obj;
		}
		obj = map.get("street");
		if (obj != null) {
			this.street = (String) obj;
		}
		obj = map.get("version");
		if (obj != null) {
			this.version = Integer.valueOf(obj.toString());
		}
		obj = map.get("group_subtype");
		if (obj != null) {
			this.group_subtype = (String) obj;
		}
		obj = map.get("email");
		if (obj != null) {
			this.email = (String) obj;
		}
		obj = map.get("group_type");
		if (obj != null) {
			this.group_type = (String) obj;
		}
		obj = map.get("icon");
		if (obj != null) {
			this.icon = (String) obj;
		}
	}

	public Map<String, Object> convertToMap() {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("website", website);
		result.put("update_time", update_time);
		result.put("name", name);
		result.put("office", office);
		result.put("creator", creator);
		result.put("pic_big", pic_big);
		result.put("pic_square", pic_square);
		result.put("pic", pic);
		result.put("pic_small", pic_small);
		result.put("nid", nid);
		result.put("privacy", privacy);
		result.put("gid", gid);
		result.put("street", street);
		result.put("version", version);
		result.put("icon", icon);
		result.put("group_subtype", group_subtype);
		result.put("email", email);
		result.put("group_type", group_type);
		result.put("description", description);
		return result;
	}
}
