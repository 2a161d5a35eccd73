/*
 * Wraps a native image-transform library behind a handle. The constructor loads the shared
 * library, initialize() creates a native object and stores its handle in mNativeObject, and the
 * rotate, straighten, flip and crop methods pass that handle to native code along with the
 * caller's input and output ByteBuffers. While the handle is 0, each transform returns a fixed
 * error code instead of calling native code, so initialize() must succeed first. finalize()
 * deletes the native object and clears the handle. Results come back as int status codes, or as a
 * MorphoImageSize that the native call fills in.
 */
package com.jalravik.lib.image_filter;

import android.util.Log;

import com.jalravik.lib.utils.DebugLog;

import java.nio.ByteBuffer;

public class TransformCropJNI {
	private final String TAG = "TransformCropJNI";

	private final Boolean IS_DEBUG = true;
	/**
	 * Handle of the native object. A value of 0 means none was created or it has been deleted, and
	 * every transform checks it before calling native code.
	 */
	private int mNativeObject;

	public TransformCropJNI() {
		mNativeObject = 0;

		// A load failure is only logged, so the object is still constructed.
		try {
			System.loadLibrary("morpho_image_transform");
			if (IS_DEBUG)
				Log.d(TAG, "load libmorpho_image_transform.so");
		} catch (java.lang.UnsatisfiedLinkError e) {
			Log.d(TAG, e.getMessage());
			Log.d(TAG, "can't load library.");
		}
	}

	public int initialize(int i_width, int i_height, String format) {
		int ret;

		// A zero result from createNativeObject counts as failure and yields a fixed error code
		// without calling the native initializer.
		int instance = createNativeObject();
		if (instance != 0) {
			mNativeObject = instance;
			ret = initialize(mNativeObject, i_width, i_height, format);
		} else {
			mNativeObject = 0;
			ret = -2147483644;
		}

		DebugLog.d(TAG, "initialize() ret=" + ret);

		if (IS_DEBUG)
			Log.d(TAG, "getVersion() : " + getVersion());
		return ret;
	}

	@Override
	public void finalize() {
		// The handle is zeroed right after deletion, so this guard keeps the native object from
		// being deleted twice.
		if (mNativeObject != 0) {
			deleteNativeObject(mNativeObject);
			mNativeObject = 0;
		}

		DebugLog.d(TAG, "finalize()");
	}

	/**
	 * Returns the size that the native call writes into newSize, or null when the call fails or no
	 * native object exists.
	 */
	public MorphoImageSize rotatedImage(ByteBuffer input_image, ByteBuffer output_image, int angle) {
		int ret;
		MorphoImageSize newSize = new MorphoImageSize();

		if (mNativeObject != 0) {
			ret = rotatedImage(mNativeObject, input_image, output_image, convAngleToDirection(angle), newSize);
		} else {
			ret = -2147483646;
		}

		DebugLog.d(TAG, " rotatedImage() ret=" + ret);
		if (ret != 0) {
			newSize = null;
		}
		return newSize;
	}

	/**
	 * Returns the native status code unchanged; elsewhere in this class a status of 0 is treated
	 * as success.
	 */
	public int straightedImage(ByteBuffer input_image, ByteBuffer output_image, float deg, float ratio) {
		int ret;

		if (mNativeObject != 0) {
			ret = straightedImage(mNativeObject, input_image, output_image, deg, ratio);
		} else {
			ret = -2147483646;
		}

		DebugLog.d(TAG, " straightedImage() ret=" + ret);

		return ret;
	}

	public int flippedImage(ByteBuffer input_image, ByteBuffer output_image, boolean is_h, boolean is_v) {
		int ret;

		if (mNativeObject != 0) {
			ret = flippedImage(mNativeObject, input_image, output_image, is_h, is_v);
		} else {
			ret = -2147483646;
		}

		DebugLog.d(TAG, " flippedImage() ret=" + ret);

		return ret;
	}

	/**
	 * Unlike rotatedImage, failure here returns a MorphoImageSize with width and height set to -1
	 * rather than null, so callers must check those fields.
	 */
	public MorphoImageSize croppedImage(ByteBuffer input_image, ByteBuffer output_image, int sx, int sy, int ex, int ey) {
		int ret;
		MorphoImageSize newSize = new MorphoImageSize();

		if (mNativeObject != 0) {
			ret = croppedImage(mNativeObject, input_image, output_image, sx, sy, ex, ey, newSize);
			if (ret != 0) {
				newSize.mWidth = -1;
				newSize.mHeight = -1;
			}
		} else {
			ret = -2147483646;
			newSize.mWidth = -1;
			newSize.mHeight = -1;
		}

		DebugLog.d(TAG, " croppedImage() ret=" + ret);
		Log.d(TAG, " croppedImage() ret=" + ret);

		return newSize;
	}

	private final native int createNativeObject();

	private final native int initialize(int nativeO, int in_width, int in_height, String format);

	private final native void deleteNativeObject(int nativeO);

	private final native int rotatedImage(int nativeO, ByteBuffer input_image, ByteBuffer output_image, int direction, MorphoImageSize size);

	private final native int straightedImage(int nativeO, ByteBuffer input_image, ByteBuffer output_image, float deg, float ratio);

	private final native int flippedImage(int nativeO, ByteBuffer input_image, ByteBuffer output_image, boolean is_h, boolean is_v);

	private final native int croppedImage(int nativeO, ByteBuffer input_image, ByteBuffer output_image, int sx, int sy, int ex, int ey, MorphoImageSize size);

	private final native String getVersion();

	/**
	 * Maps any angle in degrees to the nearest quarter turn: 0 for angles above 315 or up to 45, 1
	 * for above 45 to 135, 2 for above 135 to 225, 3 for above 225 to 315. For example, -90 stays
	 * -90 after the modulo, becomes 270 and gives 3; 400 becomes 40 and gives 0.
	 */
	private int convAngleToDirection(int angle) {
		int direction = 0;

		// Java's % keeps the sign of the dividend, so negative angles need the +360 step to land
		// in 0..359.
		angle %= 360;
		if (angle < 0) {
			angle += 360;
		}

		if (45 < angle && angle <= 135) {
			direction = 1;
		} else if (135 < angle && angle <= 225) {
			direction = 2;
		} else if (225 < angle && angle <= 315) {
			direction = 3;
		}

		return direction;
	}

}
