/*
 * Wraps a native hardware video encoder and decoder whose libraries load when the class loads. The
 * constructor asks native code for the hardware version to pick a provider, and enables native
 * debug output when the debug flag is set. Native code returns results by calling the private
 * static callbacks, which forward them to listeners held in static fields. If no listener has been
 * set, the callbacks drop the frame.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.codec.video;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.brasavik.rcs.service.api.client.media.video.VideoInterface;

import java.lang.ref.WeakReference;

public class HWVideoCodec {
	private static final String LOG_TAG = "HWVideoCodec";
	private static VideoInterface.OnEncodedListener mEncodeCallBackListener = null;
	private static VideoInterface.OnDecodedListener mDecodeCallBackListener = null;
	private static final int QCOM = 1;
	private static final int NVIDIA = 2;
	/**
	 * Static and public, so each constructor call overwrites it for all instances. The two
	 * is*Hardware checks read it.
	 */
	public static int codec_provider = QCOM;

	
	public native static int hardwareVersionIs8x60();
	public native String encoderInit(String Mime, int width, int height, int bitrate);
	public native String encodeFrame(byte[] buf);
	public native String encoderFinish();
	public native String ReleaseDecoder();
	public native  void InitDecoder(int width, int height, int flag);
	public native void decodeFrame(byte[] decodebuf, int decodeflag);
	
	public native void setDebug(int flag);
	public native void registerEncodeCallBack(Object weak_thiz);
	public native void registerDecodeCallBack(Object weak_thiz);

	public native static int encoderIsAvailable();
	public native static int decoderIsAvailable();
	
	
	
	public boolean isQCOMHardware() {
		return codec_provider == QCOM;
	}
	
	public boolean isNVHardware() {
		return codec_provider == NVIDIA;
	}
	
	public HWVideoCodec(){
		// Only a native result of exactly 1 selects QCOM; any other value selects NVIDIA.
		if(hardwareVersionIs8x60() == 1){
			codec_provider = QCOM; 
		}
		else{
			codec_provider = NVIDIA; 
		}
		
		if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag)
		{
			this.setDebug(1);
		}
	}
	
	
   
	public void registerEncodeCallBack() {
	   // Native code gets a weak reference, so it does not keep this object reachable.
	   registerEncodeCallBack(new WeakReference(this));
	}

	public void setEncodeCallBackListener(VideoInterface.OnEncodedListener listener) {
	   mEncodeCallBackListener = listener;
	}

    // Invoked from native code with an encoded frame
    private static void encodeCallback(byte[] encoded) {
        if (mEncodeCallBackListener != null) {
        	// The listener gets its own copy of the array rather than the one native code passed
        	// in.
        	mEncodeCallBackListener.onEncoded(encoded.clone());
        }
    } 

    public void registerDecodeCallBack() {
 	   registerDecodeCallBack(new WeakReference(this));
 	}

    public void setDecodeCallBackListener(VideoInterface.OnDecodedListener listener) {
        mDecodeCallBackListener = listener;
    }
    // Invoked from native code with a decoded frame
    private static void decodeCallback(byte[] RgbBuf) {
        if (mDecodeCallBackListener != null) {
        	// Unlike the encode path, the array is passed on uncopied, with 0 as the second
        	// argument.
        	mDecodeCallBackListener.onDecoded(RgbBuf, 0);
        }
    }	
	
    static {
    	
    	String libomaxname = "rcse_native"; 
    	String libomaxsamplename_jb = "qcomomxsample_jb"; 
    	try {
    			// If this load fails, the second load is skipped. The error is only printed, and
    			// native calls then throw when used.
    			System.loadLibrary(libomaxname);
    			System.loadLibrary(libomaxsamplename_jb); 
	  	} catch (UnsatisfiedLinkError e) {
	  		e.printStackTrace();
	  	}

    }
	
}
