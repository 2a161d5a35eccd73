/*
 * Reads the public fields of DevicePolicyManager by reflection into a name-to-field map when this
 * class is initialized. Three of them are exposed as constants. One status method is also called
 * on a caller-supplied instance. A name that is absent leaves its constant at 0 or the empty
 * string, and a missing class leaves the map empty.
 */
package com.htc.wrap.messaging.android.app.admin;

import android.content.ComponentName;
import android.text.TextUtils;
import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

public class HtcWrapDevicePolicyManager {
    private static final String         sClassName     = "android.app.admin.DevicePolicyManager";
    private static Class<?>             sClass         = null;

    static final String                 TAG            = HtcWrapDevicePolicyManager.class
                                                               .getSimpleName();

    private static Field[]              sFields        = null;
    /**
     * Created at its declaration, which runs before the static block, so init() can put entries
     * into it.
     */
    private static HashMap<String, Field> sFieldsMap   = new HashMap<String, Field>();

    // the field map must be filled before the wrapped values below are read
    static {
        init();
    }
    
    /*wrap fields*/
    public static final int STATUS_ALLOW = getVariableValue("STATUS_ALLOW");
    public static final int STATUS_HANDSFREE_ONLY = getVariableValue("STATUS_HANDSFREE_ONLY");
    public final static String EXTRA_ALLOW_STATUS = getVariableValueStr("EXTRA_ALLOW_STATUS");

    @SuppressWarnings("unchecked")
    private static void init() {
        try {
            sClass = HtcWrapUtils.classForName(sClassName);
            // getFields returns public fields, inherited ones included; if the class failed to
            // load, this throws and the map stays empty.
            sFields = sClass.getFields();
            if (sFields != null) {
                for (Field f : sFields) {
                    if (f != null) {
                        String fName = f.getName();
                        if (!TextUtils.isEmpty(fName)) {
                            sFieldsMap.put(fName, f);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static int getVariableValue(String valueName) {
        int retInt = 0;// default value
        try {
            Field valueField = sFieldsMap.get(valueName);
            valueField.setAccessible(true);
            // The fields are static, so the target is null; an unknown name gives a null Field,
            // whose exception is caught so 0 is returned.
            retInt = (Integer) valueField.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retInt;
    }
    
    private static String getVariableValueStr(String valueName) {
        String retStr = "";// default value
        try {
            Field valueField = sFieldsMap.get(valueName);
            valueField.setAccessible(true);
            retStr = (String) valueField.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retStr;
    }
    
    public static int getAllowTextMessagingStatus(Object cmInstance, ComponentName who) {
        int retInt = 0;
        // Needs both the class and an instance; the warning names the class even when only the
        // instance is missing.
        if (sClass != null && cmInstance != null) {
            Object obj = HtcWrapUtils.invokeMethod(sClass, cmInstance, "getAllowTextMessagingStatus",
                    new Class[] { ComponentName.class }, new Object[] { who });
            // A failed call yields null, so 0 is kept.
            if (obj != null) {
                retInt = (Integer) obj;
            }
        } else {
            Log.w(TAG, "miss class: "+sClassName);
        }
        return retInt;
    }
    
}
