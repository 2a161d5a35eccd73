/*
 * Exposes members of the framework audio manager that can only be reached by reflection. A static
 * initializer loads the framework class once, indexes its public fields by name and reads the
 * volume-changed action string from that index. The constructor builds a framework instance from a
 * context. The static unregister call forwards a listener to an instance the caller supplies.
 */
package com.htc.wrap.messaging.android.media;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;

public class AudioManager {

    static final String TAG = AudioManager.class.getSimpleName();

    private static final String sClassName = "android.media.AudioManager";
    private static Class<?> sClass;
    /**
     * Shared by all wrappers, so each constructor call replaces it. unregisterAudioFocusListener
     * only goes ahead once some constructor has set it.
     */
    private static Object mInstance;
    private static Field[] sFields = null;
    /**
     * Filled by init() from the static block, so it must be initialized before that block runs;
     * its position above the block ensures this.
     */
    private static HashMap<String, Field> sFieldsMap = new HashMap<String, Field>();

    /**
     * Broadcast intent action sent when the volume for a particular stream type
     * changes, read from the framework class by reflection.
     */
    public static final String VOLUME_CHANGED_ACTION;

    static{
    	init();
    	VOLUME_CHANGED_ACTION = getVariableValue("VOLUME_CHANGED_ACTION");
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
    
    public AudioManager(Context context) {
        if (sClass == null) {
            Log.w(TAG, "miss class: " + sClassName);
        } else {
            try {
                Constructor<?> ct = sClass.getConstructor(new Class[] {Context.class});
                mInstance = ct.newInstance(new Object[] {context});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Returns the empty string when the name is not in the map or the value cannot be read,
     * because the resulting exception is caught here.
     */
    private static String getVariableValue(String fieldName) {
        String result = "";
        try {
            Field fld = sFieldsMap.get(fieldName);
            fld.setAccessible(true);
            result = (String) fld.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void unregisterAudioFocusListener (Object cmInstance,
            android.media.AudioManager.OnAudioFocusChangeListener l) {
        if (sClass == null || mInstance == null) {
        	Log.w(TAG, "miss class: " + sClassName);
        } else {
        	// The call goes to the cmInstance argument, not to the stored mInstance.
        	HtcWrapUtils.invokeMethod(sClass, cmInstance, "unregisterAudioFocusListener", 
                    new Class[] {android.media.AudioManager.OnAudioFocusChangeListener.class}, new Object[] {l});        	
        }
    }
}
