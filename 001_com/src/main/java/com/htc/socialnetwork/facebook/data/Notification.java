package com.htc.socialnetwork.facebook.data;

import com.htc.engine.facebook.param.DataCons;

import java.util.HashMap;
import java.util.Map;

/**
 * Notification record built from and flattened back to a string-keyed map; the map keys must match
 * between the constructor and convertToMap.
 */
public class Notification implements DataCons {

	public Notification() {

	}

	/**
	 * Absent or null keys leave a field at its default (null, 0). Every other value is cast
	 * directly, so a value of the wrong type throws ClassCastException.
	 */
	public Notification(Map<String, Object> map) {
		Object notification_id = map.get("notification_id");
		if (notification_id != null)
			this.notification_id = (String) notification_id;
		Object body_text = map.get("body_text");
		if (body_text != null)
			this.body_text = (String) body_text;
		Object title_html = map.get("title_html");
		if (title_html != null)
			this.title_html = (String) title_html;
		Object icon_url = map.get("icon_url");
		if (icon_url != null)
			this.icon_url = (String) icon_url;
		Object object_type = map.get("object_type");
		if (object_type != null)
			this.object_type = (String) object_type;
		Object sender_id = map.get("sender_id");
		if (sender_id != null)
			this.sender_id = (String) sender_id;
		Object body_html = map.get("body_html");
		if (body_html != null)
			this.body_html = (String) body_html;
		Object object_id = map.get("object_id");
		if (object_id != null)
			this.object_id = (String) object_id;
		// Parsed through toString, so a Long, an Integer or a numeric string all work; a
		// non-numeric value throws NumberFormatException.
		Object updated_time = map.get("updated_time");
		if (updated_time != null)
			this.updated_time = Long.valueOf(updated_time.toString());
		Object href = map.get("href");
		if (href != null)
			this.href = (String) href;
		Object recipient_id = map.get("recipient_id");
		if (recipient_id != null)
			this.recipient_id = (String) recipient_id;
		Object title_text = map.get("title_text");
		if (title_text != null)
			this.title_text = (String) title_text;
		// The map key "post_time" fills created_time, and convertToMap writes it back under
		// "post_time", so the two names must stay paired.
		Object post_time = map.get("post_time");
		if (post_time != null)
			this.created_time = Long.valueOf(post_time.toString());
		// Parsed like updated_time, so "1" and 1 both become 1.
		Object is_hidden = map.get("is_hidden");
		if (is_hidden != null)
			this.is_hidden = Integer.valueOf(is_hidden.toString());
		Object app_id = map.get("app_id");
		if (app_id != null)
			this.app_id = (String) app_id;
		Object is_unread = map.get("is_unread");
		if (is_unread != null)
			this.is_unread = Integer.valueOf(is_unread.toString());
	}

	public String notification_id; // A unique id of the notification
	public String body_text; // The text body of the notification
	public String title_html; // The html body of the small feed item title
	public String icon_url; // URL of the small icon for the notification
	public String object_type; // The type of the object related to this
								// notification
	public String sender_id; // The id of the person initiating this item
	public String body_html; // The html body of the notification
	public String object_id; // The id of the object related to this
								// notification
	public long updated_time; // The last time the notification was updated
	public String href; // The URL to which this notification will be directed
	public String recipient_id; // The id of the notified user
	public String title_text; // The text body of the small feed item title
	public long created_time; // The time the notification was posted
	public int is_hidden; // Whether the notification is hidden
	public String app_id; // If the notification originated from an application,
							// the source application's id
	public int is_unread; // Whether the notification is unread

	/**
	 * Writes every field, including nulls, so a missing source key comes back as an explicit null
	 * entry. Times and flags are boxed, and missing ones come back as 0.
	 */
	public Map<String, Object> convertToMap() {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("notification_id", notification_id);
		result.put("object_id", object_id);
		result.put("body_text", body_text);
		result.put("title_html", title_html);
		result.put("icon_url", icon_url);
		result.put("object_type", object_type);
		result.put("sender_id", sender_id);
		result.put("body_html", body_html);
		result.put("title_text", title_text);
		result.put("updated_time", updated_time);
		result.put("recipient_id", recipient_id);
		result.put("href", href);
		// Written under "post_time" so the constructor can read it back into created_time.
		result.put("post_time", created_time);
		result.put("is_hidden", is_hidden);
		result.put("app_id", app_id);
		result.put("is_unread", is_unread);
		return result;
	}

}
