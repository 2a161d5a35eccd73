/*
 * Wraps a native face detection and face retouching library and keeps one image session per
 * instance. A detection call takes an image, either as a byte array that is copied or as
 * caller-owned ByteBuffers kept by reference, and stores the size, the native result handle and
 * the face count. Each effect call first checks that session, then copies the original into the
 * effect image and runs one native effect there for a chosen face index, returning a status code.
 * ApplyEffet commits the effect image into the original and CancelEffet drops it. ClosePhotoEffect
 * releases the native result. All methods share these mutable fields without synchronization, so
 * calls on one instance must come in sequence.
 */
package com.htc.PhotoEffect;

import android.util.Log;

import java.nio.ByteBuffer;

public class PhotoEffectNative {
	private static final String TAG = "PhotoEffectNative";
	/**
	 * Logged at the start of every detection call; nothing else reads it.
	 */
	private static final String VERSION = "20121212";
	/**
	 * The caller's original ByteBuffer, stored by reference and never copied, so
	 * ApplyEffetByteBuffer writes committed effects straight into the caller's buffer.
	 */
	private ByteBuffer mOriImageBuffer = null;
	/**
	 * Caller-supplied ByteBuffer that ByteBuffer effects draw into. Once it is set to null by a
	 * native failure or CancelEffetByteBuffer, every later ByteBuffer effect returns 5 until a
	 * ByteBuffer detection stores a buffer again, because the copy step requires it to be
	 * non-null.
	 */
	private ByteBuffer mEffectImageBuffer = null;
	/**
	 * Private copy taken at array detection. GetOriImage hands out this same array, and ApplyEffet
	 * replaces it with a newly allocated copy of the effect array rather than writing into it.
	 */
	private byte[] mOriImageArray = null;
	/**
	 * Working copy rebuilt from the original before every array effect, so one effect never builds
	 * on another unless ApplyEffet has committed the first one.
	 */
	private byte[] mEffectImageArray = null;
	/**
	 * Native detection result; 0 means there is none, which the GetDetectionResult methods turn
	 * into null and the effect preconditions into code 4.
	 */
	private long mFaceDetectionResultHandle = 0;
	/**
	 * Number of faces from the last successful detection; valid face indexes run from 0 to
	 * mResultCount - 1, so a count of 0 rejects every index.
	 */
	private int mResultCount = 0;
	/**
	 * Image width and height, passed unchanged to every native call together with the image.
	 */
	private int mWidth = 0;
	private int mHeight = 0;

	static{
    	// Runs once at class initialization, before any native method can be reached; if the
    	// library is missing, System.loadLibrary throws UnsatisfiedLinkError and the class fails
    	// to initialize.
    	android.util.Log.d(TAG,"loadLibrary fe");       	
        System.loadLibrary("jni_fe");
    }
	
    /**
     * Detects faces in a ByteBuffer image and returns the face count, or -1 when either buffer is
     * null or the native call fails. Only bufOrg's contents reach native detection; bufEffect is
     * just stored as the target for later effects. The array fields are left as they were, so
     * array-based methods keep any state from an earlier array detection.
     */
    public int PhotoEffectDetectionforPhotoEffect(ByteBuffer bufOrg,ByteBuffer bufEffect, int width, int height, int accurcy, int imgType) {
    	 int nResult = 0;
         // Count and handle are cleared first, so a null-input or failed call leaves no usable
         // handle: effects then return 4 and the result getters return null.
         mResultCount = 0;
    	 mFaceDetectionResultHandle = 0;
    	 Log.d(TAG, "VERSION:" + VERSION);   
    	 if (bufOrg == null || bufEffect == null) {
    		 nResult = -1;
    	 }
    	 else{
    		 mOriImageBuffer = bufOrg;
    		 mEffectImageBuffer = bufEffect;
    		 mWidth = width;
    		 mHeight = height;
    		Log.d(TAG, "photodetectionbyByteBuffer size:" + bufOrg.capacity());                 
    		 // Exactly -1 is treated as failure; any other value is kept as the handle and asked
    		 // for its face count.
    		 long lDTResult = photodetectionbyByteBuffer(bufOrg, width, height, accurcy, imgType);
    		 Log.d(TAG, "lDTResult:" + lDTResult);
    		 if (lDTResult != -1) {
    			 Log.d(TAG, "get and keep detection result if successful");
    			 mFaceDetectionResultHandle = lDTResult;
    			 mResultCount = getDetectionResultCount(lDTResult);
    			 nResult = mResultCount;
    		 }
    		 else{
    			 nResult = -1;
    		 }
    	 }	
    	return nResult;	
    }
	
    /**
     * Same flow as the five-argument ByteBuffer detection, but it also hands native the face-size
     * bounds and angle, and it does not log the buffer capacity.
     */
    public int PhotoEffectDetectionforPhotoEffect(ByteBuffer bufOrg,ByteBuffer bufEffect, int width, int height,int minFace,int maxFace , int accurcy, int nAngle, int imgType) {
        int nResult = 0;
        mResultCount = 0;
   	 mFaceDetectionResultHandle = 0;
   	 Log.d(TAG, "VERSION:" + VERSION);   
   	 if (bufOrg == null || bufEffect == null)
   	 {
   		 nResult = -1;
   	 }
   	 else
   	 {
   		 mOriImageBuffer = bufOrg;
		 mEffectImageBuffer = bufEffect;
		 mWidth = width;
		 mHeight = height;
		 // Any return other than -1 becomes the stored handle, the same as in the ByteBuffer
		 // detection above.
		 long lDTResult = photodetectionofAnglebyByteBuffer(bufOrg, width, height, minFace, maxFace, accurcy, nAngle, imgType);
		 if (lDTResult != -1) {
			 Log.d(TAG, "get and keep detection result if successful");
			 mFaceDetectionResultHandle = lDTResult;
			 mResultCount = getDetectionResultCount(lDTResult);
			 nResult = mResultCount;
		 }
		 else
		 {
			 nResult = -1;
		 }
   	 }	
   	return nResult;	
   }
    
    /**
     * Array detection: buf is copied into mOriImageArray, so neither effects nor ApplyEffet ever
     * modify the caller's array. Returns the face count, or -1 for a null buf or a native failure.
     * The ByteBuffer fields are not touched.
     */
    public int PhotoEffectDetection(byte[] buf, int width, int height, int accurcy, int imgType) {
    	 int nResult = 0;
    	 mResultCount = 0;
    	 mFaceDetectionResultHandle = 0;
    	 Log.d(TAG, "VERSION:" + VERSION);
    	 if (buf == null ) {
    		 nResult = -1;
    	 }
    	 else{
    		 mWidth = width;
    		 mHeight = height;
    		 // The native detector is given the private copy, not buf, so the handle refers to the
    		 // same bytes the effects later start from.
    		 mOriImageArray = new byte[buf.length];
    		 System.arraycopy(buf, 0, mOriImageArray, 0, buf.length);
    		 Log.d(TAG, String.format("PhotoEffectDetection: width = %d, height = %d, accurcy = %d, imgType = %d", width, height, accurcy, imgType)); 
    		 long lDTResult = photodetection(mOriImageArray, width, height, accurcy, imgType);
    		 if (lDTResult != -1) {
    			 Log.d(TAG, "get and keep detection result if successful");
    			 mFaceDetectionResultHandle = lDTResult;
    			 mResultCount = getDetectionResultCount(lDTResult);
    			 nResult = mResultCount;
    		 }
    		 else{
    			 nResult = -1;
    		 }
    	 }	
    	return nResult;	
    }
    
