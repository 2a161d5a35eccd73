/*
 * Java front end for a native image parser and compositor. The static block loads the webcore
 * library that implements every native method, the constructor starts native state with
 * nativeBegin, and Release or finalization frees it with nativeRelease. The two Compose wrappers
 * log the bitmaps' configs and then pass the bitmaps, mask buffer, mask colour and rectangle to
 * their native counterparts.
 */
package com.htc.wrap.messaging.android.webkit;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

public class GIFImageParser {
    static {
        System.loadLibrary("webcore");
    }

    private static final String TAG = "GIFImageParser";
    private int nativeContext;
    private int value = 0;

    public GIFImageParser() {
        nativeBegin();
    }

    public void Release() {
        nativeRelease();
    }

    @Override
    protected void finalize() {
        nativeRelease();
    }

    /**
     * Forwards to the native ComposeBitmap whatever the outcome of the config comparison below.
     */
    public void ComposeBitmaps(Bitmap bgBitmap, Bitmap fgBitmap, int[] maskBuf, int maskColor, Rect objRect, int bufWidth, int bufHeight) {
        Bitmap.Config bgConfig = bgBitmap.getConfig();
        Bitmap.Config fgConfig = fgBitmap.getConfig();

        Log.v("GIFParser API", "fg bg" + fgConfig + bgConfig);

        if (bgConfig != fgConfig) {
            ComposeBitmap(bgBitmap, fgBitmap, maskBuf, maskColor, objRect, bufWidth, bufHeight);
        } else {
            ComposeBitmap(bgBitmap, fgBitmap, maskBuf, maskColor, objRect, bufWidth, bufHeight);
        }
    }

    public void ComposeSingleLayerBitmaps(Bitmap bgBitmap, Bitmap fgBitmap, int[] maskBuf, int maskColor, Rect objRect, int bufWidth,
                                          int bufHeight) {
        Bitmap.Config bgConfig = bgBitmap.getConfig();
        Bitmap.Config fgConfig = fgBitmap.getConfig();

        Log.v("GIFParser API", "fg bg" + fgConfig + bgConfig);

        // When the configs differ, nothing is composed and the caller gets no error or signal.
        if (bgConfig != fgConfig) {
            return;
        } else {
            // A null rectangle means the whole buffer: for bufWidth 320 and bufHeight 240, the
            // native call receives Rect(0, 0, 320, 240).
            if (objRect == null) {
                objRect = new Rect(0, 0, bufWidth, bufHeight);
            }

            Log.v("GIFParser API", "ComposeSingleLayerBitmap");
            ComposeSingleLayerBitmap(bgBitmap, fgBitmap, maskBuf, maskColor, objRect, bufWidth, bufHeight);
        }
    }

    /**
     * The bodies of these native declarations come from the library loaded in the static block.
     */
    public native void ComposeBitmap(Bitmap bgBitmap, Bitmap fgBitmap, int[] maskBuf, int maskColor, Rect objRect, int bufWidth, int bufHeight);

    public native void ComposeFrame(int[] buf_bk, int[] buf, int[] buf_mk, int[] buf_act, int penVal, Rect rect, int width, int height);

    public native void ComposeSingleLayerBitmap(Bitmap bgBitmap, Bitmap fgBitmap, int[] maskBuf, int maskColor, Rect objRect, int bufWidth, int bufHeight);

    public native int GetValue();

    public native void SetData(String dataUrl);

    public native void Setup(int i);

    public native int[] frameBufferAtIndex(int index);

    public native int frameCount();

    public native long frameDurationAtIndex(int index);

    public native Rect frameRectAtIndex(int index);

    public native Bitmap nativeAllocFrameBitmap();

    public native void nativeBegin();

    public native int nativeGetFrameBitmap(int index, Bitmap bm);

    public native int[] nativeGetFrameBuffer(int index);

    public native int nativeGetFrameBuffer2(int f, int[] buf, int size);

    public native void nativeRelease();

    public native int repetitionCount();

    public native void setRawData(byte[] buf);

    public native Rect size();
}
