/*
 * Wraps one native engine for face detection and beauty retouching. The constructor creates the
 * single PhotoEffectNative instance that every method forwards to, so detection input, results and
 * effect state all live on that object and are shared by all calls on one wrapper. Detection
 * overloads accept byte arrays or ByteBuffers and merge an optional array of angle flags into one
 * bit mask. The remaining methods pass their face index, ratios and modes through unchanged and
 * return the native result.
 */
package com.htc.PhotoEffect;

import java.nio.ByteBuffer;

public class PhotoEffect {
    /**
     * Effect codes for the native beauty-effect and applicability calls. Of these, only
     * ANTI_SHINE, FACE_BRIGHTENING and EYE_BRIGHTENING are passed anywhere in this class.
     */
    private static final int BEAUTYSHOT_NO_EFFECT = 0;
    private static final int BEAUTYSHOT_ALL_EFFECT = 1;
    private static final int BEAUTYSHOT_CHEEK_SLIMMER = 2;
    private static final int BEAUTYSHOT_FACE_BRIGHTENING = 3;
    private static final int BEAUTYSHOT_FACE_REDDER = 4;
    private static final int BEAUTYSHOT_TOOTH_WHITENING = 5;
    private static final int BEAUTYSHOT_ANTI_SHINE = 6;
    private static final int BEAUTYSHOT_EYE_BRIGHTENING = 7;
    private static final int BEAUTYSHOT_FACE_SKIN_BEAUTY = 8;
    private static final int BEAUTYSHOT_FACE_SMOOTH = 9;
    private static final int BEAUTYSHOT_VOIP_EFFECT = 10;
    private static final int BEAUTYSHOT_MAINCAM_SNAPSHOT_EFFECT = 11;
    private static final int BEAUTYSHOT_FRONTCAM_SNAPSHOT_EFFECT = 12;
    private static final int BEAUTYSHOT_MAINCAM_POSTVIEW_EFFECT = 13;
    private static final int BEAUTYSHOT_FRONTCAM_POSTVIEW_EFFECT = 14;
    private static final int BEAUTYSHOT_FACE_TZONE = 15;
    private static final int BEAUTYSHOT_MAX = 16;
    
    /**
     * Created once in the constructor and never replaced, so one wrapper always talks to the same
     * native state.
     */
    private PhotoEffectNative m_native;
    
    
    public PhotoEffect()
    {
        m_native = new PhotoEffectNative();
    }
    
    public int PhotoEffectDetectionforPhotoEffect(ByteBuffer bufOrg,ByteBuffer bufEffect, int width, int height, int accurcy, int imgType)
    {
    	// Both buffers are passed straight through. Unlike the single-ByteBuffer overloads, this
    	// one neither copies them into an array nor checks them for null.
    	return m_native.PhotoEffectDetectionforPhotoEffect(bufOrg, bufEffect, width, height, accurcy, imgType);
    }
    
    public int PhotoEffectDetectionforPhotoEffect(ByteBuffer bufOrg,ByteBuffer bufEffect, int width, int height, int minFace, int maxFace, int accurcy, int[] aryAngle, int imgType) {
    	int nAngle = 0;

        // A null or empty angle list sets the mask to 0xffffffff, which is -1 as an int, with all
        // bits set.
        if ( (aryAngle == null) || (aryAngle.length == 0) ) {
            nAngle = 0xffffffff;
        }
        else {
            int nSize = aryAngle.length;
            // The angles are combined with bitwise OR, so duplicates are harmless; for example,
            // {1, 4, 4} gives the mask 5.
            for (int i = 0; i < nSize; i++) {
                nAngle |= aryAngle[i];
            }
        }
    	return m_native.PhotoEffectDetectionforPhotoEffect(bufOrg, bufEffect, width, height, minFace, maxFace, accurcy, nAngle, imgType);
    }
    
    public int PhotoEffectDetection(byte[] buf, int width, int height, int accurcy, int imgType) {
        return m_native.PhotoEffectDetection(buf, width, height, accurcy, imgType);
    }
    
    public int PhotoEffectDetection(byte[] buf, int width, int height, int minFace, int maxFace, int accurcy, int imgType) {
        return m_native.PhotoEffectDetection(buf, width, height, minFace, maxFace, accurcy, imgType);
    }
    
