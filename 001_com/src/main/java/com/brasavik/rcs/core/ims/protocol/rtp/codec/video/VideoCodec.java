package com.brasavik.rcs.core.ims.protocol.rtp.codec.video;

import com.brasavik.rcs.core.ims.protocol.rtp.codec.Codec;

/**
 * Abstract video codec
 */
public abstract class VideoCodec extends Codec {
}
