/*
 * Holds one video's id, owner, title, description, two source URLs, thumbnail link and created and
 * updated times, and converts them to and from a string-keyed map. Keys match field names except
 * created_time, which travels as "post_time" in both directions. The constructor copies only
 * present, non-null values and leaves the others null or 0.
 */
package com.htc.socialnetwork.facebook.data;

import com.htc.engine.facebook.param.DataCons;

import java.util.HashMap;
import java.util.Map;

public class FacebookVideo implements DataCons {


    public String vid;

    public String owner;
    public String title;
    public String description;
    public String src;
    public String src_hq;
    public String thumbnail_link;
    public long created_time;
    public long updated_time;

    public Map<String, Object> convertToMap(){
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("vid", vid);
        map.put("owner", owner);

        map.put("title", title);
        map.put("description", description);
        map.put("src", src);
        map.put("src_hq", src_hq);

        map.put("thumbnail_link", thumbnail_link);
        map.put("post_time", created_time);

        map.put("updated_time", updated_time);
        return map;
    }


    public FacebookVideo(Map<String, Object> value){
        Object valueTemp = null;
        valueTemp = value.get("src");
        if(valueTemp != null){
            src = (String) valueTemp;
        }
        valueTemp = value.get("description");
        if(valueTemp != null){
            description = (String) valueTemp;
        }
        valueTemp = value.get("vid");
        if(valueTemp != null){
            vid = (String) valueTemp;
        }
        valueTemp = value.get("title");
        if(valueTemp != null){
            title = (String) valueTemp;
        }
        // Both times need exact Long values. The autoboxed longs written by convertToMap satisfy
        // this, but an Integer such as 0 throws ClassCastException.
        valueTemp = value.get("updated_time");
        if(valueTemp != null){
            updated_time = (Long) valueTemp;
        }
        valueTemp = value.get("thumbnail_link");
        if(valueTemp != null){
            thumbnail_link = (String) valueTemp;
        }
        valueTemp = value.get("post_time");
        if(valueTemp != null){
            created_time = (Long) valueTemp;
        }
        valueTemp = value.get("owner");
        if(valueTemp != null){
            owner = (String) valueTemp;
        }

        valueTemp = value.get("src_hq");
        if(valueTemp != null){
            src_hq = (String) valueTemp;
        }

    }

    /**
     * Leaves all fields at their defaults, for callers that fill them directly before calling
     * convertToMap.
     */
    public FacebookVideo(){

    }
}
