/*
 * Wraps the platform Encoded-string-value class by reflection. The static block loads it once, and
 * the constructors either adopt an existing inner object or build one from a charset and bytes,
 * from a String, or from bytes. getString reads the text back. concat passes an array of wrappers
 * to the platform's static concat by unwrapping each element into an array of the platform type. A
 * missing class or inner object makes a call log a warning and return null.
 */
package com.htc.wrap.messaging.com.google.android.mms.pdu;

import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;

/**
 * Encoded-string-value.
 *
 */
public class EncodedStringValue {
	static final String TAG = EncodedStringValue.class.getSimpleName();

    private static final String sClassName = "com.google.android.mms.pdu.EncodedStringValue";
    private static Class<?> sClass;
    /**
     * Holds the wrapped platform object; it stays null when the class is missing or a constructor
     * call threw.
     */
    protected Object mInstance = null;
    
    private static void init() {
        try {
        	sClass = HtcWrapUtils.classForName(sClassName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        init();
    }
    
    /**
     * Constructor to refer to google's object
     * @param instance
     */
    public EncodedStringValue(Object instance) {
        if (sClass == null) {
            Log.w(TAG, "miss class: " + sClassName);
        }
        else {
            mInstance = instance;
        }
    }
    
    /**
     * Constructor with given character set and byte array.
     *
     * @param charset the value
     * @param textString the value
     */
    public EncodedStringValue(int charset, byte[] textString) {
        if (sClass == null) {
            Log.w(TAG, "miss class: " + sClassName);
        }
        else {
            try {
                Constructor<?> ct =
                    sClass.getConstructor(int.class, byte[].class);
                mInstance = ct.newInstance(charset, textString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Constructor.
     *
     * @param text the text string
     */
    public EncodedStringValue(String text) {
        if (sClass == null) {
            Log.w(TAG, "miss class: " + sClassName);
        }
        else {
            try {
                Constructor<?> ct = sClass.getConstructor(String.class);
                mInstance = ct.newInstance(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Constructor.
     *
     * @param textString the value
     */
    public EncodedStringValue(byte[] textString) {
        if (sClass == null) {
            Log.w(TAG, "miss class: " + sClassName);
        }
        else {
            try {
                Constructor<?> ct = sClass.getConstructor(byte[].class);
                // The byte array is wrapped in an Object array explicitly so it reaches the
                // constructor as its one argument.
                mInstance = ct.newInstance(new Object[] {textString});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Object getmInstance()
    {
    	// Accessor for the inner EncodedStringValue instance
    	return mInstance;
    }

    /**
     * Exposes the loaded platform class so concat can create an array with it as the component
     * type; the value is null if loading failed.
     */
    public static Class<?> getsClass()
    {
    	return sClass;
    }
    
    /**
     * Get string.
     *
     * @return the string
     */
    public String getString() {
    	String retString = null;    	
    	if (sClass == null || mInstance == null)
    	{
            Log.w(TAG, "miss class: " + sClassName);
    	}
    	else
    	{
    		Object obj = HtcWrapUtils.invokeMethod(sClass, mInstance, "getString", (Class[]) null, (Object[]) null);
    		if (obj != null)
    			retString = (String) obj;
    	}
        return retString;
    }

    /**
     * Class name of an array of the wrapped EncodedStringValue type.
     */
    public static final String OneAryType = "[L" + sClassName + ";";
    
    /**
     * Convert an array of EncodedStringValue into a concatenated string.
     *
     * @param addr EncodedStringValue array
     * @return the concatenated string.
     */
    public static String concat(EncodedStringValue[] addr) {
    	String retString = null;
    	
    	if (sClass == null) {
            Log.w(TAG, "miss class: " + sClassName);
    	}
    	else {
    		try {
				// OneAryType is the JVM binary name of an array of the platform type, and
				// Class.forName resolves it to that array class. The reflective method lookup
				// needs this class as the exact parameter type of concat.
				Class<?> clsAryType = Class.forName(OneAryType);
				int aryLength = addr.length;
				// The component type must be the platform class, not this wrapper, so each slot
				// can hold an unwrapped inner object. For example, two wrappers give a length-2
				// array holding their two inner objects.
				Object[] inputObject = (Object[])Array.newInstance(EncodedStringValue.getsClass(), aryLength);
				for (int i=0; i<aryLength; i++)
					inputObject[i] = addr[i].getmInstance() ;
				Object obj = HtcWrapUtils.invokeMethod(sClass, null, "concat", 
						new Class[] {clsAryType}, new Object[] {inputObject});
				if (obj != null) {
					retString = (String)obj;
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
    	}
        return retString;
    }

}
