package com.brasavik.rcs.service.api.client.media.video;

import android.graphics.Matrix;

/**
 * Holds the frame geometry and encoder settings shared by video codecs, and forwards encode and
 * decode results to the listeners set on it.
 */
public abstract class AbstractVideoCodec implements VideoInterface.OnEncodedListener, VideoInterface.OnDecodedListener {
	/** Size */
	protected int mWidth = 176;
    protected int mHeight = 144;
    
    /**
     * Always width * height, kept in step by setFrameSize; 176 x 144 gives 25344.
     */
    protected int mFrameSize;
    /**
     * The rate, bit rate and I-frame interval setters ignore zero and negative values, so these
     * defaults stay until a positive value is set.
     */
    protected int mFrameRate = 15;
    protected int mBitRate = 96000;
    protected int mIFrameInterval = 5;

    /** Encode/Decode callback listener */
    private VideoInterface.OnEncodedListener mOnEncodedListener = null;
    private VideoInterface.OnDecodedListener mOnDecodedListener = null;

    /** Video surface */
    protected VideoSurface mVideoSurface = null;

    /** Matrix */
    protected Matrix mMatrix = null;

    /**
     * Constructor
     *
     * @param width Frame width
     * @param height Frame height
     */
    public AbstractVideoCodec(int width, int height) {
    	// Called so that mFrameSize matches the given size from the start.
    	setFrameSize(width, height);
    }

    /**
     * Init decoder
     *
     * @param surface Video surface
     */
    public void initDecoder(VideoSurface surface) {
        mVideoSurface = surface;
    }
    
    public void setMatrix(Matrix matrix) {
    	mMatrix = matrix;
    }

    /**
     * Set frame size
     *
     * @param width Frame width
     * @param height Frame height
     */
    public void setFrameSize(int width, int height) {
    	mWidth = width;
        mHeight = height;
        // Recomputed on every call, so mFrameSize never lags behind mWidth and mHeight.
        mFrameSize = width * height;
    }

    /**
     * Set frame rate
     *
     * @param framerate Frame rate
     */
    public void setFrameRate(int framerate) {
        if (framerate > 0) {
            mFrameRate = framerate;
        }
    }

    /**
     * Set bit rate
     *
     * @param bitrate Bit rate
     */
    public void setBitRate(int bitrate) {
        if (bitrate > 0) {
            mBitRate = bitrate;
        }
    }

    /**
     * Set I-frame interval
     *
     * @param interval I-frame interval in second
     */
    public void setIFrameInterval(int interval) {
        if (interval > 0) {
            mIFrameInterval = interval;
        }
    }

    /**
     * Set on encoded listener
     *
     * @param listener Listener
     */
    public void setOnEncodedListener(VideoInterface.OnEncodedListener listener) {
        mOnEncodedListener = listener;
    }

    /**
     * Set on video decoded listener
     *
     * @param listener Listener
     */
    public void setOnDecodedListener(VideoInterface.OnDecodedListener listener) {
        mOnDecodedListener = listener;
    }

    /**
     * onEncoded callback
     */
    @Override
    public void onEncoded(byte[] data) {
        // With no listener set, encoded data is dropped.
        if (mOnEncodedListener != null) {
            mOnEncodedListener.onEncoded(data);
        }
    }

    /**
     * onDecoded callback
     */
    @Override
    public void onDecoded(byte[] data, long timestamp) {
        // With no listener set, decoded frames are dropped.
        if (mOnDecodedListener != null) {
            mOnDecodedListener.onDecoded(data, timestamp);
        }
    }

    /**
     * Encode
     *
     * @param data Video frame
     * @param timestamp Timestamp
     */
    public abstract void encodeFrame(byte[] data, long timestamp);

    /**
     * Decode
     *
     * @param data Video frame
     * @param timestamp Timestamp
     */
    public abstract void decodeFrame(byte[] data, long timestamp);

    /**
     * Init encoder
     */
    public abstract void initEncoder();
    
    /**
     * Release encoder
     */
    public abstract void releaseEncoder();
    
    /**
     * Release decoder
     */
    public abstract void releaseDecoder();
}
