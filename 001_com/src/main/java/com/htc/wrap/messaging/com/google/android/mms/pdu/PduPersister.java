/*
 * Wraps the platform MMS persister, which loads, stores, updates and moves message data, reaching
 * it only through reflection. The target class is looked up once into the shared sClass. Usable
 * instances come from getPduPersister, which calls the target's static factory and wraps what it
 * returns. Static methods invoke with a null receiver; instance methods use mInstance. Arguments
 * that are themselves wrappers (PduPart, PduBody, SendReq, GenericPdu) are unwrapped with
 * getmInstance, with their classes supplied by getsClass for method lookup. Results are cast or
 * wrapped back into the matching wrapper types, and null is returned when the wrapper is unusable.
 */
package com.htc.wrap.messaging.com.google.android.mms.pdu;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;
import com.htc.wrap.messaging.com.google.android.mms.MmsException;

import java.io.InputStream;
import java.util.HashMap;

public class PduPersister {
	static final String TAG = PduPersister.class.getSimpleName();
	/**
	 * Target persister object; it is null when the class was missing at construction, and instance
	 * methods then only log.
	 */
	protected Object mInstance = null;
    private static Class<?> sClass = null;
    private static final String sClassName = "com.google.android.mms.pdu.PduPersister";

    static {
        init();
    }

	/**
	 * Only adopts an existing target; the object is dropped if sClass is null.
	 */
	public PduPersister(Object instance) {
		if (sClass == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			mInstance = instance;
		}
	}

	private static void init() {
        try {
        	sClass = HtcWrapUtils.classForName(sClassName);
        } catch (Exception e) {
    		e.printStackTrace();
        }
	}

