package com.htc.wrap.messaging.com.google.android.mms;

import android.text.TextUtils;
import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wrapper for MMS content type
 *
 */
public class ContentType {
	
	static final String TAG = ContentType.class.getSimpleName();

    /**
     * Every lookup in this class resolves against this name at runtime, so the public constants
     * and the predicates depend on the class being loadable.
     */
    private static final String sClassName = "com.google.android.mms.ContentType";
    private static Class<?> sClass;
    private static Field[] sFields = null;
    private static HashMap<String, Field> sFieldsMap = new HashMap<String, Field>();

    /**
     * Indexes the public fields of the underlying class by name. If the class cannot be resolved
     * or reading its fields throws, the error is only printed: sClass may stay null and the map
     * stays empty or partial.
     */
    private static void init() {
        try {
        	sClass = HtcWrapUtils.classForName(sClassName);
        	
        	sFields = sClass.getFields();
        	if (sFields != null) {
        		for (Field fld : sFields) {
        			if (fld != null) {
        				String fName = fld.getName();
        				if (!TextUtils.isEmpty(fName)) {
        					sFieldsMap.put(fName, fld);
        				}
        			}
        		}
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" rather than null when the field is absent, because the map lookup yields null and
     * the dereference throws inside the try. It also returns "" when the value is not a String or
     * cannot be read, so a missing constant never compares equal to a real type string.
     */
    private static String getVariableValue(String fieldName) {
    	String result = "";
    	try{
	    	Field fld = sFieldsMap.get(fieldName);
	    	fld.setAccessible(true);
	    	
	    	result = (String) fld.get(null);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return result;
    }
	
	//Type for a whole mms message.
    public static final String MMS_MESSAGE;
    
    //Text part type;
    public static final String TEXT_PLAIN;
    public static final String TEXT_HTML;
    
    //Multipart types
    public static final String MULTIPART_RELATED;
    public static final String MULTIPART_MIXED;
    
    public static final String TEXT_VCALENDAR;
    public static final String TEXT_VCARD;
   
    //Image types
    public static final String IMAGE_UNSPECIFIED;
    public static final String IMAGE_GIF;
    
    //Audio types 
    public static final String AUDIO_UNSPECIFIED;           
    public static final String AUDIO_AAC;
    public static final String AUDIO_AMR;
    public static final String AUDIO_QCELP;
    public static final String AUDIO_MIDI;
    public static final String AUDIO_MP3;
    public static final String AUDIO_WMA;
    public static final String APP_AWB;
    
    public static final String VIDEO_UNSPECIFIED;
    
    //Application types
    public static final String APP_SMIL;
    public static final String APP_WAP_XHTML;
    
    //DRM types
    public static final String APP_DRM_CONTENT;
    public static final String APP_DRM_MESSAGE;
    
    static {
        // This must run before the assignments below, which read sFieldsMap. sFieldsMap is
        // declared above this block, so its initializer has already run; moving that declaration
        // below the block would leave it null here.
        init();

        MMS_MESSAGE = getVariableValue("MMS_MESSAGE");
        TEXT_PLAIN = getVariableValue("TEXT_PLAIN");
        TEXT_HTML = getVariableValue("TEXT_HTML");
        MULTIPART_RELATED = getVariableValue("MULTIPART_RELATED");
        MULTIPART_MIXED = getVariableValue("MULTIPART_MIXED");
        TEXT_VCALENDAR = getVariableValue("TEXT_VCALENDAR");
        TEXT_VCARD = getVariableValue("TEXT_VCARD");

        IMAGE_UNSPECIFIED = getVariableValue("IMAGE_UNSPECIFIED");
        IMAGE_GIF = getVariableValue("IMAGE_GIF");

        AUDIO_UNSPECIFIED = getVariableValue("AUDIO_UNSPECIFIED");           
        AUDIO_AAC = getVariableValue("AUDIO_AAC");
        AUDIO_AMR = getVariableValue("AUDIO_AMR");
        AUDIO_QCELP = getVariableValue("AUDIO_QCELP");
        AUDIO_MIDI = getVariableValue("AUDIO_MIDI");
        AUDIO_MP3 = getVariableValue("AUDIO_MP3");
        AUDIO_WMA = getVariableValue("AUDIO_WMA");
        APP_AWB = getVariableValue("APP_AWB");

        VIDEO_UNSPECIFIED = getVariableValue("VIDEO_UNSPECIFIED");

        APP_SMIL = getVariableValue("APP_SMIL");
        APP_WAP_XHTML = getVariableValue("APP_WAP_XHTML");

        APP_DRM_CONTENT = getVariableValue("APP_DRM_CONTENT");
        APP_DRM_MESSAGE = getVariableValue("APP_DRM_MESSAGE");
    }

    /**
     * To test if the contentType is supported.
     *
     * @param contentType
     * @return True if supported.
     */
    public static boolean isSupportedType(String contentType) {
    	// All predicates share this rule: false when the class is missing or the reflective call
    	// returns null. No case yields an exception, so false can also mean that the call could
    	// not be made.
    	boolean bRet = false;
    	
    	if (sClass == null) {
    		Log.w(TAG, "miss class: " + sClassName);
    	}
    	else {
    		Object obj = HtcWrapUtils.invokeMethod(sClass, null, 
    				"isSupportedType", new Class[] {String.class}, new Object[] {contentType});
    		if (obj != null) {
    			bRet = (Boolean)obj;
    		}
    	}

    	return bRet;
    }

    /**
     * To test if it is a supported image type.
     *
     * @param contentType
     * @return True if supported.
     */
    public static boolean isSupportedImageType(String contentType) {
    	boolean bRet = false;
    	
    	if (sClass == null) {
    		Log.w(TAG, "miss class: " + sClassName);
    	}
    	else {
    		Object obj = HtcWrapUtils.invokeMethod(sClass, null, 
    				"isSupportedImageType", new Class[] {String.class}, new Object[] {contentType});
    		if (obj != null) {
    			bRet = (Boolean)obj;
    		}
    	}

    	return bRet;
    }

    /**
     * To test if it is support audio types.
     *
     * @param contentType
     * @return True if supported.
     */
    public static boolean isSupportedAudioType(String contentType) {
    	boolean bRet = false;
    	
    	if (sClass == null) {
    		Log.w(TAG, "miss class: " + sClassName);
    	}
    	else {
    		Object obj = HtcWrapUtils.invokeMethod(sClass, null, 
    				"isSupportedAudioType", new Class[] {String.class}, new Object[] {contentType});
    		if (obj != null) {
    			bRet = (Boolean)obj;
    		}
    	}

    	return bRet;
    }

    /**
     * To test if it is a supported video type.
     *
     * @param contentType
     * @return True if supported.
     */
    public static boolean isSupportedVideoType(String contentType) {
    	boolean bRet = false;
    	
    	if (sClass == null) {
    		Log.w(TAG, "miss class: " + sClassName);
    	}
    	else {
    		Object obj = HtcWrapUtils.invokeMethod(sClass, null, 
    				"isSupportedVideoType", new Class[] {String.class}, new Object[] {contentType});
    		if (obj != null) {
    			bRet = (Boolean)obj;
    		}
    	}

    	return bRet;
    }

    /**
     * To test if it is text types.
     *
     * @param contentType
     * @return True if it is a text type.
     */
    public static boolean isTextType(String contentType) {
    	boolean bRet = false;
    	
    	if (sClass == null) {
    		Log.w(TAG, "miss class: " + sClassName);
    	}
    	else {
    		Object obj = HtcWrapUtils.invokeMethod(sClass, null, 
    				"isTextType", new Class[] {String.class}, new Object[] {contentType});
    		if (obj != null) {
    			bRet = (Boolean)obj;
    		}
    	}

    	return bRet;
    }

    /**
     * To test if it is image types.
     *
     * @param contentType
     * @return True if it is an image type.
     */
    public static boolean isImageType(String contentType) {
    	boolean bRet = false;
    	
    	if (sClass == null) {
    		Log.w(TAG, "miss class: " + sClassName);
    	}
    	else {
    		Object obj = HtcWrapUtils.invokeMethod(sClass, null, 
    				"isImageType", new Class[] {String.class}, new Object[] {contentType});
    		if (obj != null) {
    			bRet = (Boolean)obj;
    		}
    	}

    	return bRet;
    }

    /**
     * To test if it is audio types.
     *
     * @param contentType
     * @return True if it is an audio type.
     */
    public static boolean isAudioType(String contentType) {
    	boolean bRet = false;
    	
    	if (sClass == null) {
    		Log.w(TAG, "miss class: " + sClassName);
    	}
    	else {
    		Object obj = HtcWrapUtils.invokeMethod(sClass, null, 
    				"isAudioType", new Class[] {String.class}, new Object[] {contentType});
    		if (obj != null) {
    			bRet = (Boolean)obj;
    		}
    	}

    	return bRet;
    }

    /**
     * To test if it is video types.
     *
     * @param contentType
     * @return True if it is a video type.
     */
    public static boolean isVideoType(String contentType) {
    	boolean bRet = false;
    	
    	if (sClass == null) {
    		Log.w(TAG, "miss class: " + sClassName);
    	}
    	else {
    		Object obj = HtcWrapUtils.invokeMethod(sClass, null, 
    				"isVideoType", new Class[] {String.class}, new Object[] {contentType});
    		if (obj != null) {
    			bRet = (Boolean)obj;
    		}
    	}

    	return bRet;
    }

    /**
     * To test if it is drm types.
     *
     * @param contentType
     * @return True if it is a drm type.
     */
    public static boolean isDrmType(String contentType) {
    	boolean bRet = false;
    	
    	if (sClass == null) {
    		Log.w(TAG, "miss class: " + sClassName);
    	}
    	else {
    		Object obj = HtcWrapUtils.invokeMethod(sClass, null, 
    				"isDrmType", new Class[] {String.class}, new Object[] {contentType});
    		if (obj != null) {
    			bRet = (Boolean)obj;
    		}
    	}

    	return bRet;
    }

    /**
     * Get the image types those supported currently.
     *
     * @return Array of strings containing the image types supported.
     */
    public static ArrayList<String> getImageTypes() {
    	// Returns null, not an empty list, when the class is missing or the call gives null, so
    	// callers must check for null. The result is the object the underlying method returned,
    	// cast without a check.
    	ArrayList<String> aryRet = null;
    	
    	if (sClass == null) {
    		Log.w(TAG, "miss class: " + sClassName);
    	}
    	else {
    		Object obj = HtcWrapUtils.invokeMethod(sClass, null, 
    				"getImageTypes", (Class[])null, (Object[])null);
    		if (obj != null) {
    			aryRet = (ArrayList<String>)obj;
    		}
    	}

    	return aryRet;
    }

    /**
     * Get the audio types those supported currently.
     *
     * @return Array of strings containing the audio types supported.
     */
    public static ArrayList<String> getAudioTypes() {
    	// Same null rule as getImageTypes.
    	ArrayList<String> aryRet = null;
    	
    	if (sClass == null) {
    		Log.w(TAG, "miss class: " + sClassName);
    	}
    	else {
    		Object obj = HtcWrapUtils.invokeMethod(sClass, null, 
    				"getAudioTypes", (Class[])null, (Object[])null);
    		if (obj != null) {
    			aryRet = (ArrayList<String>)obj;
    		}
    	}

    	return aryRet;
    }

    /**
     * Get the video types those supported currently.
     *
     * @return Array of strings containing the video types supported.
     */
    public static ArrayList<String> getVideoTypes() {
    	// Same null rule as getImageTypes.
    	ArrayList<String> aryRet = null;
    	
    	if (sClass == null) {
    		Log.w(TAG, "miss class: " + sClassName);
    	}
    	else {
    		Object obj = HtcWrapUtils.invokeMethod(sClass, null, 
    				"getVideoTypes", (Class[])null, (Object[])null);
    		if (obj != null) {
    			aryRet = (ArrayList<String>)obj;
    		}
    	}

    	return aryRet;
    }
}
