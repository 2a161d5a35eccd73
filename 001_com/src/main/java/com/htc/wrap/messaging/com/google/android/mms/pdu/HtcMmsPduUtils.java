/*
 * Picks the specific wrapper type for a generic PDU from its message type, rewrapping the same
 * underlying object rather than building a new one.
 */
package com.htc.wrap.messaging.com.google.android.mms.pdu;

import android.util.Log;

public class HtcMmsPduUtils {
	private static final String TAG = "HtcMmsPduUtils";
	
	static GenericPdu getRealTypePdu(GenericPdu pdu) {
		Object obj = pdu.getmInstance();
		int msgType = pdu.getMessageType();
		// Unknown types, including -1 from a missing class, fall through and return the input
		// wrapper unchanged; for -1 the log shows ffffffff.
		GenericPdu ret = pdu;
		
		// MMS message type header values
		switch (msgType) {
	    case 0x80:
	        ret = new SendReq(obj);
	        break;
	    case 0x81:
	    	ret = new SendConf(obj);
	        break;
	    case 0x82:
	    	ret = new NotificationInd(obj);
	        break;
	    case 0x83:
	    	ret = new NotifyRespInd(obj);
	        break;
	    case 0x84:
	    	ret = new RetrieveConf(obj);
	        break;
	    case 0x85:
	    	ret = new AcknowledgeInd(obj);
	        break;
	    case 0x86:
	    	ret = new DeliveryInd(obj);
	        break;
		case 0x87:
			ret = new ReadRecInd(obj);
			break;
		case 0x88:
			ret = new ReadOrigInd(obj);
			break;
	    default:
	    	Log.w(TAG, "Unrecognized PDU type: " + Integer.toHexString(msgType));
	    	break;
	}
		return ret;
	}
}