    public int PhotoEffectDetection(byte[] buf, int width, int height, int minFace, int maxFace, int accurcy, int[] aryAngle, int imgType) {
        int nAngle = 0;
        
        // error code for a missing image buffer
        if (buf == null) {
            return 2;
        }
        
        // error code for a missing angle list
        if (aryAngle == null) {
            return 13;
        }

        // An empty but non-null array leaves the mask at 0. By contrast, the ByteBuffer overload
        // sends all bits set for an empty list.
        int nSize = aryAngle.length;
        for (int i = 0; i < nSize; i++) {
            nAngle |= aryAngle[i];
        }

        return m_native.PhotoEffectDetection(buf, width, height, minFace, maxFace, accurcy, nAngle, imgType);
    }
    
    public int PhotoEffectDetection(ByteBuffer bytebuf, int width, int height, int accurcy, int imgType) {
        byte[] buf = null;
        
        if (bytebuf == null) {
            // Returns the same code 2 that the byte[] overload uses for a null buffer.
            return 2;
        }
        
        // Copies from the buffer's position to its limit and moves the position to the limit, so
        // the caller's buffer is consumed. For example, a 100-byte buffer at position 20 yields an
        // 80-byte array and ends at position 100; a second call without rewind() passes an empty
        // array.
        buf = new byte[bytebuf.remaining()];
        bytebuf.get(buf);
        
        return m_native.PhotoEffectDetection(buf, width, height, accurcy, imgType);
    }
    
    public int PhotoEffectDetection(ByteBuffer bytebuf, int width, int height, int minFace, int maxFace, int accurcy, int imgType) {
        byte[] buf = null;
        
        if (bytebuf == null) {
            return 2;
        }
        
        // Same copy as the shorter ByteBuffer overload: only the remaining bytes are sent, and the
        // buffer's position ends at its limit.
        buf = new byte[bytebuf.remaining()];
        bytebuf.get(buf);
        
        return m_native.PhotoEffectDetection(buf, width, height, minFace, maxFace, accurcy, imgType);
    }

    public int getDetectionResultCount() {
        return m_native.GetDetectionResultCount();
    }

    public FaceInfo[] getDetectionResult() {
        return m_native.GetDetectionResult();
    }
    
    public FaceInfo[] getDetectionResultWithCourt(){
    	return m_native.GetDetectionResultWithCourtbyByteBuffer();
    }
    
    /**
     * The do* methods pass the face index and ratios through unchanged and return the native
     * status code. None of them checks the index here.
     */
    public int doEyeResharp(int nFaceIndex, int nHorRatio, int nVerRatio) {
        return m_native.EyeResharpbyByteBuffer(nFaceIndex, nHorRatio, nVerRatio);
    }

    public int doFaceResharp(int nFaceIndex, int nRatio) {
        return m_native.FaceResharpbyByteBuffer(nFaceIndex, nRatio);
    }

    public int doTeethWhitening(int nFaceIndex, int nRatio) {
        return m_native.TeethWhiteningbyByteBuffer(nFaceIndex, nRatio);
    }

    public int doMouthResharp(int nFaceIndex, int nRatio) {
        return m_native.MouthResharpbyByteBuffer(nFaceIndex, nRatio);
    }

    public int doRedEyesReduction(int nFaceIndex, int nRatio) {
        return m_native.RedEyesReductionbyByteBuffer(nFaceIndex, nRatio);
    }
    
    /**
     * Passes only the face index, so no ratio reaches the native side from this overload.
     */
    public int doRedEyesReduction(int nFaceIndex) {
        return m_native.RedEyesReductionbyByteBuffer(nFaceIndex);
    }
    
    public int doFaceSmoothing(int nFaceIndex, int nCorrectionMode, int nRatio) {
        return m_native.FaceSmoothingbyByteBuffer(nFaceIndex, nCorrectionMode, nRatio);
    }
    
    public int doSkinColoring(int nFaceIndex, int nCorrectionMode, int nColorMode, int nRed, int nGreen, int nBlue, int nRatio) {
        return m_native.SkinColoringbyByteBuffer(nFaceIndex, nCorrectionMode, nColorMode, nRed, nGreen, nBlue, nRatio);
    }
    
