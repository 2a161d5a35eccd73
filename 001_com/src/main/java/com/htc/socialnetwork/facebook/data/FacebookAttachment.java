/*
 * Carries one attachment's link, name, caption, description, object id and media, and converts it
 * to and from a map. convertToMap turns each FacebookMedium into its own map and stores these as a
 * Map array under MEDIA. The map constructor rebuilds each FacebookMedium from those maps.
 */
package com.htc.socialnetwork.facebook.data;

import com.htc.engine.facebook.param.DataCons;

import java.util.HashMap;
import java.util.Map;

public class FacebookAttachment implements DataCons {

	public String att_link;
	public String att_name;
	public String att_caption;
	public String att_description;
	public String att_fb_object_id;
	public FacebookMedium[] media;
	
	public final static String MEDIA = "media";
	
	public FacebookAttachment() {}

	public HashMap<String, Object> convertToMap() {
		HashMap<String, Object> result = new HashMap<String, Object>();
		// Some keys differ from the field names, such as link for att_link and att_decription for
		// att_description; the constructor reads the same keys, so both sides must change
		// together.
		result.put("link", att_link);
		result.put("att_name", att_name);
		result.put("att_caption", att_caption);
		result.put("att_decription", att_description);
		result.put("fb_object_id", att_fb_object_id);
		if (null != media) {
			int medium_length = media.length;
			Map[] mediaToPassed = new Map[medium_length];
			for (int i = 0; i < medium_length; i++) {
				mediaToPassed[i] = media[i].convertToMap();
			}
			result.put(MEDIA, mediaToPassed);
		}
		return result;
	}
	
	public FacebookAttachment(HashMap<String, Object> map) {
		Object obj = map.get("link");
		if (null != obj) {
			att_link = (String)obj;
		}
		obj = map.get("att_decription");
		if (null != obj) {
			att_description = (String)obj;
		}
		obj = map.get("att_name");
		if (null != obj) {
			att_name = (String)obj;
		}
		obj = map.get("att_caption");
		if (null != obj) {
			att_caption = (String)obj;
		}
		obj = map.get("fb_object_id");
		if (null != obj) {
			att_fb_object_id = (String)obj;
		}
		obj = map.get(MEDIA);
		if (null != obj) {
			// The media value must be a Map array as written by convertToMap; a list or other
			// collection fails this cast.
			Map[] mediaPassed =  (Map[])obj;
			int medumCount = mediaPassed.length;
			media = new FacebookMedium[medumCount];
			for (int i = 0; i < medumCount; i++) {
				media[i] = new FacebookMedium(mediaPassed[i]);
			}
		}
	}
}
