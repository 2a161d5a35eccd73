/*
 * Holds one record as public fields and converts it to and from a string-keyed map. The map
 * constructor reads seventeen keys, copying each value that is present and leaving missing ones at
 * Java defaults (0, false or null). convertToMap writes the same seventeen keys back. It boxes
 * int, long and boolean fields as Integer, Long and Boolean, which are exactly the types the
 * constructor casts to, so a map from convertToMap rebuilds the same field values.
 */
package com.htc.socialnetwork.facebook.data;

import com.htc.engine.facebook.param.DataCons;

import java.util.HashMap;
import java.util.Map;

public class User implements DataCons {

	public User() {

	}

	/**
	 * Writes every field, including null strings, so the map always has seventeen entries.
	 * Primitives are autoboxed, so created = 0 is stored as Long 0.
	 */
	public Map<String, Object> convertToMap() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("video_count", this.video_count);
		params.put("edit_link", this.edit_link);
		params.put("can_upload", this.can_upload);
		params.put("name", this.name);
		params.put("created", this.created);
		params.put("modified", this.modified);
		params.put("object_id", this.object_id);
		params.put("visible", this.visible);
		params.put("photo_count", this.photo_count);
		params.put("location", this.location);
		params.put("owner", this.owner);
		params.put("aid", this.aid);
		params.put("cover_pid", this.cover_pid);
		params.put("size", this.size);
		params.put("type", this.type);
		params.put("link", this.link);
		params.put("description", this.description);

		return params;
	}

	/**
	 * Each value is cast, not converted: a key holding a different box type, such as a Long under
	 * video_count, throws ClassCastException.
	 */
	public User(Map<String, Object> map) {
		Object video_count = map.get("video_count");
		if (video_count != null)
			this.video_count = (Integer) video_count;
		Object photo_count = map.get("photo_count");
		if (photo_count != null)
			this.photo_count = (Integer) photo_count;
		Object can_upload = map.get("can_upload");
		if (can_upload != null)
			this.can_upload = (Boolean) can_upload;
		Object name = map.get("name");
		if (name != null)
			this.name = (String) name;
		// The keys created and modified must hold Long values; an Integer there fails the cast
		// even though the number would fit.
		Object created_time = map.get("created");
		if (created_time != null)
			this.created = (Long) created_time;
		Object description = map.get("description");
		if (description != null)
			this.description = (String) description;
		Object modified_time = map.get("modified");
		if (modified_time != null)
			this.modified = (Long) modified_time;
		Object object_id = map.get("object_id");
		if (object_id != null)
			this.object_id = (String) object_id;
		Object visible = map.get("visible");
		if (visible != null)
			this.visible = (String) visible;
		Object link = map.get("link");
		if (link != null)
			this.link = (String) link;
		Object location = map.get("location");
		if (location != null)
			this.location = (String) location;
		Object owner = map.get("owner");
		if (owner != null)
			this.owner = (Integer) owner;
		Object aid = map.get("aid");
		if (aid != null)
			this.aid = (String) aid;
		Object cover_pid = map.get("cover_pid");
		if (cover_pid != null)
			this.cover_pid = (String) cover_pid;
		Object type = map.get("type");
		if (type != null)
			this.type = (String) type;
		Object edit_url = map.get("edit_link");
		if (edit_url != null)
			this.edit_link = (String) edit_url;
		Object size = map.get("size");
		if (size != null)
			this.size = (Integer) size;
	}
	
	public int video_count;
	public int photo_count;	
	public boolean can_upload;
	public String location;
	public String edit_link;
	public int size;
	public String name;
	public String description;
	public String link;
	public String aid;
	public int owner;
	public long created;
	public long modified;
	public String type;
	public String object_id;
	public String visible;
	public String cover_pid;
}
