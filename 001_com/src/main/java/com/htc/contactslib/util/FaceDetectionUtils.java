/*
 * Crops a bitmap to a square of the requested size and centers the crop on a detected face when
 * one is found. It first obtains an RGB_565 bitmap of even width, either the source itself or a
 * new copy made by getFaceDetectionBitmap, and then asks getFaceDetectorMidPoint for the face
 * center. With no usable face it falls back to a plain center crop; otherwise it slides a square
 * window along the long side toward the face and scales it into place. Every failure ends in a
 * null result rather than an exception.
 */
package com.htc.contactslib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

public class FaceDetectionUtils {
    private static final String TAG = "FaceDetectionUtils";
	private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
	/**
	 * Passed to FaceDetector as the maximum face count, so at most one face is ever considered.
	 */
	public static final int MAX_DETECT_FACES_ONE = 1;
	
    private FaceDetectionUtils() {
        // Utility class
    }

    /**
     * Get squared bitmap by android.media.FaceDetector
     */
    public static Bitmap getSquareBitmapByFaceDetection(Bitmap srcBmp, int size) {
    	// Returns null for a null source, a non-positive size or an empty bitmap; retBmp is set
    	// only when a crop succeeds.
    	Bitmap retBmp = null;
        if (null == srcBmp || 0 >= size) {
            return retBmp;
        }
        
        int srcW = srcBmp.getWidth();
        int srcH = srcBmp.getHeight();
        
        if (0 >= srcW || 0 >= srcH) {
        	return retBmp;
        }
        
        if (DEBUG) {
        	Log.d(TAG, "getSquareBitmapByFaceDetection srcW: " + srcW + ", srcH:" + srcH + ", targetSize: " + size);
        }
        
        // A square source needs no face search, because any square crop of it is the whole image.
        if (srcW == srcH) {
        	retBmp = PhotoUtils.getScaledCenterCropBitmap(srcBmp, size, size, true);
        	return retBmp;
        }
        
        try {
        	Bitmap resultBitmap = null;
        	Bitmap faceDetectBitmap = null;
        	boolean isFaceDetectBitmapCreated = false;
        	
        	// Reuses the source when it already meets FaceDetector's needs: RGB_565 format and an
        	// even width, which is tested by the low bit.
        	if (Bitmap.Config.RGB_565 == srcBmp.getConfig() && (0 == (srcW & 0x1))) {
        		if (DEBUG) {
        			Log.d(TAG, "getSquareBitmapByFaceDetection p2");
        		}
            	faceDetectBitmap = srcBmp;
            } else {
            	if (DEBUG) {
            		Log.d(TAG, "getSquareBitmapByFaceDetection p1");
            	}
            	faceDetectBitmap = getFaceDetectionBitmap(srcBmp);
            	// Only a new bitmap made here is tracked for recycling, so the caller's source is
            	// never recycled by this method.
            	if (faceDetectBitmap != srcBmp) {
            		isFaceDetectBitmapCreated = true;
            	}
            }
        	
        	if (DEBUG) {
        		Log.d(TAG, "getSquareBitmapByFaceDetection needRecycle: " + isFaceDetectBitmapCreated);
        	}
        	
        	if (null == faceDetectBitmap) {
        		return retBmp;
        	}
        	
        	// Dimensions are read again because trimming an odd width removes one column; for
        	// example, 301 by 400 becomes 300 by 400.
        	srcW = faceDetectBitmap.getWidth();
            srcH = faceDetectBitmap.getHeight();
            
            if (DEBUG) {
            	Log.d(TAG, "getSquareBitmapByFaceDetection srcW: " + srcW + ", srcH:" + srcH);
            }
            
            if (0 >= srcW || 0 >= srcH) {
            	return retBmp;
            }
            
            PointF mp = getFaceDetectorMidPoint(faceDetectBitmap);
            // A null point, or a coordinate at or below zero, means there is no confident face, so
            // the method falls back to a center crop.
            if (null == mp || 0.0f >= mp.x || 0.0f >= mp.y) {
            	resultBitmap = PhotoUtils.getScaledCenterCropBitmap(faceDetectBitmap, size, size, true);
            	if (isFaceDetectBitmapCreated) {
            		faceDetectBitmap.recycle();
            	}
            	return resultBitmap;
            }
            
            if (DEBUG) {
            	Log.d(TAG, "getSquareBitmapByFaceDetection face detected!");
            }
            
            if (DEBUG) {
                Log.d(TAG, "getSquareBitmapByFaceDetection mp.x: " + mp.x + ", mp.y: " + mp.y);
            }
            
            // Portrait case: the square window is srcW tall and slides vertically between 0 and
            // 2*gapY. For example, take a 100 by 200 bitmap with the face at y=80: centerY is 100
            // and gapY is 50. The distance of 20 is inside the gap, so offsetY = 50 - 20 = 30, and
            // rows 30 to 130 center on 80. A face at y=20 clamps to 0, and a face at y=190 clamps
            // to 100.
            if (srcW < srcH) {
            	float centerY = (srcH * 0.5f);
            	float gapY = (srcH - srcW) * 0.5f;
            	int offsetY = 0;
            	if (Math.abs(centerY-mp.y) < gapY) {
            		offsetY = (int)(gapY - (centerY-mp.y));
            	} else {
            		if (centerY > mp.y) {
            			offsetY = 0;
            		} else {
            			offsetY = (int)(gapY + gapY);
            		}
            	}
            	if (DEBUG) {
            		Log.d(TAG, "getSquareBitmapByFaceDetection centerY: " + centerY);
            	}
            	if (DEBUG) {
            		Log.d(TAG, "getSquareBitmapByFaceDetection gapY: " + gapY);
            	}
            	if (DEBUG) {
            		Log.d(TAG, "getSquareBitmapByFaceDetection offsetY: " + offsetY);
            	}
            	
            	// The output is always RGB_565 with no alpha, and FILTER_BITMAP_FLAG smooths the
            	// scaling from the srcW square to size.
            	resultBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            	Canvas canvasDst = new Canvas(resultBitmap);
            	Paint paintDefault = new Paint(Paint.FILTER_BITMAP_FLAG);
            	canvasDst.drawBitmap(faceDetectBitmap, new Rect(0, offsetY, srcW, offsetY+srcW), new Rect(0, 0, size, size), paintDefault);
            } else {
            	// The landscape case mirrors the portrait one along x. When the trimmed bitmap is
            	// square, gapX is 0 and the offset stays 0.
            	float centerX = (srcW * 0.5f);
            	float gapX = (srcW - srcH) * 0.5f;
            	int offsetX = 0;
            	if (Math.abs(centerX-mp.x) < gapX) {
            		offsetX = (int)(gapX - (centerX-mp.x));
            	} else {
            		if (centerX > mp.x) {
            			offsetX = 0;
            		} else {
            			offsetX = (int)(gapX + gapX);
            		}
            	}
            	if (DEBUG) {
            		Log.d(TAG, "getSquareBitmapByFaceDetection centerX: " + centerX);
            	}
            	if (DEBUG) {
            		Log.d(TAG, "getSquareBitmapByFaceDetection gapX: " + gapX);
            	}
            	if (DEBUG) {
            		Log.d(TAG, "getSquareBitmapByFaceDetection offsetX: " + offsetX);
            	}
            	
            	resultBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            	Canvas canvasDst = new Canvas(resultBitmap);
            	Paint paintDefault = new Paint(Paint.FILTER_BITMAP_FLAG);
            	canvasDst.drawBitmap(faceDetectBitmap, new Rect(offsetX, 0, offsetX+srcH, srcH), new Rect(0, 0, size, size), paintDefault);
            }
            
            if (isFaceDetectBitmapCreated) {
            	faceDetectBitmap.recycle();
            }
            
            // Set only after drawing completes, so an exception partway through still returns
            // null.
            retBmp = resultBitmap;
        } catch (Exception e) {
            Log.w(TAG, "getSquareBitmapByFaceDetection", e);
        }
        return retBmp;
    }
    
