/*
 * Wraps an android.telephony.SmsMessage held as a plain Object and reaches its vendor methods by
 * name through HtcWrapUtils reflection, turning each result into a Java value or a fixed default
 * when the call yields null. Instance methods act on the wrapped message given to the constructor,
 * while static methods pass a null receiver and so target static methods of SmsMessage. The nested
 * DeliveryPdu wraps a PDU object the same way, using a class handle resolved once when the outer
 * class loads.
 */
package com.htc.wrap.messaging.android.telephony;

import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.util.ArrayList;
import java.util.Locale;

public class HtcWrapSmsMessage {
    private static final String TAG = "HtcWrapSmsMessage";
    public static final int MAX_USER_DATA_SEPTETS_WITH_CONC_NLI_HEADER = 146;
    public static final int MAX_USER_DATA_SEPTETS_WITH_CONC_SPANISH_NLI_HEADER = 149;
    public static final int MAX_USER_DATA_SEPTETS_WITH_GREEK_NLI_HEADER = 160;
    public static final int MAX_USER_DATA_SEPTETS_WITH_NLI_HEADER = 152;
    public static final int MAX_USER_DATA_SEPTETS_WITH_SPANISH_NLI_HEADER = 155;

    /**
     * The wrapped message is passed as the receiver of every instance call; the constructor stores
     * it as given, with no type or null check.
     */
    private final Object mSmsMessage;
    private static final String CLS_DELIVERY_PDU = "android.telephony.SmsMessage$DeliveryPdu";
    /**
     * Set by init() when the class loads and only read afterwards; DeliveryPdu accessors treat
     * null as the class being absent and fall back to 0 or null.
     */
    private static Class<?> sClass_DeliveryPdu = null;
    
    static {
        // This block sits after the field declarations, so the null initializer above runs first
        // and init() then sets the handle; placed before them, the initializer would overwrite the
        // looked-up class with null.
        init();
    }
    private static void init() {
        sClass_DeliveryPdu = HtcWrapUtils.classForName(CLS_DELIVERY_PDU);
    }
    
    public HtcWrapSmsMessage(Object smsMsg) {
        mSmsMessage = smsMsg;
    }
    
