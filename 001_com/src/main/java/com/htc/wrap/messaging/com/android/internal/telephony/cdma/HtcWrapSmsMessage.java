/*
 * Reaches the hidden CDMA SmsMessage class through reflection. The static initializer looks up the
 * class, its nested SubmitPdu class and two length-calculating methods once. Each public static
 * method then forwards its arguments to the hidden static method, first unwrapping wrapper
 * arguments through getRealObject or getUserData. Non-null results are wrapped in
 * HtcWrapTextEncodingDetails, DeliveryPdu or SubmitPdu. When a lookup fails, the exception is
 * printed and the handles stay null, so callers get null and a logged warning instead of an
 * exception.
 */
package com.htc.wrap.messaging.com.android.internal.telephony.cdma;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;
import com.htc.wrap.messaging.android.telephony.HtcWrapSmsMessage.DeliveryPdu;
import com.htc.wrap.messaging.com.android.internal.telephony.HtcWrapGsmAlphabet;
import com.htc.wrap.messaging.com.android.internal.telephony.cdma.sms.HtcWrapCdmaSmsAddress;
import com.htc.wrap.messaging.com.android.internal.telephony.cdma.sms.HtcWrapUserData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class HtcWrapSmsMessage
{
	private static String TAG = "HtcWrapCdmaSmsMessage";
	private static String SMSMESSAGE 		= "com.android.internal.telephony.cdma.SmsMessage";
	/**
	 * The $ form names the nested SubmitPdu class, which is the form class-name lookup needs for
	 * nested classes.
	 */
	private static String CLS_SUBMIT_PDU	= "com.android.internal.telephony.cdma.SmsMessage$SubmitPdu";
	private static Class<?> sClass			= null;
	/**
	 * The CdmaSmsAddress class, needed only as a parameter type when looking up
	 * calculateLengthForCSIM.
	 */
	private static Class	sCAddress			= null;
	private static Class<?> sClass_SubmitPdu= null;
	private static Method test;
	
	/**
	 * The hidden SmsMessage instance held by a wrapper object; it is set only through the private
	 * constructor.
	 */
	private Object		mSmsMessageObj=null;
	private static Method		sMethod_CalculateLength=null;
	private static Method		sMethod_CalculateLengthForCsim=null;
	
	static  {
		// Runs once when the class loads, so every static method below sees the results of a
		// single lookup attempt.
		init();
	}
	private HtcWrapSmsMessage(Object obj) {
		mSmsMessageObj = obj;
	}
	
	private static void init(){
		try{
			sClass = Class.forName(SMSMESSAGE);
			sCAddress = Class.forName(HtcWrapCdmaSmsAddress.CDMASMSADDRESS);
			sClass_SubmitPdu = HtcWrapUtils.classForName(CLS_SUBMIT_PDU);

			// getMethod finds only public methods, and the parameter types must match exactly,
			// including the primitive boolean and int.
			sMethod_CalculateLength = sClass.getMethod("calculateLength", CharSequence.class, boolean.class, int.class);
			// Depends on sCAddress from the lines above; if that lookup threw, execution jumps to
			// the catch and this handle stays null.
			sMethod_CalculateLengthForCsim = sClass.getMethod("calculateLengthForCSIM", String.class, sCAddress, sCAddress);

			sFields = sClass.getFields();
			if(sFields!=null){
				for(Field fld: sFields){
					if(fld==null)
						continue;
					String fName = fld.getName();
					if(!TextUtils.isEmpty(fName))
						sFieldsMap.put(fName, fld);
				}
			}
		}
		catch(Exception e){
			// Any failure ends the remaining lookups, which is why each public method checks its
			// handle for null before use.
			e.printStackTrace();
		}
	}
	
	/**
	 * Invokes the hidden static method with a null receiver, and reflection unboxes nli into the
	 * int parameter. Returns null if the method was not found or the call returned null.
	 */
	public static HtcWrapGsmAlphabet.HtcWrapTextEncodingDetails calculateLength(CharSequence body,
			boolean is7bitonly,
			Integer nli){
		HtcWrapGsmAlphabet.HtcWrapTextEncodingDetails details = null;
		if(sMethod_CalculateLength==null){
			Log.w(TAG, "no calculateLength method!");
		}else{
			Object r = HtcWrapUtils.invokeMethod(sMethod_CalculateLength, null, body, is7bitonly, nli);
			if(r!=null)
				details = new HtcWrapGsmAlphabet.HtcWrapTextEncodingDetails(r);
		}		
				
		return details;
	}
	
	/**
	 * Looks up the method by name and exact signature on every call instead of caching it.
	 * userData must be non-null, because getUserData is called on it without a check. Returns null
	 * when either class is missing.
	 */
	public static DeliveryPdu getDeliveryPdu(String sOriginatorAddress, long lTimeMilli, 
			HtcWrapUserData userData, boolean bIs7Bit, Bundle bundle){
		
		String methodInfo = "getDeliveryPdu";
		DeliveryPdu dPdu = null;
		if(sClass==null){
			Log.w(TAG, "no class: "+SMSMESSAGE);
			return dPdu;
		}
		// The UserData class comes from the HtcWrapUserData wrapper and is needed to build the
		// exact parameter signature.
		Class<?> clsUserData = HtcWrapUserData.getUserDataClass();
		if(clsUserData==null){
			Log.w(TAG, "no userdata class");
			return dPdu;
		}
		
		Object obj = HtcWrapUtils.invokeMethod(sClass, null, methodInfo, 
				new Class[]{String.class, long.class, clsUserData, boolean.class, Bundle.class},
				new Object[]{sOriginatorAddress, lTimeMilli, userData.getUserData(), bIs7Bit, bundle});
		if(obj!=null)
			dPdu = new DeliveryPdu(obj);
		
		return dPdu;
	}
	
	/**
	 * A null address or callbackNumber wrapper is passed to the hidden method as null, not
	 * rejected. Returns null when the method or the address class was not resolved.
	 */
	public static HtcWrapGsmAlphabet.HtcWrapTextEncodingDetails calculateLengthForCSIM(String msgBody,
			HtcWrapCdmaSmsAddress address, 
            HtcWrapCdmaSmsAddress callbackNumber){
		HtcWrapGsmAlphabet.HtcWrapTextEncodingDetails details = null;
		if(sMethod_CalculateLengthForCsim==null || sCAddress==null){
			Log.w(TAG, "no sMethod_CalculateLengthForCsim method or class null!");
		}else{
			Object realAddress = null;
			if(address!=null)
				realAddress= address.getRealObject();
			Object realCallbackNumber = null;
			if(callbackNumber!=null)
				realCallbackNumber= callbackNumber.getRealObject();
			
			Object r = HtcWrapUtils.invokeMethod(sMethod_CalculateLengthForCsim, null, msgBody, realAddress, realCallbackNumber);
			if(r!=null)
				details = new HtcWrapGsmAlphabet.HtcWrapTextEncodingDetails(r);
		}		
				
		return details;
	}
	
	/**
	 * Unlike the CDMA getDeliveryPdu, a null userData is allowed here and forwarded as a null
	 * argument.
	 */
	public static SubmitPdu getSubmitPdu(String destAddr, HtcWrapUserData userData, 
			boolean statusReportRequested, int priority, 
			String callbackNumber, long deferredDeliveryTimeMilli){
		
		String methodInfo = "getSubmitPdu";
		SubmitPdu sPdu = null;
		if(sClass==null){
			Log.w(TAG, "no class: "+SMSMESSAGE);
			return sPdu;
		}
		Class<?> clsUserData = HtcWrapUserData.getUserDataClass();
		if(clsUserData==null){
			Log.w(TAG, "no userdata class");
			return sPdu;
		}
		Object obj = null;
		if(userData!=null)
			obj = userData.getUserData();
		Object r = HtcWrapUtils.invokeMethod(sClass, null, methodInfo, 
				new Class[]{String.class, clsUserData, boolean.class, int.class, String.class, long.class},
				new Object[]{destAddr, obj, statusReportRequested, priority, callbackNumber, deferredDeliveryTimeMilli});
		if(r!=null)
			sPdu = new SubmitPdu(r);
		
		return sPdu;
	}
	
	/**
	 * A SMS Submit PDU
	 */
	public static class SubmitPdu {
		private Object mDPdu = null;
		public SubmitPdu(Object obj) {
			mDPdu = obj;
		}
		
		   public byte[] encodedScAddress() {
	        	if(sClass_SubmitPdu==null) {
					Log.w(TAG, "no class SubmitPdu");
					return null;
				}
				// The field value is cast to byte[], so a field of another type would throw
				// ClassCastException.
				Object r = HtcWrapUtils.getFieldValue(sClass_SubmitPdu, mDPdu, "encodedScAddress");
				if(r!=null)
					return (byte[])r;
				return null;        	
	        }
	        
	        public byte[] encodedMessage() {
	        	if(sClass_SubmitPdu==null) {
					Log.w(TAG, "no class SubmitPdu");
					return null;
				}
				Object r = HtcWrapUtils.getFieldValue(sClass_SubmitPdu, mDPdu, "encodedMessage");
				if(r!=null)
					return (byte[])r;
				return null;        	
	        }
	}
	
	private static Field[]		sFields = null;
	private static Method[]	sMethods = null;
	private static HashMap<String, Field> sFieldsMap = new HashMap<String, Field>();
	
}