    /**
     * get bitmap for face detection and make the bitmap even for android.media.FaceDetector
     * after doing this sub process, FaceDetector memory leak will not happen
     */
    private static Bitmap getFaceDetectionBitmap(Bitmap srcBmp) {
    	Bitmap bitmap = null;
    	
    	if (null == srcBmp) {
    		return bitmap;
    	}
    	
    	try {
    		int srcW = srcBmp.getWidth();
            // For an odd width, the code copies all but the last column into a new RGB_565 bitmap;
            // a width that would fall below 2, such as 1, leaves the result null.
            if (0 != (srcW & 0x1)) {
            	// android.media.FaceDetector memory leak fix
            	// if the width is not even => memory leak (framework bug)
            	// odd width : one extra byte per line will not be used in searchFaceColor().
            	srcW -= 1;
            	if (2 <= srcW) {
            		int srcH = srcBmp.getHeight();
            		bitmap = Bitmap.createBitmap(srcW, srcH, Bitmap.Config.RGB_565);
            		Canvas canvasDst = new Canvas(bitmap);
                	Paint paintDefault = new Paint(Paint.FILTER_BITMAP_FLAG);
                	canvasDst.drawBitmap(srcBmp, new Rect(0, 0, srcW, srcH), new Rect(0, 0, srcW, srcH), paintDefault);
            	}
            } else {
            	// An even-width bitmap already in RGB_565 is returned as is, which the caller
            	// detects by identity and does not recycle.
            	if (Bitmap.Config.RGB_565 == srcBmp.getConfig()) {
            		return srcBmp;
            	}
            	
            	// Other formats get an immutable RGB_565 copy, the only format FaceDetector
            	// accepts.
            	bitmap = srcBmp.copy(Bitmap.Config.RGB_565, false);
            }
    	} catch (Exception e) {
    		Log.w(TAG, "getFaceDetectionBitmap", e);
    		bitmap = null;
    	}
    	
    	return bitmap;
    }
    
