/*
 * Wraps a platform MMS message-part object that is reached only through reflection. A static
 * initializer looks up the target class once and keeps it in sClass, shared by every wrapper. Each
 * wrapper holds one target object in mInstance, either built by the no-argument constructor or
 * handed in by the caller. Every accessor checks both, logs a warning and returns a default when
 * either is missing. Otherwise it forwards the call by method name to HtcWrapUtils.invokeMethod
 * and casts the result back to the declared return type.
 */
package com.htc.wrap.messaging.com.google.android.mms.pdu;

import android.net.Uri;
import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.lang.reflect.Constructor;

public class PduPart {
	/**
	 * Tag used by every warning this class logs.
	 */
	static final String TAG = "PduParser";
	/**
	 * The wrapped target object. It stays null when the class lookup failed, when construction
	 * threw, or when the class was missing as an instance was handed in; every accessor then only
	 * logs and returns its default.
	 */
	protected Object mInstance = null;
    /**
     * Set once by init and read by all instances and by getsClass; it stays null if the lookup
     * throws.
     */
    private static Class<?> sClass = null;
    private static final String sClassName = "com.google.android.mms.pdu.PduPart";

    static {
        // Runs when the class is first initialized, so sClass is settled before any constructor or
        // static getter reads it.
        init();
    }

    public PduPart() {
        if (sClass == null) {
        	Log.w(TAG, "miss class: " + sClassName);
        } else {
			try {
				// A null parameter-type array selects the public constructor that takes no
				// arguments.
				Constructor<?> ct = sClass.getConstructor((Class<?>[])null);
				mInstance = ct.newInstance((Object[])null);
			} catch (Exception e) {
				// A failure is printed and not rethrown, so the caller still gets a wrapper, but
				// with a null mInstance.
				e.printStackTrace();
			}
        }
	}

	/**
	 * Adopts an existing target object, such as one returned by another reflective call, without a
	 * type check; the object is discarded when sClass is null.
	 */
	public PduPart(Object instance) {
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

	/**
	 * Lets other wrappers pass the raw target as an argument, as PduPersister.persistPart does.
	 */
	public Object getmInstance() {
		return mInstance;
	}

	/**
	 * Supplies the parameter type that other wrappers need to find a method taking a part, for
	 * example persistPart in PduPersister.
	 */
	public static Class<?> getsClass(){
		return sClass;
	}

	public void setData(byte[] data) {
		// The same "miss class" warning is logged whether the class or only the instance is
		// missing.
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			// Types and values go as parallel arrays: the byte[].class entry picks the target
			// method's signature, and the value in the same position is passed to it.
			HtcWrapUtils.invokeMethod(sClass, mInstance, "setData", new Class[]{byte[].class}, new Object[]{data});
		}
	}

