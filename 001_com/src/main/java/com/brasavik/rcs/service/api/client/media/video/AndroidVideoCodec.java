/*
 * Encodes and decodes H.264 video with Android MediaCodec and passes results to the listeners held
 * by AbstractVideoCodec. encodeFrame converts NV21 frames for some encoders and queues them.
 * EncoderThread drains the encoder, takes SPS and PPS from the first output, strips the leading
 * start code from later frames, and sends SPS, PPS and the frame through onEncoded. decodeFrame
 * adds a start code and queues the frame. DecoderThread drains the decoder, renders to mSurface
 * when there is one, and reports timestamps through onDecoded. initEncoder or initDecoder must run
 * before their frames are accepted; before that, frames are dropped.
 */
package com.brasavik.rcs.service.api.client.media.video;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Android video codec for H264
 *
 */
public class AndroidVideoCodec extends AbstractVideoCodec implements TextureView.SurfaceTextureListener {
	private static final String TAG = "[RCS][AndroidVideoCodec]";

	private static final boolean DEBUG = true;
    private static final String MIME_TYPE = "video/avc";

    private MediaCodec mEncoder;
    private MediaCodec mDecoder;

    /**
     * Annex-B start code that decodeFrame puts in front of every incoming frame, because frames
     * arrive without one.
     */
    private static final byte[] START_CODE = {0x00, 0x00, 0x00, 0x01};
    
    /**
     * Output surface handed to the decoder in createDecoder; when null the decoder writes into its
     * output buffers instead.
     */
    private Surface	mSurface;
    /**
     * Fair lock held by DecoderThread for a whole loop pass and by the texture callbacks, so the
     * decoder is never created or destroyed while the thread is using it.
     */
    private ReentrantLock mSurfaceLock = new ReentrantLock(true);
    
    /**
     * Both stay null until the encoder's first output is parsed; whether they are set decides
     * which branch EncoderThread takes.
     */
    private byte[] sps;
	private byte[] pps;
	/** Encoded/decoded thread */
    private EncoderThread mEncodedThread = null;
    private DecoderThread mDecodedThread = null;

    /**
     * Polls the decoder until terminated. Each pass locks mSurfaceLock, so a surface callback can
     * only run between passes.
     */
    private class DecoderThread extends TerminateThread {
        public void run() {
        	int outIndex = -1;
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            
            if (DEBUG) {
            	Log.d(TAG, "DecoderThread: running");
            }

            while (!isTerminated()) {
            	mSurfaceLock.lock();
            	try {
                	// mDecoder is null until a TextureView becomes available, or after creation
                	// failed. The thread sleeps a second and retries while still holding the lock.
                	if (mDecoder == null) {
                		if (DEBUG) {
	                    	Log.d(TAG, "DecoderThread: waiting for decoder initialized");
	                    }
                		sleep(1000);
                		continue;
                	}
                	try {
	                    // Waits up to 1,000,000 microseconds (one second) for output; a negative
	                    // result is a status code, not a buffer index.
	                    outIndex = mDecoder.dequeueOutputBuffer(bufferInfo, 1000000);
                	} catch (Exception e) {
                		if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
                			e.printStackTrace();
                		}
                		// Dequeue throws if the codec is in the wrong state, such as just after
                		// being stopped, so the thread waits a second and tries again.
                		sleep(1000);
                		continue;
                	}
	
	                if (DEBUG) {
	                    Log.d(TAG, "DecoderThread: dequeue output index = " + outIndex +
	                    		", offset=" + bufferInfo.offset +
	                    		", size=" + bufferInfo.size);
	                }
	
	                if (outIndex >= 0) {
                		boolean doRender = false;
                		
                		// With an output surface the frame is shown by releasing the buffer with
                		// render set; without one, the buffer contents are read out here.
                		if (mSurface != null) {
                			doRender = true;
                		} else {
		    				ByteBuffer outputBuffer = mDecoder.getOutputBuffer(outIndex);
		    				if (outputBuffer != null) {
		    					byte[] outData = new byte[bufferInfo.size];
		    					outputBuffer.clear();
		    					outputBuffer.get(outData);
		    				}
                		}
	                    // Only the presentation timestamp is passed on; data is always null.
	                    onDecoded(null, bufferInfo.presentationTimeUs);
	                    // Releasing returns the buffer to the codec; passing doRender as true also
	                    // draws it on the surface.
	                    mDecoder.releaseOutputBuffer(outIndex, doRender);
	                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
	                    MediaFormat newFormat = mDecoder.getOutputFormat();
	                    Log.d(TAG, "DecoderThread: format changed : " + newFormat);
	                }
                } catch (InterruptedException e) {
                	continue;
                } finally {
                	mSurfaceLock.unlock();
                }
            }

