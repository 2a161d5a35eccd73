/*
 * Holds one feed post with its message, likes, nested comments, attachment, place, privacy and
 * timestamps, and converts it to and from a string-keyed map. convertToMap turns comment_array and
 * attachment into nested maps through their own convertToMap methods, and the constructor rebuilds
 * them through their map constructors, so those types must agree on their own keys. Three fields
 * travel under other names: created_time as "post_time", target_id as "targetid", and the place
 * coordinates as "latitude" and "longitude". Missing or null keys leave fields at null, 0 or
 * false.
 */
package com.htc.socialnetwork.facebook.data;

import com.htc.engine.facebook.param.DataCons;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookStream implements DataCons {

    public String message;

    public String[] likers;
    public int liker_count;
    public boolean user_likes;
    public boolean can_like;

    public String actor_id;

    public FacebookComment[] comment_array;
    public int comment_count;

    public String post_id;

    public String type;

    public String page_id;

    public String place_name;
    /**
     * Coordinates are kept as strings and the constructor casts them to String, so a Double under
     * "latitude" throws ClassCastException.
     */
    public String place_latitude;
    public String place_longitude;

    public String target_id;
    public String attribution;

    public long created_time;

    public FacebookAttachment attachment;

    public long updated_time;
    public boolean can_remove;
    public boolean can_comment;

    public String[] tag_uids;

    public String description;

    public String[] privacy;

    public String permalink;

    /**
     * Read back with an Integer cast, so a numeric string under "stream_type" fails.
     */
    public int stream_type;

    public Map<String, Object> convertToMap(){
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("post_time", created_time);

        map.put("message", message);

        map.put("can_like", can_like);
        map.put("can_comment", can_comment);
        // The key is written only when comment_array is set, so a post without comments has no
        // "comment_array" entry and rebuilds with a null field. An empty array gives an empty map
        // array, and every element must be non-null because convertToMap is called on each one.
        if(comment_array != null) {
            Map<String, Object>[] objValue = new Map[comment_array.length];
            for (int i = 0; i < objValue.length; i++) {
                objValue[i] = comment_array[i].convertToMap();
            }
            map.put("comment_array", objValue);
        }

        map.put("actor_id", actor_id);

        map.put("user_likes", user_likes);

        map.put("liker_count", liker_count);

        map.put("likers", likers);

        map.put("description", description);

        // Written under "targetid", the key the constructor reads into target_id.
        map.put("targetid", target_id);

        map.put("attribution", attribution);

        map.put("post_id", post_id);

        map.put("comment_count", comment_count);

        map.put("type", type);

        map.put("page_id", page_id);

        map.put("place_name", place_name);

        map.put("updated_time", updated_time);

        map.put("can_remove", can_remove);

        // A null attachment is stored as an explicit null value, which the constructor skips.
        map.put("attachment", attachment != null ? attachment.convertToMap() : null);

        map.put("privacy", privacy);

        map.put("permalink", permalink);

        map.put("tag_uids", tag_uids);

        map.put("latitude", place_latitude);
        map.put("longitude", place_longitude);

        map.put("stream_type", stream_type);
        return map;
    }

    public FacebookStream(Map<String, Object> value){
        Object valueTemp = null;

        valueTemp = value.get("likers");
        if(valueTemp != null){
            likers = (String[]) valueTemp;
        }
        valueTemp = value.get("liker_count");
        if(valueTemp != null){
            // The counts and boolean flags are parsed from toString, so "12" and 12 both give 12,
            // and only text equal to "true", ignoring case, gives true. The time fields instead
            // need exact Long values.
            liker_count = Integer.valueOf(valueTemp.toString());
        }

        valueTemp = value.get("post_time");
        if(valueTemp != null){
            created_time = (Long) valueTemp;
        }
        valueTemp = value.get("attribution");
        if(valueTemp != null){
            attribution = (String) valueTemp;
        }
        valueTemp = value.get("message");
        if(valueTemp != null){
            message = (String) valueTemp;
        }

        valueTemp = value.get("can_like");
        if(valueTemp != null){
            can_like = Boolean.valueOf(valueTemp.toString());
        }
        valueTemp = value.get("comment_count");
        if(valueTemp != null){
            comment_count = Integer.valueOf(valueTemp.toString());
        }
        valueTemp = value.get("actor_id");
        if(valueTemp != null){
            actor_id = (String) valueTemp;
        }
        valueTemp = value.get("type");
        if(valueTemp != null){
            type = (String) valueTemp;
        }
        valueTemp = value.get("page_id");
        if(valueTemp != null){
            page_id = (String) valueTemp;
        }
        valueTemp = value.get("place_name");
        if(valueTemp != null){
            place_name = (String) valueTemp;
        }
        valueTemp = value.get("user_likes");
        if(valueTemp != null){
            user_likes = Boolean.valueOf(valueTemp.toString());
        }
        valueTemp = value.get("description");
        if(valueTemp != null){
            description = (String) valueTemp;
        }
        valueTemp = value.get("targetid");
        if(valueTemp != null){
            target_id = (String) valueTemp;
        }
        valueTemp = value.get("comment_array");
        if(valueTemp != null){
            // The value must be an array of maps, as convertToMap writes it; each element becomes
            // a FacebookComment at the same position.
            Map<String, Object>[] mapValue = (Map<String, Object>[]) valueTemp;
            comment_array = new FacebookComment[mapValue.length];
            for(int i = 0;i < comment_array.length;i++){
                comment_array[i] = new FacebookComment(mapValue[i]);
            }
        }
        valueTemp = value.get("post_id");
        if(valueTemp != null){
            post_id = (String) valueTemp;
        }
        valueTemp = value.get("updated_time");
        if(valueTemp != null){
            updated_time = (Long) valueTemp;
        }
        valueTemp = value.get("can_remove");
        if(valueTemp != null){
            can_remove = Boolean.valueOf(valueTemp.toString());
        }
        valueTemp = value.get("can_comment");
        if(valueTemp != null){
            can_comment = Boolean.valueOf(valueTemp.toString());
        }

        valueTemp = value.get("tag_uids");
        if(valueTemp != null){
            tag_uids = (String[]) valueTemp;
        }

        valueTemp = value.get("privacy");
        if(valueTemp != null){
            // privacy takes two shapes: a JSON object, reduced to a one-element array holding its
            // "value" string, or a String array used as is. If reading "value" throws
            // JSONException, the trace is printed and privacy is left as a one-element array
            // holding null.
            if(valueTemp instanceof JSONObject){
                privacy = new String[1];
                try {
                    privacy[0] = ((JSONObject)valueTemp).getString("value");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else{
                privacy = (String[]) valueTemp;
            }
        }

        valueTemp = value.get("permalink");
        if(valueTemp != null){
            permalink = (String) valueTemp;
        }

        valueTemp = value.get("attachment");
        if(valueTemp != null){
            // The nested value is cast to HashMap, so any other Map implementation throws
            // ClassCastException.
            attachment = new FacebookAttachment((HashMap<String, Object>) valueTemp);
        }


        valueTemp = value.get("latitude");
        if(valueTemp != null){
            place_latitude = (String) valueTemp;
        }

        valueTemp = value.get("longitude");
        if(valueTemp != null){
            place_longitude = (String) valueTemp;
        }


        valueTemp = value.get("stream_type");
        if(valueTemp != null){
            stream_type = (Integer) valueTemp;
        }
    }

    public FacebookStream(){

    }
}
