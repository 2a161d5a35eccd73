/*
 * Holds one user's names, id, picture URL, contact details, birthday and latest status, and
 * converts them to and from a string-keyed map whose 15 keys match the field names. The map
 * constructor copies each present, non-null value and leaves the others null or 0. convertToMap
 * writes all 15 back, so its output rebuilds the same field values.
 */
package com.htc.socialnetwork.facebook.data;

import com.htc.engine.facebook.param.DataCons;

import java.util.HashMap;
import java.util.Map;

public class FacebookUser implements DataCons {

    public String first_name;
    public String last_name;
    public String uid;
    public String name;
    public String pic_square;
    public String cell;
    public String other_phone;
    public String contact_email;
    /**
     * The birthday is held twice, as the birthday_date string and as three int parts; nothing here
     * keeps the two forms consistent, so each is set and read independently.
     */
    public String birthday_date;
    /**
     * An absent part reads as 0, so a birthday with no year has birth_year 0.
     */
    public int birth_year;
    public int birth_month;
    public int birth_day;
    public String status;
    public String status_id;
    /**
     * A String rather than a number, so the constructor requires a String under "status_time", not
     * a numeric timestamp.
     */
    public String status_time;

    public Map<String, Object> convertToMap(){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", uid);
        map.put("first_name", first_name);
        map.put("last_name", last_name);
        map.put("name", name);
        map.put("pic_square", pic_square);
        map.put("cell", cell);
        map.put("other_phone", other_phone);
        map.put("contact_email", contact_email);
        map.put("birthday_date", birthday_date);
        map.put("birth_year", birth_year);
        map.put("birth_month", birth_month);
        map.put("birth_day", birth_day);
        map.put("status", status);
        map.put("status_id", status_id);
        map.put("status_time", status_time);
        return map;
    }

    public FacebookUser(Map<String, Object> value){
        Object valueTemp = null;
        valueTemp = value.get("first_name");
        if(valueTemp != null){
            first_name = (String) valueTemp;
        }
        valueTemp = value.get("last_name");
        if(valueTemp != null){
            last_name = (String) valueTemp;
        }
        valueTemp = value.get("uid");
        if(valueTemp != null){
            uid = (String) valueTemp;
        }
        valueTemp = value.get("pic_square");
        if(valueTemp != null){
            pic_square = (String) valueTemp;
        }

        // Birth parts are cast straight to Integer, so a string such as "7" throws
        // ClassCastException instead of being parsed.
        valueTemp = value.get("birth_month");
        if(valueTemp != null){
            birth_month = (Integer) valueTemp;
        }

        valueTemp = value.get("cell");
        if(valueTemp != null){
            cell = (String) valueTemp;
        }
        valueTemp = value.get("contact_email");
        if(valueTemp != null){
            contact_email = (String) valueTemp;
        }
        valueTemp = value.get("birthday_date");
        if(valueTemp != null){
            birthday_date = (String) valueTemp;
        }

        valueTemp = value.get("birth_day");
        if(valueTemp != null){
            birth_day = (Integer) valueTemp;
        }

        valueTemp = value.get("birth_year");
        if(valueTemp != null){
            birth_year = (Integer) valueTemp;
        }

        valueTemp = value.get("other_phone");
        if(valueTemp != null){
            other_phone = (String) valueTemp;
        }
        valueTemp = value.get("name");
        if(valueTemp != null){
            name = (String) valueTemp;
        }

        valueTemp = value.get("status");
        if(valueTemp != null){
            status = (String) valueTemp;
        }

        valueTemp = value.get("status_id");
        if(valueTemp != null){
            status_id = (String) valueTemp;
        }

        valueTemp = value.get("status_time");
        if(valueTemp != null){
            status_time = (String) valueTemp;
        }


    }

    /**
     * Leaves every field at its default, for callers that fill fields directly.
     */
    public FacebookUser(){

    }
}
