/*
 * Callbacks through which codecs hand out encoded and decoded frame data.
 */
package com.brasavik.rcs.service.api.client.media.video;

public class VideoInterface {

	public interface OnEncodedListener {
		public void onEncoded(byte[] data);
	}

	public interface OnDecodedListener {
		public void onDecoded(byte[] data,long timestamp);
	}
	
}
