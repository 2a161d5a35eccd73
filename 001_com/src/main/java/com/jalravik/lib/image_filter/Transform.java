package com.jalravik.lib.image_filter;

import android.util.Log;

import java.nio.ByteBuffer;

public class Transform {

    private static final String LOG_TAG = "Transform";
    private static final String IMAGE_ROTATOR_IMAGE_FORMAT = "RGBA8888";

	public enum EnumTransformMode {
		ROTATE,
		STRAIGHTEN,
		FLIP,
		MANUAL_CROP,
		SPEC_RATIO_CROP,
		UNKNOWN
	}

	/* True when the angle, rounded to the nearest multiple of 180 degrees, is an odd multiple */
	private boolean isFlip(int angle) {
		int nrad = angle/180;
		// The remainder keeps the sign of angle, so abs is needed to round negative angles the
		// same way.
		if (Math.abs(angle % 180) > 90) {
			nrad++;
		}
		return ((nrad&0x01) != 0);
	}

    /**
     * Flip a image data.
     *
     * @param inputByteBuffer  input image data
     * @param width            width of image data
     * @param height           height of image data
     * @param angleH           Flipping angle in facing y axis
     * @param angleV           Flipping angle in facing x axis
     * @param outputByteBuffer output buffer
     * @return result if 0, or error detected
     */
    public int flip(ByteBuffer inputByteBuffer,
                    int width,
                    int height,
                    int angleH,
                    int angleV,
                    ByteBuffer outputByteBuffer) {
        TransformCropJNI TransformEngine = new TransformCropJNI();
        int ret = TransformEngine.initialize(width, height, IMAGE_ROTATOR_IMAGE_FORMAT);
        if (ret == 0) {
            // ret is 0 here, so the native result becomes the return value and any flip
            // failure is reported.
            ret = TransformEngine.flippedImage(inputByteBuffer, outputByteBuffer,
                isFlip(angleH), isFlip(angleV));
            // finalize runs only after initialize succeeds.
            TransformEngine.finalize();
        }
        return ret;
    }

    /**
     * Rotate a image data.
     *
     * @param inputByteBuffer  input image data
     * @param width            width of image data
     * @param height           height of image data
     * @param angle            rotation angle to be applied.
     * @param outputByteBuffer output buffer
     * @return size of the output image, or -1 x -1 if initialization failed
     */
    public MorphoImageSize rotate(ByteBuffer inputByteBuffer,
                       int width,
                       int height,
                       int angle,
                       ByteBuffer outputByteBuffer) {
        MorphoImageSize newSize;
        TransformCropJNI TransformEngine = new TransformCropJNI();
        int ret = TransformEngine.initialize(width, height, IMAGE_ROTATOR_IMAGE_FORMAT);
        if (ret != 0) {
            newSize = new MorphoImageSize();
            // Returns -1 x -1 so the caller's positive-size check fails.
            newSize.mWidth = -1;
            newSize.mHeight = -1;
        }
        else {
            newSize = TransformEngine.rotatedImage(inputByteBuffer, outputByteBuffer, angle);
            TransformEngine.finalize();
        }
        return newSize;
    }

	public int straighten(ByteBuffer inputByteBuffer,
						  int width,
						  int height,
						  float deg,
						  float expand_ratio,
						  ByteBuffer outputByteBuffer) {
		TransformCropJNI TransformEngine = new TransformCropJNI();
		int ret = TransformEngine.initialize(width, height, IMAGE_ROTATOR_IMAGE_FORMAT);
		if (ret == 0) {
			// As in flip, the return reflects the native straighten result.
			ret = TransformEngine.straightedImage(inputByteBuffer, outputByteBuffer, deg, expand_ratio);
			TransformEngine.finalize();
		}
		return ret;
	}

    /**
     * Crop a image data.
     *
     * @param inputByteBuffer  input image data
     * @param width            width of image data
     * @param height           height of image data
     * @param sx
     * @param sy
     * @param ex
     * @param ey
     * @param outputByteBuffer output buffer
     * @return size of the cropped image, or -1 x -1 if initialization failed
     */
    public MorphoImageSize crop(ByteBuffer inputByteBuffer,
                     int width,
                     int height,
                     int sx,
                     int sy,
                     int ex,
                     int ey,
                     ByteBuffer outputByteBuffer) {
        MorphoImageSize newSize;
        TransformCropJNI TransformEngine = new TransformCropJNI();
		Log.d(LOG_TAG, "CROP_RECT ["+sx+", "+sy+", "+ex+", "+ey+ "]");
        int ret = TransformEngine.initialize(width, height, IMAGE_ROTATOR_IMAGE_FORMAT);
        if (ret != 0) {
            newSize = new MorphoImageSize();
            newSize.mWidth = -1;
            newSize.mHeight = -1;
        }
        else {
            newSize = TransformEngine.croppedImage(inputByteBuffer, outputByteBuffer,
                    sx, sy, ex, ey);
            TransformEngine.finalize();
        }
        return newSize;
    }

}