    /**
     * Like the basic array detection, but it also hands native the minimum and maximum face sizes;
     * it returns the count or -1 in the same way.
     */
    public int PhotoEffectDetection(byte[] buf, int width, int height,int minFace,int maxFace , int accurcy, int imgType) {
         int nResult = 0;
         mResultCount = 0;
    	 mFaceDetectionResultHandle = 0;
    	 Log.d(TAG, "VERSION:" + VERSION);
    	 if (buf == null )
    	 {
    		 nResult = -1;
         }
    	 else
    	 {
    		 mWidth = width;
    		 mHeight = height;
			 mOriImageArray = new byte[buf.length];
			 System.arraycopy(buf, 0, mOriImageArray, 0, buf.length);
    		 Log.d(TAG, String.format("PhotoEffectDetection: width = %d, height = %d, minFace = %d, maxFace = %d, accurcy = %d, imgType = %d", width, height, minFace, maxFace, accurcy, imgType)); 
    		 // Width and height are stored before the call, so they reflect this request even if
    		 // detection fails.
    		 long lDTResult = photodetectionofFacesize(mOriImageArray, width, height, minFace, maxFace, accurcy, imgType);
    		 if (lDTResult != -1) {
    			 Log.d(TAG, "get and keep detection result if successful");
    			 mFaceDetectionResultHandle = lDTResult;
    			 mResultCount = getDetectionResultCount(lDTResult);
    			 nResult = mResultCount;
    		 }
    		 else{
    			 nResult = -1;
    		 }
    	 }	
    	return nResult;	
    }
    
    /**
     * Array detection with face-size bounds and an angle; the flow and the -1 or count result
     * match the other array detections.
     */
    public int PhotoEffectDetection(byte[] buf, int width, int height,int minFace,int maxFace , int accurcy, int nAngle, int imgType) {
        int nResult = 0;
        mResultCount = 0;
   	 mFaceDetectionResultHandle = 0;
   	 Log.d(TAG, "VERSION:" + VERSION);
   	 if (buf == null )
   	 {
   		 nResult = -1;
        }
   	 else
   	 {
   		 mWidth = width;
   		 mHeight = height;
			 mOriImageArray = new byte[buf.length];
			 System.arraycopy(buf, 0, mOriImageArray, 0, buf.length);
   		 Log.d(TAG, String.format("PhotoEffectDetection: width = %d, height = %d, minFace = %d, maxFace = %d, nAngle = %d, accurcy = %d, imgType = %d", width, height, minFace, maxFace, nAngle, accurcy, imgType)); 
   		 long lDTResult = photodetectionofAngle(mOriImageArray, width, height, minFace, maxFace, accurcy, nAngle, imgType);
   		 if (lDTResult != -1) {
   			 Log.d(TAG, "get and keep detection result if successful");
   			 mFaceDetectionResultHandle = lDTResult;
   			 mResultCount = getDetectionResultCount(lDTResult);
   			 nResult = mResultCount;
   		 }
   		 else{
   			 nResult = -1;
   		 }
   	 }	
   	return nResult;	
   }
    
    /**
     * Returns the stored count with no native call; it is 0 before any detection and after a
     * failed one, the same as a detection that found no faces.
     */
    public int GetDetectionResultCount() {
    	return mResultCount;
    }
    
    /**
     * Asks native for face information on every call instead of caching it; null when no handle is
     * held.
     */
    public FaceInfo[] GetDetectionResult() {
    	Log.d(TAG, "GetDetectionResult");  
    	return mFaceDetectionResultHandle == 0 ? null : getDetectionResult(mFaceDetectionResultHandle);
    }

    /**
     * Passes the array copy and the stored size with the handle. After only ByteBuffer detections,
     * that array is whatever an earlier array detection left, or null.
     */
    public FaceInfo[] GetDetectionResultWithCourt() {
    	Log.d(TAG, "GetDetectionResult");  
    	return mFaceDetectionResultHandle == 0 ? null : getDetectionResultWithCourt(mOriImageArray, mWidth, mHeight,mFaceDetectionResultHandle);
    }
    
    /**
     * ByteBuffer counterpart that passes the caller's original buffer with the handle.
     */
    public FaceInfo[] GetDetectionResultWithCourtbyByteBuffer() {
    	Log.d(TAG, "GetDetectionResult");  
    	return mFaceDetectionResultHandle == 0 ? null : getDetectionResultWithCourtbyByteBuffer(mOriImageBuffer, mWidth, mHeight,mFaceDetectionResultHandle);
    }
    
    
    /** The original image's size for the effect logs, 0 before any array detection. */
    private int oriImageArraySize() {
    	return mOriImageArray == null ? 0 : mOriImageArray.length;
    }

    /** The original buffer's capacity for the effect logs, 0 before any ByteBuffer detection. */
    private int oriImageBufferSize() {
    	return mOriImageBuffer == null ? 0 : mOriImageBuffer.capacity();
    }

    /**
     * Reshapes the eyes of one detected face on the effect array and returns 1 on success, 2 to 5
     * from predoEffectparameter, or a mapped native error. For example, a native status of -3
     * comes back as 13. The original stays unchanged until ApplyEffet.
     */
    public int EyeResharp(int nFaceIndex, int nHorRatio, int nVerRatio) {
    	Log.d(TAG, "EyeResharp");  
    	// Must run before the native call, because it also refreshes mEffectImageArray from the
    	// original; the native effect writes into that array.
    	int nPreStatus = predoEffectparameter(nFaceIndex);
    	// The size is logged before the precondition check. With no array detection done, it is
    	// logged as 0.
    	Log.d(TAG, "EyeResharp imageBuffer size:" + oriImageArraySize() + " W:" + mWidth + " H:" + mHeight + " Index:" + nFaceIndex);
    	if (nPreStatus != 1) {
    		Log.d(TAG, "predoEffectparameter failed!! reason:" + nPreStatus);
    	}
    	else {
			 Log.d(TAG, "eyeReshape");
			 int nStatus = eyeReshape(mFaceDetectionResultHandle,mEffectImageArray,mWidth,mHeight,nFaceIndex,nHorRatio, nVerRatio);
			 if (nStatus != 0){
				 Log.d(TAG, "eyeReshape " + nStatus);
				 // The effect array is dropped on failure, so a following ApplyEffet returns false
				 // instead of committing it.
				 mEffectImageArray = null;
				 nPreStatus = this.mapErrorCodeFromNative(nStatus);
			 }
			 else
			 {
				 nPreStatus = 1;
			 }
    	}
     	return nPreStatus;
    } 
    
