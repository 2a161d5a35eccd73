/*
 * Runs face detection on a bitmap and stores the detected face boxes in the entry.
 * face_detect_impl makes sure the bitmap is ARGB_8888 and copies its pixels into a native ARGB
 * buffer. It converts them into a second native buffer in YUV420SP form, frees the ARGB buffer,
 * runs detection, and frees the YUV buffer. It then calls face_detect_result, which reads the
 * results and scales the boxes before the engine is closed. The converter and detection engine are
 * created lazily, shared by all calls on this object, and used only under its lock.
 */
package com.htc.lib2.opensense.facedetect;

import android.graphics.Bitmap;

import com.htc.PhotoEffect.FaceInfo;
import com.htc.PhotoEffect.PhotoEffect;
import com.jalravik.lib.utils.NativeMemoryAllocator;
import com.jalravik.lib.utils.graphics.ImageConverter;

import java.nio.ByteBuffer;

public class OmronFaceDetectTask extends FaceDetectTask {
    /**
     * Created on first use and reused by later calls; only touched inside synchronized(this).
     */
    PhotoEffect photoEffect= null;
    ImageConverter imageConverter = null;

    public OmronFaceDetectTask(int nWorkers) {
        super(nWorkers);
    }

    @Override
    protected void face_detect_impl(Entry e, Bitmap bm, int scale) {
        long vFD_ms=0,vAlloc_ms=0,vYUV_ms=0;

        if(DEBUG_Performance) {vFD_ms=System.currentTimeMillis();}

        final int nTargetWidth = bm.getWidth();
        final int nTargetHeight = bm.getHeight();
        // Odd sizes round up to even ones for the YUV buffer, e.g. 101x75 becomes 102x76, which
        // needs 102*76*3/2 = 11628 bytes.
        final int nTargetWidthEven = ((nTargetWidth&1) == 0 ? nTargetWidth : nTargetWidth+1);
        final int nTargetHeightEven = ((nTargetHeight&1) == 0 ? nTargetHeight : nTargetHeight+1);

        // The ARGB buffer is sized at 4 bytes per pixel, so other configs are copied to ARGB_8888
        // first.
        if(bm.getConfig()!=Bitmap.Config.ARGB_8888) {
            FDLog.d("FaceDetectTask", "bm convert from "+bm.getConfig()+" to "+Bitmap.Config.ARGB_8888+" (ARGB_8888)!");
            bm = bm.copy(Bitmap.Config.ARGB_8888, /*mutable*/true);
        }

        // allocate native buffer for argb

        ByteBuffer b_argb = null;

        FDLog.d("FaceDetectTask", "NativeMemoryAllocator.allocateBuffer+, size="+nTargetWidth*4*nTargetHeight);

        try {
            // 4 bytes per pixel, e.g. 100x80 needs 32000 bytes. Allocation errors are caught, and
            // a null buffer ends the call without setting e.box.
            b_argb = NativeMemoryAllocator.allocateBuffer( nTargetWidth*4*nTargetHeight );
        } catch (Throwable t) {
            t.printStackTrace();
        }

        FDLog.d("FaceDetectTask", "NativeMemoryAllocator.allocateBuffer-, b_argb="+b_argb);

        if(b_argb == null) {
            FDLog.e("FaceDetectTask", "error! NativeMemoryAllocator.allocateBuffer, b_argb=null");
            return;
        }

        ByteBuffer b_yuv = null;

        FDLog.d("FaceDetectTask", "NativeMemoryAllocator.allocateBuffer+, size="+nTargetWidthEven*nTargetHeightEven*3/2);

        try {
            b_yuv = NativeMemoryAllocator.allocateBuffer((nTargetWidthEven*nTargetHeightEven*3)/2);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        FDLog.d("FaceDetectTask", "NativeMemoryAllocator.allocateBuffer-, b_yuv="+b_yuv);

        // The ARGB buffer is freed before returning so the first native allocation is not left
        // behind.
        if(b_yuv == null) {
            FDLog.e("FaceDetectTask", "error! NativeMemoryAllocator.allocateBuffer, b_yuv=null");

            FDLog.d("FaceDetectTask", "NativeMemoryAllocator.freeBuffer(b_argb)+ hashCode: "+b_argb.hashCode());

            try {
                NativeMemoryAllocator.freeBuffer(b_argb);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            FDLog.d("FaceDetectTask", "NativeMemoryAllocator.freeBuffer(b_argb)- hashCode: "+b_argb.hashCode());

            return;
        }

        if(DEBUG_Performance) {vAlloc_ms=System.currentTimeMillis();}

        bm.copyPixelsToBuffer(b_argb);

        // Recycles only the converted copy, leaving the caller's e.bm untouched.
        if(bm != e.bm) {
            bm.recycle();
        }

        // Lazy creation under the lock keeps concurrent calls from each building their own
        // instance.
        synchronized(this) {
            if(imageConverter == null) {
                imageConverter = new ImageConverter();
            }
        }

        synchronized(this) {
            if(photoEffect==null) {
                photoEffect= new PhotoEffect();
            }
        }

        FDLog.d("FaceDetectTask", "imageConverter.argb88882yuv420spByteBuffer+ hashCode: "+imageConverter.hashCode()+", b_argb hashCode: "+b_argb.hashCode()+", b_yuv hashCode: "+b_yuv.hashCode());

        synchronized(this) {
            imageConverter.argb88882yuv420spByteBuffer(nTargetWidth, nTargetHeight, b_argb, b_yuv);
        }

        FDLog.d("FaceDetectTask", "imageConverter.argb88882yuv420spByteBuffer- hashCode: "+imageConverter.hashCode()+", b_argb hashCode: "+b_argb.hashCode()+", b_yuv hashCode: "+b_yuv.hashCode());

        FDLog.d("FaceDetectTask", "NativeMemoryAllocator.freeBuffer(b_argb)+ hashCode: "+b_argb.hashCode());

        if(DEBUG_Performance) {vYUV_ms=System.currentTimeMillis();}

        // Detection reads only the YUV data, so the ARGB buffer can be released once conversion is
        // done.
        try {
            NativeMemoryAllocator.freeBuffer(b_argb);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        FDLog.d("FaceDetectTask", "NativeMemoryAllocator.freeBuffer(b_argb)- hashCode: "+b_argb.hashCode());

        FDLog.d("FaceDetectTask", "photoEffect.PhotoEffectDetection+");

        // Minimum face size is the shorter side divided by nFDMinValue_Denominator (skipped when
        // that is zero), but never below nFDMinValue. E.g. 640x480 with a denominator of 10 gives
        // 48.
        int nTmpMin = (nTargetWidth<nTargetHeight?nTargetWidth:nTargetHeight);

        if(nFDMinValue_Denominator != 0)
            nTmpMin/=nFDMinValue_Denominator;

        if(nTmpMin < nFDMinValue)
            nTmpMin = nFDMinValue;

        FDLog.d("FaceDetectTask", "nFDMinValue="+nTmpMin);

        synchronized(this) {
        // Detection, result reading and closePhotoEffect share one lock, so another call cannot
        // run a detection between them and replace the results being read. The shorter side is
        // passed as the upper size bound.
        photoEffect.PhotoEffectDetection(
                            b_yuv,
                            nTargetWidth,
                            nTargetHeight,
                            nTmpMin,
                            (nTargetWidth<nTargetHeight?nTargetWidth:nTargetHeight),
                            1,
                            1);

        FDLog.d("FaceDetectTask", "photoEffect.PhotoEffectDetection-");

        FDLog.d("FaceDetectTask", "NativeMemoryAllocator.freeBuffer(b_yuv)+ hashCode: "+b_yuv.hashCode());
        try {
            NativeMemoryAllocator.freeBuffer(b_yuv);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        FDLog.d("FaceDetectTask", "NativeMemoryAllocator.freeBuffer(b_yuv)- hashCode: "+b_yuv.hashCode());

        // Must run after PhotoEffectDetection and before closePhotoEffect, while the engine still
        // holds the results.
        face_detect_result(e, scale);

        FDLog.d("FaceDetectTask", "photoEffect.closePhotoEffect()+");
        photoEffect.closePhotoEffect();
        FDLog.d("FaceDetectTask", "photoEffect.closePhotoEffect()-");
        }

        // vAlloc covers both allocations, vYUV covers the pixel copy and conversion, and vFD
        // covers the whole call.
        if(DEBUG_Performance) {
            vYUV_ms=vYUV_ms-vAlloc_ms;
            vAlloc_ms=vAlloc_ms-vFD_ms;
            vFD_ms=System.currentTimeMillis()-vFD_ms;

            FDLog.i("FaceDetectTask", "vFD = "+vFD_ms+" alloc="+vAlloc_ms+" yuv="+vYUV_ms);
        }
    }

    /**
     * Turns each face's corner points into an x, y, width, height group in one flat array. It
     * returns without setting e.box when the result is null or empty, or when its length differs
     * from the reported count.
     */
    void face_detect_result(Entry e, int scale) {
        int[] box = {0,0,0,0};

        FDLog.d("FaceDetectTask", "photoEffect.getDetectionResultCount()+");

        int n = photoEffect.getDetectionResultCount();

        FDLog.d("FaceDetectTask", "photoEffect.getDetectionResultCount()-");

        FDLog.d("FaceDetectTask", "Omron face:"+n+", path="+e.path+", bmp="+e.bm);

        FDLog.d("FaceDetectTask", "photoEffect.getDetectionResult()+");

        FaceInfo[] faceInfo = photoEffect.getDetectionResult();

        FDLog.d("FaceDetectTask", "photoEffect.getDetectionResult()-");

        if(faceInfo==null) {
            FDLog.e("FaceDetectTask", "photoEffect.getDetectionResult(), faceInfo="+faceInfo);
            return;
        }

        FDLog.d("FaceDetectTask", "faceInfo size:"+faceInfo.length);

        // The length is checked against the count only when the array is not empty; the empty case
        // is handled next.
        if(faceInfo.length>0 && faceInfo.length!=n) {
            FDLog.e("FaceDetectTask", "error! faceInfo.length not correct!");
            return;
        }

        if(faceInfo.length<=0) {
            FDLog.e("FaceDetectTask", "error! faceInfo.length <= 0");
            return;
        }

        if(n>0)
            box = new int[n*4]; // for x, y, w, h

        for(int i = 0;i < n;i++){
            int px = faceInfo[i].mPTLeftToTop.GetPointX();
            int py = faceInfo[i].mPTLeftToTop.GetPointY();
            // Width and height are the corner differences, e.g. left 10 and right 50 give a width
            // of 40.
            int sx = faceInfo[i].mPTRightToBottom.GetPointX() - px;
            int sy = faceInfo[i].mPTRightToBottom.GetPointY() - py;
            box[i*4 + 0]= px;//push x
            box[i*4 + 1]= py;//push y
            box[i*4 + 2]= sx;//push width
            box[i*4 + 3]= sy;//push height

            FDLog.d("FaceDetectTask", i+"("+px+","+py+","+sx+","+sy+")");
        }

        FDLog.d("FaceDetectTask", "scale:"+scale);

        // Values are multiplied by scale, so (10,20,40,40) at scale 2 becomes (20,40,80,80); a
        // scale of 1 or less leaves them as detected.
        if(scale>1) {
            for(int i = 0;i < box.length;i++) {
                box[i] *= scale;
            }
        }

        e.box = box;
    }
}
