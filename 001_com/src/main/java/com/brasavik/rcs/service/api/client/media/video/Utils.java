/*
 * Static helpers for the codecs: H.264 NAL type checks at a given offset, NV21 chroma reordering
 * for hardware encoders, and building an RGB_565 bitmap from raw bytes.
 */
package com.brasavik.rcs.service.api.client.media.video;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Utils {
	/**
	 * The NAL type is the low 5 bits of the header byte, skipbyte being the length of any start
	 * code before it.
	 */
	public static boolean isSpsFrame(byte[] packet,int skipbyte) {
		return ((packet.length >=skipbyte+1) && ((packet[skipbyte + 0] & 0x1F) == 0x07));
	}

	public static boolean isPpsFrame(byte[] packet, int skipByte) {
		return ((packet.length >= skipByte+1) && ((packet[skipByte + 0] & 0x1F) == 0x08));
	}

	public static boolean isH264iFrame(byte[] packet,int skipbyte) {
		boolean isiFrame=false;
		int fragment_type;
		int nal_type;
		int start_bit;
		if(packet.length >= skipbyte+2){
			fragment_type = packet[skipbyte+0] & 0x1F;
			nal_type = packet[skipbyte+1] & 0x1F;
			start_bit = packet[skipbyte+1] & 0x80;
			// True for a plain IDR unit (type 5), or for the first fragment (FU header S bit set)
			// of a fragmented unit (type 28 or 29) whose inner type is 5.
			if(((fragment_type == 28 || fragment_type == 29) && nal_type == 5&&start_bit == 0x80)||fragment_type == 5){
				isiFrame=true;
			}
		}
		return isiFrame;
	}

	/**
	 * Swaps each byte pair in the interleaved chroma that follows the framesize luma bytes,
	 * turning VU order into UV or back.
	 */
	public static void swapNv21andNv12(byte[] data, int framesize){
		byte temp;
		for(int i=framesize; i<data.length-1; i+=2){
			temp=data[i];
			data[i]=data[i+1];
			data[i+1]=temp;
		}
	}

	/**
	 * Returns a new array, or null for null input. NV21 stores V at even and U at odd chroma
	 * offsets; with framesize 16, the 4 U bytes land at 16 to 19 and the 4 V bytes at 20 to 23.
	 */
	public static byte[] nv21ToI420(byte[] nv21, int framesize) {
		byte[] i420Frame;
		int i420transform_length;
		int for_count = 0;
		int current_data_offset;
		if (nv21 == null) {
			i420Frame = null;
		} else {

			i420Frame = new byte[nv21.length];
			i420transform_length = framesize / 4;
			/* copy Y */
			System.arraycopy(nv21, 0, i420Frame, 0, framesize);
			for (; for_count < i420transform_length; for_count++) {
				current_data_offset = framesize + for_count * 2;
				/* get U and V alternately */
				i420Frame[framesize + for_count] = nv21[current_data_offset + 1];
				i420Frame[framesize + i420transform_length + for_count] = nv21[current_data_offset];
			}
		}
		return i420Frame;
	}
	/**
	 * data must hold width*height*2 bytes of RGB_565 pixels.
	 */
	public static Bitmap getBitmapFromRgb(byte[] data,int width,int height){
		Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.RGB_565);
		ByteBuffer buffer = ByteBuffer.wrap(data);
		bitmap.copyPixelsFromBuffer(buffer);
		return bitmap;
	}
}
