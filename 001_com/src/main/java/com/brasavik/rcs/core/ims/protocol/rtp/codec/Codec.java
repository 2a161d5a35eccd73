package com.brasavik.rcs.core.ims.protocol.rtp.codec;

/**
 * The base of the RTP media codecs.
 */
public abstract class Codec {
}