    /**
     * Get the midpoint of a face by face detection
     * 
     * @param bm565
     * @return mp.x And mp.y is great then zero if midpoint detect
     */
    public static PointF getFaceDetectorMidPoint(Bitmap bm565) {
    	if (DEBUG) {
    		Log.d(TAG, "getFaceDetectorMidPoint");
    	}
    	
    	// Returns null for a null or non-RGB_565 bitmap, but a PointF at (0,0) for every other
    	// miss, so callers must test for both.
    	if (null == bm565 || Bitmap.Config.RGB_565 != bm565.getConfig()) {
    		return null;
    	}

		PointF mp = new PointF(0.0f, 0.0f);

		if (null == bm565) {
			return mp;
		}
		
		if (DEBUG) {
    		Log.d(TAG, "getFaceDetectorMidPoint bm565 W: " + bm565.getWidth());
    	}
		if (DEBUG) {
    		Log.d(TAG, "getFaceDetectorMidPoint bm565 H: " + bm565.getHeight());
    	}

		// An odd width yields (0,0) without running detection.
		if (bm565.getWidth() % 2 == 1) {
			Log.d(TAG, "getFaceDetectorMidPoint: width is not even, ignore it to prevent memory leak of FaceDetector");
			return mp;
		}

		long t3 = System.currentTimeMillis();

		FaceDetector mFaceDetector = new FaceDetector(bm565.getWidth(), bm565.getHeight(), MAX_DETECT_FACES_ONE);
		FaceDetector.Face faces[] = new FaceDetector.Face[MAX_DETECT_FACES_ONE];
		int numFound = mFaceDetector.findFaces(bm565, faces);

		long t4 = System.currentTimeMillis();

		if (DEBUG) {
    		Log.d(TAG, "getFaceDetectorMidPoint face detect time: " + ((int)(t4 - t3)));
    	}

		if (DEBUG) {
    		Log.d(TAG, "getFaceDetectorMidPoint numFound: " + numFound);
    	}
		
		if (0 < numFound) {
			float confidence = faces[0].confidence();
			
			if (DEBUG) {
	    		Log.d(TAG, "getFaceDetectorMidPoint confidence: " + confidence);
	    	}
			
			// The midpoint is taken only at or above the platform confidence threshold; a weaker
			// face leaves mp at (0,0), which the caller reads as no face.
			if (FaceDetector.Face.CONFIDENCE_THRESHOLD <= confidence) {
				FaceDetector.Face ff = faces[0];
				ff.getMidPoint(mp);
			}
		}
		
		if (DEBUG) {
    		Log.d(TAG, "getFaceDetectorMidPoint mp.x: " + mp.x);
    	}
		if (DEBUG) {
    		Log.d(TAG, "getFaceDetectorMidPoint mp.y: " + mp.y);
    	}
    	
    	return mp;
    }
}