    /**
     * ByteBuffer eye reshaping; the native effect writes into the caller's effect buffer once the
     * original bytes have been copied into it.
     */
    public int EyeResharpbyByteBuffer(int nFaceIndex, int nHorRatio, int nVerRatio) {
    	Log.d(TAG, "EyeResharp");  
    	int nPreStatus = predoEffectparameterbyByteBuffer(nFaceIndex);
    	// The capacity is logged before the check, as 0 when no ByteBuffer detection has run.
    	Log.d(TAG, "EyeResharp imageBuffer size:" + oriImageBufferSize() + " W:" + mWidth + " H:" + mHeight + " Index:" + nFaceIndex);
    	if (nPreStatus == 1) {
    		int nStatus = eyeReshapebyByteBuffer(mFaceDetectionResultHandle,mEffectImageBuffer,mWidth,mHeight,nFaceIndex,nHorRatio, nVerRatio);
			 if (nStatus != 0){
				 Log.d(TAG, "eyeReshape " + nStatus);
				 // Only the reference is dropped; the buffer's bytes stay as the native call left
				 // them, and the caller still holds that buffer.
				 mEffectImageBuffer = null;
				 nPreStatus = this.mapErrorCodeFromNative(nStatus);
			 }
			 else
			 {
				 nPreStatus = 1;
			 }
    	}
     	return nPreStatus;
    }
    
    /**
     * Whitens teeth on the effect array for one face; nRatio reaches native unchecked, and the
     * status codes match EyeResharp.
     */
    public int TeethWhitening(int nFaceIndex, int nRatio) {
    	Log.d(TAG, "TeethWhitening imageBuffer size:" + oriImageArraySize() + " W:" + mWidth + " H:" + mHeight + " Index:" + nFaceIndex);
      	int nPreStatus = predoEffectparameter(nFaceIndex); 
    	if (nPreStatus == 1) {
			 // The handle is passed even though native uses the face index, so the index was
			 // already checked against mResultCount.
			 int nStatus = teethWhitening(mFaceDetectionResultHandle,mEffectImageArray,mWidth,mHeight,nFaceIndex,nRatio);
			 if (nStatus != 0){
				 Log.d(TAG, "teethWhitening " + nStatus);
				 mEffectImageArray = null;
				 nPreStatus = this.mapErrorCodeFromNative(nStatus);
			 }
			 else
			 {
				 nPreStatus = 1;
			 }
    	}
     	return nPreStatus;
    }
    
    /**
     * ByteBuffer teeth whitening with the same precondition and status mapping.
     */
    public int TeethWhiteningbyByteBuffer(int nFaceIndex, int nRatio) {
    	Log.d(TAG, "TeethWhitening imageBuffer size:" + oriImageBufferSize() + " W:" + mWidth + " H:" + mHeight + " Index:" + nFaceIndex);
      	int nPreStatus = predoEffectparameterbyByteBuffer(nFaceIndex); 
    	if (nPreStatus == 1) {
			 int nStatus = teethWhiteningbyByteBuffer(mFaceDetectionResultHandle,mEffectImageBuffer,mWidth,mHeight,nFaceIndex,nRatio);
			 if (nStatus != 0){
				 Log.d(TAG, "teethWhitening " + nStatus);
				 mEffectImageBuffer = null;
				 nPreStatus = this.mapErrorCodeFromNative(nStatus);
			 }
			 else
			 {
				 nPreStatus = 1;
			 }
    	}
     	return nPreStatus;
    }
    
    /**
     * Reshapes the face outline on the effect array; the result codes follow the same 1, 2 to 5
     * and 11 to 18 scheme.
     */
    public int FaceResharp(int nFaceIndex, int nRatio) {
    	Log.d(TAG, "FaceResharp imageBuffer size:" + oriImageArraySize() + " W:" + mWidth + " H:" + mHeight + " Index:" + nFaceIndex);
     	int nPreStatus = predoEffectparameter(nFaceIndex);  
    	if (nPreStatus == 1) {
			 int nStatus = faceReshape(mFaceDetectionResultHandle,mEffectImageArray,mWidth,mHeight,nFaceIndex,nRatio);
			 if (nStatus != 0){
				 Log.d(TAG, "faceReshape " + nStatus);
				 mEffectImageArray = null;
				 nPreStatus = this.mapErrorCodeFromNative(nStatus);
			 }
			 else
			 {
				 nPreStatus = 1;
			 }
    	}
     	return nPreStatus;
    }
    
    /**
     * ByteBuffer face reshaping into the caller's effect buffer.
     */
    public int FaceResharpbyByteBuffer(int nFaceIndex, int nRatio) {
    	Log.d(TAG, "FaceResharp imageBuffer size:" + oriImageBufferSize() + " W:" + mWidth + " H:" + mHeight + " Index:" + nFaceIndex);
     	int nPreStatus = predoEffectparameterbyByteBuffer(nFaceIndex);  
    	if (nPreStatus == 1) {
			 int nStatus = faceReshapebyByteBuffer(mFaceDetectionResultHandle,mEffectImageBuffer,mWidth,mHeight,nFaceIndex,nRatio);
			 if (nStatus != 0){
				 Log.d(TAG, "faceReshape " + nStatus);
				 mEffectImageBuffer = null;
				 nPreStatus = this.mapErrorCodeFromNative(nStatus);
			 }
			 else
			 {
				 nPreStatus = 1;
			 }
    	}
     	return nPreStatus;
    }
    
    /**
     * Reshapes the mouth on the effect array with the shared precondition and error mapping.
     */
    public int MouthResharp(int nFaceIndex, int nRatio) {
    	Log.d(TAG, "MouthResharp imageBuffer size:" + oriImageArraySize() + " W:" + mWidth + " H:" + mHeight + " Index:" + nFaceIndex);
     	int nPreStatus = predoEffectparameter(nFaceIndex);
    	if (nPreStatus == 1) {
			 int nStatus = mouthReshape(mFaceDetectionResultHandle,mEffectImageArray,mWidth,mHeight,nFaceIndex,nRatio);
			 if (nStatus != 0) {
				 Log.d(TAG, "mouthRshape failed " + nStatus);
				 mEffectImageArray = null;
				 nPreStatus = this.mapErrorCodeFromNative(nStatus);
			 }
			 else
			 {
				 nPreStatus = 1;
			 }
    	}
     	return nPreStatus;
    }
    
    /**
     * ByteBuffer mouth reshaping into the caller's effect buffer.
     */
    public int MouthResharpbyByteBuffer(int nFaceIndex, int nRatio) {
    	Log.d(TAG, "MouthResharp imageBuffer size:" + oriImageBufferSize() + " W:" + mWidth + " H:" + mHeight + " Index:" + nFaceIndex);
     	int nPreStatus = predoEffectparameterbyByteBuffer(nFaceIndex);
    	if (nPreStatus == 1) {
			 int nStatus = mouthReshapebyByteBuffer(mFaceDetectionResultHandle,mEffectImageBuffer,mWidth,mHeight,nFaceIndex,nRatio);
			 if (nStatus != 0) {
				 Log.d(TAG, "mouthRshape failed " + nStatus);
				 mEffectImageBuffer = null;
				 nPreStatus = this.mapErrorCodeFromNative(nStatus);
			 }
			 else
			 {
				 nPreStatus = 1;
			 }
    	}
     	return nPreStatus;
    }
    
    /**
     * Runs red-eye reduction for one face on the effect array; it takes no strength value.
     */
    public int RedEyesReduction(int nFaceIndex) {
    	Log.d(TAG, "EyesReduction imageBuffer size:" + oriImageArraySize() + " W:" + mWidth + " H:" + mHeight + " Index:" + nFaceIndex);
    	int nPreStatus = predoEffectparameter(nFaceIndex); 
    	if (nPreStatus == 1) {
			 int nStatus = redEyesReduction(mFaceDetectionResultHandle,mEffectImageArray,mWidth,mHeight,nFaceIndex);
			 if (nStatus != 0){
				 Log.d(TAG, "redEyesReduction failed");
				 mEffectImageArray = null;
				 nPreStatus = this.mapErrorCodeFromNative(nStatus);
			 }
			 else
			 {
				 nPreStatus = 1;
			 }
    	}
     	return nPreStatus;
    }
    
