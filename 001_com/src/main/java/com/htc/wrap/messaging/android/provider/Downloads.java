/*
 * Resolves the platform downloads class and its nested Impl class reflectively and exposes one
 * Impl string constant, COLUMN_MIME_TYPE. Impl's static block first indexes every public field of
 * the nested class by name, then reads the constant's value from that index. The order matters
 * because the lookup reads only the map.
 */
package com.htc.wrap.messaging.android.provider;

import android.text.TextUtils;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

public class Downloads {
    static final String TAG = Downloads.class.getSimpleName();
    
    private static final String sClassName = "android.provider.Downloads";
    private static Class<?> sClass = null;

    static {
        init();
    }
    
    private static void init() {
        try {           
            sClass = HtcWrapUtils.classForName(sClassName);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final static class Impl{
        static final String TAG = Impl.class.getSimpleName();
        
        private static final String sClassNameImpl = "android.provider.Downloads$Impl";
        private static Class<?> sClassImpl = null;
        private static Field[] sFields = null;
        /**
         * Filled once by initImpl; a repeated field name overwrites the earlier entry.
         */
        private static HashMap<String, Field> sFieldsMap = new HashMap<String, Field>();        

        public static final String COLUMN_MIME_TYPE;

        static {
            initImpl();
            COLUMN_MIME_TYPE = getVariableValue("COLUMN_MIME_TYPE");
        }
        
        private static void initImpl() {
            try {           
                sClassImpl = HtcWrapUtils.classForName(sClassNameImpl);
                // getFields returns the public fields, including inherited ones.
                sFields = sClassImpl.getFields();
                if(sFields!=null){
                    for(Field fld:sFields){
                        if(fld!=null){
                            String fName = fld.getName();
                            if(!TextUtils.isEmpty(fName)){
                                sFieldsMap.put(fName, fld);
                            }
                        }
                    }
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        
        private static String getVariableValue(String s){
            String result = "";
            try {
                // An unknown name yields a null Field, so the next call throws; the exception is
                // caught and the initial result is returned.
                Field fld = sFieldsMap.get(s);
                fld.setAccessible(true);
                // The null target reads the field as static; a value that is not a String throws
                // ClassCastException, which is also caught.
                result = (String)fld.get(null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            
            return result;
        }

    }
}
