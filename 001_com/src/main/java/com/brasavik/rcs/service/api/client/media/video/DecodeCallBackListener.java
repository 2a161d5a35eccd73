package com.brasavik.rcs.service.api.client.media.video;

/**
 * Video decode callback listener
 * 
 */
public interface DecodeCallBackListener {
    // Deocde callback
	void handledecodeFrameCallback(byte[] data);

}