    /**
     * Creates an SmsMessage through its no-argument constructor by reflection; any failure is
     * printed and null is returned, so callers must check the result.
     */
    public static SmsMessage newInstance() {
        SmsMessage sms = null;

        try {
            sms = SmsMessage.class.newInstance();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return sms;
    }
    
    public int getMessageIdentifier() {
        Object obj = HtcWrapUtils.invokeMethod(SmsMessage.class, mSmsMessage,
                "getMessageIdentifier", null, (Object[])null);
        
        // A value of -1 stands for no result, the same default used by getToaOfScAddress,
        // getServiceCategory and getNliFromLocale.
        return (obj != null) ? ((Integer) obj).intValue() : -1;
    }

    public void setIndexOnIcc(int index) {
        // The int is boxed by varargs, so the parameter type is given explicitly as Integer.TYPE
        // to match a method that takes a primitive int.
        HtcWrapUtils.invokeMethod(SmsMessage.class, mSmsMessage,
                "setIndexOnIcc", new Class<?>[] {Integer.TYPE}, index);
    }
    
    public int getToaOfOriginatingAddress() {
        Object obj = HtcWrapUtils.invokeMethod(SmsMessage.class, mSmsMessage,
                "getToaOfOriginatingAddress", null, (Object[])null);
        
        // Unlike getToaOfScAddress, a missing result here gives 0, not -1.
        return (obj != null) ? ((Integer) obj).intValue() : 0;
    }
    
    public int getToaOfScAddress() {
        Object obj = HtcWrapUtils.invokeMethod(SmsMessage.class, mSmsMessage,
                "getToaOfScAddress", null, (Object[])null);
        
        return (obj != null) ? ((Integer) obj).intValue() : -1;
    }
    
    public boolean isCMAS() {
        Object obj = HtcWrapUtils.invokeMethod(SmsMessage.class, mSmsMessage,
                "isCMAS", null, (Object[])null);
        
        return (obj != null) ? ((Boolean) obj).booleanValue() : false;
    }
    
    public int getPriority() {
        Object obj = HtcWrapUtils.invokeMethod(SmsMessage.class, mSmsMessage,
                "getPriority", null, (Object[])null);
        
        return (obj != null) ? ((Integer) obj).intValue() : 0;
    }
    
    public String getCallBackNumber() {
        Object obj = HtcWrapUtils.invokeMethod(SmsMessage.class, mSmsMessage,
                "getCallBackNumber", null, (Object[])null);
        
        // Returns an empty string rather than null when nothing comes back, so callers can use the
        // value without a null check.
        return (obj != null) ? (String) obj : "";
    }
    
    public int getPrivacyInd() {
        Object obj = HtcWrapUtils.invokeMethod(SmsMessage.class, mSmsMessage,
                "getPrivacyInd", null, (Object[])null);
        
        return (obj != null) ? ((Integer) obj).intValue() : 0;
    }
    
    public int getServiceCategory() {
        Object obj = HtcWrapUtils.invokeMethod(SmsMessage.class, mSmsMessage,
                "getServiceCategory", null, (Object[])null);
        
        return (obj != null) ? ((Integer) obj).intValue() : -1;
    }

    public boolean isCdmaFormat() {
        Object obj = HtcWrapUtils.invokeMethod(SmsMessage.class, mSmsMessage,
                "isCdmaFormat", null, (Object[])null);
        
        return (obj != null) ? ((Boolean) obj).booleanValue() : false;
    }
    
    public long getDateOfReport() {
        Object obj = HtcWrapUtils.invokeMethod(SmsMessage.class, mSmsMessage,
                "getDateOfReport", null, (Object[])null);
        
        return (obj != null) ? ((Long) obj).longValue() : 0;
    }
    
    public boolean isFromEVDO() {
        Object obj = HtcWrapUtils.invokeMethod(SmsMessage.class, mSmsMessage,
                "isFromEVDO", null, (Object[])null);
        
        return (obj != null) ? ((Boolean) obj).booleanValue() : false;
    }
    
    public HtcWrapHtcCmasMessage getHtcCmasMessage() {
        Object obj = HtcWrapUtils.invokeMethod(SmsMessage.class, mSmsMessage,
                "getHtcCmasMessage", null, (Object[])null);
        
        // The returned object is wrapped again so callers only handle HtcWrapHtcCmasMessage; a
        // null result stays null.
        return (obj != null) ? (new HtcWrapHtcCmasMessage(obj)) : null;
    }
    
    public void setHtcCmasMessage(HtcWrapHtcCmasMessage cmas) {
        // A null argument is ignored; otherwise the method is looked up with the parameter type
        // reported by HtcWrapHtcCmasMessage and is given the raw object that the wrapper holds,
        // not the wrapper itself.
        if (cmas != null) {
            HtcWrapUtils.invokeMethod(SmsMessage.class, mSmsMessage,
            "setHtcCmasMessage", new Class[] {HtcWrapHtcCmasMessage.getClassHtcCmasMessage()}, cmas.getHtcCmasMessage());
        }
    }
    
    public static int[] calculateLength(String addr, boolean use7bit, int nli) {
        // This targets a static method, so null is passed as the receiver; the int array is
        // returned as cast, without copying or inspection.
        Object obj = HtcWrapUtils.invokeMethod(SmsMessage.class, null,
                "calculateLength", new Class[] {String.class, Boolean.TYPE, Integer.TYPE}, addr, use7bit, nli);
        
        return (obj != null) ? ((int[]) obj) : null;
    }

    public static DeliveryPdu getDeliveryPdu(String addr, long time,
            String text, boolean use7bit, Bundle extraParams) {
        Object obj = HtcWrapUtils.invokeMethod(SmsMessage.class, null,
                "getDeliveryPdu", new Class[] {String.class, Long.TYPE,
                String.class, Boolean.TYPE, Bundle.class}, addr, time, text, use7bit, extraParams);
        
        // Wraps the platform PDU object so callers read its lengths and encoded bytes through
        // DeliveryPdu rather than by reflection themselves.
        return (obj != null) ? (new DeliveryPdu(obj)) : null;
    }
    
    public static boolean is7BitAfterFragmentText() {
        Object obj = HtcWrapUtils.invokeMethod(SmsMessage.class, null,
                "is7BitAfterFragmentText", null, (Object[])null);
        
        return (obj != null) ? ((Boolean) obj).booleanValue() : false;
    }
    
    public static final int getNliFromLocale(Locale loc) {
        Object obj = HtcWrapUtils.invokeMethod(SmsMessage.class, null,
                "getNliFromLocale", new Class[] {Locale.class}, loc);
        
        return (obj != null) ? ((Integer) obj).intValue() : -1;
    }
    
    public static ArrayList<String> fragmentDataText(String predefinedLanguageText) {
        Object obj = HtcWrapUtils.invokeMethod(SmsMessage.class, null,
                "fragmentDataText", new Class[] {String.class}, predefinedLanguageText);
        
        // The generic cast is unchecked, so element types are only checked when a caller reads an
        // element.
        return (obj != null) ? ((ArrayList<String>) obj) : null;
    }
    
    public static ArrayList<String> fragmentText(String text) {
        Object obj = HtcWrapUtils.invokeMethod(SmsMessage.class, null,
                "fragmentText", new Class[] {String.class}, text);
        
        return (obj != null) ? ((ArrayList<String>) obj) : null;
    }

    public static ArrayList<String> fragmentText(String text, int nli) {
        // The two fragmentText overloads resolve to different platform methods because their
        // parameter type arrays differ; nli is matched as a primitive int.
        Object obj = HtcWrapUtils.invokeMethod(SmsMessage.class, null,
                "fragmentText", new Class[] {String.class, Integer.TYPE}, text, nli);
        
        return (obj != null) ? ((ArrayList<String>) obj) : null;
    }

    public static ArrayList<String> fragmentTextNliExt(String text, int nNliIndex, int nSsIndex) {
        Object obj = HtcWrapUtils.invokeMethod(SmsMessage.class, null,
                "fragmentTextNliExt", new Class[] {String.class, Integer.TYPE, Integer.TYPE}, text, nNliIndex, nSsIndex);
        
        return (obj != null) ? ((ArrayList<String>) obj) : null;
    }

    public static ArrayList<String> fragmentTextForCSIM(String text, String sDest, String sScAddress) {
        Object obj = HtcWrapUtils.invokeMethod(SmsMessage.class, null,
                "fragmentTextForCSIM", new Class[] {String.class, String.class, String.class}, text, sDest, sScAddress);
        
        return (obj != null) ? ((ArrayList<String>) obj) : null;
    }
    
    /**
     * Holds a platform DeliveryPdu as an Object; each accessor checks the class handle resolved at
     * load time before reflecting on it.
     */
    public static class DeliveryPdu {
        private Object mDPdu;
        
        public DeliveryPdu(Object obj) {
            mDPdu = obj;
        }
        
        public int getAddressLength() {
            // With the class missing, a warning is logged on every call and 0 is returned, the
            // same value given for a null result below.
            if(sClass_DeliveryPdu == null) {
                Log.w(TAG, "miss class: " + CLS_DELIVERY_PDU);
                return 0;
            }

            Object obj = HtcWrapUtils.invokeMethod(sClass_DeliveryPdu, mDPdu, "getAddressLength", null, (Object[])null);
            return (obj != null) ? ((Integer) obj).intValue() : 0;
        }
        public int getMessageLength() {
            if(sClass_DeliveryPdu == null) {
                Log.w(TAG, "miss class: " + CLS_DELIVERY_PDU);
                return 0;
            }
            
            Object obj = HtcWrapUtils.invokeMethod(sClass_DeliveryPdu, mDPdu, "getMessageLength", null, (Object[])null);
            return (obj != null) ? ((Integer) obj).intValue() : 0;
        }
        @Override
        public String toString() {
            // This can return null, both when the class is missing and when the reflective call
            // yields nothing.
            if(sClass_DeliveryPdu == null) {
                Log.w(TAG, "miss class: " + CLS_DELIVERY_PDU);
                return null;
            }
            
            Object obj = HtcWrapUtils.invokeMethod(sClass_DeliveryPdu, mDPdu, "toString", null, (Object[])null);
            return (obj != null) ? ((String) obj) : null;
        }
        public byte[] getEncodedOriginatorAddr() {
            if(sClass_DeliveryPdu == null) {
                Log.w(TAG, "miss class: " + CLS_DELIVERY_PDU);
                return null;
            }
            
            // Reads the field directly by name instead of calling a method, and returns the byte
            // array as stored, not copied.
            Object obj = HtcWrapUtils.getFieldValue(sClass_DeliveryPdu, mDPdu, "encodedOriginatorAddress");
            return (obj != null) ? ((byte[])obj) : null;
        }
        public byte[] getEncodedMessage() {
            if(sClass_DeliveryPdu == null) {
                Log.w(TAG, "miss class: " + CLS_DELIVERY_PDU);
                return null;
            }
            
            // Same field-based read as getEncodedOriginatorAddr, for the encoded message body.
            Object obj = HtcWrapUtils.getFieldValue(sClass_DeliveryPdu, mDPdu, "encodedMessage");
            return (obj != null) ? ((byte[])obj) : null;
        }
    }
}
