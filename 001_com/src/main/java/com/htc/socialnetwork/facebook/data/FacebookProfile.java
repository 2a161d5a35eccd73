/*
 * Holds a profile's id, names, type and two picture URLs, and converts them to and from a
 * string-keyed map whose key names match the field names, so convertToMap output rebuilds the same
 * field values. The map constructor copies only present, non-null values, and because each is cast
 * to String, a value of any other type throws ClassCastException.
 */
package com.htc.socialnetwork.facebook.data;

import com.htc.engine.facebook.param.DataCons;

import java.util.HashMap;
import java.util.Map;

public class FacebookProfile implements DataCons {

    public String id;
    public String name;
    public String username;
    public String type;

    public String pic_big;
    public String pic_square;

    public Map<String, Object> convertToMap(){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        map.put("username", username);
        map.put("name", name);
        map.put("type", type);
        map.put("pic_big", pic_big);
        map.put("pic_square", pic_square);
        return map;
    }


    public FacebookProfile(Map<String, Object> value){
        Object valueTemp = null;
        valueTemp = value.get("username");
        if(valueTemp != null){
            username = (String) valueTemp;
        }
        valueTemp = value.get("pic_big");
        if(valueTemp != null){
            pic_big = (String) valueTemp;
        }
        valueTemp = value.get("name");
        if(valueTemp != null){
            name = (String) valueTemp;
        }
        valueTemp = value.get("pic_square");
        if(valueTemp != null){
            pic_square = (String) valueTemp;
        }
        valueTemp = value.get("type");
        if(valueTemp != null){
            type = (String) valueTemp;
        }
        valueTemp = value.get("id");
        if(valueTemp != null){
            id = (String) valueTemp;
        }
    }

    /**
     * The only way to build a profile without a map; every field other than id stays null until it
     * is set directly.
     */
    public FacebookProfile(String id){
        this.id = id;
    }



}
