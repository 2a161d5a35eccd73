/*
 * Holds one photo's identifiers, image URLs with their sizes, timestamps, caption and like state,
 * and converts them to and from a string-keyed map. The map constructor reads each of the 26 keys
 * that convertToMap writes and copies only present, non-null values, so fields whose keys are
 * missing keep null, 0 or false. Key names match field names except for like_count, which travels
 * as "liker_count" both ways, so a map produced by convertToMap rebuilds the same field values.
 */
package com.htc.socialnetwork.facebook.data;

import com.htc.engine.facebook.param.DataCons;

import java.util.HashMap;
import java.util.Map;

public class FacebookPhoto implements DataCons {

    public String aid;
    /**
     * Kept as an int, separate from the String a_object_id; each of the two has its own key in the
     * map.
     */
    public int album_object_id;
    public String a_object_id;
    public String pid;
    public String object_id;
    public String owner;
    public String src_big;
    public String src_small;
    public int src_big_width;
    public int src_big_height;
    public int src_small_width;
    public int src_small_height;
    public int src_width;
    public String src_hq;
    public int src_hq_width;
    public int src_hq_height;
    public String link;
    public int src_height;
    public String src;
    /**
     * created and modified are longs, so the constructor requires Long values for them, and a
     * boxed Integer fails the cast.
     */
    public long created;
    public long modified;
    public String caption;
    public int position;
    public boolean can_like;
    public int like_count;
    public boolean user_likes;

    public Map<String, Object> convertToMap(){
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("aid", aid);
        map.put("album_object_id", album_object_id);
        map.put("a_object_id", a_object_id);
        map.put("pid", pid);

        map.put("object_id", object_id);
        map.put("owner", owner);

        map.put("src_big", src_big);
        map.put("src_small", src_small);

        map.put("src_big_width", src_big_width);
        map.put("src_big_height", src_big_height);

        map.put("src_small_width", src_small_width);
        map.put("src_small_height", src_small_height);

        map.put("src_width", src_width);
        map.put("src_hq", src_hq);

        map.put("src_hq_width", src_hq_width);
        map.put("src_hq_height", src_hq_height);

        map.put("link", link);
        map.put("src_height", src_height);
        map.put("src", src);

        map.put("created", created);
        map.put("modified", modified);
        map.put("caption", caption);
        map.put("position", position);
        map.put("can_like", can_like);
        // The key is "liker_count", not the field name; the constructor reads the same key into
        // like_count.
        map.put("liker_count", like_count);
        map.put("user_likes", user_likes);
        return map;
    }

    public FacebookPhoto(Map<String, Object> value){
        Object valueTemp = null;

        // Integer fields read by direct cast need a boxed Integer, so a numeric string such as
        // "120" throws ClassCastException here, unlike the like fields handled at the end.
        valueTemp = value.get("src_small_height");
        if(valueTemp != null){
            src_small_height = (Integer) valueTemp;
        }
        valueTemp = value.get("src");
        if(valueTemp != null){
            src = (String) valueTemp;
        }
        valueTemp = value.get("position");
        if(valueTemp != null){
            position = (Integer) valueTemp;
        }
        valueTemp = value.get("src_small_width");
        if(valueTemp != null){
            src_small_width = (Integer) valueTemp;
        }
        valueTemp = value.get("src_height");
        if(valueTemp != null){
            src_height = (Integer) valueTemp;
        }
        valueTemp = value.get("src_width");
        if(valueTemp != null){
            src_width = (Integer) valueTemp;
        }

        valueTemp = value.get("src_hq");
        if(valueTemp != null){
            src_hq = (String) valueTemp;
        }

        valueTemp = value.get("src_hq_width");
        if(valueTemp != null){
            src_hq_width = (Integer) valueTemp;
        }
        valueTemp = value.get("src_hq_height");
        if(valueTemp != null){
            src_hq_height = (Integer) valueTemp;
        }

        valueTemp = value.get("created");
        if(valueTemp != null){
            created = (Long) valueTemp;
        }
        valueTemp = value.get("pid");
        if(valueTemp != null){
            pid = (String) valueTemp;
        }
        valueTemp = value.get("modified");
        if(valueTemp != null){
            modified = (Long) valueTemp;
        }
        valueTemp = value.get("owner");
        if(valueTemp != null){
            owner = (String) valueTemp;
        }

        valueTemp = value.get("src_big_height");
        if(valueTemp != null){
            src_big_height = (Integer) valueTemp;
        }
        valueTemp = value.get("link");
        if(valueTemp != null){
            link = (String) valueTemp;
        }
        valueTemp = value.get("object_id");
        if(valueTemp != null){
            object_id = (String) valueTemp;
        }
        valueTemp = value.get("src_big");
        if(valueTemp != null){
            src_big = (String) valueTemp;
        }

        valueTemp = value.get("src_small");
        if(valueTemp != null){
            src_small = (String) valueTemp;
        }
        // album_object_id is cast to Integer even though the neighbouring ids are strings, so a
        // string value under this key throws ClassCastException.
        valueTemp = value.get("album_object_id");
        if(valueTemp != null){
            album_object_id = (Integer) valueTemp;
        }
        valueTemp = value.get("a_object_id");
        if(valueTemp != null){
            a_object_id = (String) valueTemp;
        }
        valueTemp = value.get("aid");
        if(valueTemp != null){
            aid = (String) valueTemp;
        }
        valueTemp = value.get("caption");
        if(valueTemp != null){
            caption = (String) valueTemp;
        }
        valueTemp = value.get("src_big_width");
        if(valueTemp != null){
            src_big_width = (Integer) valueTemp;
        }
        // The last three values are parsed from toString instead of cast, so they accept strings
        // as well as wrappers. "TRUE" or Boolean.TRUE give true and any other text such as "yes"
        // gives false. Under "liker_count", "7" or 7 give 7, while "seven" throws
        // NumberFormatException.
        valueTemp = value.get("can_like");
        if(valueTemp != null){
            can_like = Boolean.valueOf(valueTemp.toString());
        }
        valueTemp = value.get("liker_count");
        if(valueTemp != null){
            like_count = Integer.valueOf(valueTemp.toString());
        }
        valueTemp = value.get("user_likes");
        if(valueTemp != null){
            user_likes = Boolean.valueOf(valueTemp.toString());
        }
    }

    /**
     * Leaves every field at its default, for callers that set fields directly before calling
     * convertToMap.
     */
    public FacebookPhoto(){

    }
}
