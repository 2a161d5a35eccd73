/*
 * Carries a page's details as public fields and converts them to and from a string-keyed map. The
 * constructor copies each present, non-null key and leaves missing ones at their defaults, and
 * convertToMap writes all twelve fields back. created_time travels under the key "post_time" in
 * both directions, which keeps the two methods symmetric, so a map they produce rebuilds the same
 * field values.
 */
package com.htc.socialnetwork.facebook.data;

import com.htc.engine.facebook.param.DataCons;

import java.util.HashMap;
import java.util.Map;

public class FacebookPage implements DataCons {

    public String picture;
    public String name;
    public double longitude;
    public double latitude;
    public String link;
    public long created_time;
    public int checkins;
    public String id;
    public String description;
    public int fan_count;
    public boolean can_post;
    public boolean is_community_page;

    public Map<String, Object> convertToMap(){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("picture", picture);
        map.put("name", name);
        map.put("longitude", longitude);
        // Stored under "post_time", the same key the constructor reads into created_time.
        map.put("post_time", created_time);
        map.put("link", link);
        map.put("latitude", latitude);
        map.put("checkins", checkins);
        map.put("id", id);
        map.put("description", description);
        map.put("fan_count", fan_count);
        map.put("can_post", can_post);
        map.put("is_community_page", is_community_page);
        return map;
    }

    public FacebookPage(Map<String, Object> value){
        Object valueTemp = null;
        valueTemp = value.get("picture");
        if(valueTemp != null){
            picture = (String) valueTemp;
        }
        valueTemp = value.get("name");
        if(valueTemp != null){
            name = (String) valueTemp;
        }
        // Numeric and boolean values are cast to their exact wrapper types: longitude needs a
        // Double, post_time a Long and checkins an Integer. An Integer 5 under "longitude", or an
        // Integer under "post_time", throws ClassCastException rather than being widened.
        valueTemp = value.get("longitude");
        if(valueTemp != null){
            longitude = (Double) valueTemp;
        }
        valueTemp = value.get("latitude");
        if(valueTemp != null){
            latitude = (Double) valueTemp;
        }
        valueTemp = value.get("link");
        if(valueTemp != null){
            link = (String) valueTemp;
        }
        valueTemp = value.get("post_time");
        if(valueTemp != null){
            created_time = (Long) valueTemp;
        }
        valueTemp = value.get("checkins");
        if(valueTemp != null){
            checkins = (Integer) valueTemp;
        }
        valueTemp = value.get("id");
        if(valueTemp != null){
            id = (String) valueTemp;
        }
        valueTemp = value.get("description");
        if(valueTemp != null){
            description = (String) valueTemp;
        }
        valueTemp = value.get("fan_count");
        if(valueTemp != null){
            fan_count = (Integer) valueTemp;
        }
        valueTemp = value.get("can_post");
        if(valueTemp != null){
            can_post = (Boolean) valueTemp;
        }
        valueTemp = value.get("is_community_page");
        if(valueTemp != null){
            is_community_page = (Boolean) valueTemp;
        }
    }

    /**
     * Leaves all fields at their defaults: null strings, zero numbers and false flags.
     */
    public FacebookPage(){

    }
}
