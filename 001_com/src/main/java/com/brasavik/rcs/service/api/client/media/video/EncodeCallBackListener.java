package com.brasavik.rcs.service.api.client.media.video;

/**
 * Video encode callback listener
 * 
 */

public interface EncodeCallBackListener {
	// encode Callback   
	void handleEncodedFrameCallback(byte[] data);

}
