/*
 * Holds one tag's time, type, id, name and x and y values, and converts them to and from a
 * string-keyed map. Keys match the fields except created_time, which travels as "post_time". The
 * constructor casts each present value to its exact wrapper type and skips missing ones.
 */
package com.htc.socialnetwork.facebook.data;

import com.htc.engine.facebook.param.DataCons;

import java.util.HashMap;
import java.util.Map;

public class FacebookTag implements DataCons {


    public long created_time;

    public String type;

    public String id;

    public String name;

    public float x;
    public float y;

    public Map<String, Object> convertToMap(){
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("post_time", created_time);

        map.put("x", x);
        map.put("y", y);

        map.put("type", type);

        map.put("id", id);

        map.put("name", name);

        return map;
    }


    public FacebookTag(Map<String, Object> value){
        Object valueTemp = null;
        valueTemp = value.get("post_time");
        if(valueTemp != null){
            created_time = (Long) valueTemp;
        }
        valueTemp = value.get("type");
        if(valueTemp != null){
            type = (String) valueTemp;
        }
        valueTemp = value.get("id");
        if(valueTemp != null){
            id = (String) valueTemp;
        }
        // x and y need Float values: a Double such as 0.5 fails the cast with ClassCastException,
        // while the autoboxed floats written by convertToMap read back.
        valueTemp = value.get("x");
        if(valueTemp != null){
            x = (Float) valueTemp;
        }
        valueTemp = value.get("y");
        if(valueTemp != null){
            y = (Float) valueTemp;
        }
        valueTemp = value.get("name");
        if(valueTemp != null){
            name = (String) valueTemp;
        }
    }

    public FacebookTag(){

    }
}