	public GenericPdu load(Uri uri) throws MmsException {
		GenericPdu genericPdu = null;
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			Object tmpValue = HtcWrapUtils.invokeMethod(sClass, mInstance, "load", new Class[]{Uri.class}, new Object[]{uri});
			if (tmpValue != null) {
				// The loaded object is wrapped as a GenericPdu and then passed through
				// HtcMmsPduUtils.getRealTypePdu, whereas getCachePdu returns the plain GenericPdu
				// wrapper.
				genericPdu = HtcMmsPduUtils.getRealTypePdu(new GenericPdu(tmpValue));
			}
		}
		return genericPdu;
	}
	
	/**
	 * Entry point for callers: invokes the target's static getPduPersister with a null receiver
	 * and wraps the returned object. Returns null when the class is missing or the call yields
	 * null.
	 */
	public static PduPersister getPduPersister(Context context) {
		PduPersister retPduPersister = null;
		if (sClass == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			Object tmpValue = HtcWrapUtils.invokeMethod(sClass, null, "getPduPersister", new Class[]{Context.class}, new Object[]{context});
			if (tmpValue != null) {
				retPduPersister = new PduPersister(tmpValue);
			}
		}
		return retPduPersister;
	}
	
	public void updateParts(Uri uri, PduBody body, HashMap<Uri, InputStream> preOpenedFiles)
            throws MmsException {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			// The body's wrapped object is passed, and its class comes from PduBody.getsClass for
			// method lookup; a null body throws NullPointerException here before any call.
			HtcWrapUtils.invokeMethod(sClass, mInstance, "updateParts", new Class[]{Uri.class, PduBody.getsClass(), HashMap.class}, new Object[]{uri, body.getmInstance(), preOpenedFiles});
		}
	}
	
	/**
	 * Static, so it needs only sClass and not an instance; it returns null when the class is
	 * missing or the call yields null.
	 */
	public static String convertUriToPath(Context context, Uri uri) {
		String retString = null;
		if (sClass == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			Object tmpValue = HtcWrapUtils.invokeMethod(sClass, null, "convertUriToPath", new Class[]{Context.class, Uri.class}, new Object[]{context, uri});
			if (tmpValue != null) {
				retString = (String) tmpValue;
			}
		}
		return retString;
	}
	
	public static String toIsoString(byte[] bytes) {
		// Unlike most methods here, it falls back to an empty string rather than null.
		String retString = "";
		if (sClass == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			Object tmpValue = HtcWrapUtils.invokeMethod(sClass, null, "toIsoString", new Class[]{byte[].class}, new Object[]{bytes});
			if (tmpValue != null) {
				retString = (String) tmpValue;
			}
		}
		return retString;
	}
	
	public static byte[] getBytes(String data) {
		// Starts from a zero-length array and only replaces it with a non-null result, so this
		// method never returns null.
		byte[] retByte = new byte[0];
		if (sClass == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			Object tmpValue = HtcWrapUtils.invokeMethod(sClass, null, "getBytes", new Class[]{String.class}, new Object[]{data});
			if (tmpValue != null) {
				retByte = (byte[]) tmpValue;
			}
		}
		return retByte;
	}
	
	public Cursor getPendingMessages(long dueTime) {
		Cursor retCursor = null;
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			Object tmpValue = HtcWrapUtils.invokeMethod(sClass, mInstance, "getPendingMessages", new Class[]{long.class}, new Object[]{dueTime});
			if (tmpValue != null) {
				retCursor = (Cursor) tmpValue;
			}
		}
		return retCursor;
	}
	
	public GenericPdu getCachePdu(Uri uri) {
		GenericPdu genericPdu = null;
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			Object tmpValue = HtcWrapUtils.invokeMethod(sClass, mInstance, "getCachePdu", new Class[]{Uri.class}, new Object[]{uri});
			if (tmpValue != null) {
				genericPdu = new GenericPdu(tmpValue);
			}
		}
		return genericPdu;
	}
	
	public EncodedStringValue[] loadAddresses(Uri uri, int type) {
		EncodedStringValue[] retArryString = null;
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			// The result is cast to Object[] before the null check. Each element is then wrapped
			// in its own EncodedStringValue in the same order; for example, three returned
			// addresses give a three-element array of wrappers.
			Object[] tmpValues = (Object[])HtcWrapUtils.invokeMethod(sClass, mInstance, "loadAddresses", new Class[]{Uri.class, int.class}, new Object[]{uri, type});
			if (tmpValues != null) {
				int aryLength = tmpValues.length;
				retArryString = new EncodedStringValue[aryLength];
				for (int i = 0; i < aryLength; i++)
					retArryString[i] = new EncodedStringValue(tmpValues[i]);
			}
		}
		return retArryString;
	}
	
	public EncodedStringValue getFromAddress(Uri uri) {
		EncodedStringValue retString = null;
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			Object tmpValue = HtcWrapUtils.invokeMethod(sClass, mInstance, "getFromAddress", new Class[]{Uri.class}, new Object[]{uri});
			if (tmpValue != null) {
				retString = new EncodedStringValue(tmpValue);
			}

		}
		return retString;
	}
	
	public Uri persistPart(PduPart part, long msgId, HashMap<Uri, InputStream> preOpenedFiles) throws MmsException {
		Uri retUri = null;
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			// The part is unwrapped to its target object, and PduPart.getsClass gives the
			// parameter type; msgId is boxed as a Long to match long.class.
			Object tmpValue = HtcWrapUtils.invokeMethod(sClass, mInstance, "persistPart", new Class[]{PduPart.getsClass(), long.class, HashMap.class}, new Object[]{part.getmInstance(), msgId, preOpenedFiles});
			if (tmpValue != null) {
				retUri = (Uri) tmpValue;
			}
		}
		return retUri;
	}
	
	public void updateHeaders(Uri uri, SendReq sendReq, boolean replace) {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			// The SendReq is unwrapped the same way, and the replace flag is boxed to match
			// boolean.class.
			HtcWrapUtils.invokeMethod(sClass, mInstance, "updateHeaders", new Class[]{Uri.class, SendReq.getsClass(), boolean.class}, new Object[]{uri, sendReq.getmInstance(), replace});
		}
	}
	
	public Uri persist(GenericPdu pdu, Uri uri, boolean createThreadId) throws MmsException {
		Uri retUri = null;
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			// The PDU's target object is passed with GenericPdu.getsClass as its parameter type;
			// the resulting Uri is cast back, or null is returned.
			Object tmpValue = HtcWrapUtils.invokeMethod(sClass, mInstance, "persist", new Class[]{GenericPdu.getsClass(), Uri.class, boolean.class}, new Object[]{pdu.getmInstance(), uri, createThreadId});
			if (tmpValue != null) {
				retUri = (Uri) tmpValue;
			}

		}
		return retUri;
	}
	
	public void setProperties(Bundle bundle) {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			// The Bundle is passed straight to the target; clearProperties below takes no
			// arguments.
			HtcWrapUtils.invokeMethod(sClass, mInstance, "setProperties", new Class[]{Bundle.class}, new Object[]{bundle});
		}
	}
	
	public void clearProperties() {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			HtcWrapUtils.invokeMethod(sClass, mInstance, "clearProperties", null, null);
		}
	}
	
	public Uri move(Uri from, Uri to) throws MmsException {
		Uri retUri = null;
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			// Both Uris are passed in order (source, then destination), and the Uri the target
			// returns is cast back.
			Object tmpValue = HtcWrapUtils.invokeMethod(sClass, mInstance, "move", new Class[]{Uri.class, Uri.class}, new Object[]{from, to});
			if (tmpValue != null) {
				retUri = (Uri) tmpValue;
			}
		}
		return retUri;
	}
	
}
