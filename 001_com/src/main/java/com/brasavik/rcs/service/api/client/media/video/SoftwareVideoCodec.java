/*
 * Encodes and decodes H.264 in software through the static native encoder and decoder classes.
 * initEncoder configures the encoder from the superclass's size, rate and interval fields, then
 * pulls the SPS and PPS NAL units it produces. encodeFrame resends those before every I-frame.
 * decodeFrame converts each decoded picture to a reused RGB_565 bitmap and draws it rotated onto
 * the VideoSurface.
 */
package com.brasavik.rcs.service.api.client.media.video;

import android.graphics.Bitmap;
import android.util.Log;

import com.brasavik.rcs.core.ims.protocol.rtp.codec.video.h264.decoder.NativeH264Decoder;
import com.brasavik.rcs.core.ims.protocol.rtp.codec.video.h264.encoder.NativeH264Encoder;
import com.brasavik.rcs.core.ims.protocol.rtp.codec.video.h264.encoder.NativeH264EncoderParams;

public class SoftwareVideoCodec extends AbstractVideoCodec {

	private static final String TAG = "[RCS][SoftwareVideoCodec]";
	/**
	 * Both are filled by initOneNAL during initEncoder, without a start code.
	 */
	private byte[] sps;
	private byte[] pps;

	/**
	 * The decoder writes the decoded picture's width and height here as elements 0 and 1.
	 */
	private int decodedFrameDimensions[] = new int[2];
	/**
	 * Starts as 1x1, so the first decoded frame always allocates a bitmap of the real size, and it
	 * is reused while the size stays the same.
	 */
	private Bitmap rgbFrame = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
	private String codecParams = null;

	public SoftwareVideoCodec(int width, int height) {
		super(width, height);
	}

	@Override
	public void encodeFrame(byte[] data, long timestamp) {
		byte[] encoded = NativeH264Encoder.EncodeFrame(data, timestamp, false, 1.0f);
		int encodeResult = NativeH264Encoder.getLastEncodeStatus();
		// A nonzero status or empty output drops the frame.
		if (encodeResult == 0 && encoded.length > 0) {
			// The native encoder's output has no start code, so the NAL header is checked at
			// offset 0.
			if (Utils.isH264iFrame(encoded,0)) {
				Log.d(TAG, "Send SPS & PPS");
				onEncoded(sps);
				onEncoded(pps);
			}
			onEncoded(encoded);
		}
	}

	@Override
	public void decodeFrame(byte[] data, long timestamp) {
		// Returns the picture as int pixels, one per pixel, in row order.
		int[] decodedFrame = NativeH264Decoder.DecodeAndConvert(data, 0, decodedFrameDimensions);
		if (NativeH264Decoder.getLastDecodeStatus() == 0 && mVideoSurface != null && decodedFrame.length > 0) {
			if ((rgbFrame.getWidth() != decodedFrameDimensions[0]) || (rgbFrame.getHeight() != decodedFrameDimensions[1])) {
				rgbFrame = Bitmap.createBitmap(decodedFrameDimensions[0], decodedFrameDimensions[1], Bitmap.Config.RGB_565);
			}
			rgbFrame.setPixels(decodedFrame, 0, decodedFrameDimensions[0], 0, 0, decodedFrameDimensions[0], decodedFrameDimensions[1]);
			// Listeners are told a frame arrived, with no pixel data.
			onDecoded(null, timestamp);
			Bitmap rotated = Bitmap.createBitmap(rgbFrame, 0, 0, rgbFrame.getWidth(), rgbFrame.getHeight(), mMatrix, true);
			mVideoSurface.setImage(rotated);
		}
	}

	@Override
	public void onEncoded(byte[] data) {
		super.onEncoded(data);
	}

	@Override
	public void onDecoded(byte[] data, long timestamp) {
		super.onDecoded(data, timestamp);
	}

	/**
	 * Reads one NAL unit from the encoder and keeps it when its type (the low 5 bits of the header
	 * byte) is 7, SPS, or 8, PPS.
	 */
	private boolean initOneNAL() {
		byte[] nal = null;
		nal = NativeH264Encoder.getNAL();
		if (nal != null && nal.length > 0) {
			switch (nal[0] & 0x1F) {
			case 0x07:
				sps = nal;
				return true;
			case 0x08:
				pps = nal;
				return true;
			default:
				return false;
			}
		}
		return false;
	}

	/**
	 * Only takes effect when it is called before initEncoder.
	 */
	public void setCodecParams(String codecParams) {
		this.codecParams = codecParams;
	}

	@Override
	public void initEncoder() {
		NativeH264EncoderParams nativeH264EncoderParams = new NativeH264EncoderParams();
		nativeH264EncoderParams.setFrameWidth(mWidth);
		nativeH264EncoderParams.setFrameHeight(mHeight);
		nativeH264EncoderParams.setFrameRate(mFrameRate);
		nativeH264EncoderParams.setBitRate(mBitRate);
		nativeH264EncoderParams.setProfilesAndLevel(codecParams);
		nativeH264EncoderParams.setEncMode(2);
		nativeH264EncoderParams.setSceneDetection(false);
		nativeH264EncoderParams.setIFrameInterval(mIFrameInterval);
		NativeH264Encoder.InitEncoder(nativeH264EncoderParams);

		// The encoder yields SPS and PPS as two NAL units, and the second is fetched only if the
		// first was a parameter set.
		boolean ret = initOneNAL();
		if (ret) {
			initOneNAL();
		}
	}

	@Override
	public void initDecoder(VideoSurface surface) {
		super.initDecoder(surface);
		NativeH264Decoder.InitDecoder();
	}

	@Override
	public void releaseEncoder() {
		NativeH264Encoder.DeinitEncoder();
	}

	@Override
	public void releaseDecoder() {
		NativeH264Decoder.DeinitDecoder();
	}

}
