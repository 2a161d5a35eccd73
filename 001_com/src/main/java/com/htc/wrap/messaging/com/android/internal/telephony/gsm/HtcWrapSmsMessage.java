/*
 * GSM counterpart of the CDMA SmsMessage wrapper. It looks up the hidden gsm SmsMessage class and
 * its calculateLength method once at class load. It then forwards calculateLength and
 * getDeliveryPdu calls, wrapping any non-null result. A missing class or method yields null and a
 * warning.
 */
package com.htc.wrap.messaging.com.android.internal.telephony.gsm;

import android.os.Bundle;
import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;
import com.htc.wrap.messaging.android.telephony.HtcWrapSmsMessage.DeliveryPdu;
import com.htc.wrap.messaging.com.android.internal.telephony.HtcWrapGsmAlphabet;

import java.lang.reflect.Method;

public class HtcWrapSmsMessage {
	private static String TAG = "HtcWrapGsmSmsMessage";
	private static String SMSMESSAGE = "com.android.internal.telephony.gsm.SmsMessage";
	private static Class<?> sClass=null;
	private static Method		sMethod_CalculateLength=null;
	
	static  {init();
	}
	private static void init(){
		try{
			sClass = Class.forName(SMSMESSAGE);

			sMethod_CalculateLength = sClass.getMethod("calculateLength", CharSequence.class, boolean.class, int.class);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * nli is a primitive int here, unlike the Integer in the CDMA version, so it can never be
	 * null. The value is boxed again for the reflective call.
	 */
	public static HtcWrapGsmAlphabet.HtcWrapTextEncodingDetails calculateLength(CharSequence body,
			boolean is7bitonly,
			int nli){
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
	 * Takes the message body as a plain String, not as wrapped user data. The method is looked up
	 * by name and exact signature on each call, and null is returned when the class is missing.
	 */
	public static DeliveryPdu getDeliveryPdu(String sOriginatorAddress, long lTimeMilli,
			String sMessage, boolean bIs7Bit, Bundle bundle){
		
		String methodInfo = "getDeliveryPdu";
		DeliveryPdu dPdu = null;
		if(sClass==null){
			Log.w(TAG, "no class: "+SMSMESSAGE);
			return dPdu;
		}
		
		Object obj = HtcWrapUtils.invokeMethod(sClass, null, methodInfo, 
				new Class[]{String.class, long.class, String.class, boolean.class, Bundle.class},
				new Object[]{sOriginatorAddress, lTimeMilli, sMessage, bIs7Bit, bundle});
		if(obj!=null)
			dPdu = new DeliveryPdu(obj);
		
		return dPdu;
	}

}
