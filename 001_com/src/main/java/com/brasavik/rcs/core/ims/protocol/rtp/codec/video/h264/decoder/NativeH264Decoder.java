/*
 * Exposes a native software H.264 decoder as static methods. Decode and status calls are
 * synchronized on the class, and a failed library load is silently ignored.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.codec.video.h264.decoder;

public class NativeH264Decoder {
	public native synchronized static int[] DecodeAndConvert(byte[] raw, int rawsize, int[] out);

	public native static int DeinitDecoder();

	public native static int InitDecoder();
	
	public native synchronized static int getLastDecodeStatus();
    static {
    	try {
            System.loadLibrary("rcse_h264_sw_decoder");
    	} catch (UnsatisfiedLinkError e) {
    	
    	} catch (Exception e) {
    	
    	}
    }
}
