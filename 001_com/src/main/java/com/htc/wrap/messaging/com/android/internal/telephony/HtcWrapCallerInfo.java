/*
 * Looks up caller details for a phone number through the platform CallerInfo class by reflection.
 * The static block resolves the two static lookup methods, both of which take a Context and a
 * number, and maps the class's public fields by name. getCallerInfo wraps the returned platform
 * object, and the getters read its name, person_id and recordNumber fields through that map.
 */
package com.htc.wrap.messaging.com.android.internal.telephony;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class HtcWrapCallerInfo {
    private static String TAG = "HtcWrapCallerInfo";
    private static String CALLER_INFO = "com.android.internal.telephony.CallerInfo";
    private static Method sMethod_getCallerInfo_1 = null;
    private static Method sMethod_getCallerId = null;
    private static Field[] sFields = null;
    private static HashMap<String, Field> sFieldsMap = new HashMap<String, Field>();
    private Object mCallerInfoObj = null;
    
    
    private HtcWrapCallerInfo(Object callerInfoObj){
        mCallerInfoObj = callerInfoObj;
    }
    
    static{
        init();
    }
        
    private static void init(){
        try{
            // Loaded with Class.forName directly; one try block covers every lookup, so a failure
            // on the first method leaves the second method and the field map unset.
            Class<?> clazz = Class.forName(CALLER_INFO);
            sMethod_getCallerInfo_1 = clazz.getMethod("getCallerInfo", new Class[]{Context.class,String.class});
            sMethod_getCallerId     = clazz.getMethod("getCallerId",new Class[]{Context.class,String.class});
            sFields = clazz.getFields();
            if(sFields!=null){
                for(Field fld:sFields){
                    if(fld!=null){
                        String fldName = fld.getName();
                        if(TextUtils.isEmpty(fldName) == false){
                            sFieldsMap.put(fldName, fld);
                        }
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    public static HtcWrapCallerInfo getCallerInfo(Context context,String number){
        HtcWrapCallerInfo htcWrapCallInfo = null;
        // Returns null both when the method wasn't resolved and when the platform returned no
        // object, so callers must check for it.
        if(sMethod_getCallerInfo_1 == null){
            Log.w(TAG,"no getCallerInfo method!");
        }else{        
            Object ret = HtcWrapUtils.invokeMethod(sMethod_getCallerInfo_1, null, context, number);
            if(ret!=null){
               htcWrapCallInfo = new HtcWrapCallerInfo(ret);
            }
       }
       return htcWrapCallInfo;     
    }
    
    public static String getCallerId(Context context,String number){
        String callerId = null;
        if(sMethod_getCallerId == null){
            Log.w(TAG,"no getCallerId method!");
        }else{
             Object ret = HtcWrapUtils.invokeMethod(sMethod_getCallerId, null, context, number);
             if(ret!=null){
                 // The platform result is cast to String, and a null result stays null.
                 callerId = (String)ret;
             }
        }
        return callerId;
    }
    
    public String getName(){
        Object name = getFieldValue(mCallerInfoObj, "name");
        return  name!=null?(String)name:null;
    }
    public long getPersonId(){
        Object personId = getFieldValue(mCallerInfoObj, "person_id");
        // A missing field or a null value yields -1; a value that is present is unboxed as Long.
        return personId!=null?(Long)personId:-1;
    }
    public long getRecordNumber(){
        Object recordNumber = getFieldValue(mCallerInfoObj, "recordNumber");
        return recordNumber!=null?(Long)recordNumber:-1;
    }
    
    /**
     * Returns null for a null obj, an empty name, a name that isn't a public field, or a wrapper
     * with no platform object; otherwise it reads the field from obj.
     */
    public Object getFieldValue(Object obj,String name)
    {
        Object fieldValue = null;
        if( obj!=null && TextUtils.isEmpty(name)==false && mCallerInfoObj!=null){
            Field field = sFieldsMap.get(name);
            if(field!=null)
                fieldValue = HtcWrapUtils.getFieldValue(field, obj);
        }
        return fieldValue;       
    }
     
}