            if (DEBUG) {
            	Log.d(TAG, "DecoderThread exit");
            }
        }
    }

    /**
     * Drains encoder output until terminated. It runs without the lock because initEncoder starts
     * it only after mEncoder is running, and releaseEncoder joins it before nulling mEncoder.
     */
    private class EncoderThread extends TerminateThread {
        public void run() {
            int outIndex = -1;
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

            while (!isTerminated()) {
            	try {
            		outIndex = mEncoder.dequeueOutputBuffer(bufferInfo, 1000000);
            	} catch (Exception e) {
            		if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
            			e.printStackTrace();
            		}
            		// On a dequeue failure it retries at once, with no pause.
            		continue;
            	}
                if (DEBUG) {
                    Log.d(TAG, "EncoderThread: dequeue output index = " + outIndex +
                    		", offset=" + bufferInfo.offset +
                    		", size=" + bufferInfo.size);
                }

                if (outIndex >= 0) {
                	ByteBuffer outputBuffer = mEncoder.getOutputBuffer(outIndex);
                	
                	byte[] outData = new byte[bufferInfo.size];
                	outputBuffer.clear();
                	outputBuffer.get(outData);
                	
                	if (sps != null && pps != null) {
                		ByteBuffer frameBuffer = ByteBuffer.wrap(outData);
                		// Reads the first four bytes as a big-endian int. For example, a 1000-byte
                		// output starting 00 00 00 01 gives 1 and becomes a 996-byte payload
                		// without the start code.
                		int headerLen = frameBuffer.getInt();
                		if (headerLen == 0x00000001) {
                			outData = new byte[bufferInfo.size - 4];
                			frameBuffer.get(outData);
                		}
                		// SPS and PPS are sent in that order before every I-frame, so a receiver
                		// can start decoding at any key frame.
                		if (Utils.isH264iFrame(outData, 0)) {
                			Log.d(TAG, "Send SPS & PPS");
                			onEncoded(sps);
                			onEncoded(pps);
                		}
                		onEncoded(outData);
                	} else {
                		// The first output is treated as codec configuration holding SPS and PPS,
                		// each behind a start code. It is stored but not forwarded.
                		ByteBuffer frameBuffer = ByteBuffer.wrap(outData);
                		int headerLen = frameBuffer.getInt();
                		if (headerLen == 0x00000001) {
                			Log.d(TAG, "parsing sps/pps");
                		} else {
                			Log.d(TAG, "something is amiss?");
                		}
                		// skip to the start code in front of the PPS
                		while (frameBuffer.get() != 0x00 ||
                				frameBuffer.get() != 0x00 ||
                				frameBuffer.get() != 0x00 ||
                				frameBuffer.get() != 0x01) {
                		}
                		// For 00 00 00 01 + 10-byte SPS + 00 00 00 01 + 4-byte PPS (22 bytes), the
                		// scan stops at position 18. SPS is then 18-8=10 bytes from offset 4, and
                		// PPS is 22-18=4 bytes from 18.
                		int ppsIndex = frameBuffer.position();
                		sps = new byte[ppsIndex - 8];
                		System.arraycopy(outData, 4, sps, 0, sps.length);
                		pps = new byte[outData.length - ppsIndex];
                		System.arraycopy(outData, ppsIndex, pps, 0, pps.length);
                	}
                	// The buffer is released without rendering because the encoder has no output
                	// surface.
                	mEncoder.releaseOutputBuffer(outIndex, false);
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = mEncoder.getOutputFormat();
                    Log.d(TAG, "EncoderThread: format changed : " + newFormat);
                }
            }
        }
    }

    /**
     * Constructor
     *
     * @param width Frame width
     * @param height Frame height
     */
    public AndroidVideoCodec(int width, int height) {
        super(width, height);
    }
    
    @Override
    public void setMatrix(Matrix matrix) {
    	super.setMatrix(matrix);
    	// setTransform is posted to the view's own queue so it runs on the thread that owns the
    	// view.
    	if (mVideoSurface != null && mVideoSurface instanceof TextureView) {
    		((TextureView) mVideoSurface).post(new Runnable() {
	            public void run() {
	            	((TextureView) mVideoSurface).setTransform(matrix);
	            }
    		});
    	}
    }

    /**
     * Encode NV21 frame
     *
     * @param nv21Frame NV21 frame
     * @param timestamp Timestamp
     */
    @Override
    public void encodeFrame(byte[] nv21Frame, long timestamp) {
        // mEncoder is null before initEncoder or after it failed, so the frame is dropped.
        if (mEncoder == null) {
            return;
        }

        byte[] data = nv21Frame;
        // The format is chosen by encoder name. The first helper's result is not assigned, so it
        // works in place on the caller's array; the second returns a new array. Other encoders get
        // the NV21 bytes unchanged.
        if ("OMX.qcom.video.encoder.avc".equalsIgnoreCase(mEncoder.getName())) {
    		Utils.swapNv21andNv12(data, mFrameSize);
    	} else if ("OMX.Nvidia.h264.encoder".equalsIgnoreCase(mEncoder.getName())) {
    		data = Utils.nv21ToI420(data, mFrameSize);
    	}

       // A timeout of -1 blocks the calling thread until an input buffer is free.
       int inIndex = mEncoder.dequeueInputBuffer(-1);
        Log.d(TAG, "encodeFrame: dequeue input buffer index=" + inIndex);
        if (inIndex >= 0) {
        	ByteBuffer inputBuffer = mEncoder.getInputBuffer(inIndex);
        	inputBuffer.clear();
            inputBuffer.put(data);
            mEncoder.queueInputBuffer(inIndex, 0, data.length, timestamp, 0);
        }
    }

    /**
     * Decode H.264 frame
     *
     * @param h264Frame H264 frame
     * @param timestamp Timestamp
     */
    @Override
    public void decodeFrame(byte[] h264Frame, long timestamp) {
        if (mDecoder == null) {
            return;
        }
        // Blocks indefinitely, like encodeFrame, until an input buffer is free.
        int inIndex = mDecoder.dequeueInputBuffer(-1);
        Log.d(TAG, "decodeFrame: dequeue input index = " + inIndex);
        if (inIndex >= 0) {
        	ByteBuffer inputBuffer = mDecoder.getInputBuffer(inIndex);
            inputBuffer.clear();
            inputBuffer.put(START_CODE);
            inputBuffer.put(h264Frame);
            // The queued size counts the added start code, so a 500-byte frame is queued as 504
            // bytes.
            mDecoder.queueInputBuffer(inIndex, 0, h264Frame.length + START_CODE.length, timestamp, 0);
        }
    }

    /**
     * onEncoded callback
     */
    @Override
    public void onEncoded(byte[] data) {
        super.onEncoded(data);
    }

    /**
     * onDecoded callback
     */
    @Override
    public void onDecoded(byte[] data, long timestamp) {
        super.onDecoded(data, timestamp);
    }

    /**
     * Select the first codec that match a specific MIME type
     *
     * @param mimeType MIME type
     */
    private static MediaCodecInfo selectCodec(String mimeType, boolean isEncoder) {
    	// Returns the first listed codec whose encoder flag matches isEncoder and that supports
    	// mimeType, ignoring case. Returns null if none does.
    	int numCodecs = 0;
    	MediaCodecInfo codecInfo = null;
		numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
        	MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
        	if (DEBUG) {
        		Log.d(TAG, "codec name=" + info.getName());
        		String[] types = info.getSupportedTypes();
        		for (int j = 0; j < types.length; j++) {
        			Log.d(TAG, "    type=" + types[j]);
        		}
        	}
        	if ((isEncoder && !info.isEncoder()) || (!isEncoder && info.isEncoder())) {
        		continue;
            }
        	String[] types = info.getSupportedTypes();
        	for (int j = 0; j < types.length; j++) {
        		if (types[j].equalsIgnoreCase(mimeType)) {
        			codecInfo = info;
        			break;
        		}
        	}
        	if (codecInfo != null) {
        		break;
        	}
        }

        return codecInfo;
    }
    
    /**
     * Returns the first color format the codec lists for mime other than the surface format, or 0
     * if every listed format is the surface one.
     */
    private static int findNonSurfaceColorFormat(MediaCodecInfo codecInfo, String mime) {
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mime);
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int colorFormat = capabilities.colorFormats[i];
            if (colorFormat != MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface) {
                return colorFormat;
            }
         }
        return 0;
    }

    /**
     * Init encoder
     */
    @Override
    public void initEncoder() {
    	try {
    		// The semi-planar format is fixed here rather than read from the codec's capabilities.
    		int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    		mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,colorFormat);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mIFrameInterval);

            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The codec must be started before the drain thread runs, or that thread's dequeue
            // calls would throw.
            mEncoder.start();
            
    		mEncodedThread = new EncoderThread();
            mEncodedThread.start();
		} catch(Exception e) {
			Log.d(TAG, "Fail to create encoder:" + e.toString());
			if (mEncoder != null) {
				mEncoder.release();
				mEncoder = null;
			}
		}
    }
    
    /**
     * Configures with whatever mSurface holds; null means buffer output. The texture callback
     * calls this under mSurfaceLock, but initDecoder does not.
     */
    private void createDecoder() {
    	MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
    	try {
    	    mDecoder = MediaCodec.createDecoderByType(MIME_TYPE);
	        mDecoder.configure(format, mSurface, null, 0);
	        mDecoder.start();
	        Log.d(TAG, "decoder created");
    	} catch (Exception e) {
    		Log.d(TAG, "Fail to create decoder:" + e.toString());
    		if (mDecoder != null) {
    			mDecoder.release();
    			mDecoder = null;
    		}
    	}
    }
    
    /**
     * Stop and release are tried separately, so a failed stop still leads to a release. The
     * surface is then painted opaque black to clear the last frame, and released. An invalid
     * surface skips the painting and the release.
     */
    private void destroyDecoder() {
    	if (mDecoder != null) {
    		try {
    			mDecoder.stop();
    		} catch (Exception e) {
    			Log.w(TAG, "decoder stop failed");
    		}
    		try {
    			mDecoder.release();
    			Log.d(TAG, "decoder destroyed");
    		} catch (Exception e) {
    			Log.w(TAG, "decoder destroy failed");
    		}
            mDecoder = null;
            if (mSurface != null) {
            	if (!mSurface.isValid()) {
            		// surface is no longer valid
            		return;
            	}
	            try {
	            	Canvas canvas = mSurface.lockCanvas(null);
	            	if (canvas != null) {
	            		canvas.drawARGB(0xff, 0, 0, 0);
	            	}
   					mSurface.unlockCanvasAndPost(canvas);
					mSurface.release();
	            } catch (Exception e) {
	            	Log.w(TAG, "decoder destroy clear image failed");
	            }
            }
    	}
    }

    /**
     * Init decoder
     *
     * @param surface Video surface
     */
    @Override
    public void initDecoder(VideoSurface surface) {
        // The base class keeps the surface so setMatrix and releaseDecoder can reach it later.
        super.initDecoder(surface);
        
        // create decoder surface
        if (surface instanceof SurfaceView) {
        	mSurface = ((SurfaceView) surface).getHolder().getSurface();
        	createDecoder();
        } else if (surface instanceof VideoTextureView) {
        	((VideoTextureView) surface).addSurfaceTextureListener(this);
        	if (((TextureView) surface).isAvailable()) {
        		mSurface = new Surface(((TextureView) surface).getSurfaceTexture());
        		createDecoder();
        	} else {
        		Log.d(TAG, "initDecoder: surface is not yet available");
        		mSurface = null;
        	}
        } else {
        	// With any other surface type the decoder has no output surface, so DecoderThread
        	// reads its buffers.
        	mSurface = null;
        	// create a decoder without output surface
        	createDecoder();
        }

		// Start decode thread
        mDecodedThread = new DecoderThread();
        // The thread starts in every case; while mDecoder is still null it keeps polling.
        mDecodedThread.start();
    }

    /**
     * Release encoder
     */
    @Override
    public void releaseEncoder() {
        if (mEncodedThread != null) {
            // The thread is stopped and joined before the codec is stopped, so it never dequeues
            // from a released codec. The join can wait up to the one-second dequeue timeout.
            mEncodedThread.terminate();
            try {
                mEncodedThread.join();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            mEncodedThread = null;
        }

        if (mEncoder != null) {
        	try {
        		mEncoder.stop();
        	} catch (Exception e) {
        		Log.w(TAG, "encoder stop failed");
        	}
        	try {
        		mEncoder.release();
        	} catch (Exception e) {
        		Log.w(TAG, "encoder release failed");
        	}
            mEncoder = null;
        }
    }
    
    /**
     * Release decoder
     */
    @Override
    public void releaseDecoder() {
        if (mDecodedThread != null) {
            // The thread is joined first. The texture listener is then removed so a later callback
            // cannot rebuild the decoder after release.
            mDecodedThread.terminate();
            try {
                mDecodedThread.join();
                Log.d(TAG, "DecoderThread exited");
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            mDecodedThread = null;
        }
        if (mVideoSurface instanceof VideoTextureView) {
        	((VideoTextureView) mVideoSurface).removeSurfaceTextureListener(this);
        }
        destroyDecoder();
    }

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		Log.d(TAG, "onSurfaceTextureAvailable");
		// Under the lock, wraps the new texture in a Surface if none exists and creates a missing
		// decoder. This is how a TextureView that was not ready in initDecoder gets its decoder.
		mSurfaceLock.lock();
		if (mSurface == null) {
        	mSurface = new Surface(surface);
		}
		if (mDecoder == null) {
			createDecoder();
		}
		mSurfaceLock.unlock();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		Log.d(TAG, "onSurfaceTextureDestroyed");
		// The decoder and Surface are dropped here and made again in onSurfaceTextureAvailable.
		mSurfaceLock.lock();
		try {
			destroyDecoder();
			if (mSurface != null) {
				mSurface.release();
				mSurface = null;
			}
		} finally {
			mSurfaceLock.unlock();
		}
		// Returning false tells the TextureView not to release the SurfaceTexture itself.
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
