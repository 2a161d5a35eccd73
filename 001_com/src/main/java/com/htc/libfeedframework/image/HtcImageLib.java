/*
 * Wraps a native image-decoding library behind a lazily created singleton. The static initializer
 * tries to load the library once, and isSupported reports whether it succeeded. Calling any native
 * method after a failed load throws UnsatisfiedLinkError, so callers should check isSupported
 * first.
 */
package com.htc.libfeedframework.image;

import android.graphics.Bitmap;

import java.io.InputStream;

public class HtcImageLib{

	public final static int IMAGELIB_OK 			 = 0;
	/**
	 * IMAGELIB_DECODE_FINISH and IMAGELIB_SCALE_FIT share the value 1. They are only told apart by
	 * which call returns or takes them.
	 */
	public final static int IMAGELIB_DECODE_FINISH 	 = 1;
	public final static int IMAGELIB_SCALE_FIT 		 = 1;
	public final static int IMAGELIB_SCALE_FILL 	 = 2;
	/**
	 * A negative sentinel, kept distinct from any real pixel size.
	 */
	public final static int IMAGELIB_PREFER_ORIGINAL_SIZE = -1;
	public final static int PHOTO_5MB_MAX_SIZE		 = 2592;
	public final static int PHOTO_5MB_MIN_SIZE		 = 592;
	private static HtcImageLib s_instance 					= null;
	private static boolean b_IsLibraryLoaded;
	
    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     */
    public synchronized static HtcImageLib sInstance() 
    {
        if (s_instance == null)
        {
        	s_instance = new HtcImageLib();
        }
        
		return s_instance;
    }
	
    /**
     * Runs when the class is first used, before sInstance can return anything.
     */
    static
    {
    	try {
    		System.loadLibrary("HtcImageLib");
    		b_IsLibraryLoaded = true;
    	} catch (UnsatisfiedLinkError e) {
    		e.printStackTrace();
    		b_IsLibraryLoaded = false;
    	}
    }
    
    public static boolean isSupported() {
    	return b_IsLibraryLoaded;
    }
    	
	public native int decodeBegin();
	
	public native int loadFromFilePath(int id, String path);
	
	public native int loadFromInputStream(int id, InputStream is);
	
	public native int decodeIterate(int id);
	
	public native boolean decodeEnd(int id, Bitmap bitmap);
	
	public native int setBitmapColorDepth(int id, int bmpColorDepth);
	
	public native int setPreferSize(int id, int width, int height);
	
	public native int setDegree(int id, int degree);
	
	public native int setScaleType(int id, int scaleType);
}