    /**
     * ByteBuffer red-eye reduction into the caller's effect buffer.
     */
    public int RedEyesReductionbyByteBuffer(int nFaceIndex) {
    	Log.d(TAG, "EyesReduction imageBuffer size:" + oriImageBufferSize() + " W:" + mWidth + " H:" + mHeight + " Index:" + nFaceIndex);
    	int nPreStatus = predoEffectparameterbyByteBuffer(nFaceIndex); 
    	if (nPreStatus == 1) {
			 int nStatus = redEyesReductionbyByteBuffer(mFaceDetectionResultHandle,mEffectImageBuffer,mWidth,mHeight,nFaceIndex);
			 if (nStatus != 0){
				 Log.d(TAG, "redEyesReduction failed");
				 mEffectImageBuffer = null;
				 nPreStatus = this.mapErrorCodeFromNative(nStatus);
			 }
			 else
			 {
				 nPreStatus = 1;
			 }
    	}
     	return nPreStatus;
    }

    /**
     * With nRatio 0, resets the effect array to the original and returns 1, or 5 when no original
     * copy exists. Any non-zero nRatio runs the same reduction as the single-argument overload;
     * the ratio value itself is not forwarded to native.
     */
    public int RedEyesReduction( int nFaceIndex, int nRatio) {
    	Log.d(TAG, "EyesReduction imageBuffer size:" + oriImageArraySize() + " W:" + mWidth + " H:" + mHeight + " Index:" + nFaceIndex);
   	int nPreStatus;
    	// This path skips the handle and index checks, so it succeeds even with no detection
    	// result as long as a non-empty original array is held.
    	if (nRatio == 0) {
		 // a zero ratio only resets the effect image to the original
		 if(copyOriImageBufferToEffectImagaBuffer())
		 {
		 	nPreStatus = 1;
		 }
		 else
		 {
			nPreStatus = 5;
		 }
    	}
       else {
    	   nPreStatus = predoEffectparameter(nFaceIndex); 
        	if (nPreStatus == 1) {
    			 int nStatus = redEyesReduction(mFaceDetectionResultHandle,mEffectImageArray,mWidth,mHeight,nFaceIndex);
    			 if (nStatus != 0){
    				 Log.d(TAG, "redEyesReduction failed");
    				 mEffectImageArray = null;
    				 nPreStatus = this.mapErrorCodeFromNative(nStatus);
    			 }
    			 else
    			 {
    				 nPreStatus = 1;
    			 }
        	}
       }
    	return nPreStatus;
    }
    
    /**
     * ByteBuffer form; with nRatio 0 it copies the original buffer into the effect buffer, and
     * that needs both buffers to be non-null.
     */
    public int RedEyesReductionbyByteBuffer( int nFaceIndex, int nRatio) {
    	Log.d(TAG, "EyesReduction imageBuffer size:" + oriImageBufferSize() + " W:" + mWidth + " H:" + mHeight + " Index:" + nFaceIndex);
   	int nPreStatus;
    	// As in the array form, a zero ratio never consults the handle or the face index.
    	if (nRatio == 0) {
		 if(copyOriImageBufferToEffectImageByteBuffer())
		 {
		 	nPreStatus = 1;
		 }
		 else
		 {
			nPreStatus = 5;
		 }
    	}
       else {
    	   nPreStatus = predoEffectparameterbyByteBuffer(nFaceIndex); 
        	if (nPreStatus == 1) {
    			 int nStatus = redEyesReductionbyByteBuffer(mFaceDetectionResultHandle,mEffectImageBuffer,mWidth,mHeight,nFaceIndex);
    			 if (nStatus != 0){
    				 Log.d(TAG, "redEyesReduction failed");
    				 mEffectImageBuffer = null;
    				 nPreStatus = this.mapErrorCodeFromNative(nStatus);
    			 }
    			 else
    			 {
    				 nPreStatus = 1;
    			 }
        	}
       }
    	return nPreStatus;
    }
    
    /**
     * Runs one beauty effect picked by nEffect at strength nRatio; neither value is range-checked
     * here, so invalid ones come back from native as mapped error codes.
     */
    public int ExecBeautyEffect( int nFaceIndex, int nEffect, int nRatio) {
    	Log.d(TAG, "ExecBeautyEffect imageBuffer size:" + oriImageArraySize() + " W:" + mWidth + " H:" + mHeight + " Index:" + nFaceIndex);
    	int nPreStatus = predoEffectparameter(nFaceIndex); 
    	if (nPreStatus == 1) {
			 int nStatus = execBeautyEffect(mFaceDetectionResultHandle,mEffectImageArray,mWidth,mHeight,nFaceIndex,nEffect,nRatio);
			 if (nStatus != 0){
				 Log.d(TAG, "execBeautyEffect failed:" + nStatus);
				 mEffectImageArray = null;
				 nPreStatus = this.mapErrorCodeFromNative(nStatus);
			 }
			 else
			 {
				 nPreStatus = 1;
			 }
    	}
     	return nPreStatus;
    }

    /**
     * ByteBuffer beauty effect into the caller's effect buffer.
     */
    public int ExecBeautyEffectbyByteBuffer( int nFaceIndex, int nEffect, int nRatio) {
    	Log.d(TAG, "ExecBeautyEffect imageBuffer size:" + oriImageBufferSize() + " W:" + mWidth + " H:" + mHeight + " Index:" + nFaceIndex);
    	int nPreStatus = predoEffectparameterbyByteBuffer(nFaceIndex); 
    	if (nPreStatus == 1) {
			 int nStatus = execBeautyEffectbyByteBuffer(mFaceDetectionResultHandle,mEffectImageBuffer,mWidth,mHeight,nFaceIndex,nEffect,nRatio);
			 if (nStatus != 0){
				 Log.d(TAG, "execBeautyEffect failed:" + nStatus);
				 mEffectImageBuffer = null;
				 nPreStatus = this.mapErrorCodeFromNative(nStatus);
			 }
			 else
			 {
				 nPreStatus = 1;
			 }
    	}
     	return nPreStatus;
    }
    
    /**
     * Recolors the skin of one face; mode and color components go to native unchanged, and no 0 to
     * 255 or other range check happens in Java.
     */
    public int SkinColoring( int nFaceIndex, int nCorrectionMode, int nColorMode, int nRed, int nGreen, int nBlue, int nRatio) {
    	Log.d(TAG, "SkinColoring imageBuffer size:" + oriImageArraySize() + " W:" + mWidth + " H:" + mHeight + " Index:" + nFaceIndex);
    	int nPreStatus = predoEffectparameter(nFaceIndex);
    	if (nPreStatus == 1) {
			 int nStatus = skinColoring(mFaceDetectionResultHandle,mEffectImageArray,mWidth,mHeight,nFaceIndex,nCorrectionMode,nColorMode,nRed,nGreen,nBlue,nRatio);
			 if (nStatus != 0){
				 Log.d(TAG, "SkinColoring failed:" + nStatus);
				 mEffectImageArray = null;
				 nPreStatus = this.mapErrorCodeFromNative(nStatus);
			 }
			 else
			 {
				 nPreStatus = 1;
			 }
    	}
     	return nPreStatus;
    }
    