	public byte[] getData() {
		byte[] retByte = null;
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			Object tmpValue = HtcWrapUtils.invokeMethod(sClass, mInstance, "getData", null, null);
			// A null result is returned as null; any other result is cast to byte[].
			if (tmpValue != null) {
				retByte = (byte[]) tmpValue;
			}
		}
		return retByte;
	}
	
	public void setDataUri(Uri uri) {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			HtcWrapUtils.invokeMethod(sClass, mInstance, "setDataUri", new Class[]{Uri.class}, new Object[]{uri});
		}
	}

	public Uri getDataUri() {
		Uri retUri = null;
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			Object tmpValue = HtcWrapUtils.invokeMethod(sClass, mInstance, "getDataUri", null, null);
			if (tmpValue != null) {
				retUri = (Uri) tmpValue;
			}
		}
		return retUri;
	}
	
	public void setContentId(byte[] contentId) {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			HtcWrapUtils.invokeMethod(sClass, mInstance, "setContentId", new Class[]{byte[].class}, new Object[]{contentId});
		}
	}

	public byte[] getContentId() {
		byte[] retByte = null;
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			Object tmpValue = HtcWrapUtils.invokeMethod(sClass, mInstance, "getContentId", null, null);
			if (tmpValue != null) {
				retByte = (byte[]) tmpValue;
			}
		}
		return retByte;
	}
	
	public void setCharset(int charset) {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			// The int is boxed into the argument array, and the int.class entry lets the lookup
			// match the primitive parameter.
			HtcWrapUtils.invokeMethod(sClass, mInstance, "setCharset", new Class[]{int.class}, new Object[]{charset});
		}
	}

	public int getCharset() {
		// Defaults to 0, so a caller sees 0 both when the wrapper is unusable and when the call
		// yields null.
		int retInt = 0;
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			Object tmpValue = HtcWrapUtils.invokeMethod(sClass, mInstance, "getCharset", null, null);
			if (tmpValue != null) {
				// Unboxes the Integer result into the int return value.
				retInt = (Integer) tmpValue;
			}
		}
		return retInt;
	}
	
	public void setContentLocation(byte[] contentLocation) {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			HtcWrapUtils.invokeMethod(sClass, mInstance, "setContentLocation", new Class[]{byte[].class}, new Object[]{contentLocation});
		}
	}

	public byte[] getContentLocation() {
		byte[] retByte = null;
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			Object tmpValue = HtcWrapUtils.invokeMethod(sClass, mInstance, "getContentLocation", null, null);
			if (tmpValue != null) {
				retByte = (byte[]) tmpValue;
			}
		}
		return retByte;
	}
	
	public void setContentType(byte[] contentType) {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			HtcWrapUtils.invokeMethod(sClass, mInstance, "setContentType", new Class[]{byte[].class}, new Object[]{contentType});
		}
	}

	public byte[] getContentType() {
		byte[] retByte = null;
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			Object tmpValue = HtcWrapUtils.invokeMethod(sClass, mInstance, "getContentType", null, null);
			if (tmpValue != null) {
				retByte = (byte[]) tmpValue;
			}
		}
		return retByte;
	}
	
	public void setName(byte[] name) {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			HtcWrapUtils.invokeMethod(sClass, mInstance, "setName", new Class[]{byte[].class}, new Object[]{name});
		}
	}

	public byte[] getName() {
		byte[] retByte = null;
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			Object tmpValue = HtcWrapUtils.invokeMethod(sClass, mInstance, "getName", null, null);
			if (tmpValue != null) {
				retByte = (byte[]) tmpValue;
			}
		}
		return retByte;
	}
	
	public void setFilename(byte[] fileName) {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			HtcWrapUtils.invokeMethod(sClass, mInstance, "setFilename", new Class[]{byte[].class}, new Object[]{fileName});
		}
	}

	public byte[] getFilename() {
		byte[] retByte = null;
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			Object tmpValue = HtcWrapUtils.invokeMethod(sClass, mInstance, "getFilename", null, null);
			if (tmpValue != null) {
				retByte = (byte[]) tmpValue;
			}
		}
		return retByte;
	}

	/**
	 * Returns the String the target produces, or null when the wrapper is unusable or the call
	 * yields null.
	 */
	public String generateLocation() {
		String retString = null;
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			Object tmpValue = HtcWrapUtils.invokeMethod(sClass, mInstance, "generateLocation", null, null);
			if (tmpValue != null) {
				retString = (String) tmpValue;
			}
		}
		return retString;
	}

	public void setExtraUri(Uri uri) {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			HtcWrapUtils.invokeMethod(sClass, mInstance, "setExtraUri", new Class[]{Uri.class}, new Object[]{uri});
		}
	}

	public Uri getExtraUri() {
		Uri retUri = null;
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			Object tmpValue = HtcWrapUtils.invokeMethod(sClass, mInstance, "getExtraUri", null, null);
			if (tmpValue != null) {
				retUri = (Uri) tmpValue;
			}
		}
		return retUri;
	}
	
	public void setVcalStart(long value) {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			// The long is boxed as a Long in the argument array, and long.class matches the
			// primitive parameter.
			HtcWrapUtils.invokeMethod(sClass, mInstance, "setVcalStart", new Class[]{long.class}, new Object[]{value});
		}
	}

	public long getVcalStart() {
		// Defaults to 0 when the wrapper is unusable or the target returns null; otherwise the
		// Long result is unboxed.
		long retLong = 0;
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			Object tmpValue = HtcWrapUtils.invokeMethod(sClass, mInstance, "getVcalStart", null, null);
			if (tmpValue != null) {
				retLong = (Long)tmpValue;
			}
		}
		return retLong;
	}

	public void setVcalEnd(long value) {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			HtcWrapUtils.invokeMethod(sClass, mInstance, "setVcalEnd", new Class[]{long.class}, new Object[]{value});
		}
	}

	public long getVcalEnd() {
		// Same rule as getVcalStart: 0 when unavailable, otherwise the unboxed Long.
		long retLong = 0;
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			Object tmpValue = HtcWrapUtils.invokeMethod(sClass, mInstance, "getVcalEnd", null, null);
			if (tmpValue != null) {
				retLong = (Long)tmpValue;
			}
		}
		return retLong;
	}

}
