package com.brasavik.rcs.core.ims.protocol.rtp.codec.video.h264.encoder;

/**
 * The software H.264 encoder in the native library librcse_h264_sw_encoder.so, which this build
 * does not have; the decoder's counterpart is NativeH264Decoder.
 */
public class NativeH264Encoder {
    public native static int InitEncoder(NativeH264EncoderParams params);

    public native synchronized static byte[] EncodeFrame(byte[] frame, long timestamp, boolean mirroring,
            float scalingFactor);

    public native static byte[] getNAL();

    public native static int DeinitEncoder();

    public native synchronized static int getLastEncodeStatus();

    static {
        try {
            System.loadLibrary("rcse_h264_sw_encoder");
        } catch (UnsatisfiedLinkError e) {
        } catch (Exception e) {
        }
    }
}
