/*
 * Holds one media item's fields and converts them to and from a string-keyed map. The map
 * constructor copies each recognised key into its field and skips keys that are absent or null, so
 * those fields keep their defaults (null or 0). convertToMap writes every field back under the
 * same keys, nulls and zeros included, so a map it produces rebuilds the same field values. Field
 * aoid is the one whose key differs from its name: it travels as "album_object_id" in both
 * directions.
 */
package com.htc.socialnetwork.facebook.data;

import com.htc.engine.facebook.param.DataCons;

import java.util.HashMap;
import java.util.Map;

public class FacebookMedium implements DataCons {

    /**
     * Public, mutable fields with no validation; convertToMap reflects whatever they hold at the
     * moment it is called.
     */
    public String object_id;
    public String link;
    public String src;
    public String type;
    public int index;
    public String aid;
    public String aoid;
    public String pid;
    public int width;
    public int height;
    public String ownerId;
    public String src_mq;
    public String src_hq;
    public String src_origin;

    /**
     * Leaves every field at its default, for callers that set fields by hand before calling
     * convertToMap.
     */
    public FacebookMedium(){

    }
    public FacebookMedium(Map<String, Object> value){
        Object valueTemp = null;
        // Each string field below is read by a direct cast, so a value of another type under its
        // key throws ClassCastException and stops construction.
        valueTemp = value.get("object_id");
        if(valueTemp != null){
            object_id = (String) valueTemp;
        }
        valueTemp = value.get("src");
        if(valueTemp != null){
            src = (String) valueTemp;
        }
        // index, height and width go through toString and Integer.valueOf, so both the Integer 3
        // and the string "3" give 3, while "3.5" throws NumberFormatException.
        valueTemp = value.get("index");
        if(valueTemp != null){
            index = Integer.valueOf(valueTemp.toString());
        }
        valueTemp = value.get("pid");
        if(valueTemp != null){
            pid = (String) valueTemp;
        }
        valueTemp = value.get("height");
        if(valueTemp != null){
            height = Integer.valueOf(valueTemp.toString());
        }
        valueTemp = value.get("width");
        if(valueTemp != null){
            width = Integer.valueOf(valueTemp.toString());
        }
        valueTemp = value.get("link");
        if(valueTemp != null){
            this.link = (String) valueTemp;
        }
        valueTemp = value.get("ownerId");
        if(valueTemp != null){
            this.ownerId = (String) valueTemp;
        }
        valueTemp = value.get("aid");
        if(valueTemp != null){
            this.aid = (String) valueTemp;
        }
        valueTemp = value.get("album_object_id");
        if(valueTemp != null){
            this.aoid = (String) valueTemp;
        }
        valueTemp = value.get("type");
        if(valueTemp != null){
            this.type = (String) valueTemp;
        }
        valueTemp = value.get("src_mq");
        if(valueTemp != null){
            this.src_mq = (String) valueTemp;
        }
        valueTemp = value.get("src_hq");
        if(valueTemp != null){
            this.src_hq = (String) valueTemp;
        }
        valueTemp = value.get("src_origin");
        if(valueTemp != null){
            this.src_origin = (String) valueTemp;
        }
    }

    public Map<String, Object> convertToMap(){
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("object_id", object_id);

        map.put("link", link);
        map.put("src", src);
        map.put("type", type);
        // The int is autoboxed to Integer, which the constructor's toString parsing reads back
        // unchanged.
        map.put("index", index);

        map.put("aid", aid);
        map.put("album_object_id", aoid);
        map.put("pid", pid);

        map.put("width", width);
        map.put("height", height);

        map.put("ownerId", ownerId);
        map.put("src_mq", src_mq);
        map.put("src_hq", src_hq);
        map.put("src_origin", src_origin);
        return map;
    }
}