    /**
     * ByteBuffer skin coloring into the caller's effect buffer.
     */
    public int SkinColoringbyByteBuffer( int nFaceIndex, int nCorrectionMode, int nColorMode, int nRed, int nGreen, int nBlue, int nRatio) {
    	Log.d(TAG, "SkinColoring imageBuffer size:" + oriImageBufferSize() + " W:" + mWidth + " H:" + mHeight + " Index:" + nFaceIndex);
    	int nPreStatus = predoEffectparameterbyByteBuffer(nFaceIndex);
    	if (nPreStatus == 1) {
			 int nStatus = skinColoringbyByteBuffer(mFaceDetectionResultHandle,mEffectImageBuffer,mWidth,mHeight,nFaceIndex,nCorrectionMode,nColorMode,nRed,nGreen,nBlue,nRatio);
			 if (nStatus != 0){
				 Log.d(TAG, "SkinColoring failed:" + nStatus);
				 mEffectImageBuffer = null;
				 nPreStatus = this.mapErrorCodeFromNative(nStatus);
			 }
			 else
			 {
				 nPreStatus = 1;
			 }
    	}
     	return nPreStatus;
    }
    
    /**
     * Smooths the skin of one face with the given correction mode and strength on the effect
     * array.
     */
    public int FaceSmoothing( int nFaceIndex, int nCorrectionMode, int nRatio) {
    	Log.d(TAG, "FaceSmoothing imageBuffer size:" + oriImageArraySize() + " W:" + mWidth + " H:" + mHeight + " Index:" + nFaceIndex);
    	int nPreStatus = predoEffectparameter(nFaceIndex);
    	if (nPreStatus == 1) {
			 int nStatus = faceSmoothing(mFaceDetectionResultHandle,mEffectImageArray,mWidth,mHeight,nFaceIndex,nCorrectionMode,nRatio);
			 if (nStatus != 0){
				 Log.d(TAG, "FaceSmoothing failed:" + nStatus);
				 mEffectImageArray = null;
				 nPreStatus = this.mapErrorCodeFromNative(nStatus);
			 }
			 else
			 {
				 nPreStatus = 1;
			 }
    	}
     	return nPreStatus;
    }
    
    /**
     * ByteBuffer face smoothing; this is the last of the effect pairs, and all of them share one
     * precondition and one error mapping.
     */
    public int FaceSmoothingbyByteBuffer( int nFaceIndex, int nCorrectionMode, int nRatio) {
    	Log.d(TAG, "FaceSmoothing imageBuffer size:" + oriImageBufferSize() + " W:" + mWidth + " H:" + mHeight + " Index:" + nFaceIndex);
    	int nPreStatus = predoEffectparameterbyByteBuffer(nFaceIndex);
    	if (nPreStatus == 1) {
			 int nStatus = faceSmoothingbyByteBuffer(mFaceDetectionResultHandle,mEffectImageBuffer,mWidth,mHeight,nFaceIndex,nCorrectionMode,nRatio);
			 if (nStatus != 0){
				 Log.d(TAG, "FaceSmoothing failed:" + nStatus);
				 mEffectImageBuffer = null;
				 nPreStatus = this.mapErrorCodeFromNative(nStatus);
			 }
			 else
			 {
				 nPreStatus = 1;
			 }
    	}
     	return nPreStatus;
    }
    
    
    // Returns 1 when ready, 2 without an image, 3 for an invalid face index,
    // 4 without detection data and 5 when the effect buffer could not be prepared.
    private int predoEffectparameter(int nFaceIndex) {
    	// Checks run in order: image, then handle, then index, then copy. So with no detection at
    	// all the result is 2, not 4, because the image is still null.
    	int nPredoResult = 2;
    	if (mOriImageArray != null && mOriImageArray.length != 0){
    		if (mFaceDetectionResultHandle == 0){
    			nPredoResult = 4;
    		}
    		else{
    			// Example: with mResultCount 3, indexes 0 to 2 pass, while 3 or -1 give 3.
    			if (nFaceIndex >= mResultCount || nFaceIndex < 0){
    				nPredoResult = 3;
    			}
    			else{
    				// This copy resets the effect image to the original before every effect, which
    				// is why an uncommitted earlier effect is lost.
    				if (! copyOriImageBufferToEffectImagaBuffer()){
    					mEffectImageBuffer = null;
    					nPredoResult = 5;
    				}
    				else{
    					if (mEffectImageArray == null)
    					{
    						Log.d(TAG, "effect image buffer is null");
    						nPredoResult = 5;
    					}
    					else
    					{
    						nPredoResult = 1;
    					}
    				}
    			}	
    		}
    	}
    	return nPredoResult;
    }
    
    /**
     * ByteBuffer precondition with the same 1 to 5 codes; it also needs a non-null effect buffer,
     * since the copy step fails without one and the result is 5.
     */
    private int predoEffectparameterbyByteBuffer(int nFaceIndex) {
    	int nPredoResult = 2;
    	if (mOriImageBuffer != null && mOriImageBuffer.capacity() != 0){
    		if (mFaceDetectionResultHandle == 0){
    			nPredoResult = 4;
    		}
    		else{
    			if (nFaceIndex >= mResultCount || nFaceIndex < 0){
    				nPredoResult = 3;
    			}
    			else{
    				if (! copyOriImageBufferToEffectImageByteBuffer()){
    					mEffectImageBuffer = null;
    					nPredoResult = 5;
    				}
    				else{
    					if (mEffectImageBuffer == null)
    					{
    						Log.d(TAG, "effect image buffer is null");
    						nPredoResult = 5;
    					}
    					else
    					{
    						nPredoResult = 1;
    					}
    				}
    			}	
    		}
    	}
    	return nPredoResult;
    }
    
    /**
     * Drops the array effect image and leaves the original untouched; it returns false in every
     * case, so callers cannot tell anything from the result.
     */
    public boolean CancelEffet(){
    	Log.d(TAG, "CancelEffet");
    	mEffectImageArray = null;
    	
    	return false;
    }
    
    /**
     * Dropping the reference does not undo bytes already written into the caller's effect buffer;
     * later ByteBuffer effects return 5 until a new ByteBuffer detection.
     */
    public boolean CancelEffetByteBuffer(){
    	Log.d(TAG, "CancelEffet");
    	mEffectImageBuffer = null;
    	
    	return false;
    }
 
    /**
     * Commits the array effect image as the new original. It returns true only when both arrays
     * exist and the effect array is non-empty. Example: EyeResharp, then ApplyEffet, then
     * TeethWhitening yields both changes, because the next precondition copies from the committed
     * original.
     */
    public boolean ApplyEffet(){
    	Log.d(TAG, "ApplyEffet");
    	boolean bResult = false;
    	if (mOriImageArray != null){
	    	if (copyEffectImageBufferToOriImagaBuffer()){
	    		Log.d(TAG, "ApplyEffet successful");
	    		bResult = true;
	    	}
    	}
    	return bResult;
    }
    
