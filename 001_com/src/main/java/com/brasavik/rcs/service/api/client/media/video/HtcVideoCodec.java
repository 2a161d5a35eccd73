/*
 * Wraps a device hardware H.264 codec behind the AbstractVideoCodec interface. Raw camera frames
 * go through encodeFrame, are converted to the chroma layout the detected chipset expects, and
 * come back through onEncoded. The first encoder output is parsed for SPS and PPS, which are
 * stored and resent before each later I-frame. Incoming NAL units get a start code prepended
 * before hardware decoding, and decoded RGB frames reach the VideoSurface through onDecoded.
 * initEncoder or initDecoder must run before the matching encode, decode or release call, because
 * each of those uses mHWCodec.
 */
package com.brasavik.rcs.service.api.client.media.video;

import android.graphics.Bitmap;
import android.util.Log;

import com.brasavik.rcs.core.ims.protocol.rtp.codec.video.HWVideoCodec;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class HtcVideoCodec extends AbstractVideoCodec{
	private static final String TAG = "[RCS][HtcVideoCodec]";
	private static final byte[] START_CODE = new byte[]{0,0,0,1};
	/**
	 * One hardware codec instance is shared by encoding and decoding; whichever init method runs
	 * first creates it.
	 */
	private HWVideoCodec mHWCodec = null;

	/**
	 * False until the first encoder output has been parsed for parameter sets.
	 */
	private boolean isNalInited = false;
	private byte[] sps = null;
	private byte[] pps = null;

	private int framecount = 0;

	/**
	 * Byte count of a 4:2:0 frame whose luma plane is mFrameSize bytes, so the two chroma planes
	 * add half again (25344 luma bytes give 38016).
	 */
	private int mExpectedLength = mFrameSize*3/2;


	public HtcVideoCodec(int width, int height) {
		super(width, height);
	}

	@Override
	public void encodeFrame(byte[] data, long timestamp){
		int length=data.length;
		byte []buffer=null;
		// Frames of any other length are silently dropped.
		if(length == mExpectedLength && mHWCodec != null){
			if(mHWCodec.isQCOMHardware()){
				// The swap is done in place, so the caller's array is changed.
				Utils.swapNv21andNv12(data, mFrameSize);
				buffer = data;
			}else if(mHWCodec.isNVHardware()){
				buffer = Utils.nv21ToI420(data, mFrameSize);
			}
			mHWCodec.encodeFrame(buffer);
		}
	}

	@Override
	public void decodeFrame(byte[] data, long timestamp){
		// The hardware decoder takes Annex B input, so a 4-byte start code goes in front of each
		// NAL unit.
		ByteBuffer newdata =ByteBuffer.allocate(data.length+START_CODE.length);
		if(newdata!=null){
			newdata.put(START_CODE, 0, START_CODE.length);
			newdata.put(data, 0, data.length);
			mHWCodec.decodeFrame(newdata.array(), newdata.array().length);
		}
	}

	@Override
	public void onEncoded(byte[] data ){

		if(data!=null && data.length>4){
			if(data!=null&& data.length >4){
				// The first output is expected to be start code, SPS, start code, PPS, and is
				// consumed here without being sent.
				if(!isNalInited){
					if(Utils.isSpsFrame(data,START_CODE.length)){
						int spsLen = 0;
						// Keeps the last start code found after the SPS header. For 00 00 00 01 67
						// a b c 00 00 00 01 68 d e, the match at index 8 gives spsLen 4, so sps is
						// 67 a b c and data becomes 00 00 00 01 68 d e.
						for(int idx=START_CODE.length; idx<data.length-3; idx++){
							if(data[idx+0]==0 && data[idx+1]==0 && data[idx+2]==0 && data[idx+3]==1){
								spsLen=idx-START_CODE.length;
							}
						}
						// With no second start code the whole rest of the buffer is taken as SPS,
						// which leaves data empty.
						spsLen = (spsLen>0 ? spsLen : data.length-4);
						Log.d(TAG, "Store SPS, length="+spsLen);
						sps = Arrays.copyOfRange(data, START_CODE.length, spsLen+START_CODE.length);
						data = Arrays.copyOfRange(data, spsLen+START_CODE.length, data.length);

					}
					if(Utils.isPpsFrame(data,START_CODE.length)){
						int ppsLen = data.length-4;
						Log.d(TAG, "Store PPS, length="+ppsLen);
						pps = Arrays.copyOfRange(data, START_CODE.length, ppsLen+START_CODE.length);
					}
					// Set even when neither parameter set was found, so that output is never
					// retried.
					isNalInited = true;
				}
				else{
					// Receivers need SPS and PPS before an I-frame can be decoded, so both are
					// sent ahead of each one.
					if(Utils.isH264iFrame(data,START_CODE.length))
					{
						Log.d(TAG, "Send SPS & PPS");
						super.onEncoded(sps);
						super.onEncoded(pps);
					}
					Log.d(TAG, "onEncoded() addFrame framecount = "+ framecount++ +", framelength = "+data.length);
					// The leading 4-byte start code is stripped before the frame is passed on.
					byte[] tmpData= new byte[data.length-START_CODE.length];
					System.arraycopy(data, START_CODE.length, tmpData, 0, data.length-START_CODE.length);
					super.onEncoded(tmpData);
				}
			}
		}
	}

	@Override
	public void onDecoded(byte[] data, long timestamp) {
		// The decoder output is read as RGB_565 at the configured size and rotated by mMatrix when
		// one is set.
		if (mVideoSurface != null) {
			Bitmap bmp = Utils.getBitmapFromRgb(data, mWidth, mHeight);
			if (mMatrix != null) {
				mVideoSurface.setImage(Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mMatrix, true));
			} else {
				mVideoSurface.setImage(bmp);
			}
		} else {
			super.onDecoded(data, timestamp);
		}
	}

	@Override
	public void initEncoder(){
		if(mHWCodec == null){
			mHWCodec = new HWVideoCodec();
		}
		mHWCodec.registerEncodeCallBack();
		mHWCodec.setEncodeCallBackListener(this);
		mHWCodec.encoderInit("/mnt/sdcard/"+System.currentTimeMillis()+"_all_frame_data",mWidth, mHeight, 0);
	}
	@Override
	public void initDecoder(VideoSurface surface){
		// The superclass call comes first because it stores the surface that clearImage uses.
		super.initDecoder(surface);
		mVideoSurface.clearImage();
		if(mHWCodec == null){
			mHWCodec = new HWVideoCodec();
		}
		mHWCodec.registerDecodeCallBack();
		mHWCodec.setDecodeCallBackListener(this);
		mHWCodec.InitDecoder(mWidth, mHeight, 0);
	}

	@Override
	public void releaseEncoder(){
		mHWCodec.encoderFinish();
		mHWCodec.setEncodeCallBackListener(null);
	}
	@Override
	public void releaseDecoder(){
		mHWCodec.ReleaseDecoder();
		mHWCodec.setDecodeCallBackListener(null);
	}

}
