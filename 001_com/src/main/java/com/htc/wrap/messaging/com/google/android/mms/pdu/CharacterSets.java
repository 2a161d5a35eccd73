/*
 * Exposes the character-set constants and lookups of the platform CharacterSets class through
 * reflection. The first static block loads the class and indexes its public fields by name. The
 * second reads four constants from that index. getMimeName and getMibEnumValue forward to the
 * platform's static methods of the same name.
 */
package com.htc.wrap.messaging.com.google.android.mms.pdu;

import android.text.TextUtils;
import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * This class contains the MIBEnum values of the character sets.
 *
 */
public class CharacterSets {
	static final String TAG = CharacterSets.class.getSimpleName();

    private static final String sClassName = "com.google.android.mms.pdu.CharacterSets";
    private static Class<?> sClass;
    private static Field[] sFields = null;
    private static HashMap<String, Field> sFieldsMap = new HashMap<String, Field>();

    /**
     * If loading the class or listing its fields throws, the exception is printed and the map
     * keeps whatever was added so far, so later lookups of absent names fall back to defaults.
     */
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any failure here is caught and 0 is returned: a name missing from the map, an inaccessible
     * field or a non-Integer value. A constant that could not be read therefore silently becomes
     * 0.
     */
    private static int getVariableValue(String fieldName) {
    	int result = 0;
    	try{
	    	Field fld = sFieldsMap.get(fieldName);
	    	fld.setAccessible(true);
	    	Object obj = fld.get(null);

	    	result = (Integer)obj;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return result;
    }

    private static String getVariableValueStr(String fieldName) {
    	String result = "";
    	try{
	    	Field fld = sFieldsMap.get(fieldName);
	    	fld.setAccessible(true);
	    	Object obj = fld.get(null);

	    	result = (String)obj;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return result;
    }
    
    static {
        // Static initializers run in textual order, so this index has to be built before the block
        // below reads the constants from it. sFieldsMap already exists because its declaration
        // comes earlier.
        init();
    }

    public static final int ANY_CHARSET;
    public static final int UTF_8;
    public static final int ISO_8859_1;
    public static final String MIMENAME_UTF_8;

    static {
    	ANY_CHARSET = getVariableValue("ANY_CHARSET");
    	UTF_8 = getVariableValue("UTF_8");
    	ISO_8859_1 = getVariableValue("ISO_8859_1");
    	MIMENAME_UTF_8 = getVariableValueStr("MIMENAME_UTF_8");
    }

    /**
     * Get character set name
     *
     * @param mibEnumValue
     * @return
     */
    public static String getMimeName(int mibEnumValue) {
    	String retString = null;

    	if (sClass == null) {
    		Log.w(TAG, "miss class: " + sClassName);
    	}
    	else {
            Object obj = HtcWrapUtils.invokeMethod(sClass, null, "getMimeName",
            		new Class[] {int.class}, new Object[] {mibEnumValue});
            if (obj != null) {
            	retString = (String)obj;
            }
    	}

        return retString;
    }

    /**
     * Convert character set name to MIBEnum value
     *
     * @param mimeName
     * @return
     */
    public static int getMibEnumValue(String mimeName) {
    	// Returns 0 when the class is missing or the call yields null, the same value a failed
    	// constant read gives.
    	int retInt = 0;

    	if (sClass == null) {
    		Log.w(TAG, "miss class: " + sClassName);
    	}
    	else {
            Object obj = HtcWrapUtils.invokeMethod(sClass, null, "getMibEnumValue",
            		new Class[] {String.class}, new Object[] {mimeName});
            if (obj != null) {
            	retInt = (Integer)obj;
            }
    	}

        return retInt;
    }
}