    /**
     * Commits by copying the effect buffer's bytes into the caller's original buffer in place;
     * true only when both buffers are non-null and the effect buffer's capacity is above 0.
     */
    public boolean ApplyEffetByteBuffer(){
    	Log.d(TAG, "ApplyEffet");
    	boolean bResult = false;
    	if (mOriImageBuffer != null){
	    	if (copyEffectImageBufferToOriImageByteBuffer()){
	    		Log.d(TAG, "ApplyEffet successful");
	    		bResult = true;
	    	}
    	}
    	return bResult;
    }
    
    
    /**
     * Allocates a new original array instead of overwriting the old one, so an array obtained
     * earlier from GetOriImage keeps the pre-commit image; a null or empty effect array gives
     * false.
     */
    private boolean copyEffectImageBufferToOriImagaBuffer(){
    	boolean bResult = false;
    	if (mEffectImageArray != null)
    	{
    		int nBufferSize = mEffectImageArray.length;
    		Log.d(TAG, "copy Image buffer " + nBufferSize);    		
    		if (nBufferSize > 0){
				mOriImageArray = new byte[nBufferSize];
			    System.arraycopy(mEffectImageArray, 0, mOriImageArray, 0, nBufferSize);
			    Log.d(TAG, "copy Image buffer completed " + mOriImageArray.length + " " + mEffectImageArray.length);   
			    bResult = true;
    		}
    	}
    	return bResult;
    }   
    
    /**
     * Allocates a new effect array each time, so an array obtained earlier from
     * GetEffectImageBuffer keeps its contents while the next effect works on a fresh copy.
     */
    private boolean copyOriImageBufferToEffectImagaBuffer(){
    	boolean bResult = false;
    	if (mOriImageArray != null)
    	{
    		int nBufferSize = mOriImageArray.length;
    		Log.d(TAG, "copy Image buffer " + nBufferSize);    
    		if (nBufferSize > 0){
    			mEffectImageArray = new byte[nBufferSize];
			    System.arraycopy(mOriImageArray, 0, mEffectImageArray, 0, nBufferSize);
			    Log.d(TAG, "copy Image buffer completed " + mOriImageArray.length + " " + mEffectImageArray.length);   
			    bResult = true;
    		}
    	}
    	return bResult;
    }
    
    /**
     * ByteBuffer.put copies the effect buffer's bytes from position 0 to its limit into the
     * original. If those exceed the room left in the original, put throws BufferOverflowException,
     * which is not caught here.
     */
    private boolean copyEffectImageBufferToOriImageByteBuffer(){
    	boolean bResult = false;    	
    	if (mOriImageBuffer != null && mEffectImageBuffer != null)
    	{
    		mOriImageBuffer.rewind();
    		mEffectImageBuffer.rewind();    			
    		int nBufferSize = mEffectImageBuffer.capacity();
    		if (nBufferSize > 0){
    			mOriImageBuffer.rewind();
        		mEffectImageBuffer.rewind();
        		// put advances the positions of both buffers, so the rewinds that follow leave
        		// both at 0 for the getters and for the next native call.
        		mOriImageBuffer.put(mEffectImageBuffer);
        		mOriImageBuffer.rewind();
        		mEffectImageBuffer.rewind();
			    Log.d(TAG, "copy Image buffer completed " + mOriImageBuffer.capacity() + " " + mEffectImageBuffer.capacity());   
			    bResult = true;
    		}
    	}
    	else
    	{
    		Log.d(TAG, "mOriImageBuffer != null && mEffectImageBuffer != null");    		
    	}
    	return bResult;
    }   
    
    /**
     * Writes the original's bytes into the caller's effect buffer in place; neither buffer is
     * reallocated, so a caller holding the effect buffer sees the reset.
     */
    private boolean copyOriImageBufferToEffectImageByteBuffer(){
    	boolean bResult = false;    	
    	if (mOriImageBuffer != null && mEffectImageBuffer != null)
    	{
    		int nBufferSize = mOriImageBuffer.capacity();
    		Log.d(TAG, "copy Image buffer " + nBufferSize);    	
    		if (nBufferSize > 0){
        		mOriImageBuffer.rewind();
        		mEffectImageBuffer.rewind();
    			// As in the commit, a source with more bytes than the target has room for makes
    			// put throw BufferOverflowException.
    			mEffectImageBuffer.put(mOriImageBuffer);
    			mOriImageBuffer.rewind();
    			mEffectImageBuffer.rewind();
			    Log.d(TAG, "copy Image buffer completed " + mOriImageBuffer.capacity() + " " + mEffectImageBuffer.capacity());   
			    bResult = true;
    		}
    	}
    	else
    	{
    		Log.d(TAG, "mOriImageBuffer != null && mEffectImageBuffer != null");    		
    	}
    	return bResult;
    }
    
    
    /**
     * Rewinds and returns the same buffer object, so the caller and this class share its position:
     * reading from it moves the position that later copies rewind again.
     */
    public ByteBuffer GetOriImageByteBuffer() {
    	if (mOriImageBuffer != null){
    		mOriImageBuffer.rewind();
    	}
    	return mOriImageBuffer;
    }   
    
    /**
     * Returns the caller-supplied effect buffer rewound to 0, or null after a failure or cancel.
     */
    public ByteBuffer GetEffectImageByteBuffer() {
    	if (mEffectImageBuffer != null){
    		mEffectImageBuffer.rewind();
    	}
    	return mEffectImageBuffer;
    }  
    
    /**
     * Returns the internal array, not a copy; writing into it changes the image that the next
     * effect copies from.
     */
    public byte[] GetOriImage() {    	
    	return mOriImageArray;
    }   
    
    /**
     * Null before the first array effect, after a native failure and after CancelEffet; otherwise
     * it holds the latest uncommitted result.
     */
    public byte[] GetEffectImageBuffer() {
    	return mEffectImageArray;
    }
    
