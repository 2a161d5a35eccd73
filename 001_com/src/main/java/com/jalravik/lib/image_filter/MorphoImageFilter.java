/*
 * Queues image-processing steps, each with its arguments clamped into a Parameters record, and
 * applies them in one pass to RGBA pixel data. Input and output are given either as a Bitmap,
 * whose pixels move through a native buffer, or as a caller's ByteBuffer with explicit dimensions.
 * render walks the queued steps in insertion order. Each step reads the input buffer and writes
 * the output buffer through ImageAdjuster, FrameOverlaying or Transform, and its output is copied
 * to become the next step's input. Input must be set before crop and straighten, since they read
 * its size when called, output must be set before render, and render empties the queue.
 */
package com.jalravik.lib.image_filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.jalravik.lib.utils.NativeMemoryAllocator;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MorphoImageFilter {
	private static final String LOG_TAG = "MorphoImageFilter";
	private static final String MORPHO_IMAGE_EDITOR_JAR_VERSION = "Morpho Image Editor JAR Ver.1.1.1 for HTC 2014/01/11";

	public enum EnumKindProc {
		AUTO_ENHANCE,
		SATURATION,
		EXPOSURE,
		LEVELS,
		WHITE_BALANCE,
		BRIGHTNESS,
		CONTRAST,
		GRAIN,
		SHARPNESS,
		VIGNETTE,
		BLUR,
		LEVELS_AUTO,
		FRAME,
		ROTATE,
		STRAIGHTEN,
		FLIP,
		MANUAL_CROP,
		SPEC_RATIO_CROP
	}

	private static final String IMAGE_FILTER_IMAGE_FORMAT = "RGBA8888";
	private static final int CONTENT_TYPE_UNKNOWN = -1;
	private static final int CONTENT_TYPE_BITMAP = 0;
	private static final int CONTENT_TYPE_BYTEBUFFER = 1;

	private Context mContext;
	private ByteBuffer mInputByteBuffer;
	private Bitmap mInputBitmap;
	private int mInputImageWidth;
	private int mInputImageHeight;
	private int mInputContentType;
	private Bitmap mOutputBitmap;
	private ByteBuffer mOutputByteBuffer;
	private int mOutputImageWidth;
	private int mOutputImageHeight;
	private int mOutputContentType;

	/**
	 * One entry per kind. LinkedHashMap keeps first-insertion order, so calling a setter again
	 * replaces that step's arguments but keeps its position in the queue.
	 */
	private Map<EnumKindProc, Parameters> mProcList;
	/**
	 * These engine references are non-null only while renderPart runs a step, and each is set back
	 * to null after its run.
	 */
	private ImageAdjuster mImageAdjuster;
	private FrameOverlaying mFrameOverlay;
	private Transform mTransform;

	public MorphoImageFilter(Context context) {
		mContext = context;
		mInputByteBuffer = null;
		mInputBitmap = null;
		mInputImageWidth = 0;
		mInputImageHeight = 0;
		mInputContentType = CONTENT_TYPE_UNKNOWN;
		mOutputBitmap = null;
		mOutputByteBuffer = null;
		mOutputImageWidth = 0;
		mOutputImageHeight = 0;
		mOutputContentType = CONTENT_TYPE_UNKNOWN;
		mProcList = new LinkedHashMap<EnumKindProc, Parameters>();
        mImageAdjuster = null;
        mFrameOverlay = null;
        mTransform = null;
        Log.d(LOG_TAG, "getVersion() : " + MORPHO_IMAGE_EDITOR_JAR_VERSION);
	}

	/**
	 * Inputs narrower or shorter than 64 pixels are refused, and the previous input stays in
	 * place. The native buffer gets the bitmap's byte count, and the bitmap's pixels are copied
	 * into it here.
	 */
	public boolean setInputBitmap(Bitmap inputBitmap) {
		boolean ret = false;
		if (inputBitmap != null &&
				inputBitmap.getWidth() >= 64 && inputBitmap.getHeight() >= 64) {
			mInputByteBuffer = NativeMemoryAllocator.allocateBuffer(inputBitmap.getByteCount());
			if (mInputByteBuffer != null) {
				// Rewinding before the copy makes the pixels start at offset 0; rewinding after
				// leaves the position at 0 for the engines that read the buffer.
				mInputByteBuffer.rewind();
				inputBitmap.copyPixelsToBuffer(mInputByteBuffer);
				mInputByteBuffer.rewind();
				mInputBitmap = inputBitmap;
				mInputImageWidth = mInputBitmap.getWidth();
				mInputImageHeight = mInputBitmap.getHeight();
				mInputContentType = CONTENT_TYPE_BITMAP;
				ret = true;
			}
		}
		return ret;
	}

	public boolean setInputByteBuffer(ByteBuffer inputByteBuffer,
							   int width,
							   int height) {
		boolean ret = false;
		if (inputByteBuffer != null && width > 0 && height > 0) {
			// The caller's buffer is used directly as the source. Unlike setInputBitmap, no
			// 64-pixel minimum applies here: any positive width and height are accepted.
			mInputBitmap = null;
			mInputByteBuffer = inputByteBuffer;
			mInputByteBuffer.rewind();
			mInputImageWidth = width;
			mInputImageHeight = height;
			mInputContentType = CONTENT_TYPE_BYTEBUFFER;
			ret = true;
		}
		return ret;
	}

	/**
	 * Allocates a separate native buffer sized to the bitmap's byte count. After each successful
	 * step, renderPart copies this buffer's pixels into the bitmap.
	 */
	public boolean setOutputBitmap(Bitmap outputBitmap) {
		boolean ret = false;
		if (outputBitmap != null &&
				outputBitmap.getWidth() > 0 && outputBitmap.getHeight() > 0) {
			mOutputByteBuffer = NativeMemoryAllocator.allocateBuffer(outputBitmap.getByteCount());
			if (mOutputByteBuffer != null) {
				mOutputByteBuffer.rewind();
				mOutputBitmap = outputBitmap;
				mOutputImageWidth = mOutputBitmap.getWidth();
				mOutputImageHeight = mOutputBitmap.getHeight();
				// With CONTENT_TYPE_BITMAP, renderPart requires each step's output size to equal
				// this bitmap's size before copying pixels into it.
				mOutputContentType = CONTENT_TYPE_BITMAP;
				ret = true;
			}
		}
		return ret;
	}

	public boolean setOutputByteBuffer(ByteBuffer outputByteBuffer,
							    int width,
							    int height) {
		boolean ret = false;
		if (outputByteBuffer != null && width > 0 && height > 0) {
			// Clearing the bitmap and marking CONTENT_TYPE_BYTEBUFFER means steps write straight
			// into the caller's buffer, and no size check against a bitmap is made.
			mOutputBitmap = null;
			mOutputByteBuffer = outputByteBuffer;
			mOutputByteBuffer.rewind();
			mOutputImageWidth = width;
			mOutputImageHeight = height;
			mOutputContentType = CONTENT_TYPE_BYTEBUFFER;
			ret = true;
		}
		return ret;
	}

	/**
	 * Disabling removes the entry, so re-enabling moves auto-enhance behind steps added meanwhile.
	 * For example, the sequence enable, setSaturation, disable, enable runs saturation first.
	 */
	public void setAutoEnhance(boolean bEnable) {
		if (bEnable) {
			Parameters prm = new Parameters();
			prm.mIntParam = new int[1];
			prm.mIntParam[0] = 1;
			mProcList.put(EnumKindProc.AUTO_ENHANCE, prm);
		} else {
			mProcList.remove(EnumKindProc.AUTO_ENHANCE);
		}
	}

	public void setSaturation(int gain) {
		Parameters prm = new Parameters();
		prm.mIntParam = new int[1];
		// Out-of-range values are clamped, not rejected: 250 becomes 200 and -5 becomes 0. The
		// other single-value setters follow the same pattern with their own ranges.
		prm.mIntParam[0] = chop(gain, 0, 200);
		mProcList.put(EnumKindProc.SATURATION, prm);
	}

	public void setExposure(int gain) {
		Parameters prm = new Parameters();
		prm.mIntParam = new int[1];
		prm.mIntParam[0] = chop(gain, -100, 100);
		mProcList.put(EnumKindProc.EXPOSURE, prm);
	}

	public void setLevels(int black, int grey, int white) {
		Parameters prm = new Parameters();
		// Each of black, grey and white is clamped to 0..255 on its own; no order among the three
		// is enforced here.
		prm.mIntParam = new int[3];
		final int grey_org = chop(grey, 0, 255);
		Log.d(LOG_TAG, "[grey_org, grey]=[" + grey_org + ", " + grey_org + "]");
		prm.mIntParam[0] = chop(black, 0, 255);
		prm.mIntParam[1] = chop(grey_org, 0, 255);
		prm.mIntParam[2] = chop(white, 0, 255);
		mProcList.put(EnumKindProc.LEVELS, prm);
	}

	public void setTemperatureAndTint(int temperatureIndex, int tintIndex) {
		Parameters prm = new Parameters();
		prm.mIntParam = new int[2];
		prm.mIntParam[0] = chop(temperatureIndex, -50, 50);
		prm.mIntParam[1] = chop(tintIndex, -50, 50);
		mProcList.put(EnumKindProc.WHITE_BALANCE, prm);
	}

	public void setBlur(int gain, Rect region) {
		Parameters prm = new Parameters();
		prm.mIntParam = new int[5];
		prm.mIntParam[0] = chop(gain, 0, 50);
		// The region becomes start and end corners without clamping: x 10 with width 20 gives
		// columns 10 to 30.
		prm.mIntParam[1] = region.x;
		prm.mIntParam[2] = region.y;
		prm.mIntParam[3] = region.x + region.width;
		prm.mIntParam[4] = region.y + region.height;
		mProcList.put(EnumKindProc.BLUR, prm);
	}

	public void setBrightness(int brightness) {
		Parameters prm = new Parameters();
		prm.mIntParam = new int[1];
		prm.mIntParam[0] = chop(brightness, -255, 255);
		mProcList.put(EnumKindProc.BRIGHTNESS, prm);
	}

	public void setContrast(int contrast) {
		Parameters prm = new Parameters();
		prm.mIntParam = new int[1];
		Log.d(LOG_TAG, "contrast: " + contrast);
		prm.mIntParam[0] = chop(contrast, -100, 100);
		mProcList.put(EnumKindProc.CONTRAST, prm);
	}

	public void setNoise(int level) {
		Parameters prm = new Parameters();
		prm.mIntParam = new int[1];
		prm.mIntParam[0] = chop(level, 0, 200);
		mProcList.put(EnumKindProc.GRAIN, prm);
	}

	public void setSharpness(int level) {
		Parameters prm = new Parameters();
		prm.mIntParam = new int[1];
		prm.mIntParam[0] = chop(level, 0, 32768);
		mProcList.put(EnumKindProc.SHARPNESS, prm);
	}

	public void setVignetting(int visible_dis_level, int transitionSize, int color) {
		Parameters prm = new Parameters();
		prm.mIntParam = new int[5];
		prm.mIntParam[0] = chop(visible_dis_level, 100, 250);	/* 円周からのdistancedの閾値 */
		prm.mIntParam[1] = chop(transitionSize, 20, 100);		/* 遷移幅 */
		// The color's alpha byte is dropped; for example 0xFF336699 yields 51, 102 and 153.
		prm.mIntParam[2] = (color >> 16) & 0xFF;				/* RGB各色の順に、0-255で色を指定 */
		prm.mIntParam[3] = (color >> 8) & 0xFF;
		prm.mIntParam[4] = color & 0xFF;
		mProcList.put(EnumKindProc.VIGNETTE, prm);
	}

	/**
	 * Works like setAutoEnhance: a fixed flag of 1 when on, and removal from the queue when off.
	 */
	public void setAutoLevels(boolean bEnable) {
		if (bEnable) {
			Parameters prm = new Parameters();
			prm.mIntParam = new int[1];
			prm.mIntParam[0] = 1;
			mProcList.put(EnumKindProc.LEVELS_AUTO, prm);
		} else {
			mProcList.remove(EnumKindProc.LEVELS_AUTO);
		}
	}

	public void setFrame(Bitmap frame) {
		Parameters prm = new Parameters();
		// The bitmap is held by reference until render passes it to FrameOverlaying.
		prm.mBmpParam = frame;
		mProcList.put(EnumKindProc.FRAME, prm);
	}

	public int render() {
		int ret = 0;
		// An empty queue runs nothing and returns the fixed code in the else branch.
		if (!mProcList.isEmpty()) {
			// Each step works on the result of the one before; the input set by the caller is
			// put back afterwards.
			ByteBuffer inputByteBuffer = mInputByteBuffer;
			int inputImageWidth = mInputImageWidth;
			int inputImageHeight = mInputImageHeight;
			// Steps run in the order their setters were first called, not in enum order.
			for (EnumKindProc key : mProcList.keySet()) {
				if (mProcList.get(key).mIntParam != null) {
					Log.d(LOG_TAG, "render:"+key + "(param:"+mProcList.get(key).mIntParam.length+")");
				}
				if (mProcList.get(key).mBmpParam != null) {
					Log.d(LOG_TAG, "render:"+key + "(param: bitmap"
							+mProcList.get(key).mBmpParam.getWidth()
							+"x"+mProcList.get(key).mBmpParam.getHeight());
				}
				/* 1 render per 1 parameter */
				ret = renderPart(key, mProcList.get(key));
				Parameters param = mProcList.get(key);
				// The first nonzero code stops the remaining steps. The caller's input is still
				// restored and the queue still cleared below.
				if (ret != 0) {
					break;
				}
				mOutputByteBuffer.rewind();
				// A step reads the input buffer while writing the output buffer. Its result is
				// therefore copied into a fresh direct buffer before the next step reuses the
				// output buffer as its target.
				mInputByteBuffer = ByteBuffer.allocateDirect(mOutputByteBuffer.capacity()).put(mOutputByteBuffer);
				mInputByteBuffer.rewind();
				mOutputByteBuffer.rewind();
				// Rotate and crop can change the image size, so the next step receives the
				// dimensions that renderPart recorded.
				mInputImageWidth = mOutputImageWidth;
				mInputImageHeight = mOutputImageHeight;
			}
			// Restoring drops the intermediate buffers and leaves the original input ready for
			// another render with a new queue.
			mInputByteBuffer = inputByteBuffer;
			mInputImageWidth = inputImageWidth;
			mInputImageHeight = inputImageHeight;
			// The queue is cleared after every render, whether it succeeded or failed, so steps
			// must be set again before the next call.
			resetParameter();
		} else {
			ret = -1073741824;
		}
		return ret;
	}

	public void resetParameter() {
		mProcList.clear();
	}

	/**
	 * @param angle Parameters for rotation angle.
	 */
	public void rotate(float angle) {
		Parameters prm = new Parameters();
		prm.mIntParam = new int[1];
		// The cast truncates toward zero: 89.9 becomes 89 and -45.5 becomes -45.
		prm.mIntParam[0] = (int)angle;
		mProcList.put(EnumKindProc.ROTATE, prm);
	}

	public void straighten(float angle) {
		Parameters prm = new Parameters();
		prm.mIntParam = new int[1];
		prm.mIntParam[0] = (int)angle;
		prm.mFloatParam = new float[1];
		// The expand ratio is computed now from the current input size, so the input must already
		// be set.
		prm.mFloatParam[0] = getStraightenExpandRatio(angle);
		mProcList.put(EnumKindProc.STRAIGHTEN, prm);
	}

	public void flip(boolean bHorizontal, boolean bVertical) {
		// Each boolean becomes 180 or 0 degrees. Transform.isFlip turns these back into booleans,
		// with 180 giving true and 0 giving false.
		float angle_h = bHorizontal ? 180.0f : 0.0f;
		float angle_v = bVertical ? 180.0f : 0.0f;
		Parameters prm = new Parameters();
		prm.mIntParam = new int[2];
		prm.mIntParam[0] = (int)angle_h;
		prm.mIntParam[1] = (int)angle_v;
		mProcList.put(EnumKindProc.FLIP, prm);
	}

	/**
	 * @param rect Parameter for size and position.
	 */
	public void crop(Rect rect) {
		/* Coordinates are clamped to the input image; the area is at least one pixel wide and high */
		int[] coords = new int[4];
		// With a 640-wide input, x -10 and width 50 give columns 0 to 40.
		coords[0] = chop(rect.x, 0, mInputImageWidth);
		coords[1] = chop(rect.y, 0, mInputImageHeight);
		coords[2] = chop(rect.x + rect.width, coords[0] + 1, mInputImageWidth);
		coords[3] = chop(rect.y + rect.height, coords[1] + 1, mInputImageHeight);
		Parameters prm = new Parameters();
		prm.mIntParam = coords;
		mProcList.put(EnumKindProc.MANUAL_CROP, prm);
	}

    /**
     * @param ratio If negative or zero, default value will be referred
     */
	public void crop(int ratio) {
		int[] coords = new int[4];

		if (ratio <= 0) { ratio = 100; }//Use default ratio

		// The margin is half of the dropped share. Width 1000 at ratio 80 gives start
		// (1000*20/100)>>1 = 100 and end 100 + 800 = 900; ratio 100 keeps the whole image.
		coords[0] = (mInputImageWidth * (100 - ratio) / 100) >> 1;
		coords[1] = (mInputImageHeight * (100 - ratio) / 100) >> 1;
		coords[2] = coords[0] + ((mInputImageWidth * ratio) / 100);
		coords[3] = coords[1] + ((mInputImageHeight * ratio) / 100);
		Parameters prm = new Parameters();
		prm.mIntParam = coords;
		mProcList.put(EnumKindProc.SPEC_RATIO_CROP, prm);
	}

	/**
	 * Requires frame to be mutable, the same size as frameMask, and both to be ARGB_8888. On any
	 * failure, including running out of memory for the pixel arrays, it logs and returns with
	 * frame unchanged. The render queue is not touched.
	 */
	public void createFrame(Bitmap frame, Bitmap frameMask) {
		if (frame.isMutable() == false) {
			/* If no mutable, return code is not available */
			Log.e(LOG_TAG, "createFrame(): \"frame\" must be mutable");
			return;
		}
		if (frame.getWidth() != frameMask.getWidth() ||
				frame.getHeight() != frameMask.getHeight()) {
			/* Size MUST be same */
			Log.e(LOG_TAG, "createFrame(): \"frame\" and \"frameMask\" must " +
					"have equivalent size");
			return;
		}
		if (frame.getConfig() != Bitmap.Config.ARGB_8888 ||
				frameMask.getConfig() != Bitmap.Config.ARGB_8888) {
			Log.e(LOG_TAG, "createFrame(): both \"frame\" and " +
					"\"frameMask\" must be ARGB_8888");
			return;
		}
		int[] frame_buffer;
		int[] mask_buffer;
		try {
			frame_buffer = new int[frame.getWidth() * frame.getHeight()];
			mask_buffer = new int[frameMask.getWidth() * frameMask.getHeight()];
		} catch (OutOfMemoryError e) {
			Log.e(LOG_TAG, e.toString());
			e.printStackTrace();
			return;
		}
		frame.getPixels(frame_buffer, 0, frame.getWidth(), 0, 0,
				frame.getWidth(), frame.getHeight());
		frameMask.getPixels(mask_buffer, 0, frameMask.getWidth(), 0, 0,
				frameMask.getWidth(), frameMask.getHeight());

		/* We do not use FrameOverlaying class */
		FrameOverlayingJNI mFrameOverlayEngine = new FrameOverlayingJNI();
		mFrameOverlayEngine.createFrame(frame_buffer, mask_buffer);
		/* Launch GC */
		Runtime.getRuntime().gc();
		// Whatever the native createFrame left in frame_buffer is written back into frame's own
		// pixels.
		frame.setPixels(frame_buffer, 0, frame.getWidth(), 0, 0,
				frame.getWidth(), frame.getHeight());
	}

	/**
	 * Clamps src into minv..maxv, testing the lower bound first.
	 */
	private int chop(int src, int minv, int maxv) {
		if (src < minv) {
			return minv;
		}
		if (maxv<src) {
			return maxv;
		}
		return src;
	}

	/**
	 * Returns cos(a0 - |angle|) / cos(a0), where a0 is the atan of the long side over the short
	 * side of the current input. For a 4x3 image a0 is about 0.927 rad: angle 0 gives 1, and 10
	 * degrees gives about 0.730 / 0.600, roughly 1.22. The sign of the angle does not affect the
	 * result.
	 */
	private float getStraightenExpandRatio(float angle) {
		float rad = (float) (angle * Math.PI / 180.0);
		float w = mInputImageWidth;
		float h = mInputImageHeight;
		double angle0 = Math.atan((w>h) ? w/h : h/w);
		return (float)(Math.cos(angle0-Math.abs(rad))/Math.cos(angle0));
	}

	/**
	 * Steps read the input buffer and write the output buffer; render hands each step's output
	 * to the next step as its input.
	 */
	private int renderPart(EnumKindProc key, Parameters prm) {
		int ret = 0;
		switch(key) {
			case AUTO_ENHANCE:
			case SATURATION:
			case EXPOSURE:
			case LEVELS:
			case WHITE_BALANCE:
			case BRIGHTNESS:
			case CONTRAST:
			case GRAIN:
			case SHARPNESS:
			case VIGNETTE:
			case BLUR:
			case LEVELS_AUTO:
				// A new engine is built for each step, and its reference is dropped after run.
				mImageAdjuster = new ImageAdjuster(key, prm.mIntParam,
						mInputByteBuffer, mInputImageWidth,
						mInputImageHeight, mOutputByteBuffer);
				ret = mImageAdjuster.run();
				mImageAdjuster = null;
				break;
			case FRAME:
				mFrameOverlay = new FrameOverlaying(key, prm.mBmpParam,
						mInputByteBuffer, mInputImageWidth,
						mInputImageHeight, mOutputByteBuffer);
				ret = mFrameOverlay.run();
				mFrameOverlay = null;
				break;
			case ROTATE:
				mTransform = new Transform();
				MorphoImageSize size = mTransform.rotate(mInputByteBuffer,
						mInputImageWidth, mInputImageHeight,
						prm.mIntParam[0],
						mOutputByteBuffer);
				// A non-positive size returns at once, so the output bitmap is not updated and
				// render stops the queue.
				if (size.mWidth > 0 && size.mHeight > 0) {
					mOutputImageWidth = size.mWidth;
					mOutputImageHeight = size.mHeight;
					ret = 0;
				} else {
					return -2147483647;
				}
				mTransform = null;
				break;
			case STRAIGHTEN:
				mTransform = new Transform();
				ret = mTransform.straighten(mInputByteBuffer,
						mInputImageWidth, mInputImageHeight,
						prm.mIntParam[0],	/* Straighten */
						prm.mFloatParam[0],	/* Expand ratio */
						mOutputByteBuffer);
				mTransform = null;
				break;
			case FLIP:
				mTransform = new Transform();
				ret = mTransform.flip(mInputByteBuffer,
						mInputImageWidth, mInputImageHeight,
						prm.mIntParam[0], prm.mIntParam[1],
						mOutputByteBuffer);
				mTransform = null;
				break;
			case MANUAL_CROP:
			case SPEC_RATIO_CROP:
				mTransform = new Transform();
				MorphoImageSize size2 = mTransform.crop(mInputByteBuffer,
						mInputImageWidth, mInputImageHeight,
						prm.mIntParam[0], prm.mIntParam[1],
						prm.mIntParam[2], prm.mIntParam[3],
						mOutputByteBuffer);
				// The same rule as rotate applies; the cropped size becomes the output size for
				// later steps and for the bitmap check below.
				if (size2.mWidth > 0 && size2.mHeight > 0) {
					mOutputImageWidth = size2.mWidth;
					mOutputImageHeight = size2.mHeight;
					ret = 0;
				}else {
					return -2147483647;
				}
				mTransform = null;
				break;
		}
		// For bitmap output, the step's result size must equal the bitmap's, or the step fails.
		// For example, a crop to 800x600 with a 1000x750 output bitmap fails here. Adjustment
		// steps leave the output size as set by the output setter.
		if (ret == 0) {
			if (mOutputContentType == CONTENT_TYPE_BITMAP) {
				if (mOutputBitmap.getWidth() == mOutputImageWidth &&
						mOutputBitmap.getHeight() == mOutputImageHeight) {
					mOutputByteBuffer.rewind();
					mOutputBitmap.copyPixelsFromBuffer(mOutputByteBuffer);
					mOutputByteBuffer.rewind();
				} else {
					ret = -2147483647;
				}
			}
		}
		return ret;
	}

	/**
	 * Only the fields a kind needs are set: ints for most kinds, ints plus a float ratio for
	 * STRAIGHTEN, and a bitmap for FRAME. The others stay null.
	 */
	private class Parameters {
		int[] mIntParam;
		float[] mFloatParam;
		Bitmap mBmpParam;

		public Parameters() {
			mIntParam = null;
			mFloatParam = null;
			mBmpParam = null;
		}
	}
}
