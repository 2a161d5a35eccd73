/*
 * Carries one photo album record as public fields and converts it to and from a map keyed by the
 * field names. convertToMap writes all nineteen fields with primitives boxed, and the map
 * constructor reads the same keys back, so a map produced by convertToMap rebuilds the same
 * values.
 */
package com.htc.socialnetwork.facebook.data;

import com.htc.engine.facebook.param.DataCons;

import java.util.HashMap;
import java.util.Map;

public class FacebookAlbum implements DataCons {

	/**
	 * The values the visible field may hold, 0 through 5.
	 */
	public final static int VISIBLE_SELF = 0;
	public final static int VISIBLE_FRIENDS = 1;
	public final static int VISIBLE_FRIENDS_OF_FRIENDS = 2;
	public final static int VISIBLE_NETWORKS = 3;
	public final static int VISIBLE_EVERY_ONE = 4;
	public final static int VISIBLE_CUSTOM = 5;

	public int video_count;
	public String edit_link;
	public boolean can_upload;
	public String name;
	public long created;
	public long modified;
	public int object_id;
	public String id;
	public int visible;
	public int photo_count;
	public String location;
	public String owner;
	public String aid;
	public String cover_pid;
	public String cover_object_id;
	public int size;
	public String type;
	public String link;
	public String description;
	
	public Map<String, Object> convertToMap() {
		Map<String, Object> result = new HashMap<String, Object>(17);
		result.put("video_count", video_count);
		result.put("edit_link", edit_link);
		result.put("can_upload", can_upload);
		result.put("name", name);
		result.put("created", created);
		result.put("modified", modified);
		result.put("object_id", object_id);
		result.put("id", id);
		result.put("visible", visible);
		result.put("photo_count", photo_count);
		result.put("location", location);
		result.put("owner", owner);
		result.put("aid", aid);
		result.put("cover_pid", cover_pid);
		result.put("cover_object_id", cover_object_id);
		result.put("size", size);
		result.put("type", type);
		result.put("link", link);
		result.put("description", description);
		return result;
	}
	
	/**
	 * A key that is absent or maps to null leaves its field at the default of 0, false or null.
	 */
	public FacebookAlbum(Map<String, Object> map) {
		Object obj = map.get("video_count");
		if (obj != null) {
			// Counts and size are parsed from the value's string form, so an Integer 3 and the
			// string "3" both give 3, while a non-numeric string throws NumberFormatException.
			this.video_count = Integer.valueOf(obj.toString());
		}
		obj = map.get("photo_count");
		if (obj != null) {
			this.photo_count = Integer.valueOf(obj.toString());
		}
		obj = map.get("can_upload");
		if (obj != null) {
			// Boolean.valueOf gives true only for the text true in any letter case, so "TRUE"
			// gives true and "yes" or 1 give false.
			this.can_upload = Boolean.valueOf(obj.toString());
		}
		obj = map.get("name");
		if (obj != null) {
			this.name = (String)obj;
		}
		obj = map.get("created");
		if (obj != null) {
			// created, modified, object_id and visible are cast directly, so they must arrive as
			// the Long or Integer boxes that convertToMap stores; any other type throws
			// ClassCastException.
			this.created = (Long)obj;
		}
		obj = map.get("description");
		if (obj != null) {
			this.description = (String)obj;
		}
		obj = map.get("modified");
		if (obj != null) {
			this.modified = (Long)obj;
		}
		obj = map.get("object_id");
		if (obj != null) {
			this.object_id = (Integer)obj;
		}
		obj = map.get("id");
		if (obj != null) {
			this.id = (String)obj;
		}
		obj = map.get("visible");
		if (obj != null) {
			this.visible = (Integer)obj;
		}
		obj = map.get("link");
		if (obj != null) {
			this.link = (String)obj;
		}
		obj = map.get("location");
		if (obj != null) {
			this.location = (String)obj;
		}
		obj = map.get("owner");
		if (obj != null) {
			this.owner = (String)obj;
		}
		obj = map.get("aid");
		if (obj != null) {
			this.aid = (String)obj;
		}
		obj = map.get("cover_pid");
		if (obj != null) {
			this.cover_pid = (String)obj;
		}
		obj = map.get("cover_object_id");
		if (obj != null) {
			this.cover_object_id = (String)obj;
		}
		obj = map.get("type");
		if (obj != null) {
			this.type = (String)obj;
		}
		obj = map.get("edit_link");
		if (obj != null) {
			this.edit_link = (String)obj;
		}
		obj = map.get("size");
		if (obj != null) {
			this.size = Integer.valueOf(obj.toString());
		}
	}
	
	public FacebookAlbum() {
		super();
	}

}
