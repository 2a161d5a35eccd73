/*
 * Calls the hidden KddiPacketSmsDataConvertor.kddiCalculateMsgSize through reflection. The class
 * is resolved once at load, and only when HDKLib0Util.getHDKBaseVersion() is positive. A result of
 * 0 therefore also covers an unresolved class or a null return.
 */
package com.htc.wrap.messaging.com.android.internal.telephony.cdma.sms;

import com.htc.lib0.HDKLib0Util;
import com.htc.wrap.messaging.HtcWrapUtils;

public class KddiPacketSmsDataConvertor 
{	
	private static final String CLS_KDDI_PACKET_SMS_DATA_CONVERTOR = "com.android.internal.telephony.cdma.sms.KddiPacketSmsDataConvertor";
	private static Class<?> sClass_KddiPacketSmsDataConvertor = null;
    static 
    {        
    	// When the version is 0 or less, the class reference stays null and every size query
    	// returns 0.
    	if(HDKLib0Util.getHDKBaseVersion() > 0)
            init();
    }

    private static void init()
    {
    	sClass_KddiPacketSmsDataConvertor = HtcWrapUtils.classForName(CLS_KDDI_PACKET_SMS_DATA_CONVERTOR);
    }
    
	public static int kddiCalculateMsgSize(String sMsg) {		
		int nSize = 0;
		if(sClass_KddiPacketSmsDataConvertor != null) {
			Object obj = HtcWrapUtils.invokeMethod(sClass_KddiPacketSmsDataConvertor, null, "kddiCalculateMsgSize", 
					new Class[]{String.class}, new Object[]{sMsg});
			if(obj != null)
				nSize = ((Integer)obj).intValue();
		}	
		return nSize;
	}
}