    public int doAntiShine(int nFaceIndex, int nRatio) {
        // The three beauty effects share one native entry point and differ only in the effect
        // code: 6 for anti-shine, 3 for face brightening and 7 for eye brightening.
        return m_native.ExecBeautyEffectbyByteBuffer(nFaceIndex, BEAUTYSHOT_ANTI_SHINE, nRatio);
    }
    
    public int doFaceBrightening(int nFaceIndex, int nRatio) {
        return m_native.ExecBeautyEffectbyByteBuffer(nFaceIndex, BEAUTYSHOT_FACE_BRIGHTENING, nRatio);
    }
    
    public int doEyeBrightening(int nFaceIndex, int nRatio) {
        return m_native.ExecBeautyEffectbyByteBuffer(nFaceIndex, BEAUTYSHOT_EYE_BRIGHTENING, nRatio);
    }
    
    public boolean applyEffect() {
        return m_native.ApplyEffetByteBuffer();
    }

    public boolean cancelEffect() {
        return m_native.CancelEffetByteBuffer();
    }

    public void closePhotoEffect() {
        m_native.ClosePhotoEffect();
    }

    public byte[] getOriImageBuffer() {
        return m_native.GetOriImage();
    }
    
    public byte[] getEffectImageBuffer() {
        return m_native.GetEffectImageBuffer();
    }

    public ByteBuffer getOriImageByteBuffer() {
        return m_native.GetOriImageByteBuffer();
    }

    public ByteBuffer getEffectImageByteBuffer() {
        return m_native.GetEffectImageByteBuffer();
    }

    public int getEffectBoundValue(int nBoundType) {
        return m_native.GetEffectBoundValue(nBoundType);
    }

    /**
     * The three beauty checks reuse one native method with the same effect codes as doAntiShine,
     * doFaceBrightening and doEyeBrightening.
     */
    public int isAntiShineApplicability(int nIndex) {
        return m_native.IsEffectBeautyApplicabilitybyByteBuffer(nIndex, BEAUTYSHOT_ANTI_SHINE);
    }

    public int isFaceBrighteningApplicability(int nIndex) {
        return m_native.IsEffectBeautyApplicabilitybyByteBuffer(nIndex, BEAUTYSHOT_FACE_BRIGHTENING);
    }

    public int isEyesBrighteningApplicability(int nIndex) {
        return m_native.IsEffectBeautyApplicabilitybyByteBuffer(nIndex, BEAUTYSHOT_EYE_BRIGHTENING);
    }

    
    public int isEyesReshapeApplicability(int nIndex) {
        return m_native.IsEyesReshapeApplicabilitybyByteBuffer(nIndex);
    }

    public int isMouthReshapeApplicability(int nIndex) {
        return m_native.IsMouthReshapeApplicabilitybyByteBuffer(nIndex);
    }

    public int isFaceReshapeApplicability(int nIndex) {
        return m_native.IsFaceReshapeApplicabilitybyByteBuffer(nIndex);
    }

    public int isRedEyesReductionApplicability(int nIndex) {
        return m_native.IsRedEyesReductionApplicabilitybyByteBuffer(nIndex);
    }
    
    public int isTeethWhiteningApplicability(int nIndex) {
        return m_native.IsTeethWhiteningApplicabilitybyByteBuffer(nIndex);
    }
    
    /**
     * Takes the same correction mode and ratio as doFaceSmoothing, so a caller can check with the
     * values it will later apply.
     */
    public int isFaceSmoothingApplicability(int nIndex, int nCorrectionMode, int nRatio) {
        return m_native.IsFaceSmoothingApplicabilitybyByteBuffer(nIndex, nCorrectionMode, nRatio);
    }
    
    /**
     * Likewise mirrors doSkinColoring's full argument list, including the colour mode and the red,
     * green and blue components.
     */
    public int isSkinColoringApplicability(int nIndex, int nCorrectionMode, int nColorMode, int nRed, int nGreen, int nBlue, int nRatio) {
        return m_native.IsSkinColoringApplicabilitybyByteBuffer(nIndex, nCorrectionMode, nColorMode, nRed, nGreen, nBlue, nRatio);
    }
}