    // API related to native calls
	private native long photodetection(byte[] buf, int width, int height, int accurcy, int imgType); 
	private native long photodetectionofFacesize(byte[] buf, int width, int height, int minFace, int maxFace, int accurcy, int imgType); 
	private native long photodetectionofAngle(byte[] buf, int width, int height, int minFace, int maxFace, int accurcy, int nAngle, int imgType); 
	private native long photodetectionbyByteBuffer(ByteBuffer imageBuffer, int width, int height, int accurcy, int imgType); 
	private native long photodetectionofFacesizebyByteBuffer(ByteBuffer imageBuffer, int width, int height, int minFace, int maxFace, int accurcy, int imgType); 
	private native long photodetectionofAnglebyByteBuffer(ByteBuffer imageBuffer, int width, int height, int minFace, int maxFace, int accurcy, int nAngle, int imgType); 
	/**
	 * Returns the face count for a handle; the detection methods call it once per successful
	 * detection and keep the value in mResultCount.
	 */
	private native int getDetectionResultCount(long faceDtResultHandle); 
	private native FaceInfo[] getDetectionResult(long faceDtResultHandle); 
	private native FaceInfo[] getDetectionResultWithCourt(byte[] buf,int width,int height, long faceDtResultHandle); 
	private native FaceInfo[] getDetectionResultWithCourtbyByteBuffer(ByteBuffer imageBuffer, int width, int height, long faceDtResultHandle); 
	private native int eyeReshape(long faceDtResultHandle,byte[] buf,int nWidth,int nHeight,int nFaceIndex,int nHor,int nVer);
	private native int eyeReshapebyByteBuffer(long faceDtResultHandle,ByteBuffer imageBuffer, int nWidth, int nHeight,int nFaceIndex,int nHor,int nVer);
	private native int teethWhitening(long faceDtResultHandle,byte[] buf,int nWidth,int nHeight,int nFaceIndex, int nRatio);
	private native int teethWhiteningbyByteBuffer(long faceDtResultHandle,ByteBuffer imageBuffer, int nWidth,int nHeight,int nFaceIndex, int nRatio);
	private native int faceReshape(long faceDtResultHandle,byte[] buf,int nWidth,int nHeight,int nFaceIndex, int nRatio);
	private native int faceReshapebyByteBuffer(long faceDtResultHandle,ByteBuffer imageBuffer, int nWidth,int nHeight,int nFaceIndex, int nRatio);
	private native int mouthReshape(long faceDtResultHandle,byte[] buf,int nWidth,int nHeight,int nFaceIndex, int nRatio);
	private native int mouthReshapebyByteBuffer(long faceDtResultHandle,ByteBuffer imageBuffer, int nWidth,int nHeight,int nFaceIndex, int nRatio);
	private native int redEyesReduction(long faceDtResultHandle,byte[] buf,int nWidth,int nHeight,int nFaceIndex);
	private native int redEyesReductionbyByteBuffer(long faceDtResultHandle,ByteBuffer imageBuffer, int nWidth,int nHeight,int nFaceIndex);
	private native int execBeautyEffect(long faceDtResultHandle,byte[] buf,int nWidth,int nHeight,int nFaceIndex,int effect, int ratio);
	private native int execBeautyEffectbyByteBuffer(long faceDtResultHandle,ByteBuffer imageBuffer,int nWidth,int nHeight,int nFaceIndex,int effect, int ratio);
	private native int skinColoring(long faceDtResultHandle,byte[] buf,int nWidth,int nHeight,int nFaceIndex,int nCorrectionMode,int nColorMode,int nRed,int nGreen,int nBlue,int nRatio);
	private native int skinColoringbyByteBuffer(long faceDtResultHandle,ByteBuffer imageBuffer,int nWidth,int nHeight,int nFaceIndex,int nCorrectionMode,int nColorMode,int nRed,int nGreen,int nBlue,int nRatio);
	private native int faceSmoothing(long faceDtResultHandle,byte[] buf,int nWidth,int nHeight,int nFaceIndex,int nCorrectionMode,int nRatio);
	private native int faceSmoothingbyByteBuffer(long faceDtResultHandle,ByteBuffer imageBuffer,int nWidth,int nHeight,int nFaceIndex,int nCorrectionMode,int nRatio);
	/**
	 * Within this class it is called only from ClosePhotoEffect, for the handle held at that
	 * moment.
	 */
	private native void releaseDetectionMemory(long faceDtResultHandle);
	/**
	 * Takes no handle or image, so it does not depend on detection state.
	 */
	private native int getEffectBoundValue(int nBoundTypt);
	private native int isEffectBeautyApplicability(long faceDtResultHandle,byte[] buf,int nWidth, int nHeight,int nFaceIndex,int nEffectType);
	private native int isEffectBeautyApplicabilitybyByteBuffer(long faceDtResultHandle,ByteBuffer imageBuffer,int nWidth, int nHeight,int nFaceIndex,int nEffectType);
	private native int isEyesReshapeApplicability(long faceDtResultHandle,byte[] buf,int nWidth, int nHeight,int nFaceIndex);
	private native int isEyesReshapeApplicabilitybyByteBuffer(long faceDtResultHandle,ByteBuffer imageBuffer,int nWidth, int nHeight,int nFaceIndex);
	private native int isMouthReshapeApplicability(long faceDtResultHandle,byte[] buf,int nWidth, int nHeight,int nFaceIndex);
	private native int isMouthReshapeApplicabilitybyByteBuffer(long faceDtResultHandle,ByteBuffer imageBuffer,int nWidth, int nHeight,int nFaceIndex);
	private native int isFaceReshapeApplicability(long faceDtResultHandle,byte[] buf,int nWidth, int nHeight,int nFaceIndex);
	private native int isFaceReshapeApplicabilitybyByteBuffer(long faceDtResultHandle,ByteBuffer imageBuffer,int nWidth, int nHeight,int nFaceIndex);
	private native int isRedEyesReductionApplicability(long faceDtResultHandle,byte[] buf,int nWidth, int nHeight,int nFaceIndex);
	private native int isRedEyesReductionApplicabilitybyByteBuffer(long faceDtResultHandle,ByteBuffer imageBuffer,int nWidth, int nHeight,int nFaceIndex);
	private native int isTeethWhiteningApplicability(long faceDtResultHandle,byte[] buf,int nWidth, int nHeight,int nFaceIndex);
	private native int isTeethWhiteningApplicabilitybyByteBuffer(long faceDtResultHandle,ByteBuffer imageBuffer,int nWidth, int nHeight,int nFaceIndex);
	private native int isFaceSmoothingApplicability(long faceDtResultHandle,byte[] buf,int nWidth, int nHeight,int nFaceIndex, int nCorrectionMode, int nRatio);
	private native int isFaceSmoothingApplicabilitybyByteBuffer(long faceDtResultHandle,ByteBuffer imageBuffer,int nWidth, int nHeight,int nFaceIndex, int nCorrectionMode, int nRatio);
	private native int isSkinColoringApplicability(long faceDtResultHandle,byte[] buf,int nWidth, int nHeight,int nFaceIndex, int nCorrectionMode, int nColorMode, int nRed, int nGreen, int nBlue, int nRatio);
	private native int isSkinColoringApplicabilitybyByteBuffer(long faceDtResultHandle,ByteBuffer imageBuffer,int nWidth, int nHeight,int nFaceIndex, int nCorrectionMode, int nColorMode, int nRed, int nGreen, int nBlue, int nRatio);


	/**
	 * Ends the session: it drops every image reference, frees the native result for the current
	 * handle and zeroes the size. Zeroing the handle after release means a second close does not
	 * release it again, and a new detection can reuse the instance.
	 */
	public void ClosePhotoEffect(){
		if (mEffectImageBuffer != null){
			mEffectImageBuffer = null;
		}
 		
 		if(mOriImageBuffer != null){
 			mOriImageBuffer = null;
 		}
 		if(mOriImageArray != null){
			mOriImageArray = null;
 		}
 		if(mEffectImageArray != null){
 			mEffectImageArray = null;
 		}
 		if(mFaceDetectionResultHandle != 0){
 			// Release happens before the handle is zeroed, because release needs the handle value.
 			releaseDetectionMemory(mFaceDetectionResultHandle);
 			mFaceDetectionResultHandle = 0;
 		}
 		mResultCount = 0;
 		mWidth = 0;
 		mHeight = 0;
   }
	
  	/**
  	 * Passes the bound type straight to native and returns its answer; it can be called before any
  	 * detection.
  	 */
  	public int GetEffectBoundValue( int nBoundType) {
		return getEffectBoundValue(nBoundType);
	}
	
	
	/**
	 * Applicability checks run on the original image, not the effect copy. No Java-side check of
	 * handle, index or image happens, so a 0 handle or null array reaches native as it is, and
	 * native codes return unmapped.
	 */
	public int IsEffectBeautyApplicability (int nIndex, int nEffectID)
	{
		Log.d(TAG,"IsEffectBeautyApplicability");
		return isEffectBeautyApplicability(mFaceDetectionResultHandle,mOriImageArray,mWidth,mHeight,nIndex,nEffectID);
	}
	
