/*
 * Exposes two regular-expression patterns as constants: EMAIL_ADDRESS comes straight from the
 * platform class, while LOCATION_PATTERN is read by reflection from the class named in sClassName.
 * The static block first fills a name-to-Field map from that class's public fields and then
 * resolves LOCATION_PATTERN through the map, so the map has to be built before any lookup.
 */
package com.htc.wrap.messaging.android.util;

import android.text.TextUtils;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.regex.Pattern;

public class Patterns {
    static final String TAG = Patterns.class.getSimpleName();
    private static Class<?> sClass;
    private static final String sClassName = "android.util.Patterns";
    private static Field[] sFields = null;
    /**
     * Filled once by init and left empty if loading the class fails, in which case every lookup
     * yields null.
     */
    private static HashMap<String, Field> sFieldsMap = new HashMap<String, Field>();
    
    public static final Pattern EMAIL_ADDRESS;
    public static final Pattern LOCATION_PATTERN;
    
    static {
        EMAIL_ADDRESS = android.util.Patterns.EMAIL_ADDRESS;
        
        // Must run before the lookup below, because getVariableValue reads only the map.
        init();
        
        LOCATION_PATTERN = getVariableValue("LOCATION_PATTERN");
    }

    private static void init() {
        try {
            sClass = HtcWrapUtils.classForName(sClassName);
            sFields = sClass.getFields();
            if (sFields != null) {
                for (Field fld : sFields) {
                    if (fld != null) {
                        String fName = fld.getName();
                        if (!TextUtils.isEmpty(fName)) {
                            sFieldsMap.put(fName, fld);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Returns the variable value
     * @param fieldName the variable field name
     * @return Pattern
     */
    private static Pattern getVariableValue(String fieldName) {
        Pattern ret = null;
        try {
            // An unknown name gives a null Field, so the next line throws; that exception and any
            // failed cast to Pattern are caught, and null is returned.
            Field fld = sFieldsMap.get(fieldName);
            fld.setAccessible(true);
            // The target is null because the field is static.
            Object obj = fld.get(null);
            ret = (Pattern)(obj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }
}
