/*
 * Wraps the hidden CdmaSmsAddress class through reflection. Its parse method is looked up once at
 * class load, then invoked statically, and any non-null result is wrapped. getRealObject gives
 * back the hidden object so that other wrappers can pass it as a reflective argument, as the CDMA
 * calculateLengthForCSIM does.
 */
package com.htc.wrap.messaging.com.android.internal.telephony.cdma.sms;

import android.text.TextUtils;
import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class HtcWrapCdmaSmsAddress {		
	private static String TAG = "HtcWrapCdmaSmsAddress";
	/**
	 * Public so that the CDMA SmsMessage wrapper can load the same class for its parameter types.
	 */
	public static String CDMASMSADDRESS = "com.android.internal.telephony.cdma.sms.CdmaSmsAddress";	
	
	private static Method		sMethod_parse=null;
	
	static  {
		init();
	}
	
	private Object		mCdmaSmsAddressObj=null;
	
	private HtcWrapCdmaSmsAddress(Object obj) {
		mCdmaSmsAddressObj = obj;
	}
	
	private static void init(){
		try{
			Class<?> sClass = Class.forName(CDMASMSADDRESS);			

		    sMethod_parse = sClass.getMethod("parse", String.class, boolean.class);
			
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
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the parse method was not resolved or the hidden parse returned null.
	 */
	public static HtcWrapCdmaSmsAddress parse(String address, boolean removeplus){
		HtcWrapCdmaSmsAddress details = null;
		if(sMethod_parse==null){
			Log.d(TAG, "no calculateLength method!");
		}else{						
			Object r = HtcWrapUtils.invokeMethod(sMethod_parse, null, address, removeplus);
			if(r!=null)
				details = new HtcWrapCdmaSmsAddress(r);
		}		
				
		return details;
	}
	
	/**
	 * Returns the hidden object unwrapped, for use as an argument in reflective calls.
	 */
	public Object getRealObject(){
		return mCdmaSmsAddressObj;
	}
	
	private static Field[]		sFields = null;
	private static Method[]	sMethods = null;
	private static HashMap<String, Field> sFieldsMap = new HashMap<String, Field>();
}