	/**
	 * ByteBuffer check on the caller's original buffer, passed without rewinding.
	 */
	public int IsEffectBeautyApplicabilitybyByteBuffer(int nIndex, int nEffectID)
	{
		Log.d(TAG,"IsEffectBeautyApplicabilitybyByteBuffer");
		return isEffectBeautyApplicabilitybyByteBuffer(mFaceDetectionResultHandle,mOriImageBuffer,mWidth,mHeight,nIndex,nEffectID);
	}

	/**
	 * Eye-reshape applicability on the original array for face nIndex; the index is not compared
	 * with mResultCount here.
	 */
	public int IsEyesReshapeApplicability (int nIndex)
	{
		Log.d(TAG,"IsEyesReshapeApplicability");
		return isEyesReshapeApplicability (mFaceDetectionResultHandle,mOriImageArray,mWidth,mHeight,nIndex);
	}
	
	/**
	 * ByteBuffer form of the eye-reshape check.
	 */
	public int IsEyesReshapeApplicabilitybyByteBuffer (int nIndex)
	{
		Log.d(TAG,"IsEyesReshapeApplicability");
		return isEyesReshapeApplicabilitybyByteBuffer (mFaceDetectionResultHandle,mOriImageBuffer,mWidth,mHeight,nIndex);
	}

	/**
	 * Mouth-reshape applicability on the original array, returning the native code as it is.
	 */
	public int IsMouthReshapeApplicability (int nIndex)
	{
		Log.d(TAG,"IsMouthReshapeApplicability");
		return isMouthReshapeApplicability (mFaceDetectionResultHandle,mOriImageArray,mWidth,mHeight,nIndex);
	}
	
	public int IsMouthReshapeApplicabilitybyByteBuffer (int nIndex)
	{
		Log.d(TAG,"IsMouthReshapeApplicability");
		return isMouthReshapeApplicabilitybyByteBuffer (mFaceDetectionResultHandle,mOriImageBuffer,mWidth,mHeight,nIndex);
	}

	/**
	 * Face-reshape applicability on the original array.
	 */
	public int IsFaceReshapeApplicability (int nIndex)
	{
		Log.d(TAG,"IsFaceReshapeApplicability");
		return isFaceReshapeApplicability (mFaceDetectionResultHandle,mOriImageArray,mWidth,mHeight,nIndex);
	}
	
	public int IsFaceReshapeApplicabilitybyByteBuffer (int nIndex)
	{
		Log.d(TAG,"IsFaceReshapeApplicability");
		return isFaceReshapeApplicabilitybyByteBuffer (mFaceDetectionResultHandle,mOriImageBuffer,mWidth,mHeight,nIndex);
	}

	/**
	 * Red-eye applicability on the original array; it takes no ratio, matching the native effect.
	 */
	public int IsRedEyesReductionApplicability (int nIndex)
	{
		Log.d(TAG,"IsRedEyesReductionApplicability");
		return isRedEyesReductionApplicability (mFaceDetectionResultHandle,mOriImageArray,mWidth,mHeight,nIndex);
	}
	
	public int IsRedEyesReductionApplicabilitybyByteBuffer (int nIndex)
	{
		Log.d(TAG,"IsRedEyesReductionApplicability");
		return isRedEyesReductionApplicabilitybyByteBuffer (mFaceDetectionResultHandle,mOriImageBuffer,mWidth,mHeight,nIndex);
	}

	/**
	 * Teeth-whitening applicability on the original array.
	 */
	public int IsTeethWhiteningApplicability (int nIndex)
	{
		Log.d(TAG,"IsTeethWhiteningApplicability");
		return isTeethWhiteningApplicability (mFaceDetectionResultHandle,mOriImageArray,mWidth,mHeight,nIndex);
	}
	
	public int IsTeethWhiteningApplicabilitybyByteBuffer (int nIndex)
	{
		Log.d(TAG,"IsTeethWhiteningApplicability");
		return isTeethWhiteningApplicabilitybyByteBuffer (mFaceDetectionResultHandle,mOriImageBuffer,mWidth,mHeight,nIndex);
	}

	/**
	 * Unlike most checks, this one also forwards the correction mode and ratio, so a check with
	 * one ratio says nothing about another.
	 */
	public int IsFaceSmoothingApplicability (int nIndex, int nCorrectionMode, int nRatio)
	{
		Log.d(TAG,"IsFaceSmoothingApplicability");
		return isFaceSmoothingApplicability (mFaceDetectionResultHandle,mOriImageArray,mWidth,mHeight,nIndex,nCorrectionMode, nRatio);
	}

	
	public int IsFaceSmoothingApplicabilitybyByteBuffer (int nIndex, int nCorrectionMode, int nRatio)
	{
		Log.d(TAG,"IsFaceSmoothingApplicability");
		return isFaceSmoothingApplicabilitybyByteBuffer (mFaceDetectionResultHandle,mOriImageBuffer,mWidth,mHeight,nIndex,nCorrectionMode, nRatio);
	}
	
	/**
	 * Forwards every skin-coloring parameter unchanged, so the check matches the exact
	 * SkinColoring call it precedes.
	 */
	public int IsSkinColoringApplicability (int nIndex, int nCorrectionMode, int nColorMode, int nRed, int nGreen, int nBlue, int nRatio)
	{
		Log.d(TAG,"IsSkinColoringApplicability");
		return isSkinColoringApplicability (mFaceDetectionResultHandle,mOriImageArray,mWidth,mHeight,nIndex,nCorrectionMode, nColorMode, nRed, nGreen, nBlue, nRatio);
	}

	/**
	 * ByteBuffer form of the skin-coloring check, on the caller's original buffer.
	 */
	public int IsSkinColoringApplicabilitybyByteBuffer (int nIndex, int nCorrectionMode, int nColorMode, int nRed, int nGreen, int nBlue, int nRatio)
	{
		Log.d(TAG,"IsSkinColoringApplicability");
		return isSkinColoringApplicabilitybyByteBuffer (mFaceDetectionResultHandle,mOriImageBuffer,mWidth,mHeight,nIndex,nCorrectionMode, nColorMode, nRed, nGreen, nBlue, nRatio);
	}

	// Native error codes -1..-8 map to 11..18; anything else maps to 0.
	private int mapErrorCodeFromNative(int nCodeFromNative)
    {
    	int nCodeFromAP;
    	
    	// Example: a native -5 becomes 15, and a native -8 becomes 18.
    	switch (nCodeFromNative)
    	{
	    	case -1:
	            nCodeFromAP = 11;
	            break;
	    	case -2:
	            nCodeFromAP = 12;
	            break;
	    	case -3:
	            nCodeFromAP = 13;
	            break;
	    	case -4:
	            nCodeFromAP = 14;
	            break;
	    	case -5:
	            nCodeFromAP = 15;
	            break;
	    	case -6:
	            nCodeFromAP = 16;
	            break;
	    	case -7:
	            nCodeFromAP = 17;
	            break;
	    	case -8:
	            nCodeFromAP = 18;
	            break;
	    	// Any other non-zero native status, such as -9 or 5, becomes 0, which effect methods
	    	// return as it is; 0 is neither the success code 1 nor a precondition code 2 to 5.
	    	default:
	    		nCodeFromAP = 0;
	    		break;
    	}
    	
		return nCodeFromAP; 
   }
}
