/*
 * Wraps parts of the platform GsmAlphabet class through reflection. A static packer turns a string
 * into GSM 7-bit packed bytes for a given septet offset and language tables, and a nested wrapper
 * reads fields of a TextEncodingDetails object. The packer resolves its cached Method handle on
 * first use and returns null while the platform lacks it; loadMethods needs the GsmAlphabet class
 * in sClass to resolve the handle. The nested class builds its own name-to-Field map once in its
 * static block.
 */
package com.htc.wrap.messaging.com.android.internal.telephony;

import android.text.TextUtils;
import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class HtcWrapGsmAlphabet {
    private static String CGSM_ALPHABET = "com.android.internal.telephony.GsmAlphabet";
    private static Method sMethod_stringToGsm7BitPacked = null;
    private static Class<?> sClass = null;
    
    /** 
     * National language table IDs for the 7-bit encoding.
     */
    public static final int NATIONAL_LANGUAGE_ID_TURKISH = 1;
    public static final int NATIONAL_LANGUAGE_ID_SPANISH = 2;
    public static final int NATIONAL_LANGUAGE_ID_GREEK = 14;
    /**
     * Encapsulates details about how a message will be encoded.
     */
    public static class HtcWrapTextEncodingDetails {
        private static String TAG = "HtcWrapTextEncodingDetails";
        /**
         * The $ marks the nested class in its binary name, which is the form Class.forName
         * expects.
         */
        private static String TEXTENCODINGDETAILS = "com.android.internal.telephony.GsmAlphabet$TextEncodingDetails";
        private static Field[] sFields = null;
        private static HashMap<String, Field> sFieldsMap = new HashMap<String, Field>();
        private Object mTextEncodingDetailsObj = null;


        static {
            init();
        }

        /**
         * Any object is accepted; the getters read it only when it is non-null.
         */
        public HtcWrapTextEncodingDetails(Object textEncodingDetailsObj) {
            mTextEncodingDetailsObj = textEncodingDetailsObj;
        }

        private static void init() {
            try {
                Class<?> textencodingDetailsClass = Class.forName(TEXTENCODINGDETAILS);
                sFields = textencodingDetailsClass.getFields();
                if (sFields != null) {
                    for (Field fld : sFields) {
                        if (fld != null) {
                            String fldName = fld.getName();
                            if (TextUtils.isEmpty(fldName) == false) {
                                sFieldsMap.put(fldName, fld);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public int getMsgCount() {
            Object msgCount = getFieldValue(mTextEncodingDetailsObj, "msgCount");
            // Unboxed as Integer; a missing field or a null value reads as 0.
            return msgCount != null ? (Integer) msgCount : 0;

        }

        public int getCodeUnitSize() {
            Object codeUnitSize = getFieldValue(mTextEncodingDetailsObj, "codeUnitSize");
            return codeUnitSize != null ? (Integer) codeUnitSize : 0;
        }


        /**
         * Reads obj through the shared field map; an unknown name, a null obj or an empty name
         * returns null.
         */
        public Object getFieldValue(Object obj, String name) {
            Object fieldValue = null;
            if (obj != null && TextUtils.isEmpty(name) == false && mTextEncodingDetailsObj != null) {
                Field field = sFieldsMap.get(name);
                if (field != null)
                    fieldValue = HtcWrapUtils.getFieldValue(field, obj);
            }
            return fieldValue;
        }
    }

    public HtcWrapGsmAlphabet() {
        loadClasses();
        loadFeidlds();
    }

    private static void loadClasses() {
        if (sClass == null) {
            sClass = HtcWrapUtils.classForName(CGSM_ALPHABET);
        }
    }

    private static void loadFeidlds() {
        if (sClass == null) {
        }
    }

    private static void loadMethods() {
        // Without a loaded class the handle stays null, and the packer keeps returning null.
        if (sClass != null) {
            try {
                // The parameter types must match the platform signature exactly: String, int,
                // boolean, int, int.
                sMethod_stringToGsm7BitPacked = sClass.getMethod("stringToGsm7BitPacked", new Class[]{String.class, int.class, boolean.class, int.class, int.class});
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static byte[] stringToGsm7BitPacked(String data, int startingSeptetOffset, boolean throwException, int langTable, int langShiftTable) {
        byte[] ret = null;
        if (sMethod_stringToGsm7BitPacked == null) {
            loadClasses();
            loadMethods();
        }
        if (sMethod_stringToGsm7BitPacked == null) {
            Log.d("HtcWrapGsmAlphabet", "no stringToGsm7BitPacked or class null!");
        } else {
            // The primitive arguments are boxed for the reflective call, and the target is null
            // because the method is static.
            Object obj = HtcWrapUtils.invokeMethod(sMethod_stringToGsm7BitPacked, null, data, startingSeptetOffset, throwException, langTable, langShiftTable);
            ret = obj != null ? (byte[]) obj : null;
        }
        return ret;
    }
}
